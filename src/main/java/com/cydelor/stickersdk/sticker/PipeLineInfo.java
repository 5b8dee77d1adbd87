/*
 * Pairs a name with a condition object created eagerly, so conditionBean starts non-null.
 */
package com.cydelor.stickersdk.sticker;

public class PipeLineInfo {
	public String name = null;
	public PipeConditionBean conditionBean = new PipeConditionBean();
}

/*
 * Plain public-field holder for count, repeat, detail and type values.
 */
package com.cydelor.stickersdk.sticker;

public class PipeConditionBean {
	public int count;
	public int repeat;
	public String detail;
	public int type;
}

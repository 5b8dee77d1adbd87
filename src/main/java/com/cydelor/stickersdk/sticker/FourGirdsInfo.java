/*
 * Holds a sticker name plus an anchor point and area size, both two-element arrays starting at
 * zero.
 */
package com.cydelor.stickersdk.sticker;

public class FourGirdsInfo {
	public String stickerName = null;
	public int[] anchorPoint = {0, 0};
	public int[] areaSize = {0, 0};
}

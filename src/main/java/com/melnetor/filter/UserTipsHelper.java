/*
 * Turns per-frame face landmarks and camera state into tip codes for the active sticker.
 * checkUserTip first updates the mouth-open and eye-closed flags from the first face. It then
 * walks the sticker's requirements in a fixed order (face, front camera, back camera, landscape,
 * portrait, mouth, blink, video) and sends codes to the listener. A branch that sends a code and
 * returns ends the pass, so the later checks are skipped for that frame. Codes are sent only after
 * setStickerInfo has supplied a config; the flags are updated either way.
 */
package com.melnetor.filter;

import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.stickersdk.sticker.StickerConfigInfo;
import com.cydelor.stickersdk.sticker.UserTipListener;

public class UserTipsHelper {
	/**
	 * Number of consecutive closed-eye frames needed before the eyes count as closed, so a single
	 * closed-eye frame is ignored.
	 */
	private static final int MIN_CLOS_COUNT = 2;
	
	private StickerConfigInfo mStickerConfigInfo = null;
	private UserTipListener mListener ;
	/**
	 * Reset on any open-eye frame and on any frame without a face.
	 */
	private int mCountEyeClosed = 0 ;
	
	private boolean mIsMouthOpen ;
	private boolean mIsEyeClose ;

	public boolean isMouthOpen() {
		return mIsMouthOpen;
	}
	

	public boolean isEyeBlink() {
		return mIsEyeClose;
	}


	/**
	 * points holds one landmark array per face, and only points[0] is examined. Call this once per
	 * frame, because the eye state depends on earlier calls.
	 */
	public void checkUserTip(float[][] points, boolean directionForFront, boolean isLandscape) {
		int faceCount = points != null ? points.length : 0;
		if(faceCount > 0 && points != null && points[0] != null){
			mIsMouthOpen = DetectUtils.isMouthOpen(points[0], 0.3f);
		}else{
			mIsMouthOpen = false;
		}
		if( faceCount > 0 && points != null && points[0] != null){
			boolean ret = DetectUtils.isEyeClose(points[0], 0.03f);
			if(ret){
				mCountEyeClosed ++ ;
			}else{
				mIsEyeClose = false;
				mCountEyeClosed = 0 ;
			}
			// With MIN_CLOS_COUNT at 2, two closed frames in a row set the flag on the second one.
			// It stays true while the eyes stay closed, and one open frame clears it.
			if (mCountEyeClosed >= MIN_CLOS_COUNT) {
				mIsEyeClose = true;
			}
		}else{
			mIsEyeClose = false;
			mCountEyeClosed = 0;
		}
		// check the sticker config
		if (mStickerConfigInfo != null) {
			
			// check face
			if (mStickerConfigInfo.isNeedFace()) {
				// A missing face ends the pass with 4097. When a face is present, or no face is
				// needed, 4096 is sent.
				if (faceCount <= 0) {
					if (mListener != null){ mListener.showTip(4097); }
					return;
				}else{
					if (mListener != null){ mListener.showTip(4096);}
				}
			} else {
				if (mListener != null){ mListener.showTip(4096);}
			}
			
			// check front camera
			if (mStickerConfigInfo.isNeedFrontCam()) {

				if (!directionForFront) {
					if (mListener != null){ mListener.showTip(4098);}
					return;
				}else{
					if (mListener != null){ mListener.showTip(4099);}
				}
			}
			
			// check back camera
			if (mStickerConfigInfo.isNeedBackCam()) {

				if (directionForFront) {
					if (mListener != null){ mListener.showTip(4100);}
					return;
				}else{
					if (mListener != null){ mListener.showTip(4101);}
				}
			}
			
			
			// check landscape
			if (mStickerConfigInfo.isNeedLandScape()) {
				if (isLandscape) {
					if (mListener != null){ mListener.showTip(4104);}
  					return;
				}else {
					if (mListener != null){ mListener.showTip(4105);}
				}
			}
			
			// check portrait
			if (mStickerConfigInfo.isNeedPortrait()) {
				if (!isLandscape) {
					if (mListener != null){ mListener.showTip(4102);}
					return;
				}else {
					if (mListener != null){ mListener.showTip(4103);}
				}
			}
			
			// check mouth open
			if (mStickerConfigInfo.isNeedMouthOpen()) {
				// The mouth and blink checks also send their satisfied codes, 4113 and 4116, when
				// the sticker does not need them.
				if (!mIsMouthOpen) {
					if (mListener != null){ mListener.showTip(4112);}
					return;
				}else{
					if (mListener != null){ mListener.showTip(4113);}
				}
			}else{
				if (mListener != null){ mListener.showTip(4113);}
			}
			
			// check eye blink
			if (mStickerConfigInfo.isNeedEyeBlink()) {
				if (!mIsEyeClose) {
					if (mListener != null){ mListener.showTip(4115);}
					return;
				}else{
					if (mListener != null){ mListener.showTip(4116);}
				}
			}else{
				if (mListener != null){ mListener.showTip(4116);}
			}
			
			// check configuration
			if (mStickerConfigInfo.isNeedVideo()) {
				// Sent after the earlier codes and does not end the pass.
				if (mListener != null){ mListener.showTip(4114);}
			}
			
		}
	}


	public void setStickerInfo(StickerConfigInfo info, UserTipListener listener) {
		this.mStickerConfigInfo = info;
		this.mListener = listener;
	}

}

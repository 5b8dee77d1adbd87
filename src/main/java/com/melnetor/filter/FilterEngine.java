/*
 * Renders camera frames (YUV byte arrays) or still images (bitmaps or encoded bytes) through a
 * chain of OpenGL ES passes and keeps the final texture for display, frame capture or saving. The
 * input setters store the frame and its face landmarks. process() then rotates, crops to an aspect
 * ratio, mirrors, applies the chosen filter and bling effect, composites up to four sticker
 * programs, adjusts blur, brightness and vignette, and adds a watermark. Each pass draws into one
 * of two ping-pong framebuffers, and the current index is passed between helpers in an
 * IndexBuffer. The output stays in resultTexture, which draw(), save() and saveToNV21() read, so
 * process() must have produced it first; every GL call needs a current GL context on the calling
 * thread.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.melnetor.gles.FBO;
import com.lanrovo.camerabase.gles.FBOWithDepth;
import com.melnetor.gles.ShaderUtil;
import com.melnetor.gles.Texture;
import com.melnetor.util.LogUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.stickersdk.sticker.PipeLineInfo;
import com.cydelor.stickersdk.sticker.ResProvider;
import com.cydelor.stickersdk.sticker.StickerConfigInfo;
import com.cydelor.stickersdk.sticker.StickerProgram;
import com.cydelor.stickersdk.sticker.StickerSaveInfo;
import com.cydelor.stickersdk.sticker.UserTipListener;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkUtil;

import java.lang.ref.WeakReference;

public class FilterEngine {
	private static final String TAG = "FilterEngine";
	
	/**
	 * Sticker paths are built as stickerRes + "/Scene/" + "Config". The empty-sticker bundle
	 * stands in when no sticker is given, and isEmptySticker() compares mCurrStickerDir against
	 * it.
	 */
	private static final String STICKER_DIR = "/Scene/";
	private static final String CONFIG_FILE_NAME = "Config";
	private static final String EMPTY_STICKER_DIR_PATH = "sticker/-1000.bundle";


	protected Context context = null;
	protected Texture imageTexture = null;
	/**
	 * Only releaseFourGridFilters() touches these slots; it recycles them and then drops the array
	 * itself.
	 */
	private FilterProgram[] mFilterFour = new FilterProgram[4];
	/**
	 * The user-selected filter, drawn by doFilter() with mStrength, the image ratio and mFaceRect.
	 */
	private FilterProgram mAfterFilter = null;//after process filter
	private float mStrength = DEF_STRENGTH;
	private float mVignette = 0.0f;
	private float mBlur = 0.0f;
	private float mBeauty = 0f;
	/**
	 * 0.5 is neutral: the adjust pass in process() runs only when brightness leaves the 0.49 to
	 * 0.51 band, or when blur or vignette exceeds 0.01.
	 */
	private float mBrightness = DEF_BRIGHTNESS;
	/**
	 * Short-to-long side ratio used by doCrop(). At 0.75, setAspect() removes the crop program and
	 * no crop pass runs.
	 */
	private float mAspect = 0.75f; // 0.75(3:4)   1.0(1:1)
	/**
	 * When true, process() applies only rotation, mirroring, cropping and the save transforms: no
	 * filter, stickers, adjustments, watermark or capture.
	 */
	private boolean isShowOriginal = false;
	
	/**
	 * Two framebuffers used alternately. Each pass takes index % 2, draws into that buffer from
	 * the previous pass's texture, then advances the index, so a pass never samples the buffer it
	 * writes to.
	 */
	protected FBO[] pingPongFbos = null;
	/**
	 * A second alternating pair used only by sticker paste passes, selected by stickerNum % 2.
	 */
	private FBO[] mFBOFour = null;
	private FBO mFBORecord = null;
	/**
	 * Receives a vertically flipped copy of the frame, which is handed to the sticker program
	 * through updateFrameTex().
	 */
	private FBO mFBOTmp = null;
	/**
	 * Accumulates the four quadrants of a four-grid sticker, one TransFourProgram.draw(i) per
	 * slot.
	 */
	private FBO mFBOFourResult =null;
	/**
	 * Sticker render target whose depth attachment is enabled only when 3D landmarks are present.
	 */
	private FBOWithDepth mFBODepth = null;
	
	/**
	 * Created on the first byte-array frame. A null imageTexture together with a non-null
	 * yuvProgram is what makes process() draw from the YUV frame.
	 */
	protected YUVFilterProgram yuvProgram = null;
	/**
	 * Shared transform program, created lazily by whichever rotation or mirror pass needs it
	 * first. The sticker frame-copy passes only run once it exists.
	 */
	private FilterProgram mTransProgram = null;
	private AdjustFilterProgram mAdjustProgram = null;
	private RenderProgram mRenderProgram = null;
	private FrameCaptureProgram mCaptureProgram = null;
	private CropAspectProgram mCropAspectProgram = null;
	private WaterMarkProgram mWaterMarkProgram = null;

	
	/**
	 * Rotation set by setRotaion(). process() skips the rotation pass while this matrix is
	 * identity.
	 */
	private Matrix mMatRotate = null;
	private boolean mIsPreviewMirror = false;
	/**
	 * A horizontal flip (scale -1, 1) for a mirrored preview, otherwise identity.
	 */
	private Matrix mPreViewMatMirror = null;
	/**
	 * Applied only in save state. It flips when setSaveMirror() received false and is identity
	 * otherwise.
	 */
	private Matrix mSaveMatMirror = null;
	/**
	 * Camera rotation in degrees. A value of 90 or 270 swaps the output width and height in
	 * process().
	 */
	protected int rotation = 0;
	/**0,90,180,270*/
	protected int previewRotation;
	protected Texture resultTexture = null;

	protected int imageWidth = 0;
	protected int imageHeight = 0;
	/**
	 * Held in normalized 0..1 x coordinates, as setFaceRect() mirrors it with 1 - x.
	 */
	private RectF mFaceRect = null;
	/**
	 * Gates beauty on byte loading, doFilter() (filter and bling) and the adjust pass.
	 */
	protected boolean openEffect = true;
	
	/**
	 * Save state changes how process() sizes a still image and adds the previewRotation and
	 * save-mirror passes at the end.
	 */
	private boolean mIsSaveState;
	private boolean mNeedRotation;
	private boolean mIsEditor=false;
	/**
	 * Sticker bundle path in use, or the empty-sticker path when none is set; passed on to
	 * setPreviewSize() reloads.
	 */
	private String mCurrStickerDir = null;
	private UserTipListener mCurrListener = null;
	private StickerConfigInfo mCurrConfigInfo = null;
	private UserTipListener mUserTipListener = null;
	
	/**
	 * Per-stage sticker directories and configs for a pipeline sticker, read by doPipeLine() when
	 * it swaps stages into slot 0.
	 */
	private String[] mPipeRealStickerDirs = null;
	private StickerConfigInfo[] mPipeRealStickerConfigInfos = null;
	/**
	 * Cleared by callers through setEnableProcess(false), in which case process() returns null.
	 * Each setImage() with landmarks sets it back to true.
	 */
	private boolean enableProcess = true;
	
	/**
	 * Latest face landmarks. When this is null or empty, every sticker takes the single-draw
	 * branch in process().
	 */
	private float[][] mLandmark = null;
	private PipeLineInfo[] mPipeInfos = null;
	/**
	 * 3D landmarks. Their presence turns on the depth attachment for sticker draws.
	 */
	private float[][] m3Dmarks= null;
	private UserTipsHelper mUserTipsHelper = null;
	private boolean mIsPortrait = true;
	/**
	 * Four sticker slots, filled from index 0 upward. Most loops stop at the first null slot, so a
	 * gap hides every later slot.
	 */
	private StickerProgram[] mStickerProgram = new StickerProgram[4];
	private TransFourProgram mFourTransform = null;

	/**
	 * Counts process() calls since setStickers(). doPipeLine() compares it with each stage's
	 * trigger count and increments it.
	 */
	private int mFrameCount = 0;
	
	/**
	 * Sticker canvas size. While either value is 0, no sticker program is built and every sticker
	 * pass passes its input through unchanged.
	 */
	private int mPreW = 0, mPreH = 0;
	/**
	 * Reused vertical-flip matrix for the frame copies given to stickers.
	 */
	private Matrix mMatrixMirrorUpAndDown = new Matrix();
	public static final float DEF_STRENGTH = 0.7f;
	public static final float DEF_VIGNETTE = 0f;
	public static final float DEF_BLUR = 0f;
	public static final float DEF_BEAUTY = 0f;
	public static final float DEF_BRIGHTNESS = 0.5f;
	
	private BlingEffect mBlingEffect;
	/**
	 * mCurrBlingType < 0 disables bling. A difference from mLastBlingType makes effectBling()
	 * rebuild the effect.
	 */
	private int mLastBlingType = -1;
	private int mCurrBlingType = -1;

	/**
	 * One-shot request set by doCaptureFrame(). The next full process() pass writes the frame to
	 * mCapturePath and then clears the flag.
	 */
	private boolean mCaptureFrame = false;
	private String mCapturePath;
	private WeakReference<IFrameCaptureCallback> mCaptureCallback;
	
	/**
	 * Allocates every framebuffer up front, so it must run on a thread with a current GL context.
	 */
	public FilterEngine(Context context) {
		this.context = context;
		this.mStrength = DEF_STRENGTH;
		pingPongFbos = new FBO[2];
		for (int i=0; i < pingPongFbos.length; i++) {
			pingPongFbos[i] = new FBO();
			pingPongFbos[i].initFBO();
		}
		mFBOFour = new FBO[2];
		for (int i = 0; i < mFBOFour.length; i++) {
			mFBOFour[i] = new FBO();
			mFBOFour[i].initFBO();
		}
		
		mFBORecord = new FBO(); 
		mFBORecord.initFBO();

		mFBOTmp = new FBO();
		mFBOTmp.initFBO();
		
		mFBOFourResult = new FBO();
		mFBOFourResult.initFBO();
		
		mFBODepth = new FBOWithDepth();
		mFBODepth.initFBO();

		// Because slot 0 is non-null from the start, the first setPreviewSize() call rebuilds and
		// initialises it at the new size even before any sticker is chosen.
		mStickerProgram[0] = new StickerProgram(this.context, false);
		
		mUserTipsHelper = new UserTipsHelper();
		mRenderProgram = new RenderProgram();
		mCaptureProgram = new FrameCaptureProgram();
	}
	
	/**
	 * Loads a sticker bundle and rebuilds the sticker slots for its mode: four-grid fills one slot
	 * per grid directory, pipeline loads only its first stage into slot 0, and a plain sticker
	 * uses slot 0 alone. A null or empty stickerRes falls back to the empty-sticker bundle.
	 */
	public void setStickers(String stickerRes, UserTipListener listener) {
		// Resets the shared resource provider and the pipeline frame counter, so the new bundle
		// starts from stage zero.
		ResProvider.reset();
		mFrameCount = 0;
		mUserTipListener = listener;

		if (!TextUtils.isEmpty(stickerRes)) {
            mCurrConfigInfo = new StickerConfigInfo(context, stickerRes + STICKER_DIR + CONFIG_FILE_NAME);
        } else {
            stickerRes = EMPTY_STICKER_DIR_PATH;
            mCurrConfigInfo = new StickerConfigInfo(context, stickerRes + STICKER_DIR + CONFIG_FILE_NAME);
		}
		mCurrStickerDir = stickerRes;
		mUserTipsHelper.setStickerInfo(mCurrConfigInfo, listener);
		String[] stickerPaths = null;
		StickerConfigInfo[] configInfos = null;
		if (mCurrConfigInfo != null) {
			if (mCurrConfigInfo.isFourGrid()) {
				stickerPaths = mCurrConfigInfo.getFourGridsStickerDirs();
				configInfos = mCurrConfigInfo.getFourGridsConfigInfo();
			} else {
				if (mCurrConfigInfo.isPipeLine()) {
					stickerPaths = mCurrConfigInfo.getPipeLineStickerDirs();
					configInfos = mCurrConfigInfo.getPipeLineStickerConfigInfos();
					mPipeRealStickerDirs = stickerPaths;
					mPipeRealStickerConfigInfos = configInfos;
				} else {
					// Plain stickers never use the four-grid filters, so they are released here.
					releaseFourGridFilters();
					stickerPaths = new String[] {stickerRes + STICKER_DIR};
					configInfos = new StickerConfigInfo[] {mCurrConfigInfo};
				}
			
			}
		}

		// Programs are rebuilt only once the preview size is known. Otherwise setPreviewSize()
		// loads them later from mCurrStickerDir and mCurrConfigInfo.
		if (mStickerProgram != null && stickerPaths != null && mPreH != 0 && mPreW != 0) {
			// Pipeline configs occupy one slot, because doPipeLine() swaps stages in later. For
			// example, a four-grid with 4 dirs rebuilds slots 0-3, while a plain sticker rebuilds
			// slot 0 and recycles slots 1-3.
			int n= (mCurrConfigInfo.isPipeLine() ? 1 : stickerPaths.length);
			for (int i = 0; i < mStickerProgram.length; i++) {
				if (i < n) {
					if (mStickerProgram[i] != null) {
						mStickerProgram[i].recycle();
						mStickerProgram[i] = null;
					}
					mStickerProgram[i] = new StickerProgram(context, mIsEditor);
					mStickerProgram[i].init(mPreW, mPreH);
					mStickerProgram[i].setStickers(context, stickerPaths[i],configInfos[i]);
					if (mCurrConfigInfo.isPipeLine()) {
						// For a pipeline, the tip helper follows the stage config instead of the
						// outer one.
						mUserTipsHelper.setStickerInfo(configInfos[i], listener);
					}
				} else {
					if (mStickerProgram[i] != null) {
						mStickerProgram[i].recycle();
						mStickerProgram[i] = null;	
					}
				}
			}
			// Stage infos are kept only when the pipeline has more stages than the one just
			// loaded. With a single stage, doPipeLine() finds mPipeInfos null and does nothing.
			if (mCurrConfigInfo.isPipeLine() && stickerPaths.length > n) {
				mPipeInfos = mCurrConfigInfo.getmPipeLineInfos();
			}
		}
		mCurrListener = listener;
	}
	/**
	 * Live camera entry point. It stores the landmarks, uploads the YUV frame when data is
	 * non-null, refreshes tip state, pushes landmarks and mouth/eye state into each packed sticker
	 * slot, and re-enables processing.
	 */
	public void setImage(byte[] data, int width, int height, float[][] faceRect, float[][] lefteyesize,
			 float[][] righteyesize, float[][] _marks, float[][] _eularAngel, float[] _tran,
			 int previewRotation) {
		mLandmark = faceRect;
		m3Dmarks = _marks;
		if (null != data) {
			setImage(data, width, height);
		}
		// Tip state is evaluated before the loop, so isMouthOpen() and isEyeBlink() reflect this
		// frame's landmarks.
		mUserTipsHelper.checkUserTip(faceRect, mIsPreviewMirror, mIsPortrait);
		if (mStickerProgram !=null && !TextUtils.isEmpty(mCurrStickerDir)) {
			for (int i = 0; i < mStickerProgram.length; i++) {
				if (mStickerProgram[i] == null) {
					break;
				}
				mStickerProgram[i].setLandMarks(faceRect, lefteyesize, righteyesize, _marks, _eularAngel, _tran, mIsPreviewMirror, mIsPortrait, 
						mUserTipsHelper.isMouthOpen(), mUserTipsHelper.isEyeBlink(), previewRotation);
			}
		}
		enableProcess = true;
	}
	
	/**
	 * Landmark-only variant used by setStickerSaveInfo(). It takes already-mapped 66-point and
	 * transform marks plus an image scale, and leaves the frame and enableProcess untouched.
	 */
	public void setImageMarks(float[][] _faceRect, float[][] _eularAngel, float[][] _lefteyesize,
			float[][] _marks, float[][] _transMarks, float[] _imageScale, int _previewRotation) {
		mLandmark = _faceRect;
		m3Dmarks = _marks;
		mUserTipsHelper.checkUserTip(_faceRect, mIsPreviewMirror, mIsPortrait);
		if (mStickerProgram != null) {
			for (int i = 0; i < mStickerProgram.length; i++) {
				if (mStickerProgram[i] == null) {
					break;
				}
				mStickerProgram[i].setLandMarks(_faceRect, _eularAngel, _lefteyesize, _marks, _transMarks, _imageScale, 
						mIsPreviewMirror, mIsPortrait, mUserTipsHelper.isMouthOpen(), mUserTipsHelper.isEyeBlink(), _previewRotation);
			}
		}
	}
	
	/**
	 * Releasing imageTexture switches process() to the YUV path, because that path is chosen when
	 * imageTexture is null. The YUV program is created once and reused for later frames.
	 */
	public void setImage(byte[] data, int width, int height) {
		if (imageTexture != null) {
			imageTexture.recycle();
			imageTexture = null;
		}
		if (yuvProgram == null) {
			yuvProgram = new YUVFilterProgram();
		}
		yuvProgram.setFrame(data, width, height);
		this.imageWidth = width;
		this.imageHeight = height;
	}
	
	/**
	 * A null bitmap is ignored. The texture object is reused, and the image size is taken from the
	 * bitmap.
	 */
	public void setImage(Bitmap bmp) {
		if (bmp != null) {
			if (imageTexture == null) {
				imageTexture = new Texture();
			}
			imageTexture.load(bmp);
			imageWidth = bmp.getWidth();
			imageHeight = bmp.getHeight();
			LogUtil.logE(TAG, "setImage,inputW=" + imageWidth + ",inputH=" + imageHeight);
		}
	}
	
	public void setImage(byte[] bytes) {
		setImage(bytes, mBeauty);
	}
	
	/**
	 * Decodes encoded image bytes into the still texture, applying beauty only when it exceeds
	 * 0.01 and effects are on. The size is read back from the decoded texture.
	 */
	public void setImage(byte[] bytes, float beauty) {
		if (imageTexture == null) {
			imageTexture = new Texture();
		}
		if (beauty > 0.01f && openEffect) {
			imageTexture.load(bytes, beauty);
		} else {
			imageTexture.load(bytes);
		}
		imageWidth = imageTexture.getWidth();
		imageHeight = imageTexture.getHeight();
	}
	
	/**
	 * 是否可以进行全流程处理
	 */
	public boolean isEnableProcess() {
		return enableProcess;
	}

	public void setEnableProcess(boolean enableProcess) {
		this.enableProcess = enableProcess;
	}

	/**
	 * Computes the sticker canvas for a saved picture. The image is first laid landscape (w >= h),
	 * then the short side is cut to the ratio. For example, 1080x1920 at 0.75 becomes 1920x1440,
	 * and at 1.0 it becomes 1080x1080.
	 */
	private void setPreViewSize(float aspect) {
		int w = imageWidth;
		int h = imageHeight;
		if (w < h) {
			w = imageHeight;
			h = imageWidth;
		}
		if (aspect == 1.0) {
			if (h < w) {
				w = h;
			}else {
				h = w;
			}
		} else {
			if (h < w) {
				h = (int) (w * aspect);
			} else {
				w = (int) (h * aspect);
			}
		}
		mPreW = w;
		mPreH = h;
	}
	
	/**
	 * Restores sticker state for a saved picture. Landmarks recorded at preview size (w1 x h1) are
	 * mapped onto the canvas (w2 x h2), and then stickers, rotation, mirroring, save state and the
	 * shown sticker frames are reapplied. It returns early when any size is zero.
	 */
	public void setStickerSaveInfo(StickerSaveInfo info) {
		if (info == null || info.getPreWidth() == 0|| info.getPreHeight() == 0 || getImageWidth() ==0 || getImageHeight() == 0) {
			return;
		}
		setPreViewSize(info.getAspect());
		int w1 = info.getPreWidth();
		int h1 = info.getPreHeight();
		int w2 = getTextureWidth();
		int h2 = getTextureHeight();
		// Keeps the target landscape, matching the orientation setPreViewSize() produces.
		if (h2 > w2) {
			w2 = getTextureHeight();
			h2 = getTextureWidth();
		}

		float[][] faceRect = null;
		if (info.getMarks() != null) {
			// Each row is copied into faceRect, so the mapping loop below reads processedMarks and
			// writes only the copies.
			float[][] processedMarks = DetectUtils.processMarks(info.getMarks(), info.isFrontCamera(), w1, h1, info.getPreviewRotation());
			
			faceRect =  new float[processedMarks.length][];
			for (int i = 0; i < processedMarks.length; i++) {
				faceRect[i] = processedMarks[i].clone();
			}
			Matrix matrix  = new Matrix();
			RectF rect1 = new RectF(0, 0, w1, h1);
			RectF rect2 = new RectF(0, 0, w2, h2);
			LogUtils.d(TAG, w2 + "*" + h2  + "   >>> " + w1 + "*" + h1);
			// CENTER scales uniformly and centers the result. For example, 1280x720 into 1920x1440
			// scales by 1.5 to 1920x1080 with a 180 px vertical offset, so (640, 360) maps to
			// (960, 720).
			matrix.setRectToRect(rect1, rect2, Matrix.ScaleToFit.CENTER);
			float[] src = new float[2];
			float[] dst = new float[2];
			for (int j = 0; j < processedMarks.length; j++) {
				// Rows too short for the expected point count are skipped and keep their
				// processed, unmapped values.
				if (processedMarks[j] == null || processedMarks[j].length < (2 * DetectUtils.getFaceCountNum())) {
					continue;
				}
				for (int k = 0; k < DetectUtils.getFaceCountNum(); k++) {
					src[0] = processedMarks[j][2*k];
					src[1] = processedMarks[j][2*k+1];
					matrix.mapPoints(dst, src);
					faceRect[j][2*k] = dst[0];
					faceRect[j][2*k+1] = dst[1];
				}
			}
		}
		
		// The 66-point marks hold x,y pairs, so each face needs at least 132 floats.
		float[][] point66 = null;
		if (info.get66Marks() != null) {
			point66 = new float[info.get66Marks().length][];
			for (int i = 0; i < info.get66Marks().length; i++) {
				point66[i] = info.get66Marks()[i].clone();
			}
			Matrix matrix  = new Matrix();
			RectF rect1 = new RectF(0, 0, w1, h1);
			RectF rect2 = new RectF(0, 0, w2, h2);
			matrix.setRectToRect(rect1, rect2, Matrix.ScaleToFit.CENTER);
			float[] src = new float[2];
			float[] dst = new float[2];
			for (int j =0; j< point66.length; j++) {
				if (point66[j] == null || point66[j].length < (2 * 66)) {
					continue;
				}
				for (int k = 0; k <66 ; k++) {
					src[0] = point66[j][2*k];
					src[1] = point66[j][2*k+1];
					matrix.mapPoints(dst, src);
					point66[j][2*k] = dst[0];
					point66[j][2*k+1] = dst[1];
				}
			}
		}
		
		// 3D marks use a stride of 3 (x, y, z). Only x and y are mapped; z is left unchanged.
		float[][] _marks = null;
		if (info.get3DMarks() != null) {
			_marks = new float [info.get3DMarks().length][];
			for (int i = 0; i < info.get3DMarks().length; i++) {
				_marks[i] = info.get3DMarks()[i].clone();
			}
			Matrix matrix  = new Matrix();
			RectF rect1 = new RectF(0, 0, w1, h1);
			RectF rect2 = new RectF(0, 0, w2, h2);
			matrix.setRectToRect(rect1, rect2, Matrix.ScaleToFit.CENTER);
			float[] src = new float[2];
			float[] dst = new float[2];
			for (int j =0; j< _marks.length; j++) {
				if (_marks[j] == null || _marks[j].length < (3 * 66)) {
					continue;
				}
				for (int k = 0; k <66 ; k++) {
					src[0] = _marks[j][3*k];
					src[1] = _marks[j][3*k+1];
					matrix.mapPoints(dst, src);
					_marks[j][3*k] = dst[0];
					_marks[j][3*k+1] = dst[1];
				}
			}
		}
		// Every x,y pair is mapped. An odd trailing value is left alone because length/2 rounds
		// down.
		float[][] trans = null;
		if (info.getTran() != null) {
			trans = new float [info.getTran().length][];
			for (int i = 0; i < info.getTran().length; i++) {
				trans[i] = info.getTran()[i].clone();
			}
			Matrix matrix  = new Matrix();
			RectF rect1 = new RectF(0, 0, w1, h1);
			RectF rect2 = new RectF(0, 0, w2, h2);
			matrix.setRectToRect(rect1, rect2, Matrix.ScaleToFit.CENTER);
			float[] src = new float[2];
			float[] dst = new float[2];
			for (int j =0; j< trans.length; j++) {
				if (trans[j] == null || trans[j].length <=0) {
					continue;
				}
				for (int k = 0; k <trans[j].length/2 ; k++) {
					src[0] = trans[j][2*k];
					src[1] = trans[j][2*k+1];
					matrix.mapPoints(dst, src);
					trans[j][2*k] = dst[0];
					trans[j][2*k+1] = dst[1];
				}
			}
		}
		
		float[] scale = info.getImageScale();
		
		// setPreViewSize() has already set mPreW and mPreH, so setStickers() builds its programs
		// at the picture canvas size.
		if (info.getCurrentStickerRes() != null) {
			setStickers(info.getCurrentStickerRes(), mCurrListener);
		}

		setPreviewRotate(info.getPreviewRotation());
		setSaveState(true, true);
		setRotaion(info.getRotation(), info.isPreviewMirror());
		// A rear-camera shot passes true, which makes mSaveMatMirror identity. Only a front camera
		// with saveMirror false gets flipped on save.
		setSaveMirror(info.isFrontCamera() ? info.isSaveMirror() : true);
		setPreviewSize(w2, h2);
		// Stopping first means only the recorded frames restored below are shown.
		setStopStickerShow();
		if (info.getCurrentShow() != null) {
			setPictureStickerShow(info.getCurrentShow());
		}
		
		float[][] angel = null;
		if (info.getEulerAngel() != null) {
			angel = DetectUtils.processEulerAngle(info.getEulerAngel(), info.isFrontCamera(), info.getPreviewRotation());
		}

		setImageMarks(faceRect, angel, point66, _marks, trans, scale, info.getPreviewRotation());
	}
	
	public int getTextureHeight() {
		return mPreH;
	}

	public int getTextureWidth() {
		return mPreW;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * A null watermark removes the program. A non-null one is installed only when a still image is
	 * loaded or save state is on; otherwise the call does nothing.
	 */
	public void setWaterMark(Watermark water) {
		if (water == null) {
			if (mWaterMarkProgram != null) {
				mWaterMarkProgram.recycle();
				mWaterMarkProgram = null;
			}
		}else if (imageTexture != null || mIsSaveState){
			Bitmap logo = water.getImage(context.getResources());
			if (mWaterMarkProgram == null) {
				mWaterMarkProgram = new WaterMarkProgram();
			}
			mWaterMarkProgram.setWarterMark(logo);
			
			int editWidth = imageWidth;
			int editHeight = imageHeight;
					
			// Computes the edited image's height or width from the aspect ratio. For example,
			// 1080x1920 at 0.75 gives 1080x1440, and a landscape 1920x1080 gives 1440x1080.
			if (mAspect != 0f) {
				if (editWidth < editHeight) {
					editHeight = (int)(editWidth / mAspect);
				} else {
					editWidth = (int)(editHeight / mAspect);
				}
			}
			// Outside save state, an already rendered result's real size is used instead.
			if (resultTexture != null && !mIsSaveState) {
				editWidth = resultTexture.getWidth();
				editHeight = resultTexture.getHeight();
			}
			Matrix matrix = WatermarkUtil.getFilterWatermarkMatrix(context.getResources(), water, new Rect(0, 0, editWidth, editHeight));
			mWaterMarkProgram.setWaterMarkMatrix(matrix);
		}

	}
	
	/**
	 * Replaces the current filter, recycling the old one first. In camera mode (no still image)
	 * the new filter's animation starts immediately; for still images it is left to
	 * startPartileAnimation().
	 */
	public void setFilter(Filter param, int previewRotation) {
		if (mAfterFilter != null) {
			mAfterFilter.recycle();
		}
		if (param != null) {
			mAfterFilter = FilterProgramFactory.createFilterProgram(param);
			mAfterFilter.setFilterRotate(previewRotation);
			if (imageTexture == null) {
				mAfterFilter.startAnimation();
			}
		} else {
			mAfterFilter = null;
		}
	}
	
	public Filter getFilter() {
		return mAfterFilter == null ? null : mAfterFilter.getFilter();
	}
	
	public void setStickerShow(){
		if (mStickerProgram != null) {
			for (int i = 0; i < mStickerProgram.length; i++) {
				if (mStickerProgram[i] == null) {
					break;
				}
				mStickerProgram[i].setShowWhich();
			}
		}
	}
	public void setStopStickerShow() {
		if (mStickerProgram != null) {
			for (int i = 0; i < mStickerProgram.length; i++) {
				if (mStickerProgram[i] == null) {
					break;
				}
				mStickerProgram[i].stopShow();
			}
		}
	}
	
	/**
	 * Stores the camera rotation as a matrix for process()'s rotation pass, and builds the preview
	 * flip (scale -1, 1) when isPreviewMirror is true.
	 */
	public void setRotaion(int orientation, boolean isPreviewMirror) {
		LogUtil.logV("multExpo", "setRotaion:" + orientation);
		if (mMatRotate == null) {
			mMatRotate = new Matrix();
		}
		mMatRotate.setRotate(orientation);
		rotation = orientation;
		if(mPreViewMatMirror == null) {
			mPreViewMatMirror = new Matrix();
		}
		if (isPreviewMirror) {
			mPreViewMatMirror.setScale(-1, 1);
		} else {
			mPreViewMatMirror.reset();
		}
		mIsPreviewMirror = isPreviewMirror;
	}
	public int getRotation() {
		return rotation;
	}
	
	public int getPreviewRotation() {
		return previewRotation;
	}
	
	/**
	 * Records preview rotation, where 0 and 180 count as portrait for sticker landmarks. For a
	 * multiple-exposure filter it also sets the overlay angle and ratio.
	 */
	public void setPreviewRotate(int rotation) {
		previewRotation = rotation;
		if (previewRotation == 0 || previewRotation == 180) {
			mIsPortrait = true;
		} else {
			mIsPortrait = false;
		}
		if (mAfterFilter != null) {
			if (imageTexture == null) {
				if (mAfterFilter instanceof FilterMultExpoProgram) {
					// In camera mode the parameter rotation chooses the ratio: 90 or 270 gives
					// 1/0.75 (about 1.333), otherwise 0.75. A mirrored preview inverts the angle,
					// so 90 becomes 270.
					float imgRatio = (rotation == 270 || rotation == 90) ? 
							1 / 0.75f : 0.75f;
					((FilterMultExpoProgram)mAfterFilter).setOverlayParam(
							mIsPreviewMirror ? 360 - rotation : rotation, imgRatio);
				}
			} else {
				// A still image uses no angle and its own texture ratio.
				if (mAfterFilter instanceof FilterMultExpoProgram) {
					((FilterMultExpoProgram)mAfterFilter).setOverlayParam(
							0, 1.0f * imageTexture.getWidth()/ imageTexture.getHeight());
				}
			}
		}
	}
	
	/**
	 * Same overlay setup with a caller-supplied ratio. Unlike the other overload, it does not
	 * store previewRotation or the portrait flag.
	 */
	public void setPreviewRotate(int rotation, float previewRatio) {
		if (mAfterFilter != null) {
			if (imageTexture == null) {
				if (mAfterFilter instanceof FilterMultExpoProgram) {
					float imgRatio = (rotation == 270 || rotation == 90) ? 
							1 / previewRatio : previewRatio;
					((FilterMultExpoProgram)mAfterFilter).setOverlayParam(
							mIsPreviewMirror ? 360 - rotation : rotation, imgRatio);
				}
			} else {
				if (mAfterFilter instanceof FilterMultExpoProgram) {
					((FilterMultExpoProgram)mAfterFilter).setOverlayParam(
							0, 1.0f * imageTexture.getWidth() / imageTexture.getHeight());
				}
			}
		}
	}

	/**
	 * The flag has inverted sense: false installs the horizontal flip and true resets to identity.
	 */
	public void setSaveMirror(boolean mirror) {
		if(mSaveMatMirror == null) {
			mSaveMatMirror = new Matrix();
		}
		if (!mirror) {
			mSaveMatMirror.setScale(-1, 1);
		} else {
			mSaveMatMirror.reset();
		}
	}
	
	/**
	 * Rebuilds the sticker slots when the canvas size changes. Packed non-null slots are recreated
	 * at w x h and reloaded from the current bundle, with the four-grid using its grid directories
	 * and every other mode its single /Scene/ directory.
	 */
	public void setPreviewSize(int w, int h) {
		if (mPreW != w || mPreH != h) {
			if (mStickerProgram != null) {
				for (int i = 0; i < mStickerProgram.length; i++) {
					if (mStickerProgram[i] == null) {
						break;
					}
					mStickerProgram[i].recycle();
					mStickerProgram[i] = null;	
					mStickerProgram[i] = new StickerProgram(context, mIsEditor);
					mStickerProgram[i].init(w, h);
				}
			}
			String[] stickers = null;
			StickerConfigInfo[] configInfos = null; 
			if (mCurrStickerDir != null && mCurrConfigInfo != null) {
				if (mCurrConfigInfo.isFourGrid()) {
					stickers = mCurrConfigInfo.getFourGridsStickerDirs();
					configInfos = mCurrConfigInfo.getFourGridsConfigInfo();
				} else {
					stickers = new String[] {mCurrStickerDir + STICKER_DIR};
					configInfos = new StickerConfigInfo[] {mCurrConfigInfo};
				}
				for (int i = 0; i < stickers.length; i++) {
					if (TextUtils.isEmpty(stickers[i])) {
						// Blank grid entries fall back to the empty-sticker scene, so each slot
						// still gets a loadable path.
						stickers[i] = EMPTY_STICKER_DIR_PATH + STICKER_DIR;
					}
					if (mStickerProgram[i] != null) {
						mStickerProgram[i].setStickers(context, stickers[i],configInfos[i]);
					}
	            }
				mUserTipsHelper.setStickerInfo(mCurrConfigInfo, mCurrListener);	
			}
			// The size is stored only after reloading. A non-zero size is what later lets
			// setStickers(), doPipeLine() and the sticker passes run.
			mPreW = w;
			mPreH = h;
		}
	}
	public void setStrength(float strength) {
		mStrength = strength;
	}

	public float getStrength() {
		return mStrength;
	}

	public void setVignette(float value) {
		mVignette = value;
	}

	public float getVignette() {
		return mVignette;
	}

	public void setBlur(float value) {
		mBlur = value;
	}

	public float getBlur() {
		return mBlur;
	}

	public void setBrightness(float value) {
		mBrightness = value;
	}

	public float getBrightness() {
		return mBrightness;
	}
	
	public void setBeauty(float value) {
		mBeauty = value;
	}

	public float getBeauty() {
		return mBeauty;
	}

	public void setParticles(float[] particles) {
		if (mAfterFilter != null) {
			mAfterFilter.setParticles(particles);
		}
	}
	
	public float[] getParticles() {
		return mAfterFilter == null ? null : mAfterFilter.getParticles();
	}
	
	/**
	 * Stores a copy of the rect. In mirrored preview the x extent is reflected, so left 0.2 and
	 * right 0.5 become left 0.5 and right 0.8.
	 */
	public synchronized void setFaceRect(RectF faceRect) {
		if (faceRect == null) {
			mFaceRect = null;
		} else {
			mFaceRect = new RectF(faceRect);
			if (mIsPreviewMirror) {
				float tmp =1 - mFaceRect.right;
				mFaceRect.right =1 - mFaceRect.left;
				mFaceRect.left = tmp;
			}
		} 
	}
	
	public RectF getFaceRect() {
		return mFaceRect;
	}
	public void startPartileAnimation() {
		if (mAfterFilter != null) {
			mAfterFilter.startAnimation();
		}
	}
	
	public void stopParticleAnimation() {
		if (mAfterFilter != null) {
			mAfterFilter.stopAnimation();
		}
	}
	
	public void setIsShowOriginal(boolean is) {
		isShowOriginal = is;
	}
	
	/**
	 * 0.75 is the ratio drawn without a crop pass. Any other value creates the crop program, which
	 * doCrop() then uses with the stored ratio.
	 */
	public void setAspect(float posVal) {		
		if(posVal != 0.75f) {
			if (mCropAspectProgram == null) {
				mCropAspectProgram = new CropAspectProgram();
			}
		} else {
			if (mCropAspectProgram != null) {
				mCropAspectProgram.recycle();
				mCropAspectProgram = null;
			}
		}
		
		mAspect =posVal;
	}
	
	/**
	 * Runs the whole pipeline once and returns the final texture, which is also stored in
	 * resultTexture. It returns null when there is no input or processing is disabled.
	 */
	public Texture process() {
		if (imageTexture == null && yuvProgram == null) {
			return null;
		}else if(!enableProcess) {
			return null;
		}
		
		// Blending stays enabled through every pass. It is switched off only at the end of the
		// full-effects branch, not after the show-original branch.
		GLES20.glEnable(GLES20.GL_BLEND);
		
		// Pipeline stages advance once per call, before anything is drawn.
		doPipeLine();
		Texture curImageTex = imageTexture;
		int currFboIdx = 0;
		int width = imageWidth;
		int height = imageHeight;

		// A still image in save state is laid out portrait (width <= height). Otherwise a 90 or
		// 270 camera rotation swaps the output dimensions.
		if(mIsSaveState && curImageTex != null ) {
			if (width > height) {
				width = imageHeight;
				height = imageWidth;
			}
		} else {
			if (rotation%180 == 90) {
				width = imageHeight;
				height = imageWidth;
			}
			
			// Camera mode draws the YUV frame into ping-pong buffer 0, and later passes continue
			// from index 1.
			if (curImageTex == null) {
				currFboIdx = 0 % pingPongFbos.length;
				pingPongFbos[currFboIdx].setTexSize(width, height);
				pingPongFbos[currFboIdx].bindFrameBuffer();
				yuvProgram.draw();
				pingPongFbos[currFboIdx].unbindFrameBuffer();
				currFboIdx++;
				curImageTex = pingPongFbos[currFboIdx -1].getTexture();
			}
		}
		if (mMatRotate != null && !mMatRotate.isIdentity()) {
			if (mTransProgram == null) {
				mTransProgram = new FilterProgram(FilterFactory.getTransformFilter());
			}
			currFboIdx = currFboIdx % pingPongFbos.length;
			pingPongFbos[currFboIdx].setTexSize(width, height);
			pingPongFbos[currFboIdx].bindFrameBuffer();
			mTransProgram.setImageTexture(curImageTex);
			mTransProgram.setMatrix(mMatRotate);
			mTransProgram.draw();
			pingPongFbos[currFboIdx].unbindFrameBuffer();
			currFboIdx++;
			curImageTex = pingPongFbos[currFboIdx -1].getTexture();
		}
		// Helpers read the starting buffer index from this holder and write back the next one, and
		// process() copies it out with get() after each helper.
		IndexBuffer fboIdxSession = new IndexBuffer(currFboIdx);
		if (isShowOriginal) {
			if(mPreViewMatMirror != null && !mPreViewMatMirror.isIdentity()) {
				if (mTransProgram == null) {
					mTransProgram = new FilterProgram(FilterFactory.getTransformFilter());
				}
				currFboIdx = currFboIdx % pingPongFbos.length;
				pingPongFbos[currFboIdx].setTexSize(width, height);
				pingPongFbos[currFboIdx].bindFrameBuffer();
				mTransProgram.setImageTexture(curImageTex);
				mTransProgram.setMatrix(mPreViewMatMirror);
				mTransProgram.draw();
				pingPongFbos[currFboIdx].unbindFrameBuffer();
				currFboIdx++;
				curImageTex = pingPongFbos[currFboIdx -1].getTexture();
			}
			// The index must be stored before doCrop(), because doCrop() reads it from the holder.
			fboIdxSession.setIndex(currFboIdx);
			Texture tex2 = doCrop(fboIdxSession, width, height,
					curImageTex);
			currFboIdx = fboIdxSession.get();
			if (mIsSaveState) {
				if (mNeedRotation) {
					Matrix matrx = new Matrix();
					if (previewRotation !=0) {
						// At 90 or 270 degrees the output takes the cropped texture's swapped
						// size, so a 1080x1440 crop is saved as 1440x1080.
						if (previewRotation%180 == 90) {
							width = tex2.getHeight();
							height = tex2.getWidth();
						}
						matrx.setRotate(previewRotation);
					}
					if (mTransProgram == null) {
						mTransProgram = new FilterProgram(FilterFactory.getTransformFilter());
					}

					currFboIdx = currFboIdx % pingPongFbos.length;
					pingPongFbos[currFboIdx].setTexSize(width, height);
					pingPongFbos[currFboIdx].bindFrameBuffer();
					mTransProgram.setImageTexture(tex2);
					mTransProgram.setMatrix(matrx);
					mTransProgram.draw();
					pingPongFbos[currFboIdx].unbindFrameBuffer();
					currFboIdx++;
					tex2 = pingPongFbos[currFboIdx -1].getTexture();
				}
				if (mSaveMatMirror != null && !mSaveMatMirror.isIdentity()) {
					if (mTransProgram == null) {
						mTransProgram = new FilterProgram(FilterFactory.getTransformFilter());
					}
					currFboIdx = currFboIdx % pingPongFbos.length;
					pingPongFbos[currFboIdx].setTexSize(width, height);
					pingPongFbos[currFboIdx].bindFrameBuffer();
					mTransProgram.setImageTexture(tex2);
					mTransProgram.setMatrix(mSaveMatMirror);
					mTransProgram.draw();
					pingPongFbos[currFboIdx].unbindFrameBuffer();
					currFboIdx++;
					tex2 = pingPongFbos[currFboIdx -1].getTexture();
				}
			}
			resultTexture = tex2;
		} else {
			Texture tex2 = doCrop(fboIdxSession, width, height,
					curImageTex);
			// Later passes must use the cropped size, because doCrop() resizes its output texture.
			width = tex2.getWidth();// cropping may change the size
			height = tex2.getHeight();
			
			// Without a sticker, the filter runs before the mirror. With a sticker, the mirror
			// runs first so stickers and filter see the mirrored frame.
			if (isEmptySticker()) {
				tex2 = doFilter(fboIdxSession,width, height, tex2);
				currFboIdx = fboIdxSession.get();
				tex2 = doPreViewMatMirror(fboIdxSession, width, height, tex2);
				currFboIdx = fboIdxSession.get();
			} else {
				tex2 = doPreViewMatMirror(fboIdxSession, width, height, tex2);
				currFboIdx = fboIdxSession.get();
				LogUtil.startLogTime("贴纸");
				// A four-grid, or a magic rotate filter, defers the filter until after the
				// stickers are composited.
				if (mCurrConfigInfo != null && mCurrConfigInfo.isFourGrid()) {
				} else {
					if (mAfterFilter != null && mAfterFilter instanceof FilterRotateProgram && ((FilterRotateProgram)mAfterFilter).isMagicFilter()) {
					} else {
						tex2 = doFilter(fboIdxSession,width, height, tex2);
						currFboIdx = fboIdxSession.get();
					}
				}
				// Selects the mFBOFour slot for each paste. Starting at 1, the first paste uses
				// slot 1, then slot 0, so a paste never reads from the buffer it writes.
				int stickerNum = 1;
				for (int i = 0; i < mStickerProgram.length; i++) {
	                if (mStickerProgram[i] == null ) {
	                    break;
	                }
	                
					Texture texRes;
					// Face-triangle stickers, or frames without landmarks, take a single draw into
					// the depth buffer. Other stickers go through four passes: paste(true), a
					// flipped copy of that result, a 3D draw, and paste(false).
					if (mStickerProgram[i].isFaceTriangleType() || mLandmark == null || mLandmark.length <= 0) {
						// The sticker receives a vertically flipped copy of the current frame.
						// When mTransProgram has not been created yet, this copy is skipped.
						if (mPreH != 0 && mPreW != 0 && mTransProgram != null)  {
							mMatrixMirrorUpAndDown.setScale(1, -1);
							mFBOTmp.setTexSize(width, height);
							mFBOTmp.bindFrameBuffer();
							mTransProgram.setImageTexture(tex2);
							mTransProgram.setMatrix(mMatrixMirrorUpAndDown);
							mTransProgram.draw();
							mFBOTmp.unbindFrameBuffer();
	                        mStickerProgram[i].updateFrameTex(mFBOTmp.getTexName());
						}
						if (mPreH != 0 && mPreW != 0) {
							mFBODepth.setTexSize(width, height);
							mFBODepth.bindFrameBuffer(m3Dmarks != null && m3Dmarks.length > 0);
							mStickerProgram[i].setImageTexture(tex2);
							GLES20.glEnable(GLES20.GL_BLEND);
							mStickerProgram[i].draw();
							mFBODepth.unbindFrameBuffer();
							texRes = mFBODepth.getTexture();     
							stickerNum++;
						} else {
							texRes = tex2;
						}
						LogUtil.logE(TAG, "sticker draw width=" + width + ",height=" + height);
					} else {
						if (mPreH != 0 && mPreW != 0) {
							// Paste into the buffer the counter selects, then set the counter one
							// past it so the next paste uses the other buffer.
							int fourIdx = stickerNum % mFBOFour.length;
							mFBOFour[fourIdx].setTexSize(width, height);
							mFBOFour[fourIdx].bindFrameBuffer();
							GLES20.glEnable(GLES20.GL_BLEND);
							mStickerProgram[i].setImageTexture(tex2);
							mStickerProgram[i].pasteSticker(true);
							mFBOFour[fourIdx].unbindFrameBuffer();
							texRes = mFBOFour[fourIdx].getTexture();
							stickerNum = fourIdx + 1;
						} else {
							texRes = tex2;
						}
						// flipped copy of the current frame for the sticker
						if (mPreH != 0 && mPreW != 0 && mTransProgram != null) {
							mMatrixMirrorUpAndDown.setScale(1, -1);
							mFBOTmp.setTexSize(width, height);
							mFBOTmp.bindFrameBuffer();
							mTransProgram.setImageTexture(texRes);
							mTransProgram.setMatrix(mMatrixMirrorUpAndDown);
							mTransProgram.draw();
							mFBOTmp.unbindFrameBuffer();
							mStickerProgram[i].updateFrameTex(mFBOTmp.getTexName());
						}
			//	 3D贴纸贴脸运算
						if (mPreH != 0 && mPreW != 0) {
							mFBODepth.setTexSize(width, height);
							mFBODepth.bindFrameBuffer(m3Dmarks != null && m3Dmarks.length > 0);
							mStickerProgram[i].setImageTexture(texRes);
							mStickerProgram[i].drawOnly();
							mFBODepth.unbindFrameBuffer();
							texRes = mFBODepth.getTexture();
						}
						if (mPreH != 0 && mPreW != 0) {
							int fourIdx = stickerNum % mFBOFour.length;
							mFBOFour[fourIdx].setTexSize(width, height);
							mFBOFour[fourIdx].bindFrameBuffer();
							mStickerProgram[i].setImageTexture(texRes);
							mStickerProgram[i].pasteSticker(false);
							mFBOFour[fourIdx].unbindFrameBuffer();
							texRes = mFBOFour[fourIdx].getTexture();
							stickerNum = fourIdx + 1;
						}
					}
		
					// Four-grid: each slot's output is drawn into quadrant i of one shared buffer.
					// tex2 is not updated within the loop, so every slot works on the same input
					// frame, and the composite replaces tex2 only once slot 3 has drawn.
					if (mCurrConfigInfo != null && mCurrConfigInfo.isFourGrid()) {
						if (mFourTransform == null) {
							mFourTransform = new TransFourProgram();
						}
			//			 应该要做四方格的混合
						mFBOFourResult.setTexSize(width, height);
						mFBOFourResult.bindFrameBuffer();
						mFourTransform.setImageTexture(texRes);
						mFourTransform.draw(i);
						mFBOFourResult.unbindFrameBuffer();
						if (i == 3) {
							tex2 = mFBOFourResult.getTexture();
						}
					} else {
						tex2 = texRes;
					}
				}
				
				// The filter deferred before the sticker loop is applied here, over the composited
				// result.
				if (mCurrConfigInfo != null && mCurrConfigInfo.isFourGrid()) {
					tex2 = doFilter(fboIdxSession,width, height, tex2);
					currFboIdx = fboIdxSession.get();
				} else {
					if (mAfterFilter != null && mAfterFilter instanceof FilterRotateProgram && ((FilterRotateProgram)mAfterFilter).isMagicFilter()) {
						tex2 = doFilter(fboIdxSession, width,height, tex2);
						currFboIdx = fboIdxSession.get();
					}
				}
				LogUtil.stopLogTime("贴纸");
			}
			// Skipped unless some adjustment departs from neutral: blur or vignette above 0.01, or
			// brightness outside 0.49 to 0.51.
			if (openEffect && (mBlur > 0.01f || mVignette > 0.01f || mBrightness > 0.51 || mBrightness< 0.49)) {
				if (mAdjustProgram == null) {
					mAdjustProgram = new AdjustFilterProgram();
				}
				currFboIdx = currFboIdx % pingPongFbos.length;
				pingPongFbos[currFboIdx].setTexSize(width, height);
				pingPongFbos[currFboIdx].bindFrameBuffer();
				mAdjustProgram.setFilterParams();
				mAdjustProgram.setImageTexture(tex2);
				mAdjustProgram.setBlur(mBlur);
				mAdjustProgram.setBrightness(mBrightness);
				mAdjustProgram.setVignette(mVignette);
				mAdjustProgram.draw();
				pingPongFbos[currFboIdx].unbindFrameBuffer();
				currFboIdx++;
				tex2 = pingPongFbos[currFboIdx -1].getTexture();
			}
			
			// Same save transforms as the show-original branch: a rotation by previewRotation
			// (swapping the size at 90 or 270), then the save mirror.
			if (mIsSaveState) {
				if (mNeedRotation) {
					Matrix matrx = new Matrix();
					if (previewRotation !=0) {
						if (previewRotation%180 == 90) {
							width = tex2.getHeight();
							height = tex2.getWidth();
						}
						matrx.setRotate(previewRotation);
					}
					if (mTransProgram == null) {
						mTransProgram = new FilterProgram(FilterFactory.getTransformFilter());
					}
					currFboIdx = currFboIdx % pingPongFbos.length;
					pingPongFbos[currFboIdx].setTexSize(width, height);
					pingPongFbos[currFboIdx].bindFrameBuffer();
					mTransProgram.setImageTexture(tex2);
					mTransProgram.setMatrix(matrx);
					mTransProgram.draw();
					pingPongFbos[currFboIdx].unbindFrameBuffer();
					currFboIdx++;
					tex2 = pingPongFbos[currFboIdx -1].getTexture();
				}
				if (mSaveMatMirror != null && !mSaveMatMirror.isIdentity()) {
					if (mTransProgram == null) {
						mTransProgram = new FilterProgram(FilterFactory.getTransformFilter());
					}
					currFboIdx = currFboIdx % pingPongFbos.length;
					pingPongFbos[currFboIdx].setTexSize(width, height);
					pingPongFbos[currFboIdx].bindFrameBuffer();
					mTransProgram.setImageTexture(tex2);
					mTransProgram.setMatrix(mSaveMatMirror);
					mTransProgram.draw();
					pingPongFbos[currFboIdx].unbindFrameBuffer();
					currFboIdx++;
					tex2 = pingPongFbos[currFboIdx -1].getTexture();
				}
			}
	    	// The watermark pass is sized from tex2 itself, because the save rotation may already
	    	// have swapped width and height.
	    	if (mWaterMarkProgram != null) {
				currFboIdx = currFboIdx % pingPongFbos.length;
				pingPongFbos[currFboIdx].setTexSize(tex2.getWidth(), tex2.getHeight());
				pingPongFbos[currFboIdx].bindFrameBuffer();
				mWaterMarkProgram.setImageTexture(tex2);
				mWaterMarkProgram.draw();
				pingPongFbos[currFboIdx].unbindFrameBuffer();
				currFboIdx++;
				tex2 = pingPongFbos[currFboIdx -1].getTexture();
			}
	    	
	    	// Reads the bound buffer's pixels to the file before unbinding. The callback runs
	    	// synchronously on this thread, and the one-shot flag is cleared so only one frame is
	    	// written.
	    	if (mCaptureFrame && mCaptureProgram != null) {
				currFboIdx = currFboIdx % pingPongFbos.length;
				pingPongFbos[currFboIdx].setTexSize(tex2.getWidth(), tex2.getHeight());
				pingPongFbos[currFboIdx].bindFrameBuffer();
				mCaptureProgram.setImageTexture(tex2);
				mCaptureProgram.draw();
				ShaderUtil.glReadPixelsToFile(null,
						pingPongFbos[currFboIdx].getWidth(),
						pingPongFbos[currFboIdx].getHeight(),
						mCapturePath);

				if (mCaptureCallback != null && mCaptureCallback.get() != null) {
					mCaptureCallback.get().onFrameCaptured(mCapturePath);
				}

				mCaptureFrame = false;
				pingPongFbos[currFboIdx].unbindFrameBuffer();
				currFboIdx++;
				tex2 = pingPongFbos[currFboIdx - 1].getTexture();
			}
	    	resultTexture = tex2;
	    	GLES20.glDisable(GLES20.GL_BLEND);
		}
		return resultTexture;
	}
	
	/**
	 * Draws the preview horizontal flip when it is not identity. Otherwise it returns the input
	 * texture and the index unchanged.
	 */
	private Texture doPreViewMatMirror(IndexBuffer fboIdxSession, int width, int height, Texture tex2) {
		int currFboIdx = fboIdxSession.get();
		if(mPreViewMatMirror != null && !mPreViewMatMirror.isIdentity()) {
			if (mTransProgram == null) {
				mTransProgram = new FilterProgram(FilterFactory.getTransformFilter());
			}
			currFboIdx = currFboIdx % pingPongFbos.length;
			pingPongFbos[currFboIdx].setTexSize(width, height);
			pingPongFbos[currFboIdx].bindFrameBuffer();
			mTransProgram.setImageTexture(tex2);
			mTransProgram.setMatrix(mPreViewMatMirror);
			mTransProgram.draw();
			pingPongFbos[currFboIdx].unbindFrameBuffer();
			currFboIdx++;
			tex2 = pingPongFbos[currFboIdx -1].getTexture();
		}
		fboIdxSession.setIndex(currFboIdx);
		return tex2;
	}
	
	/**
	 * Crops to mAspect when the crop program exists, sizing the output from the short side. For
	 * example, 720x1280 at 1.0 becomes 720x720. The texture's size is overwritten so callers'
	 * getWidth()/getHeight() report the cropped size.
	 */
	public Texture doCrop(IndexBuffer fboIdxSession, int width, int height, Texture texImage) {
		Texture tex2 = texImage;
		int currFboIdx = fboIdxSession.get();
		if (mCropAspectProgram != null) {
			currFboIdx = currFboIdx % pingPongFbos.length;
			int w = width;
			int h = height;
			
			if (mAspect == 1.0) {
				if (h < w) {
					w = h;
				} else {
					h = w;
				}
			} else {
				if (h < w) {
					h = (int)(w * mAspect);
				} else {
					w = (int)(h * mAspect);
				}
			}
			pingPongFbos[currFboIdx].setTexSize(w, h);
			pingPongFbos[currFboIdx].bindFrameBuffer();

			mCropAspectProgram.setImageTexture(tex2);
			mCropAspectProgram.setAspect(mAspect);
			mCropAspectProgram.draw();
			pingPongFbos[currFboIdx].unbindFrameBuffer();
			currFboIdx++;
			tex2 = pingPongFbos[currFboIdx - 1].getTexture();
			tex2.setSize(w, h);
		}
		fboIdxSession.setIndex(currFboIdx);
		return tex2;
	}
	
	/**
	 * For each stage whose trigger count equals the frame counter, replaces slot 0 with a freshly
	 * built program for that stage and repoints the tip helper at its config. The counter then
	 * advances by one per call.
	 */
	private void doPipeLine(){
		if (mCurrConfigInfo != null && mPipeInfos != null && mCurrConfigInfo.isPipeLine()) {
			for (int i = 0; i < mPipeInfos.length; i++) {
				if (mFrameCount == (mPipeInfos[i].conditionBean.count)) {
					if (mStickerProgram[0] != null) {
						mStickerProgram[0].recycle();
					}
					StickerProgram program = null;
					if (mPipeRealStickerDirs != null && mPipeRealStickerDirs.length >= i && mPreW != 0 && mPreH != 0) {
						program = new StickerProgram(context, false);
						program.init( mPreW, mPreH);
						program.setStickers(context, mPipeRealStickerDirs[i], mPipeRealStickerConfigInfos[i]); 	
					}
					if (program != null) {
						final PipeLineInfo pipeInfo = mCurrConfigInfo.getmPipeLineInfos()[i];
						mStickerProgram[0] = program;
						final int index = i;
						// When a non-repeating stage finishes, the last stage zeroes the counter
						// so the cycle restarts from stage 0, while an earlier stage simply stops
						// showing.
						mStickerProgram[0].setStickerPlayListener(new StickerProgram.OnStickerPlayEndListener() {
							@Override
							public void onPlayEnd() {
								if (pipeInfo.conditionBean.repeat == 0) {
									if (index == mPipeInfos.length -1) {
										mFrameCount = 0;
									} else {
										mStickerProgram[0].stopShow();
									}
								}
							}
						});
						mUserTipsHelper.setStickerInfo(mStickerProgram[0].getConfigInfo(), mUserTipListener);	
					} 
				}
			}
			mFrameCount ++;
		}
	}
	
	/**
	 * Draws the selected filter and then the bling effect, each into the next ping-pong buffer.
	 * With effects off it returns the input and leaves the index holder untouched.
	 */
	private Texture doFilter(IndexBuffer fboIdxSession, int width, int height,Texture inputTex){
		if (openEffect) {
			Texture curr = inputTex;
			int currFboIdx = fboIdxSession.get();
			if (mAfterFilter != null ) {
				FilterProgram filter = mAfterFilter;
				float strength =  mStrength;
				currFboIdx = currFboIdx % pingPongFbos.length;
				pingPongFbos[currFboIdx].setTexSize(width, height);
				pingPongFbos[currFboIdx].bindFrameBuffer();
				filter.setFilterParams();
				filter.setImageTexture(curr);
				filter.setImgRatio(1.0f * (width) / (height));
				filter.setStrength(strength);
				filter.setFaceRect(mFaceRect);
				filter.draw();
				pingPongFbos[currFboIdx].unbindFrameBuffer();
				currFboIdx++;
				curr = pingPongFbos[currFboIdx - 1].getTexture();
			}
		
			// effectBling() writes into buffer currFboIdx % 2 but does not advance the index, so
			// it is incremented here.
			if (mCurrBlingType >= 0) {
				curr = effectBling(currFboIdx, width, height, curr);
				currFboIdx++;
			}
			fboIdxSession.setIndex(currFboIdx);
			return curr;
		} else {
			return inputTex;
		}
	}
	
	/**
	 * Rebuilds the bling effect when its type or the frame size changes, then processes the input
	 * texture into the chosen ping-pong buffer by texture name. Synchronized with
	 * uninitBlingEffect(), so a release from another thread cannot interleave with a frame.
	 */
	private synchronized Texture effectBling(int currFboIdx, int width, int height, Texture inputTexture) {
		if (mLastBlingType != mCurrBlingType) {
			uninitBlingEffect();
			mLastBlingType = mCurrBlingType;
		} else if (mBlingEffect != null && 
				(mBlingEffect.getWidth() != width || mBlingEffect.getHeight() != height)) {
			uninitBlingEffect();
			mLastBlingType = mCurrBlingType;
		}
		if (mBlingEffect == null) {
			mBlingEffect = new BlingEffect();
			mBlingEffect.initialize_bling(width, height, mLastBlingType);
		}
		currFboIdx = currFboIdx % pingPongFbos.length;
		pingPongFbos[currFboIdx].setTexSize(width, height);
		pingPongFbos[currFboIdx].bindFrameBuffer();
		if (mBlingEffect != null) {
			mBlingEffect.process_bling(inputTexture.getTexName(), pingPongFbos[currFboIdx].getTexture().getTexName());
			mBlingEffect.save_mask();
		}
		pingPongFbos[currFboIdx].unbindFrameBuffer();
		return pingPongFbos[currFboIdx].getTexture();
	}
	
	public void setBlingType(int _type) {
		mCurrBlingType = _type;
	}
	
	/**
	 * With the last type cleared, any non-negative current type differs from it, so the next frame
	 * rebuilds the effect.
	 */
	public void resetLastBlingType() {
		mLastBlingType = -1;
	}
	
	public int getBlingType() {
		return mCurrBlingType;
	}
	
	public synchronized void uninitBlingEffect(){
		if (mBlingEffect != null) {
			mBlingEffect.uninitialize_bling();
			mBlingEffect = null;
		}
	}

	/**
	 * Draws the last result to the currently bound framebuffer. Before the first successful
	 * process() call, nothing is drawn.
	 */
	public void draw() {
		if (resultTexture != null) {
			mRenderProgram.setImageTexture(resultTexture);
			mRenderProgram.draw();
		}
	}
	
	/**
	 * Copies resultTexture into a temporary framebuffer at the bitmap's size and reads the pixels
	 * into the bitmap. The framebuffer and copy program are created and released on every call.
	 */
	public Point save(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		FilterProgram copyProgram = new FilterProgram(FilterFactory.getEmptyFilter());
		FBO tmpFbo = new FBO();
		tmpFbo.initFBO();
		tmpFbo.setTexSize(width, height);
		tmpFbo.bindFrameBuffer();
		copyProgram.setImageTexture(resultTexture);
		copyProgram.draw();

		ShaderUtil.glReadPixelsToBitmap(bmp);
        ShaderUtil.checkGlError("glReadPixelsToBitmap");

		tmpFbo.unbindFrameBuffer();
		tmpFbo.uninitFBO();
		copyProgram.recycle();
		return new Point(width, height);
	}
	public boolean isSaveSatate() {
		return mIsSaveState;
	}
	public void setSaveState(boolean isSaveSatate, boolean needRotation) {
		mIsSaveState = isSaveSatate;
		mNeedRotation = needRotation;
	}
	
	/**
	 * Writes the result at its own size to path. It returns (0, 0) when there is no result or the
	 * read fails, releasing the temporary GL objects either way.
	 */
	public Point save(String path, Bitmap bitmap) {
		if (resultTexture == null) {
			return new Point(0, 0);
		}
		int width = resultTexture.getWidth();
		int height = resultTexture.getHeight();
		FilterProgram copyProgram = new FilterProgram(FilterFactory.getEmptyFilter());
		FBO tmpFbo = new FBO();
		tmpFbo.initFBO();
		tmpFbo.setTexSize(width, height);
		tmpFbo.bindFrameBuffer();
		copyProgram.setImageTexture(resultTexture);
		copyProgram.draw();
		int result = ShaderUtil.glReadPixelsToFile(bitmap, width, height, path);
		if (result >= 0) {
			ShaderUtil.checkGlError("glReadPixelsToFile");
		}else {
			//ERROR
			tmpFbo.unbindFrameBuffer();
			tmpFbo.uninitFBO();
			copyProgram.recycle();
			return new Point(0, 0);
		}
		tmpFbo.unbindFrameBuffer();
		tmpFbo.uninitFBO();
		copyProgram.recycle();
		return new Point(width, height);
	}
	
	/**
	 * Reads the result at width x height into res as NV21, which needs width*height*3/2 bytes.
	 */
	public void saveToNV21(byte[] res, int width, int height) {
		FilterProgram copyProgram = new FilterProgram(FilterFactory.getEmptyFilter());
		FBO tmpFbo = new FBO();
		tmpFbo.initFBO();
		tmpFbo.setTexSize(width, height);
		tmpFbo.bindFrameBuffer();
		copyProgram.setImageTexture(resultTexture);
		copyProgram.draw();

		ShaderUtil.glReadPixelsToNV21(width, height, res);
        ShaderUtil.checkGlError("glReadPixelsToFile");       

		tmpFbo.unbindFrameBuffer();
		tmpFbo.uninitFBO();
		copyProgram.recycle();
	}
	

	/**
	 * Releases the textures, framebuffers, programs, sticker slots and bling effect, so it must
	 * run with the GL context current. Several arrays are set to null here.
	 */
	public void recycle() {
		if (imageTexture != null) {
			imageTexture.recycle();
			imageTexture = null;
		}
		
		releaseFourGridFilters();
		
		if (mAfterFilter != null) {
			mAfterFilter.recycle();
			mAfterFilter = null;
		}

		// The ping-pong and paste framebuffer arrays are released and then dropped.
		for (FBO fbo : pingPongFbos) {
			fbo.uninitFBO();
		}
		pingPongFbos = null;

		for (FBO fbo : mFBOFour) {
			fbo.uninitFBO();
		}
		mFBOFour = null;
		
		mFBORecord.uninitFBO();
		mFBORecord = null;

		mFBOTmp.uninitFBO();
		mFBOTmp = null;

		mFBODepth.uninitFBO();
		mFBODepth = null;

		if (yuvProgram != null) {
			yuvProgram.recycle();
			yuvProgram = null; 
		}
		if (mRenderProgram != null) {
			mRenderProgram.recycle();
			mRenderProgram = null;
		}
		if (mCaptureProgram != null) {
			mCaptureProgram.recycle();
			mCaptureProgram = null;
		}

		if (mTransProgram != null) {
			mTransProgram.recycle();
			mTransProgram = null;
		}
		
		if (mAdjustProgram != null) {
			mAdjustProgram.recycle();
			mAdjustProgram = null;
		}
		if (mWaterMarkProgram != null) {
			mWaterMarkProgram.recycle();
			mWaterMarkProgram = null ;
		}
		
		if (mCropAspectProgram != null) {
			mCropAspectProgram.recycle();
			mCropAspectProgram = null;
		}
		if (mStickerProgram != null) {
			for (int i = 0; i < mStickerProgram.length; i++) {
				if (mStickerProgram[i] == null) {
					break;
				}
				mStickerProgram[i].recycle();
				mStickerProgram[i] = null;
			}
			mStickerProgram = null;
		}
		mPipeRealStickerDirs = null;
		mPipeRealStickerConfigInfos = null;
		if (mBlingEffect != null) {
			uninitBlingEffect();
		}
		mCaptureFrame = false;
	}
	
	/**
	 * Dropping the array makes later calls no-ops.
	 */
	public void releaseFourGridFilters() {
		if (mFilterFour != null) {
			for (int i = 0; i < mFilterFour.length; i++) {
				if (mFilterFour[i] != null) {
					mFilterFour[i].recycle();
					mFilterFour[i] = null;
				}		
			}
			mFilterFour = null;
		}
	}

	/**
	 * True when no still image is loaded, which is the state in which process() draws from
	 * yuvProgram.
	 */
	public boolean isProcessingNv21Data() {
		return imageTexture == null;
	}
	
	public void setOpenEffect(boolean openEffect) {
		this.openEffect = openEffect;
	}
	
	/**
	 * Returns one entry per slot (four). Slots after the first empty one stay null.
	 */
	public int[][] getCurrShow(){
		int[][] result = null;
		if (mStickerProgram != null) {
			result = new int[mStickerProgram.length][];
			for (int i = 0; i < result.length; i++) {
				if (mStickerProgram[i] == null) {
					break;
				}
				result[i] = mStickerProgram[i].getCurrShow();
			}
		}
		return result;
	}
	
	/**
	 * Applied only when the array matches the slot count; otherwise nothing changes.
	 */
	public void setPictureStickerShow(int[][] show) {
		if (mStickerProgram != null && show != null && mStickerProgram.length == show.length) {
			for (int i = 0; i < mStickerProgram.length; i++) {
				if (mStickerProgram[i] == null) {
					break;
				}
				mStickerProgram[i].setPictureShowWhich(show[i]);
			}
		}
	}

	public void setBgmVolume(float volume) {
		if (mStickerProgram != null) {
			// Visits every slot rather than stopping at the first null.
			for (int i = 0, len = mStickerProgram.length; i < len; i++) {
				if (mStickerProgram[i] != null) {
					mStickerProgram[i].adjustVolume(volume);
				}
			}
		}
	}

	private boolean isEmptySticker() {
		return mCurrStickerDir == null || EMPTY_STICKER_DIR_PATH.equals(mCurrStickerDir);
	}

	/**
	 * The request is served by the next process() call that takes the full-effects branch.
	 * Show-original frames do not capture.
	 */
	public void doCaptureFrame(String path) {
		mCaptureFrame = true;
		this.mCapturePath = path;
	}

	/**
	 * Held weakly, so the caller must keep its own reference or the callback will not fire.
	 */
	public void setFrameCaptureCallback(IFrameCaptureCallback callback) {
		this.mCaptureCallback = new WeakReference<IFrameCaptureCallback>(callback);
	}

	/**
	 * Called on the rendering thread right after the capture file has been written.
	 */
	public interface IFrameCaptureCallback {
		void onFrameCaptured(String path);
	}
}

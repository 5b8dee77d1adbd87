/*
 * Hosts a GL filter surface, an animation view and a full-size cover image in one RelativeLayout,
 * and forwards image, filter, recording and save calls to the FilterSurface. Raw frames reach
 * setImage(byte[], int, int), which runs face detection when a detector exists and a sticker
 * directory is set, then passes the frame and its face marks to the surface and requests a render.
 * updateDisplayRect derives a rectangle from the surface's image size, aspect and rotation,
 * centred in this view. refreshLayout sizes the surface and animation view from that rectangle,
 * and onLayout places them there. startFaceDetect, stopFaceDetect and onDestroy share the lock on
 * this while they create, stop or release the detector.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.camerautil.MpegEncoder;
import com.melnetor.camerautil.VideoRecorderCallBack;
import com.melnetor.filter.animation.FilterAnimationView;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.Util;
import com.melnetor.util.YuvUtil;
import com.lanrovo.camerabase.base.CameraFrame;
import com.cydelor.bzmedia.recorder.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.abstractor.MediaBridgeFactory;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.IDetectCallback;
import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.cydelor.stickersdk.sticker.StickerSaveInfo;
import com.cydelor.stickersdk.sticker.UserTipListener;
import com.cydelor.watermark.Watermark;

import java.lang.ref.SoftReference;

public class FilterView extends RelativeLayout implements IDetectCallback{
    
    public static final int RATATE_DEGREE_0 = 0;
    public static final int RATATE_DEGREE_90 = 90;
    public static final int RATATE_DEGREE_180 = 180;
    public static final int RATATE_DEGREE_270 = 270;
    
	private final static String TAG = FilterView.class.getSimpleName();
	public interface ShowFPSCallBack {
		public void fps(int fps);
		public void averfps(double averfps);
	}
	
	/**
	 * Receives displayRect on the UI thread once the surface reports creation after a
	 * refreshLayout with a non-empty rectangle.
	 */
	public interface OnImageLayoutDoneListener {
		public void onImageLayoutDone(RectF rect);
	}

	/**
	 * Receives the whole view rectangle, not the fitted displayRect, each time updateDisplayRect
	 * succeeds.
	 */
	public interface onSetPreviewDisplayRectDoneListener {
		public void onSetDisplayRectDone(RectF rect);
	}
	
	protected Context context = null;
	/**
	 * Created in initViews; most forwarding methods dereference it without a null check.
	 */
	public FilterSurface mFilterSurface = null;
	
	/**
	 * Sits above the surface to show a still picture; hidden when the surface reports prepared
	 * bitmaps after startAnimation.
	 */
	protected ImageView coverImageView;
	protected FilterAnimationView animationView;
	
	/**
	 * Size of the last raw frame, kept to detect size changes and to map face marks to pictures.
	 */
	protected int frameWidth = 0;
	protected int frameHeight = 0;
	
	/**
	 * Only stored by setScaleToFit and read back by isCropToFit.
	 */
	protected boolean cropToFit = false;
    protected boolean openEffect =true;
    /**
     * Last value given to refreshLayout, reused when the view resizes or a new frame size arrives.
     */
    protected boolean fitLayout = false;
	/**
	 * When true, setImage skips detection and startFaceDetect creates the detector but does not
	 * start it.
	 */
	protected boolean noFaceDetect = false;
	
	/**
	 * Face data arrays are filled either by setImage's own detection or by onDetect2D, and
	 * setImage passes them on to the surface with every frame.
	 */
	protected float[][] landmarks = null;
	protected float[][] boundingBoxes = null;
	protected float[][] eulerAngles = null;
	protected float[][] extraMarks = null;
	protected float[][] marks66 = null;
	protected float[][] marks3D = null;
	protected float[][] translate = null;
	protected float[] imageScale = null;
	/**
	 * Passed to detectFrame and selects which rotation table setPreviewRotation(int, int) uses.
	 */
	protected boolean frontCamera = true;
	/**
	 * Result of setPreviewRotation(int, int), also copied into the static
	 * DetectUtils.ROTATE_DEGREE.
	 */
	protected int rotateDegree=0;

	protected OnImageLayoutDoneListener imageLayoutDoneListener;
	protected onSetPreviewDisplayRectDoneListener previewDisplayRectDoneListener;
	
	private Handler mHandler = new Handler();
	/**
	 * Static, so one cover is shared by every FilterView. The reference can be cleared by the
	 * collector or set to null, so readers check both the reference and its bitmap.
	 */
	protected static SoftReference<Bitmap> coverBitmap = new SoftReference<Bitmap>(null);
	/**
	 * Fitted rectangle in view coordinates; replaced by each successful updateDisplayRect and read
	 * by layoutSurfaces.
	 */
	protected RectF displayRect = new RectF();
	
	/**
	 * Both constructors call initViews(false), so face detection is allowed by default.
	 */
	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(false);
	}
	
	public FilterView(Context context) {
		super(context);
		this.context = context;
		initViews(false);
	}
	
	/**
	 * Runs under the same lock as startFaceDetect and stopFaceDetect, so releasing the detector
	 * cannot interleave with starting or stopping it. The surface's marks are reset before the
	 * surface is destroyed.
	 */
	public void onDestroy() {
	    synchronized (this) {
	        landmarks= null;
	        if(detector != null){
	            detector.release();
	            detector = null;
	        }
	        if(mFilterSurface != null){
	            mFilterSurface. resetLandMark();
	            mFilterSurface.onDestroy();
	        }
        }
	}
	
	public void setOpenEffect(boolean open) {
	    openEffect = open;
	    mFilterSurface.setOpenEffect(open);
	}
	
	public void setPreviewDisplayRectDoneListener(onSetPreviewDisplayRectDoneListener previewDisplayRectListener) {
	    previewDisplayRectDoneListener = previewDisplayRectListener;
	}
	
	public void setOnImageLayoutDoneListener(OnImageLayoutDoneListener listener) {
		imageLayoutDoneListener = listener;
	}

	/**
	 * Children are added in the order surface, animation view, cover. RelativeLayout draws later
	 * children on top, so the cover hides both. The surface and animation view start at 0x0 and
	 * get their real size from refreshLayout.
	 */
	protected void initViews(boolean noFaceDetect) {
	    this.noFaceDetect = noFaceDetect;
	    
		// init opengl es filter surface
		mFilterSurface = new FilterSurface(context);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		addView(mFilterSurface, params);

		OnTouchListener mFilterTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches unconsumed, so they keep propagating as if no
				// listener were set.
				return false;
			}

		};
		mFilterSurface.setOnTouchListener(mFilterTouchListener);
		
		animationView = new FilterAnimationView(context);
		RelativeLayout.LayoutParams animationParams = new RelativeLayout.LayoutParams(0, 0);
		addView(animationView, animationParams);
		
		// init image view used to cover filter surface when animation start
		coverImageView = new ImageView(context);
		coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(coverImageView, coverParams);
	}
	
	public FilterSurface getFilterSurface() {
		return mFilterSurface;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each resize of this view recomputes the fitted rectangle with the last fitLayout value.
		refreshLayout(fitLayout);
	}
	
	public boolean isCropToFit() {
		return cropToFit;
	}
	public void setScaleToFit(boolean fit) {
		cropToFit = fit;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// RelativeLayout's own layout pass runs first, then the surface and the animation view
		// are positioned at displayRect.
		super.onLayout(changed, left, top, right, bottom);
		layoutSurfaces();
	}
	
	/**
	 * Both views are placed at the same rectangle; float edges are truncated to int pixels.
	 */
	protected void layoutSurfaces() {
		mFilterSurface.layout((int)displayRect.left, (int)displayRect.top, (int)displayRect.right, (int)displayRect.bottom);
		animationView.layout((int)displayRect.left, (int)displayRect.top, (int)displayRect.right, (int)displayRect.bottom);
	}
	
	public void refreshLayout(boolean fitLayout) {

		this.fitLayout = fitLayout;
		// A false result means the image or view size is still zero; layout params then keep their
		// old size.
		if (updateDisplayRect(fitLayout) == false)
			return ;
		
		// The params objects are changed in place; the posted requestLayout below applies them.
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) (mFilterSurface.getLayoutParams());
		params1.width = (int) displayRect.width();
		params1.height = (int) displayRect.height();

		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
		params3.width = (int) displayRect.width();
		params3.height = (int) displayRect.height();
		
		if (displayRect.width() > 0 && displayRect.height() > 0) {
			// The listener is replaced on every refresh with a non-empty rectangle, so only the
			// latest one fires. It reports displayRect on the UI thread and drops the cover, after
			// which showCover does nothing until setCoverImage runs again.
			mFilterSurface.mOnSurfaceCreatedListener = new FilterSurface.OnSurfaceCreatedListener() {

				@Override
				public void callback() {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (imageLayoutDoneListener != null) {
								imageLayoutDoneListener.onImageLayoutDone(displayRect);
							}
							coverBitmap = null;
						}
					});
				}
			};
		}
		
		// refresh surface view
		post(new Runnable() {				
			@Override
			public void run() {
				// Posted to the view's queue, so the layout request runs on the UI thread after
				// the current call returns.
				mFilterSurface.requestLayout();
			}
		});
	}
	
	/**
	 * Returns false, leaving displayRect unchanged, when the image or the view has a zero
	 * dimension. Example: image 720x1280, aspect 0.75, rotation 0. There is no stretch, and the
	 * swap gives w=1280, h=720, so displayRect is 720 wide by 1280 tall. Fitted centred into a
	 * 1080x1920 view, it scales by 1.5 to fill (0,0,1080,1920). With rotation 90 there is no swap,
	 * and the rectangle is 1280 wide by 720 tall.
	 */
	protected boolean updateDisplayRect(boolean isRealSize) {
		int w = mFilterSurface.getImageWidth();
		int h = mFilterSurface.getImageHeight();
		if (w == 0 || h == 0)
			return false;
		
		int w1 = getWidth();
		int h1 = getHeight();
		
		if (w1 == 0 || h1 == 0)
			return false;

		// any aspect other than 3:4 stretches the short side to that ratio
		if (mFilterSurface.getAspect() != 0.75f) {
		    // Example for the non-16:9 branch: aspect 1.0 with a 720x1280 image gives w =
		    // 1280*1.0, so the rectangle becomes 1280x1280.
		    if(CommonUtil.is169Ratio(mFilterSurface.getAspect())){
		        if(w<h){
                    w = (int) (h*CommonUtil.getScreenRatio(context));
                }else{
                    h = (int) (w*CommonUtil.getScreenRatio(context));
                }
		    } else {
                if(w < h) {
                    w = (int) (h * mFilterSurface.getAspect());
                } else {
                    h = (int) (w * mFilterSurface.getAspect());
                }
		    }
		}
		
		// Together with the transposed RectF below, this keeps the image's own orientation for 0
		// and 180 and transposes it for 90 and 270.
		if (mFilterSurface.getImageRotation() % 180 == 0) {
			int temp = w;
			w = h;
			h = temp;
		}
		
		displayRect = new RectF(0, 0, h, w);
		RectF viewRect = new RectF(0, 0, w1, h1);
		Matrix mater = new Matrix();
		
		mater.setRectToRect(displayRect, viewRect, Matrix.ScaleToFit.CENTER);

		mater.mapRect(displayRect);
		if (previewDisplayRectDoneListener != null)
			previewDisplayRectDoneListener.onSetDisplayRectDone(viewRect);
		
		return true;
	}

	/**
	 * For file URIs the MIME type comes from the path extension; otherwise the content resolver
	 * supplies it. Returns false when no JPEG bytes could be produced.
	 */
	public boolean setImage(Uri uri) {
	    String strMimeType;
	    if(uri.toString().startsWith("file")){
	      String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());  
	      strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);  
	    }else{
	        strMimeType = getContext().getContentResolver().getType(uri);  
	    }
	    
		byte[] buffer = null;
		// jpeg is read as is, other formats are decoded and re-encoded as jpeg
		if("image/jpeg".equalsIgnoreCase(strMimeType)){
			buffer = CommonUtil.readBuffer(context, uri);
		}else{
			Bitmap bitmap = BitmapUtil.getBitmap(uri, getContext(), 1024, 1024);
			buffer = BitmapUtil.SaveBitmapToMemory(bitmap, Bitmap.CompressFormat.JPEG);
			// The temporary decoded bitmap is recycled once it has been compressed into the
			// buffer.
			if(bitmap != null && bitmap.isRecycled() == false)
				bitmap.recycle();
		}
		if (buffer != null) {
			setImage(buffer);
			return true;
		}
		return false;
	}
	
	/**
	 * JPEG covers are decoded with inSampleSize 4, so each side is quartered (4000x3000 becomes
	 * 1000x750), then rotated by the EXIF orientation read from the same bytes. The result is only
	 * stored; showCover puts it on screen.
	 */
	public void setCoverImage(Uri uri) {
		if (uri == null || uri.toString() == null)
			return;
		
		Bitmap cover = null;
		String strMimeType;
		if(uri.toString().startsWith("file")){
		    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());  
		    strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension); 
		}else{
		    strMimeType = getContext().getContentResolver().getType(uri); 
		}
		if("image/jpeg".equalsIgnoreCase(strMimeType)){
			byte[] buffer = CommonUtil.readBuffer(context, uri);
			if (buffer == null)
				return;
			BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = 4;
	        cover = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
			
			int degree = ExifUtil.getOrientation(buffer);
			if (cover != null && degree != 0) {
				cover = BitmapUtil.rotate(cover, degree);
			}
		}else{
			cover = BitmapUtil.getBitmap(uri, getContext(), 1024, 1024);
		}
		
		Matrix flip = new Matrix();
		// An x scale of -1 flips the cover horizontally when isSaveMirror() is true.
		flip.postScale(isSaveMirror() ? -1 : 1, 1);
		
		if(cover != null)
		    coverBitmap = new SoftReference<Bitmap>(Bitmap.createBitmap(cover, 0, 0, cover.getWidth(), cover.getHeight(), flip, false));
	}
	
	/**
	 * Aspect 0.75 shows the cover uncropped; any other aspect centre-crops it. Example: portrait
	 * cover 750x1000 with aspect 0.5625. The first height is 750/0.5625=1333, which exceeds 1000,
	 * so height=1000, width=562 and startX=94. The crop replaces the stored cover, and the
	 * previous bitmap is recycled.
	 */
	public void showCover() {

		Bitmap bitmap = null;
		if (coverBitmap != null && coverBitmap.get() != null && coverBitmap.get() != null
				&& coverBitmap.get().isRecycled() == false) {
			bitmap = coverBitmap.get();
		} else {
			return ;
		}
		
		if (getAspect() != 0.75f) {
			int width = 0, height = 0;
			int startX = 0, startY = 0;
			if (bitmap.getHeight() > bitmap.getWidth()) {
				width = bitmap.getWidth();
				height = (int)(width / getAspect());
				if (height > bitmap.getHeight()) {
					height = bitmap.getHeight();
					width = (int)(height * getAspect());
					startX = (bitmap.getWidth() - width) / 2;
				}
				startY = (bitmap.getHeight() - height) / 2;
			} else {
				height = bitmap.getHeight();
				width = (int)(height / getAspect());
				if (width > bitmap.getWidth()) {
					width = bitmap.getWidth();
					height = (int)(width * getAspect());
					startY = (bitmap.getHeight() - height) / 2;
				}
				startX = (bitmap.getWidth() - width) / 2;
			}
			if (width > 0 && height > 0) {
				bitmap = Bitmap.createBitmap(bitmap, startX, startY, width, height);
				try {
					coverBitmap.get().recycle();
				} catch (java.lang.Exception ex) {
				}
				coverBitmap = new SoftReference<Bitmap>(bitmap);
			} else {
				// A crop with a zero side clears both the stored cover and the image view.
				bitmap = null;
				coverBitmap = null;
			}
		}
		coverImageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Hands encoded image bytes to the surface asynchronously; if the surface does not know the
	 * image size yet, refreshLayout returns early.
	 */
	public void setImage(byte[] buffer) {
		mFilterSurface.setImageAsync(buffer);
		refreshLayout(fitLayout);
		mFilterSurface.requestRender();
	}
	
    public void setImage(Bitmap bmp) {
        // Masking off bit 0 rounds each side down to even, e.g. 1081x1921 becomes 1080x1920, since
        // NV21 stores chroma per 2x2 pixel block.
        int imgWidth = bmp.getWidth() & 0xFFFFFFFE;
        int imgHeight = bmp.getHeight() & 0xFFFFFFFE;
        
        byte[] nv21Buffer = YuvUtil.nv21Align4(BeautyUtil.BitmapToNV21(bmp), imgWidth, imgHeight);
        setImage(nv21Buffer, imgWidth, imgHeight);
    }
    
    /**
     * Only NV21 byte-array frames are used; frames in other formats are ignored.
     */
    public void updateFrame(CameraFrame cameraFrame) {
        if(cameraFrame != null && cameraFrame.getFormat() == CameraFrame.FrameFormat.NV21_BYTEARRAY){
            setImage(cameraFrame.getData(), cameraFrame.getSize().mWidth, cameraFrame.getSize().mHeight);
        }
    }
    
	public void setImage(byte[] buffer, int width, int height) {
		// Layout is recomputed only when the frame size changes, not on every frame.
		if (width != frameWidth || height != frameHeight) {
			frameWidth = width;
			frameHeight = height;
			refreshLayout(fitLayout);
		}
		// Detection runs on the caller's thread before the frame is handed to the surface. When
		// there is no detector or no sticker directory, only landmarks and eulerAngles are
		// cleared; the other arrays keep their last values and are still passed on.
		if(detector!=null && !TextUtils.isEmpty(getStickerDir())){
		    if(!noFaceDetect){
		        detector.detectFrame(buffer, width, height, frontCamera);
	            landmarks = detector.getMarks();
	            eulerAngles = detector.getEulerAngles();
	            marks66 = detector.get66Marks();
	            marks3D = detector.get3DMarks();
	            translate = detector.getTranslate();
	            imageScale = detector.getImageScale();
		    }
		}else{
		    landmarks = null;
            eulerAngles = null;
		}
		if(mFilterSurface != null){
			Log.d(TAG,"FilterView setImage width ="+ width +", "+height);
			mFilterSurface.setImage(buffer, width, height, landmarks, eulerAngles , marks66, marks3D ,translate ,imageScale);
			mFilterSurface.requestRender();
		}
	}

    /**
     * Forwards marks computed elsewhere straight to the surface, without running the detector.
     */
    public void setImageMarks(int x, int y, float[][] landmarks, float[][] eulerAngles, float[][] marks66,
            float[][] marks3D, float[][] translate, float[] imageScale, int angle) {
        if(mFilterSurface != null){
            mFilterSurface.setImageMarks(x, y, landmarks, eulerAngles, marks66, marks3D, translate, imageScale, angle);
        }
    }
    
	public void setSurfaceRotation(int rotateDegree, boolean frontCamera, boolean mirror) {

		mFilterSurface.setRotation(rotateDegree, frontCamera, mirror);
		this.frontCamera = frontCamera;
	}
	
	public void setPreviewRotation(int rotateDegree) {
		LogUtil.logV("setPreviewRotation", "rotation:"+rotateDegree);
		mFilterSurface.setPreviewRotation(rotateDegree);
	}
	
	public void setStickerSaveInfo(StickerSaveInfo info) {
        if(mFilterSurface != null)
            mFilterSurface.setStickerSaveInfo(info);
	}
	
    /**
     * Java's % keeps the sign, so +360 before the second % keeps results in 0..359. Example: front
     * camera, orientation 0, rotation 270 gives -270, then 90. For the back camera, 90 and 270 map
     * to fixed values whatever the orientation. Any other rotateDegree leaves the stored value
     * unchanged. The static DetectUtils fields are shared by every instance.
     */
    public void setPreviewRotation(int rotateDegree, int cameraOrientation) {         
        if(frontCamera){
            switch (rotateDegree){
                case 0:
                    this.rotateDegree=(360-cameraOrientation)%360;
                    break;
                case 90:
                    this.rotateDegree=(((cameraOrientation-90)%360)+360)%360;
                    break;
                case 180:
                    this.rotateDegree=cameraOrientation;
                    break;
                case 270:
                    this.rotateDegree=(((cameraOrientation-270)%360)+360)%360;
                    break;
            }
        }else{
            switch (rotateDegree){
                case 0:
                    this.rotateDegree=(360-cameraOrientation)%360;
                    break;
                case 90:
                    this.rotateDegree=180;
                    break;
                case 180:
                    this.rotateDegree=cameraOrientation;
                    break;
                case 270:
                    this.rotateDegree=0;
                    break;
            }
        }
        DetectUtils.ROTATE_DEGREE = this.rotateDegree;
        DetectUtils.PREVIEW_DEGREE = rotateDegree;
        mFilterSurface.setPreviewRotation(rotateDegree);
    }
	
	public void setPreviewSize(int width, int height) {
		if (mFilterSurface != null)
			mFilterSurface.setPreviewSize(width, height);
	}
	
	/**
	 * The second argument is stored as eulerAngles and the fourth as extraMarks. A later setImage
	 * that runs detection overwrites landmarks and eulerAngles.
	 */
	@Override
	public void onDetect2D(float[][] braw, float[][] landmarks,
			float[][] bTrackPart, float[][] marks66) {
		
		this.landmarks = braw;
		this.eulerAngles = landmarks;
		this.boundingBoxes = bTrackPart;
		this.extraMarks = marks66;
	}

	@Override
	public void onDetect3D(float[][] marks3d, float[][] eulerangles,
			float[][] marksFull, float[] pitch) {
	}
	
	public void switchBlingType(int type) {
		mFilterSurface.switchBlingEffect(type);
	}
	
	public void resetLastBlingType() {
		mFilterSurface.resetLastBlingType();
	}
	
	public void uninitBlingEffect() {
		mFilterSurface.uninitBlingEffect();
	}

	public int getImageRotation() {
		return mFilterSurface.getImageRotation();
	}
	
	public int getImageWidth() {
		return mFilterSurface.getImageWidth();
	}
	
	public int getImageHeight() {
		return mFilterSurface.getImageHeight();
	}
	
	public int getOutWidth() {
		return mFilterSurface.getOutWidth();
	}
	
	public int getOutHeight() {
		return mFilterSurface.getOutHeight();
	}

	public void setCorection(int value) {
		mFilterSurface.setCorection(value);
	}


	public void setFilter(Filter filter) {
		setFilter(filter, 0);
	}

    /**
     * The three bling roots select bling types 0, 2 and 1, and any other root selects -1. A null
     * filter skips the bling switch but is still passed to the surface.
     */
    public void setFilter(Filter filter, int sceneId) {
        if (filter != null) {
            if (filter.mRoot.equals("filters/bling/Gold")) {
                switchBlingType(0);
            } else if (filter.mRoot.equals("filters/bling/Multi")) {
                switchBlingType(2);
            } else if (filter.mRoot.equals("filters/bling/Origin")) {
                switchBlingType(1);
            } else {
                switchBlingType(-1);
            }
        }

        mFilterSurface.setFilter(filter, sceneId);
        mFilterSurface.requestRender();
    }

	public boolean isBlingFilter(String filterPath) {
		return (filterPath.equals("filters/bling/Gold") || filterPath.equals("filters/bling/Multi") || filterPath.equals("filters/bling/Origin"));
	}

	public Filter getFilter() {
		return mFilterSurface.getFilter();
	}
	
	public void setStrength(float value) {
		mFilterSurface.setStrength(value);
		mFilterSurface.requestRender();
	}

	public float getStrength() {
		return mFilterSurface.getStrength();
	}

	public void setVignette(float value) {
		mFilterSurface.setVignette(value);
		mFilterSurface.requestRender();
	}

	public float getVignette() {
		return mFilterSurface.getVignette();
	}

	public void setBlur(float value) {
		mFilterSurface.setBlur(value);
		mFilterSurface.requestRender();
	}
	
	public float getBlur() {
		return mFilterSurface.getBlur();
	}
	
	public void setBrightness(float value) {
		mFilterSurface.setBrightness(value);
		mFilterSurface.requestRender();
	}

	public float getBrightness() {
		return mFilterSurface.getBrightness();
	}

	public void setBeauty(float value) {
		mFilterSurface.setBeauty(value);
		mFilterSurface.requestRender();
	}

	public void setFaceRect(RectF rect) {
		mFilterSurface.setFaceRect(rect);
	}

	public RectF getFaceRect() {
		return mFilterSurface.getFaceRect();
	}

	public boolean isPreviewMirror() {
		return mFilterSurface.isPreviewMirror();
	}

	public boolean isSaveMirror() {
		return mFilterSurface.isSaveMirror();
	}


	public float getBeauty() {
		return mFilterSurface.getBeauty();
	}

	public void setAspect(float ratio) {
		mFilterSurface.setAspect(ratio);
	}
	
	public float getAspect() {
		return mFilterSurface.getAspect();
	}
	
	public void showOriginalImg(){
		mFilterSurface.showOriginalImg();
		mFilterSurface.requestRender();
	}
	
	public void showEffectImg() {
		mFilterSurface.showEffectImg();
		mFilterSurface.requestRender();
	}

	public void setParticles(float[] particles) {
		mFilterSurface.setParticles(particles);
		mFilterSurface.requestRender();
	}

	public float[] getParticles(){
		return mFilterSurface.getParticles();
	}

	public void startParticleAnimation(){
	    if(mFilterSurface != null){
	        mFilterSurface.startParticleAnimation();
	    }
	}

	public void stopParticleAnimation(){
		mFilterSurface.stopParticleAnimation();
	}

	public void onPause() {
		mFilterSurface.onPause();
	}
	
	public void onResume() {
		mFilterSurface.onResume();
	}

	public void save(Bitmap overlay) {
		mFilterSurface.save(overlay);
	}
	
	public void save(Bitmap watermark, Bitmap overlay) {
		mFilterSurface.save(watermark, overlay);
	}

	public void save(Bitmap bmpEntry, Watermark watermark) {
		mFilterSurface.save(bmpEntry, watermark);
	}

	public Point save(String path) {
		return mFilterSurface.save(path);
	}
	
	public Point save(String path, Watermark watermark) {
		return save(null, path, watermark);
	}

	public Point save(byte[] bmpEntry, String path, Watermark watermark) {
		return mFilterSurface.save(bmpEntry, path, watermark);
	}
	
	public boolean isModified() {
		return mFilterSurface.isModified();
	}
	
	public void setModified(boolean flag) {
		mFilterSurface.setModified(flag);
	}
	
	public void changeWatermark(int row) {
		mFilterSurface.changeWatermark();
	}
	
	public boolean isReady() {
		// False when there is no surface.
		return mFilterSurface != null ? mFilterSurface.isReady() : false;
	}
	
	public void addonSizeChangeListener(FilterSurface.onSizeChangedListener l) {
		mFilterSurface.addonSizeChangeListener(l);
	}
	
	/**
	 * Only installs the prepared-bitmaps listener. When the surface delivers a usable main bitmap,
	 * the cover is hidden and the animation runs, with a render requested when it ends. If the
	 * main bitmap is missing or recycled, the cover is hidden and a render is requested at once.
	 */
	public void startAnimation(Uri uri) {
	    if(mFilterSurface!=null){
	        mFilterSurface.effectedPreparedListener = new FilterSurface.OnEffectedPreparedListener() {

                @Override
                public void onEffectedPrepared(Bitmap mainMap, Bitmap effectMap) {

                    if (mainMap != null && mainMap.isRecycled() == false) {
                        animationView.setBitmap(mainMap, effectMap);
                        coverImageView.setVisibility(View.GONE);
                        animationView.startAnimation(new FilterAnimationView.OnAnimationEndListener() {

                            @Override
                            public void onAnimationEnd() {
                                mFilterSurface.requestRender();
                            }
                        });
                            
                    } else {
                        coverImageView.setVisibility(View.GONE);
                        mFilterSurface.requestRender();
                    }
                }
            };
	    }
		
	}

    public void setWaterMark(Watermark watermark) {
        if(mFilterSurface != null){
            mFilterSurface.setWaterMark(watermark);
        }
    }
    
    public void startRecord(String root) {
        if(mFilterSurface != null){
            mFilterSurface.startRecord(root);
        }
    }
    
    public void stopRecord() {
        if(mFilterSurface != null){
            mFilterSurface.stopRecord();
        }
    }
    
    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        if(mFilterSurface != null){
            mFilterSurface.setVideoRecorderCallBack(callBack);
        }
    }
    
    public void setOnRecorderErrorListener(OnRecorderErrorListener listener){
    	if(mFilterSurface != null){
            mFilterSurface.setOnRecorderErrorListener(listener);
        }
    }
    
    public MpegEncoder getEncoder() {
        // Exposes the surface's videoEncoder field, or null when there is no surface.
        return mFilterSurface != null ? mFilterSurface.videoEncoder : null;
    }
	
	/**
	 * Null until startFaceDetect creates it and again after onDestroy; setImage runs detection
	 * only while it is non-null.
	 */
	protected IDetectInterface detector = null;
	/**
	 * The detector is created and initialised with cameraOrientation only once, so later calls
	 * reuse it with the first orientation. A null from the factory leaves detection off. Each call
	 * with noFaceDetect false starts detection and registers this view as the callback again.
	 */
	public void startFaceDetect(int cameraOrientation) {
		if(Util.is404Version())
			return;
		synchronized (this) {
			if(detector == null){
				detector = MediaBridgeFactory.getDetectInstance();
				if (detector == null) 
					return;
				detector.init(context, cameraOrientation);
			}
			if (!noFaceDetect) {
				detector.startDetect();
				detector.setDetectCallBack(this);
			}
		}
	}
	 
	/**
	 * Keeps the detector so a later startFaceDetect can restart it; it also clears face data here
	 * and in the surface so stale marks are not drawn.
	 */
	public void stopFaceDetect() {
	    synchronized (this) {
	        landmarks = null;
            eulerAngles = null;
            if(detector != null)
                detector.stopDetect();
            if(mFilterSurface != null){
                mFilterSurface.resetLandMark();
            }
        }
		
	}
	
	public void setStickerRes(String res, UserTipListener tipListener) {
		if (mFilterSurface != null)
			mFilterSurface.setSticker(res, tipListener ,null);
	}

	public String getStickerDir() {
		// An empty result turns off detection in setImage.
		return mFilterSurface != null ? mFilterSurface.getCurrStickerRs() : "";
	}
	
	public FilterEngine getEngine() {
	    return mFilterSurface != null ? mFilterSurface.getEngine() : null;
	}

}

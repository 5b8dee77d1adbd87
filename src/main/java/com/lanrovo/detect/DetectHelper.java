/*
 * Runs face landmark and head-pose tracking on camera preview frames in a background thread, and
 * hands the results to a callback and to polling getters. init loads the tracking model from
 * assets and startDetect starts the worker. detectFrame records the frame size, rotation and
 * camera facing, then passes the newest buffer to the worker. The worker feeds that buffer to the
 * processor, turns each face's points and Euler angles into preview orientation, stores them and
 * calls onDetect2D. stopDetect or release ends the worker and clears the stored results.
 */
package com.lanrovo.detect;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.eagle.BaseProcessor;
import com.eagle.BaseProcessorInfo;
import com.eagle.BaseProcessorParams;
import com.eagle.FaceInfo;
import com.eagle.Frame;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.IDetectCallback;
import com.cydelor.mediabridgelib.detect.IDetectInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DetectHelper implements IDetectInterface {

	private static final String TAG = "OLD_DetectHelper";
	/**
	 * Number of landmark points per face; each face's point array holds 2 * 96 = 192 floats laid
	 * out as x0, y0, x1, y1 and so on.
	 */
	public static final int FACE_COUNT_NUMBER = 96;
	public static final boolean isUls = false;
	public static final String CODE_ENGINE= "0";
	public static final String API_LEVEL = "11";

	public static final int MOUTH_DETECT_INDEX = 76;
	/**
	 * Reused for every frame; only the worker thread fills it, together with processorParams and
	 * mOutputData, so they always describe the most recent frame.
	 */
	Frame frame = new Frame();
	BaseProcessorParams processorParams = new BaseProcessorParams();

	private BaseProcessor      mProcessor = null;
	private BaseProcessorInfo  mOutputData = null;
	private int mPreWidth;
	private int mPreHeight;
	private int mRotateDegree;
	/**
	 * Latest converted results, replaced by the worker after each frame; they are null when no
	 * face was found or detection is stopped.
	 */
	private float[][] mLandMarks = null;
	protected float[][] eulerAngles = null;
	private FaceDetectThread mFaceDetectThread;
	private IDetectCallback mCallBack;
	// 是否前置摄像头
	private boolean mIsFrontCamera;

	/**
	 * Keeps a second startDetect from creating another worker; getMarks and getEulerAngles return
	 * null while it is false.
	 */
	private boolean mIsStart = false;

	public static float angleToRadian(float angle) {
		// Degrees to radians, e.g. 30 → 30 / 180 * π ≈ 0.5236.
		return (float) (angle / 180f * Math.PI);
	}

	private void initFaceDetectTracker(Context context) {
		mProcessor = new BaseProcessor();
		mOutputData = new BaseProcessorInfo();
		try {
			byte[] trackmodel = input2byte(context.getAssets().open("model/faceprocessor.androidmodel"));
			// On IOException the error is only logged and init returns normally, with the
			// processor created but no model loaded.
			mProcessor.LoadModel(trackmodel);

		} catch (IOException e) {
			LogUtils.e("OLD_DetectHelper", "load mode failed!!");
			e.printStackTrace();
		}

	}
	public final static byte[] input2byte(InputStream inStream)
			throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;

		// Copies in 100-byte chunks and stops at the first read that returns 0 or -1.
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}

		return swapStream.toByteArray();
	}

	@Override
	public void init(Context context, int detectTypes) {
		// Must run before startDetect, because the worker calls mProcessor on every frame.
		initFaceDetectTracker(context);

	}

	/**
	 * 启动识别线程，开始人脸识别工作
	 */
	@Override
	public void startDetect() {
		// Old results are cleared even when the worker is already running; the flag below stops a
		// repeat call from starting another thread.
		mLandMarks = null;
		eulerAngles = null;
		if (!mIsStart) {
			mFaceDetectThread = new FaceDetectThread();
			mFaceDetectThread.start();
			mIsStart = true;
		}
	}

	/**
	 * 停止识别线程，停止人脸跟踪
	 */
	@Override
	public void stopDetect() {
		// Dropped before the worker is stopped, so frames processed from now on are not reported.
		mCallBack = null;
		mLandMarks = null;
		eulerAngles = null;
		if (mFaceDetectThread != null) {
			// terminate clears the run flag and interrupts any sleep, so join returns once the
			// frame in progress, if any, is finished.
			mFaceDetectThread.terminate();
			try {
				mFaceDetectThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mFaceDetectThread = null;
		}
		mIsStart = false;
	}

	/**
	 * 释放资源，停止人脸识别
	 */
	@Override
	public void release() {
		stopDetect();

	}

	private class FaceDetectThread extends Thread {
		private boolean isRunning = false;
		// 帧数据
		private byte[] mFrame = null;

		public FaceDetectThread() {
		}

		public void onPreviewFrame(byte[] frame) {
			if (frame != null) {
				// Only the newest buffer is kept; one that arrives before the worker takes the
				// previous one replaces it.
				mFrame = frame;
				// 当有新的帧出现时，发送一个中断
				interrupt();
			}
		}

		@Override
		public void start() {
			isRunning = true;
			// The flag is set before the thread starts so that run does not leave its loop at
			// once.
			setName("OldFaceDetectThread");
			super.start();
		}

		public void terminate() {
			isRunning = false;
			interrupt();
		}

		@Override
		public void run() {
			while (isRunning) {
				// Polls every 100 ms for a frame; an interrupt from onPreviewFrame or terminate
				// ends the wait early. An interrupt that arrives during processing stays pending,
				// so the next sleep throws at once and also just leaves the wait.
				while (isRunning && mFrame == null) {
					try {
						// 如果收到中断，跳出循环
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						break;
					}
				}
				if (!isRunning) {
					return;
				}

				// snapshot of the latest frame; onPreviewFrame may replace the field meanwhile
				byte[] data = mFrame;
				// An empty buffer is not cleared, so the worker keeps pausing 30 ms until a new
				// frame replaces it.
				if (data == null || data.length == 0) {
					try {
						Thread.sleep(30);
					}catch(Exception e){
						LogUtils.e(TAG,e);
					}
					continue;
				}

				if (isRunning) {
					frame.frame_width_=mPreWidth;
					frame.frame_height_=mPreHeight;
					frame.frame_color_type_=8;
					frame.frame_data_=data;
					frame.frame_data_len_=data.length;

					// Both rotations take DetectUtils.ROTATE_DEGREE as captured by the last
					// detectFrame call.
					processorParams.screen_rotate_=processorParams.face_rotate_=mRotateDegree;
					mProcessor.ProcessFrame(frame,processorParams,mOutputData);

					// The callback receives these empty arrays, not null, as raw results when no
					// face is found.
					float[][] landmarks = new float[0][];
					float[][] eulerAngles1 = new float[0][];
					if (mOutputData.faces_infos_ != null && mOutputData.faces_infos_.length > 0) {

						int faceCount = mOutputData.faces_infos_.length;

						FaceInfo[] localFaceinfo = mOutputData.faces_infos_;


						landmarks = new float[faceCount][];
						eulerAngles1 = new float[faceCount][];
						// 当有人脸时，执行的操作

						for (int index = 0; index < faceCount; index++) {
							// The processor's point array is referenced, not copied.
							landmarks[index] = localFaceinfo[index].face_pts_;

							// Pitch is negated and yaw scaled by 1.5 before conversion, e.g.
							// eulers (10, 20, -30) → (-0.1745, 0.5236, -0.5236) radians.
							float x = angleToRadian((float) (-localFaceinfo[index].face_eulers_[0]));
							float y = angleToRadian((float) (localFaceinfo[index].face_eulers_[1] * 1.5f));
							float z = angleToRadian((float) localFaceinfo[index].face_eulers_[2]);
							eulerAngles1[index] = new float[]{x, y, z};

						}





						// Conversion uses DetectUtils.PREVIEW_DEGREE, not the processing rotation
						// set above.
						mLandMarks = processMarks(landmarks, mIsFrontCamera, mPreWidth, mPreHeight);
						eulerAngles = processEulerAngle(eulerAngles1, mIsFrontCamera);

					} else {
						mLandMarks = null;

						eulerAngles = null;
					}

					try{
						if(mCallBack != null) {
							// The callback gets the converted results and the raw points and
							// radian angles; its exceptions are printed so the worker keeps
							// running.
							mCallBack.onDetect2D(mLandMarks, eulerAngles, landmarks, eulerAngles1);

						}
					}catch (Exception e ){
						e.printStackTrace();
					}
					// Makes the worker wait for the next buffer; a buffer delivered while this
					// frame was processed is overwritten here and skipped.
					mFrame = null;
				}else {
					// Reached only if terminate ran after the check above; the outer loop then
					// ends.
					try {
						Thread.sleep(30);
					} catch (Exception e) {
						LogUtils.e(TAG,e);
					}

				}
			}

		}
	}


	@Override
	public float[][] get66Marks() {
		return null;
	}

	@Override
	public float[][] get3DMarks() {
		return null;
	}

	@Override
	public float[][] getTranslate() {
		return null;
	}

	@Override
	public float[] getImageScale() {
		return null;
	}

	@Override
	public float[][] getMarks() {
		return mIsStart ? mLandMarks : null;
	}

	@Override
	public float[][] getEulerAngles() {
		return mIsStart ? eulerAngles : null;
	}

	private float[][] processEulerAngle(float[][] src, boolean isFrontCamera) {
		int targetRotate = DetectUtils.PREVIEW_DEGREE;
		return processEulerAngleStatic(src,isFrontCamera,targetRotate);
	}

	public static float[][] processEulerAngleStatic(float[][] src, boolean isFrontCamera,int targetRotate) {
		float[][] eulerAngles = new float[src.length][3];
		if(src!=null) {

			// Front camera: 0 keeps (x, y, z), 90 gives (y, -x, z), 270 gives (-y, x, z) and any
			// other value (x, -y, z). Back camera: 180 gives (-x, y, z), 270 gives (y, x, z), 90
			// gives (-y, x, z) and any other value (x, -y, z). z never changes.
			if (isFrontCamera) {

				if(targetRotate==0){
					for(int index=0;index<src.length;index++) {
						eulerAngles[index][0] = src[index][0];
						eulerAngles[index][1] = src[index][1];
						eulerAngles[index][2] = src[index][2];
					}
				}else if (targetRotate == 90) {
					for(int index=0;index<src.length;index++) {
						eulerAngles[index][0] = src[index][1];
						eulerAngles[index][1] = -src[index][0];
						eulerAngles[index][2] = src[index][2] ;

					}
				}  else if (targetRotate == 270) {
					for(int index=0;index<src.length;index++) {
						eulerAngles[index][0] = -src[index][1];
						eulerAngles[index][1] = src[index][0];
						eulerAngles[index][2] = src[index][2] ;

					}
				}  else  {
					for(int index=0;index<src.length;index++) {
						eulerAngles[index][0] = src[index][0];
						eulerAngles[index][1] = -src[index][1];
						eulerAngles[index][2] = src[index][2] ;

					}
				}
			} else {
				if (targetRotate == 180) {
					for(int index=0;index<src.length;index++) {
						eulerAngles[index][0] = -src[index][0];
						eulerAngles[index][1] = src[index][1];
						eulerAngles[index][2] = src[index][2] ;

					}
				}  else if (targetRotate == 270) {
					for(int index=0;index<src.length;index++) {
						eulerAngles[index][0] = src[index][1];
						eulerAngles[index][1] = src[index][0];
						eulerAngles[index][2] = src[index][2] ;

					}
				}  else if (targetRotate == 90) {
					for(int index=0;index<src.length;index++) {
						eulerAngles[index][0] = -src[index][1];
						eulerAngles[index][1] = src[index][0];
						eulerAngles[index][2] = src[index][2] ;

					}
				}  else{
					for(int index=0;index<src.length;index++) {
						eulerAngles[index][0] = src[index][0];
						eulerAngles[index][1] = -src[index][1];
						eulerAngles[index][2] = src[index][2] ;
					}
				}
			}
		}
		return eulerAngles;
	}

	/**
	 * 回调数据修正
	 */
	public float[][] processMarks(float[][] src, boolean isFrontCamera, int previewWidth, int previewHeight) {

		int previewRotate = DetectUtils.PREVIEW_DEGREE;
		return processMarksStatic(src,isFrontCamera,previewWidth,previewHeight,previewRotate);

	}

	public static float[][] processMarksStatic(float[][] src, boolean isFrontCamera, int previewWidth, int previewHeight,int previewRotate) {
		// Rows start as 192 zeros; a face whose source row is null or shorter than 192 stays all
		// zero, and a rotation other than 0, 90, 180 or 270 returns only zero rows.
		float[][] target = new float[src.length][2 * FACE_COUNT_NUMBER];
		//旋转
		if (isFrontCamera) {
			// Front camera at 270 with previewWidth 640: point (100, 200) → (200, 640 - 100) =
			// (200, 540).
			if (previewRotate == 270) {

				for(int index=0;index<src.length;index++) {
					if (src[index] == null || src[index].length <2 * FACE_COUNT_NUMBER) continue;
				for(int i=0;i<FACE_COUNT_NUMBER;i++) {
					float x = src[index][i * 2 + 0] * 1 ;
					float y = src[index][i * 2 + 1] * 1 ;

					target[index][i * 2] = y;
					target[index][i * 2 + 1] = previewWidth - x;
				}
				}
			} else if (previewRotate == 180){
				for(int index=0;index<src.length;index++) {
					if (src[index] == null || src[index].length <2 * FACE_COUNT_NUMBER) continue;
					for(int i=0;i<FACE_COUNT_NUMBER;i++) {
						float x = src[index][i * 2 + 0] * 1 ;
						float y = src[index][i * 2 + 1] * 1 ;

						target[index][i * 2] = previewWidth - x;
						target[index][i * 2 + 1] = previewHeight - y;
					}
				}
			} else if (previewRotate == 90){
				for(int index=0;index<src.length;index++) {
					if (src[index] == null || src[index].length <2 * FACE_COUNT_NUMBER) continue;
					for(int i=0;i<FACE_COUNT_NUMBER;i++) {
						float x = src[index][i * 2 + 0] * 1 ;
						float y = src[index][i * 2 + 1] * 1;
						target[index][i * 2] = previewHeight - y;
						target[index][i * 2 + 1] = x;
					}
				}
			} else if (previewRotate == 0){
				// Returns src itself, not a copy, so short or null rows pass through unchanged.
				target = src;
			}

		} else {
			// For the back camera, 180 matches the front mapping, while 270 and 90 use the front
			// camera's 90 and 270 formulas.
			if (previewRotate == 180) {
				for(int index=0;index<src.length;index++) {
					if (src[index] == null || src[index].length <2 * FACE_COUNT_NUMBER) continue;
					for(int i=0;i<FACE_COUNT_NUMBER;i++) {
						float x = src[index][i * 2 + 0] * 1 ;
						float y = src[index][i * 2 + 1] * 1 ;

						target[index][i * 2] = previewWidth - x;
						target[index][i * 2 + 1] = previewHeight - y;
					}
				}
			} else if (previewRotate == 270){
				for(int index=0;index<src.length;index++) {
					if (src[index] == null || src[index].length <2 * FACE_COUNT_NUMBER) continue;
					for(int i=0;i<FACE_COUNT_NUMBER;i++) {
						float x = src[index][i * 2 + 0] * 1 ;
						float y = src[index][i * 2 + 1] * 1 ;

						target[index][i * 2] = previewHeight - y;
						target[index][i * 2 + 1] = x;
					}
				}
			} else if (previewRotate == 0){
				target = src;
			} else if (previewRotate == 90){
				for(int index=0;index<src.length;index++) {
					if (src[index] == null || src[index].length <2 * FACE_COUNT_NUMBER) continue;
					for(int i=0;i<FACE_COUNT_NUMBER;i++) {
						float x = src[index][i * 2 + 0] * 1 ;
						float y = src[index][i * 2 + 1] * 1 ;
						target[index][i * 2] = y;
						target[index][i * 2 + 1] = previewWidth - x;
					}

				}
			}

		}

		return target;
	}

	/**
	 * 停止Helper
	 */
	public void stop() {
		stopDetect();
	}

	@Override
	public void setDetectCallBack(IDetectCallback callback) {
		// Invoked on the worker thread, not on the caller's.
		mCallBack = callback;
	}


	/**
	 * detect frame data.
	 *
	 * @param nv21, Frame data
	 * @param width
	 * @param height
	 * @param isFrontCamera
	 */
	@Override
	public void detectFrame(byte[] nv21, int width, int height, boolean isFrontCamera) {
		// The worker reads these for the next frame it processes.
		mPreWidth = width;
		mPreHeight = height;
		mRotateDegree = DetectUtils.ROTATE_DEGREE;
		mIsFrontCamera = isFrontCamera;

		if (mFaceDetectThread != null) {
			// Frames passed before startDetect or after stopDetect are dropped because no worker
			// exists.
			mFaceDetectThread.onPreviewFrame(nv21);
		}
	}

	// 根据Mouth点,计算嘴巴开合程度，返回bool类型，true表示目前嘴巴在开状态。
	public static boolean isMouthOpen(float[] landmarks, float mouthOpenRatio) {
		// Uses points 88 to 95 (floats 176–191): 88 and 92 give the mouth width, and 89–91 are
		// paired with 95, 94 and 93 as upper and lower lip points.
		PointF lip_left = new PointF(landmarks[176], landmarks[177]);
		PointF lip_right = new PointF(landmarks[184], landmarks[185]);

		PointF upLip[] = {
				new PointF(landmarks[178], landmarks[179]),
				new PointF(landmarks[180], landmarks[181]),
				new PointF(landmarks[182], landmarks[183])
		};

		PointF downLip[] = {
				new PointF(landmarks[190], landmarks[191]),
				new PointF(landmarks[188], landmarks[189]),
				new PointF(landmarks[186], landmarks[187])
		};
		float distanceAll = 0;
		for (int i = 0; i < 3; i++) {
			distanceAll += Math.pow(downLip[i].x - upLip[i].x, 2) + Math.pow(downLip[i].y - upLip[i].y, 2);
		}
		float avg_distance = distanceAll / 3;
		float mouthSize = (float) (Math.pow(lip_left.x - lip_right.x, 2) + Math.pow(lip_left.y - lip_right.y, 2));
		final double queryMinLimit = 0.000001;
		// Compares the mean squared lip gap with the squared width: a width of 40 (1600) and gaps
		// of 10 (100) give 0.0625, which exceeds 0.2² = 0.04, so the mouth is open. A width under
		// 0.001 always counts as closed.
		if (mouthSize < queryMinLimit || (avg_distance / mouthSize) <= (mouthOpenRatio * mouthOpenRatio)) {
			return false;
		}
		return true;
	}

	// 闭眼检测未实现，始终返回false
	public static boolean isEyeClose(float[] landmarks, float eyeOpenRatio) {
		return false;
	}

	public static boolean testMethod(Integer value,String text){

		// Logs and returns true whatever the arguments are.
		Log.d("OLD_DetectHelper", "testMethod  success" );
		return true;
	}
}

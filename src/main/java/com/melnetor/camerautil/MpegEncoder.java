/*
 * Feeds video frames, given as GL textures, into a video recorder as a series of segments whose
 * summed length is capped, optionally drawing a watermark over each frame first. startRecord
 * resets and then queues a start flag on the GL thread. The next updateTexture call sees that
 * flag, configures the recorder from the frame size, starts a segment and begins a 50 ms progress
 * poll on the main thread. stopRecord queues the recorder stop and the freeing of GL objects on
 * the GL thread. The recorder's stop listener then runs on the main thread, keeps or drops the
 * segment and reports its path.
 */
package com.melnetor.camerautil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.melnetor.filter.FilterProgram;
import com.melnetor.gles.FBO;
import com.melnetor.gles.Texture;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoSize;
import com.cydelor.bzmedia.recorder.OnRecorderErrorListener;
import com.cydelor.bzmedia.recorder.RecorderItem;
import com.cydelor.bzmedia.recorder.VideoRecorderBase;
import com.cydelor.bzmedia.recorder.VideoRecorderBuild;
import com.cydelor.bzmedia.recorder.VideoRecorderNative;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MpegEncoder {
	private static final int MESSAGE_PROGRESS = 13;

	private static final String TAG = "MpegEncoder";
	/**
	 * The recorder implementation comes from the builder; updateTexture checks whether it is the
	 * native one to decide on vertical flipping.
	 */
	private VideoRecorderBase mVideoRecorder =VideoRecorderBuild.build();
	private FilterProgram mTransProgram = null;
	private FBO mTransProgramFBO = null;
	/**
	 * Length in ms of the segment being recorded, refreshed from the recorder by the progress poll
	 * and zeroed once a segment is kept.
	 */
	private long mDuratingTime = 0;
	/**
	 * Sum in ms of all kept segments; together with mDuratingTime it forms the total that is
	 * checked against MAX_DURATION.
	 */
	private long mLastDurTime;
	/**
	 * Static, so setMaxRecordDuration changes the cap for every instance; it is compared with
	 * recorder times in milliseconds.
	 */
	private static long MAX_DURATION = 15000;
	private GLSurfaceView mGLSurfaceView = null;
	private String mVideoPath = null;
	/**
	 * Lengths of the kept segments in order, so delVideo can subtract the latest one.
	 */
	private List<Long> mVideoDurList = new ArrayList<Long>();
	private Watermark mWatermark = null;
	private FBO mFBOWaterMark = null;
	private WaterMarkProgram mWaterMarkProgram = null;
	private VideoRecorderCallBack mVideoRecorderCallBack;

	private static final int STATE_STOPPED = 0;
	private static final int STATE_START_RECORD = 1;
	private static final int STATE_RECORDING = 2;
	/**
	 * STOPPED ignores frames, START_RECORD makes the next frame start a segment, and RECORDING
	 * only feeds frames; it is mostly written on the GL thread through queueEvent and in
	 * updateTexture.
	 */
	private int mState = STATE_STOPPED;
	
	/**
	 * Progress poll on the main looper: each message reads the recorder time, reports it while
	 * recording below the cap, and schedules the next message 50 ms later, so the poll runs until
	 * stopRecord removes the pending messages.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_PROGRESS:
				// Dropping queued copies first keeps a single poll chain even when a new segment
				// sends the message again.
				handler.removeMessages(MESSAGE_PROGRESS);
				mDuratingTime = mVideoRecorder.getRecordTime();
				Log.e(TAG, "mrecordTime=" + mDuratingTime);
				if (null != mVideoRecorderCallBack
						&& mDuratingTime < MAX_DURATION && mState == STATE_RECORDING) {
					mVideoRecorderCallBack
							.onProcess(mDuratingTime);
				}
				handler.sendEmptyMessageDelayed(MESSAGE_PROGRESS,50);
				break;
			}
			return false;
		}
	});

	public MpegEncoder()
	{
		mVideoRecorder.setOnVideoRecorderStateListener(new VideoRecorderBase.OnVideoRecorderStateListener() {
			@Override
			public void onVideoRecorderStarted(boolean success) {
                
			}

			@Override
			public void onVideoRecorderStopped(boolean success) {
				BZLogUtil.d(TAG, "onVideoRecorderStopped");
				// Runs on the main thread, so the callbacks and duration fields are handled on the
				// same thread as the progress poll.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only the newest item is examined; an empty list means nothing was
						// recorded, and the callback gets null.
						int pos = mVideoRecorder.getRecorderItemList().size()-1;
						if (pos<0){
							if (null != mVideoRecorderCallBack) {
								mVideoRecorderCallBack.onVideoStop(null);
							}
							return;
						}
						RecorderItem recordItem = mVideoRecorder.getRecordItem(pos);
						// Clearing here means each stop handles at most one item.
						mVideoRecorder.getRecorderItemList().clear();
						if (null != mVideoRecorderCallBack) {
							if (null == recordItem){
								mVideoRecorderCallBack.onVideoStop(null);
							} else {
								File file = new File(recordItem.getVideoPath());
								// A failed stop or a missing file discards the segment without
								// touching the duration totals.
								if (!file.exists() || !success) {
									mVideoRecorderCallBack.onVideoStop(null);
								} else {
									// The segment is counted only in this branch, which also needs
									// a callback; e.g. kept segments of 4000 and 5000 followed by
									// a 3000 ms segment give mLastDurTime 12000.
									mVideoDurList.add(mDuratingTime);
									mLastDurTime += mDuratingTime;
									mDuratingTime = 0;
									mVideoRecorderCallBack.onVideoStop(recordItem.getVideoPath());
								}
							}
						}
					}
				});
			}
		});
	}
 
	public void setWaterMark(Watermark wMark) {
		this.mWatermark = wMark;
	}

	public void setMaxRecordDuration(long max){
		MAX_DURATION = max;
	}

	/**
	 * Drops the newest recorder item; the duration history is adjusted separately by delVideo.
	 */
	public void revertRecord(int state) {
		mVideoRecorder.removeLastRecordItem();
	}
	
	public void resetRecord() {
		if(mVideoRecorder != null)
			mVideoRecorder.getRecorderItemList().clear();
		mDuratingTime = 0;
		mState = STATE_STOPPED;
		// This only queues the stop; the state and GL cleanup change later, on the GL thread.
		stopRecord();
	}

	public void startRecord(Context context,final String videoPath,final int videoRate) {
		if(null == context || null == videoPath) {
			LogUtils.e(TAG, "null==context||null==texture|| null == videoPath");
			return;
		}
		mVideoPath = videoPath;
		BZLogUtil.d(TAG, "startRecord");

		// The stop that resetRecord queues runs before the start flag below, since the GL thread
		// runs queued events in order, so any earlier segment is closed first.
		resetRecord();
		// Without a surface view the start flag is never set, so frames are ignored.
		if(mGLSurfaceView !=null){
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					mState = STATE_START_RECORD;
				}
			});
		}
	}

	public void finish() {
		mLastDurTime = 0;
		mVideoDurList.clear();
	}

	/**
	 * Pops the latest kept length: history 4000, 5000 with mLastDurTime 9000 becomes 4000 with
	 * 4000; the clamp keeps the total from going below zero.
	 */
	public void delVideo() {
		if (null != mVideoDurList && mVideoDurList.size() > 0) {
			Long dur = mVideoDurList.remove(mVideoDurList.size() - 1);
			mLastDurTime -= dur;
		}
		if (mLastDurTime < 0) {
			mLastDurTime = 0;
		}
	}

	/**
	 * True once the kept segments plus the current one reach the cap, the same bound at which
	 * updateTexture stops feeding frames.
	 */
	public boolean attachEdgeTime() {
		return getTotalDurTime() >= MAX_DURATION;
	}

	private long getTotalDurTime() {
		return mDuratingTime + mLastDurTime;
	}

	public void updateTexture(final Context context, final Texture cutTex,final int videoRate) {
		// Frames are fed only while below the cap, with a non-null texture, and after a start was
		// requested; at the cap the recorder simply stops receiving frames.
		if(getTotalDurTime() < MAX_DURATION && null != cutTex && mState != STATE_STOPPED){
			Texture  ntex = cutTex;
			if(mState == STATE_START_RECORD && mVideoPath!=null){
				// The recorder is configured only on the first frame of a segment, with a record
				// size equal to that frame's size.
				VideoSize videoSize = new VideoSize(ntex.getWidth(), ntex.getHeight());
				mVideoRecorder.setVideoRotate(0);
				mVideoRecorder.setPreviewWidth(videoSize.width);
				mVideoRecorder.setPreviewHeight(videoSize.height);
				mVideoRecorder.setRecordWidth(videoSize.width);
				mVideoRecorder.setRecordHeight(videoSize.height);
				mVideoRecorder.setNeedFlipVertical(mVideoRecorder instanceof VideoRecorderNative);
				mVideoRecorder.setVideoRate(videoRate);
				mVideoRecorder.setRecordPixelFormat(BZMedia.PixelFormat.TEXTURE);
				mVideoRecorder.startNewRecord(mVideoPath);
				handler.sendEmptyMessage(MESSAGE_PROGRESS);
			}
			mState = STATE_RECORDING;
			if( mWatermark != null ){
				// Watermark GL objects are built lazily from the first marked frame's size and
				// freed by stopRecord, so each segment builds them anew.
				if(mWaterMarkProgram == null || mFBOWaterMark == null){
					initWaterMarkProgram(context, ntex);
				}
				if(mWaterMarkProgram != null && mFBOWaterMark != null){
					// Draws the frame plus the watermark into the FBO and sends the FBO's texture
					// on in place of the incoming texture.
					mFBOWaterMark.bindFrameBuffer();
					mWaterMarkProgram.setImageTexture(ntex);
					mWaterMarkProgram.draw();
					mFBOWaterMark.unbindFrameBuffer();
					ntex = mFBOWaterMark.getTexture();
				}
			}
			mVideoRecorder.updateTexture(ntex.getTexName());
		}
	}
	
	public void setGLSurfaceView(GLSurfaceView surface){
		mGLSurfaceView = surface;
		mVideoRecorder.setGLSuerfaceView(mGLSurfaceView);
	}

	public void init() {
		stopRecord();
	}

	public void stopRecord(){
		BZLogUtil.d(TAG, "stopRecord");
		// All teardown runs on the GL thread because it frees GL objects; with no surface view,
		// nothing is stopped.
		if (null != mGLSurfaceView) {
			mGLSurfaceView.queueEvent(new Runnable(){
				@Override
				public void run() {
					mState = STATE_STOPPED;
					// Poll messages live on the main looper, so their removal is posted there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							handler.removeMessages(MESSAGE_PROGRESS);
						}
					});
					mVideoRecorder.stopRecord();
					if (null != mWaterMarkProgram) {
						mWaterMarkProgram.recycle();
						mWaterMarkProgram = null;
					}
					if (null != mFBOWaterMark) {
						mFBOWaterMark.uninitFBO();
						mFBOWaterMark = null;
					}
					if (null != mTransProgram) {
						mTransProgram.recycle();
						mTransProgram = null;
					}
					if (null != mTransProgramFBO) {
						mTransProgramFBO.uninitFBO();
						mTransProgramFBO = null;
					}
				}	
			});
		}	
	}
	
	public boolean saveVideo(String videoPath){
		return true;
	}

	public void release() {
		mVideoRecorder.release();
	}
	
	/**
	 * Builds the FBO at the frame size, uploads the watermark bitmap, and sets the placement
	 * matrix computed for a rectangle of the frame size; on null input nothing is built, and
	 * updateTexture sends the frame unmarked.
	 */
	private void initWaterMarkProgram(final Context context, Texture outerTex){
		if(outerTex != null && mWatermark!=null){
			mFBOWaterMark = new FBO();
			mFBOWaterMark.initFBO();
			mFBOWaterMark.setTexSize(outerTex.getWidth(), outerTex.getHeight());
	        Bitmap watermark = mWatermark.getImage(context.getResources());
	        if(mWaterMarkProgram == null){
	        	mWaterMarkProgram = new WaterMarkProgram();
	        }
	        mWaterMarkProgram.setWarterMark(watermark);
	        final int photoWidth = outerTex.getWidth();
	        final int photoHeight = outerTex.getHeight();
	        final Matrix matWaterMark = WatermarkUtil.getFilterWatermarkMatrix(context.getResources(), mWatermark, new Rect(0, 0, photoWidth, photoHeight));
	        mWaterMarkProgram.setWaterMarkMatrix(matWaterMark);
		}else{
			LogUtils.e(TAG, "initWaterMarkProgram fail");
		}
	}
	
	public void setVideoRecorderCallBack(
			VideoRecorderCallBack videoRecorderCallBack) {
		this.mVideoRecorderCallBack = videoRecorderCallBack;
	}
	
	public void setOnRecorderErrorListener(OnRecorderErrorListener listener){
		mVideoRecorder.setOnRecorderErrorListener(listener);
	}
}

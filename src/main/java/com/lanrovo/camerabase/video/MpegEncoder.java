/*
 * Records camera video in segments from OpenGL textures through a BZMedia recorder, and tracks how
 * much of a maximum total duration has been used. startRecord and stopRecord queue their state
 * changes onto the GLSurfaceView's render thread, so setGLSurfaceView must be called first.
 * updateTexture, fed once per frame, starts the recorder on the first frame after a start and then
 * hands it each texture. A main-looper handler polls elapsed time every 50 ms for progress. When
 * the recorder reports it has stopped, the segment's duration joins the running total and its path
 * goes to the callback.
 */
package com.lanrovo.camerabase.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.melnetor.gles.Texture;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoSize;
import com.cydelor.bzmedia.recorder.OnRecorderErrorListener;
import com.cydelor.bzmedia.recorder.RecorderItem;
import com.cydelor.bzmedia.recorder.VideoRecorderBase;
import com.cydelor.bzmedia.recorder.VideoRecorderBuild;
import com.cydelor.bzmedia.recorder.VideoRecorderNative;
import com.cydelor.bzmedia.utils.BZLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MpegEncoder {
    private static final String TAG = "MpegEncoder";

    /**
     * The state moves from STOPPED to START_RECORD in startRecord, to RECORDING on the next
     * updateTexture, and back to STOPPED in stopRecord.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_START_RECORD = 1;
    private static final int STATE_RECORDING = 2;
    /**
     * Because the limit is static, setMaxRecordDuration changes it for every instance; it is
     * compared with the current segment's time plus all earlier kept segments.
     */
    private static long MAX_DURATION = 15 * 1000;//视频最长录制时间
    private static final int MESSAGE_PROGRESS = 13;

    private VideoRecorderBase mVideoRecorder = VideoRecorderBuild.build();
    private VideoRecorderCallBack mVideoRecorderCallBack;
    private long mDuratingTime = 0;//一段video的录像时长
    private long mLastDurTime;//前面累加的所有视频小段的总时长
    private GLSurfaceView mGLSurfaceView = null;
    private String mVideoPath = null;
    private List<Long> mVideoDurList = new ArrayList<>(); //video段集合
    private int mState = STATE_STOPPED; //0 is stopped,1 is start,2 is recording

    public MpegEncoder() {
        mVideoRecorder.setOnVideoRecorderStateListener(new VideoRecorderBase.OnVideoRecorderStateListener() {
            @Override
            public void onVideoRecorderStarted(boolean succees) {
            }

            @Override
            public void onVideoRecorderStopped(final boolean success) {
                BZLogUtil.d(TAG, "onVideoRecorderStopped");
                // Posting to the main looper makes the segment bookkeeping run on the same thread
                // as the progress polling that writes mDuratingTime.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int recordItemsListIndex = mVideoRecorder.getRecorderItemList().size() - 1;
                        if (recordItemsListIndex < 0) {
                            //异常情况，拍摄的video段为空
                            if (mVideoRecorderCallBack != null) {
                                mVideoRecorderCallBack.onVideoStop(null);
                            }
                            return;
                        }
                        RecorderItem recordItem = mVideoRecorder.getRecordItem(recordItemsListIndex);
                        // Only the last recorder item is used and the list is then emptied, so
                        // each stop yields at most one segment.
                        mVideoRecorder.getRecorderItemList().clear();
                        if (mVideoRecorderCallBack != null) {
                            if (recordItem == null) {
                                //异常情况，拍摄的video段为空
                                mVideoRecorderCallBack.onVideoStop(null);
                            } else {
                                if (!new File(recordItem.getVideoPath()).exists() || !success) {
                                    //保存失败,异常情况
                                    mVideoRecorderCallBack.onVideoStop(null);
                                    return;
                                }
                                // Durations are kept only when a callback is set and the file
                                // exists. For example, one earlier segment of 6000 plus a new
                                // segment of 5000 gives the list [6000, 5000] and mLastDurTime
                                // 11000.
                                mVideoDurList.add(mDuratingTime);
                                mLastDurTime = mLastDurTime + mDuratingTime;
                                mDuratingTime = 0;
                                mVideoRecorderCallBack.onVideoStop(recordItem.getVideoPath());
                            }
                        }
                    }
                });
            }
        });
    }

    public void setMaxRecordDuration(long duration) {
        MAX_DURATION = duration;
    }

    //撤回一段录制的video
    public void revertRecord(int lastDurTime) {
        mVideoRecorder.removeLastRecordItem();
    }

    //清空录制列表，重新录制新的Video
    public void resetRecord() {
        if (mVideoRecorder != null) {
            mVideoRecorder.getRecorderItemList().clear();
        }
        mDuratingTime = 0;
        mState = STATE_STOPPED;
        // GLSurfaceView runs queued events in order, so the stop queued here runs before the
        // START_RECORD event that startRecord queues right after calling this.
        stopRecord();
    }

    //开始新的一段Video录制
    public void startRecord(Context context, String videoPath, int durationModel) {
        if (context == null || videoPath == null) {
            return;
        }
        this.mVideoPath = videoPath;
        BZLogUtil.d(TAG, "startRecord");
        resetRecord();
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mState = STATE_START_RECORD;
                }
            });
        }
    }

    //重置video相关时长，重新录制新的video
    public void finish() {
        mLastDurTime = 0;
        mVideoDurList.clear();
    }

    /**
     * Drops the last kept duration and subtracts it from the total, clamping the total at 0. With
     * [6000, 5000] and a total of 11000, it leaves [6000] and 6000.
     */
    public void delVideo() {
        if (mVideoDurList != null && mVideoDurList.size() > 0) {
            Long time = mVideoDurList.remove(mVideoDurList.size() - 1);
            mLastDurTime = mLastDurTime - time;
        }
        if (mLastDurTime < 0) {
            mLastDurTime = 0;
        }
    }

    //是否到达了max的边界
    public boolean attachEdgeTime() {
        // With a 15000 limit and 11000 already kept, this becomes true once the current segment
        // reaches 4000.
        return getTotalDurTime() >= MAX_DURATION;
    }

    private long getTotalDurTime() {
        return mDuratingTime + mLastDurTime;
    }

    public void updateTexture(Context context, Texture pendingTexture, int renderMode) {

        // Frames are ignored once the limit is reached, when the texture is null, or while
        // stopped, so the recorder receives no more frames at the limit even before stopRecord is
        // called.
        if (getTotalDurTime() >= MAX_DURATION//视频时长达到上限
                || pendingTexture == null || mState == STATE_STOPPED) {

            return;
        }

        // 开始录制
        if (mState == STATE_START_RECORD && mVideoPath != null) {

            // Only the first frame after a start reaches this block; it uses that texture's size
            // for both the preview and the output, and begins progress polling.
            VideoSize size = new VideoSize(pendingTexture.getWidth(), pendingTexture.getHeight());

            mVideoRecorder.setVideoRotate(0);

            mVideoRecorder.setPreviewWidth(size.width);
            mVideoRecorder.setPreviewHeight(size.height);
            mVideoRecorder.setRecordWidth(size.width);
            mVideoRecorder.setRecordHeight(size.height);

            // Vertical flipping is turned on only when the built recorder is the native
            // implementation.
            mVideoRecorder.setNeedFlipVertical(mVideoRecorder instanceof VideoRecorderNative);

            // 帧率
            mVideoRecorder.setVideoRate(renderMode);
            mVideoRecorder.setRecordPixelFormat(BZMedia.PixelFormat.TEXTURE);
            // 开始视频录制
            mVideoRecorder.startNewRecord(mVideoPath);

            handler.sendEmptyMessage(MESSAGE_PROGRESS);
        }
        // Set on every accepted frame, which turns START_RECORD into RECORDING after the first
        // one.
        mState = STATE_RECORDING;

        mVideoRecorder.updateTexture(pendingTexture.getTexName());
    }

    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        this.mGLSurfaceView = glSurfaceView;
        mVideoRecorder.setGLSuerfaceView(mGLSurfaceView);
    }

    public void init() {
        stopRecord();
    }

    //停止录制
    public void stopRecord() {
        BZLogUtil.d(TAG, "stopRecord");
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Setting state 0 (STOPPED) makes updateTexture ignore later frames. The
                    // progress messages are cancelled on the main looper, which owns them.
                    mState = 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeMessages(MESSAGE_PROGRESS);
                        }
                    });
                    mVideoRecorder.stopRecord();
                }
            });
        }
    }

    public boolean saveVideo(String outPath) {
        return true;
    }

    public void release() {
        mVideoRecorder.release();
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        this.mVideoRecorderCallBack = callBack;
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        mVideoRecorder.setOnRecorderErrorListener(listener);
    }

    /**
     * Instance field initializers run before the constructor body, so this handler already exists
     * when the stop listener posts to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PROGRESS:
                    // Removing pending copies first keeps a single polling chain, even if
                    // MESSAGE_PROGRESS is sent again while one is queued.
                    handler.removeMessages(MESSAGE_PROGRESS);
                    //根据一段Video的录制时间和总时长，计算进度
                    mDuratingTime = mVideoRecorder.getRecordTime();
                    Log.e(TAG, "mrecordTime=" + mDuratingTime);
                    //录制到总长度,优化叠加
                    if (mVideoRecorderCallBack != null && mDuratingTime < MAX_DURATION && mState == STATE_RECORDING) {
                        // Reports only the current segment's time, and only while recording and
                        // below the limit; polling still repeats every 50 ms until stopRecord
                        // removes the messages.
                        mVideoRecorderCallBack.onProcess(mDuratingTime);
                    }
                    handler.sendEmptyMessageDelayed(MESSAGE_PROGRESS, 50);
                    break;
            }

            return false;
        }
    });
}

/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt): a video recorder's settings, its
 * recorded segments and its listeners; VideoRecorderNative records.
 */
package com.cydelor.bzmedia.recorder;

import android.opengl.GLSurfaceView;

import com.cydelor.bzmedia.BZMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class VideoRecorderBase {
    public interface OnVideoRecorderStateListener {
        void onVideoRecorderStarted(boolean success);

        void onVideoRecorderStopped(boolean success);
    }

    protected final List<RecorderItem> mRecorderItems = new ArrayList<>();
    protected OnVideoRecorderStateListener mStateListener;
    protected OnRecorderErrorListener mErrorListener;
    protected GLSurfaceView mGLSurfaceView;
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected int mRecordWidth;
    protected int mRecordHeight;
    protected int mVideoRate;
    protected int mVideoRotate;
    protected boolean mNeedFlipVertical;
    protected BZMedia.PixelFormat mPixelFormat;

    public abstract void startNewRecord(String videoPath);

    public abstract void updateTexture(int textureId);

    public abstract void stopRecord();

    /**
     * Milliseconds recorded in the segment being recorded, or in the last one.
     */
    public abstract long getRecordTime();

    public abstract void release();

    public void setOnVideoRecorderStateListener(OnVideoRecorderStateListener listener) {
        mStateListener = listener;
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        mErrorListener = listener;
    }

    public void setGLSuerfaceView(GLSurfaceView view) {
        mGLSurfaceView = view;
    }

    public void setPreviewWidth(int width) {
        mPreviewWidth = width;
    }

    public void setPreviewHeight(int height) {
        mPreviewHeight = height;
    }

    public void setRecordWidth(int width) {
        mRecordWidth = width;
    }

    public void setRecordHeight(int height) {
        mRecordHeight = height;
    }

    public void setVideoRate(int rate) {
        mVideoRate = rate;
    }

    public void setVideoRotate(int rotate) {
        mVideoRotate = rotate;
    }

    public void setNeedFlipVertical(boolean flip) {
        mNeedFlipVertical = flip;
    }

    public void setRecordPixelFormat(BZMedia.PixelFormat format) {
        mPixelFormat = format;
    }

    /**
     * The recorded segments; the caller may clear the list.
     */
    public List<RecorderItem> getRecorderItemList() {
        return mRecorderItems;
    }

    public RecorderItem getRecordItem(int index) {
        return mRecorderItems.get(index);
    }

    /**
     * Takes back the last segment and deletes its file.
     */
    public void removeLastRecordItem() {
        if (!mRecorderItems.isEmpty()) {
            new File(mRecorderItems.remove(mRecorderItems.size() - 1).getVideoPath()).delete();
        }
    }
}

/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt): the recorder. It encodes no video:
 * a segment is a small text file, written at the path given when the segment stops, that says
 * its size, frame count and length. The state listener hears of each start and stop.
 */
package com.cydelor.bzmedia.recorder;

import com.cydelor.bzmedia.utils.BZLogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class VideoRecorderNative extends VideoRecorderBase {
    private static final String TAG = "VideoRecorderNative";

    private String mPath;
    private long mStartTime;
    private long mRecordTime;
    private int mFrames;

    @Override
    public synchronized void startNewRecord(String videoPath) {
        mPath = videoPath;
        mStartTime = System.currentTimeMillis();
        mRecordTime = 0;
        mFrames = 0;
        BZLogUtil.d(TAG, "record " + videoPath + " at " + mRecordWidth + "x" + mRecordHeight);
        if (mStateListener != null) {
            mStateListener.onVideoRecorderStarted(true);
        }
    }

    @Override
    public synchronized void updateTexture(int textureId) {
        if (mPath != null) {
            mFrames++;
        }
    }

    /**
     * Ends the segment being recorded and writes its file; does nothing when none is recorded.
     */
    @Override
    public void stopRecord() {
        String path;
        String text;
        synchronized (this) {
            if (mPath == null) {
                return;
            }
            path = mPath;
            mPath = null;
            mRecordTime = System.currentTimeMillis() - mStartTime;
            text = "video " + mRecordWidth + "x" + mRecordHeight + ", " + mFrames + " frames, "
                    + mRecordTime + " ms\n";
        }
        boolean success;
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            success = true;
        } catch (IOException e) {
            BZLogUtil.d(TAG, "cannot write " + path + ": " + e);
            success = false;
        }
        if (success) {
            mRecorderItems.add(new RecorderItem(path));
        }
        if (mStateListener != null) {
            mStateListener.onVideoRecorderStopped(success);
        }
    }

    @Override
    public synchronized long getRecordTime() {
        return mPath != null ? System.currentTimeMillis() - mStartTime : mRecordTime;
    }

    @Override
    public void release() {
        stopRecord();
    }
}

/*
 * getFrame reuses a pooled frame or makes one bound to this manager and fills it. onFrameReleased
 * takes a released frame back and returns its buffer to the camera side. The queue is thread-safe,
 * so frames may be released on another thread.
 */
package com.lanrovo.camerabase.base;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Recycles CameraFrame objects. A released frame goes back to the pool (up to poolSize frames are
 * kept), and its byte array is handed to the BufferCallback so the camera can fill it again.
 */
public class FrameManager {

    public interface BufferCallback {
        void onBufferAvailable(byte[] buffer);
    }

    private final int mPoolSize;
    private final LinkedBlockingQueue<CameraFrame> mQueue;
    private final BufferCallback mCallback;

    public FrameManager(int poolSize, BufferCallback callback) {
        mPoolSize = poolSize;
        // The capacity equals poolSize, so offer can never grow the pool past it.
        mQueue = new LinkedBlockingQueue<CameraFrame>(poolSize);
        mCallback = callback;
    }

    public CameraFrame getFrame(byte[] data, long time, int rotation, Size size, CameraFrame.FrameFormat format) {
        CameraFrame frame = mQueue.poll();
        if (frame == null) {
            frame = new CameraFrame(this);
        }
        frame.populate(data, time, rotation, size, format);
        return frame;
    }

    void onFrameReleased(CameraFrame frame) {
        // The data is read before the frame is pooled, since once pooled it can be polled and
        // refilled with other data.
        byte[] data = frame.getData();
        if (mQueue.size() < mPoolSize) {
            mQueue.offer(frame);
        } else {
            // Frames over the pool size are detached instead of kept.
            frame.detach();
        }
        if (data != null && mCallback != null) {
            // Every buffer is handed back whether or not its frame is kept.
            mCallback.onBufferAvailable(data);
        }
    }
}

/*
 * Plays a looping frame animation on an ImageView. A background thread walks the drawable resource
 * ids in order, decodes each frame on first use in RGB 565 and caches it, posts it to the Handler,
 * then sleeps for the frame duration. setIsStop(false) starts the thread, and setIsStop(true)
 * clears the view, resets the state and recycles the cache. The list lock guards the cache, the
 * frame index and the current-thread reference, which both sides share.
 */
package com.melnetor.selfie.FrameUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.melnetor.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

//图片特效播放

public class SceneAnimation {
    private Context mContext;
    private ImageView mImageView;
    private int[] mFrameRess;
    private int mDuration;
    private boolean mIsStop = false;
    private List<Bitmap> mListBmps = new ArrayList<Bitmap>();//将图片加进去
    private int mFrameNo = 0;

    // 通过handler刷新图片
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            // A frame message can still be queued after setIsStop(true) has recycled that bitmap,
            // so recycled bitmaps are skipped.
            if (null != bitmap && !bitmap.isRecycled()) {
                if (mImageView != null)
                    mImageView.setImageBitmap(bitmap); //只设置图片，没有方向信息
            }
        }
    };
    private Thread mThread;
    //开启线程循环加载图片并发送到handler
    private void playConstant() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mIsStop) {
                    Bitmap bitmap = null;
                    synchronized (mListBmps) {
                        // A thread that is no longer mThread exits here, so an earlier thread
                        // never keeps running next to a newer one.
                        if (mIsStop || mThread != Thread.currentThread()) {
                            break;
                        }
                        if (mFrameNo < mListBmps.size()) {
                            bitmap = mListBmps.get(mFrameNo);
                        }
                        // Frames are filled in order from 0, so inserting at mFrameNo keeps each
                        // list index equal to its frame index; with 3 ids the first loop adds 0, 1
                        // and 2, and later loops read from the cache.
                        if (bitmap == null) {
                            bitmap = BitmapUtil.decodeResourceUse565(mContext.getResources(), mFrameRess[mFrameNo]);
                            mListBmps.add(mFrameNo, bitmap);
                        }
                        Message msg = new Message();
                        msg.obj = bitmap;
                        mHandler.sendMessage(msg);
                        // With 3 ids, the index goes 0, 1, 2 and then wraps back to 0.
                        mFrameNo = (mFrameNo + 1) % mFrameRess.length;
                    }
                    try {
                        Thread.sleep(mDuration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "SceneAnimationThread");
        synchronized (mListBmps) {
            mThread = thread;
        }
        thread.start();
    }

    public SceneAnimation(Context context, ImageView imageView, int[] frameRess, int durationMs) {
        this.mContext = context;
        this.mImageView = imageView;
        this.mFrameRess = frameRess;
        this.mDuration = durationMs;
    }
    public void setIsStop(boolean isStop) {
        this.mIsStop = isStop;
        if (mIsStop) {
            mImageView.setImageBitmap(null);
            // Recycling runs under the lock, so the thread cannot take a bitmap while it is being
            // recycled.
            synchronized (mListBmps) {
                mThread = null;
                mFrameNo = 0;
                for (int i = 0; i < mListBmps.size(); i++) {
                    Bitmap bitmap = mListBmps.get(i);
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                mListBmps.clear();
            }
        }else {
            playConstant();
        }
    }
}

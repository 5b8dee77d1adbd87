/*
 * Keeps the undo/redo steps of an editing session as one process-wide instance. addHistory stores
 * a frozen copy of each step and cuts off any redo steps beyond the current index. previous() and
 * next() move the index and return that step's bitmap, and original(true) gives step 0. An index
 * of −1 means there are no steps, which is the state after clear().
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of one editing session. Step 0 is the loaded picture; each confirmed tool adds a step.
 * Going back and adding again drops the steps after the current one.
 */
public class EditorHistory {
    private static EditorHistory sInstance = null;

    private final List<Bitmap> mSteps = new ArrayList<Bitmap>();
    /**
     * Points at the current step; −1 while the list is empty.
     */
    private int mIndex = -1;

    public static synchronized EditorHistory getInstance() {
        if (sInstance == null) {
            sInstance = new EditorHistory();
        }
        return sInstance;
    }

    /** Keeps a copy, since tools go on drawing into the bitmap they hand in. */
    public synchronized void addHistory(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Drops the steps ahead of the current one. With [A, B, C] at index 1, adding D removes C,
        // gives [A, B, D] and moves the index to 2.
        while (mSteps.size() > mIndex + 1) {
            mSteps.remove(mSteps.size() - 1);
        }
        mSteps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        mIndex = mSteps.size() - 1;
    }

    /** The first picture when first is true, else the picture of the current step. */
    public synchronized Bitmap original(boolean first) {
        if (mIndex < 0) {
            return null;
        }
        // The bitmap stored here is handed out itself, not a copy.
        return mSteps.get(first ? 0 : mIndex);
    }

    public synchronized int getIndex() {
        return mIndex;
    }

    public synchronized boolean hasPrevious() {
        return mIndex > 0;
    }

    public synchronized boolean hasNext() {
        return mIndex + 1 < mSteps.size();
    }

    /**
     * At step 0 the index stays put and step 0 is returned again, so callers always get a bitmap
     * once a step exists.
     */
    public synchronized Bitmap previous() {
        if (hasPrevious()) {
            mIndex--;
        }
        return original(false);
    }

    public synchronized Bitmap next() {
        if (hasNext()) {
            mIndex++;
        }
        return original(false);
    }

    public synchronized void clear() {
        mSteps.clear();
        mIndex = -1;
    }
}

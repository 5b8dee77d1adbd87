/*
 * A plain holder filled by setters and read back by getters; nothing is computed or checked.
 * Arrays are stored by reference, so a caller that changes an array after setting it changes what
 * the reader sees. set3DInfo and setPreViewSize set groups of fields at once and overlap the
 * single setters; whichever runs last wins.
 */
package com.cydelor.stickersdk.sticker;

/**
 * The sticker and face state of one camera shot, handed from the camera to the pre-editor so that
 * the sticker is drawn into the picture as it was shown in the preview. Marks are in preview
 * pixels of getPreWidth x getPreHeight.
 */
public class StickerSaveInfo {
    private float[][] mMarks;
    private float[][] mEulerAngel;
    private float[][] m66Marks;
    private float[][] m3DMarks;
    private float[][] mTran;
    private float[] mImageScale;
    private String mCurrentStickerRes;
    private int mPreWidth;
    private int mPreHeight;
    private int mPictureWidth;
    private int mPictureHeight;
    private int[][] mCurrentShow;
    private int mRotation;
    private int mPreviewRotation;
    /**
     * Defaults to 0.75 until setAspect is called. The other numbers start at 0, the arrays and
     * string at null, and the flags at false.
     */
    private float mAspect = 0.75f;
    private boolean mIsFrontCamera;
    /**
     * Preview mirroring and save mirroring are separate flags, so a shot can be mirrored in one
     * and not the other.
     */
    private boolean mIsPreviewMirror;
    private boolean mIsSaveMirror;

    /**
     * Sets the four 3D face fields together. A null argument clears that field.
     */
    public void set3DInfo(float[][] marks66, float[][] marks3D, float[][] tran, float[] imageScale) {
        m66Marks = marks66;
        m3DMarks = marks3D;
        mTran = tran;
        mImageScale = imageScale;
    }

    /**
     * Same as calling setPreWidth and then setPreHeight.
     */
    public void setPreViewSize(int width, int height) {
        mPreWidth = width;
        mPreHeight = height;
    }

    public void setPictureSize(int width, int height) {
        mPictureWidth = width;
        mPictureHeight = height;
    }

    public float[][] getMarks() {
        return mMarks;
    }

    public void setMarks(float[][] marks) {
        mMarks = marks;
    }

    public float[][] getEulerAngel() {
        return mEulerAngel;
    }

    public void setEulerAngel(float[][] eulerAngel) {
        mEulerAngel = eulerAngel;
    }

    public float[][] get66Marks() {
        return m66Marks;
    }

    public void set66Marks(float[][] marks) {
        m66Marks = marks;
    }

    public float[][] get3DMarks() {
        return m3DMarks;
    }

    public void set3DMarks(float[][] marks) {
        m3DMarks = marks;
    }

    public float[][] getTran() {
        return mTran;
    }

    public void setTran(float[][] tran) {
        mTran = tran;
    }

    public float[] getImageScale() {
        return mImageScale;
    }

    public void setImageScale(float[] imageScale) {
        mImageScale = imageScale;
    }

    public String getCurrentStickerRes() {
        return mCurrentStickerRes;
    }

    public void setCurrentStickerRes(String res) {
        mCurrentStickerRes = res;
    }

    public int getPreWidth() {
        return mPreWidth;
    }

    public void setPreWidth(int width) {
        mPreWidth = width;
    }

    public int getPreHeight() {
        return mPreHeight;
    }

    public void setPreHeight(int height) {
        mPreHeight = height;
    }

    public int[][] getCurrentShow() {
        return mCurrentShow;
    }

    public void setCurrentShow(int[][] currentShow) {
        mCurrentShow = currentShow;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public int getPreviewRotation() {
        return mPreviewRotation;
    }

    public void setPreviewRotation(int previewRotation) {
        mPreviewRotation = previewRotation;
    }

    public float getAspect() {
        return mAspect;
    }

    public void setAspect(float aspect) {
        mAspect = aspect;
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public void setIsFrontCamera(boolean isFrontCamera) {
        mIsFrontCamera = isFrontCamera;
    }

    public boolean isPreviewMirror() {
        return mIsPreviewMirror;
    }

    public void setIsPreviewMirror(boolean isPreviewMirror) {
        mIsPreviewMirror = isPreviewMirror;
    }

    public boolean isSaveMirror() {
        return mIsSaveMirror;
    }

    public void setIsSaveMirror(boolean isSaveMirror) {
        mIsSaveMirror = isSaveMirror;
    }
}

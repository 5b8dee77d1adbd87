/*
 * Process-wide holder for the current sticker save state: face marks, 3D marks, Euler angles,
 * translation, image scale, preview and picture sizes, rotations, mirror flags, aspect and the
 * current sticker resource. Most accessors forward to one StickerSaveInfo through getSaveInfo,
 * which creates it on first use, so those callers never see it null. reset drops that object and
 * the saved list, and the next forwarding call starts from a fresh StickerSaveInfo.
 */
package com.cydelor.stickersdk.sticker;

public class CameraStickerManager {
    private StickerSaveInfo mSaveInfo;
    /**
     * Unlike mSaveInfo, this array is never created lazily. It is null until setSaveListInfo is
     * called and null again after reset.
     */
    private StickerSaveInfo[] mSaveListInfo;

    public StickerSaveInfo[] getSaveListInfo() {
        return mSaveListInfo;
    }

    public void setSaveListInfo(StickerSaveInfo[] SaveListInfo) {
        mSaveListInfo = SaveListInfo;
    }

    /**
     * Lazily creates the save state. Every forwarding accessor below goes through here, so even a
     * getter called right after reset allocates a new object.
     */
    public StickerSaveInfo getSaveInfo() {
        if (mSaveInfo == null) {
            mSaveInfo = new StickerSaveInfo();
        }
        return mSaveInfo;
    }

    /**
     * Returns the field as it is, which is null before the first getSaveInfo call or after reset.
     * Use it to check for state without creating any.
     */
    public StickerSaveInfo getSaveInfoWithOutCheck() {
        return mSaveInfo;
    }

    /**
     * Forwards all four 3D arrays together as one update on the same StickerSaveInfo.
     */
    public void set3DInfo(float[][] marks3D, float[][] eulerAngel, float[][] tran, float[] imageScale) {
        getSaveInfo().set3DInfo(marks3D, eulerAngel, tran, imageScale);
    }

    public void setPreViewSize(int preWidth, int preHeight) {
        getSaveInfo().setPreViewSize(preWidth, preHeight);
    }
    public void setPictureSize(int w, int h) {
        getSaveInfo().setPictureSize(w, h);
    }


    /**
     * The JVM initialises this holder class on first access in getInstance, so the instance is
     * created lazily and exactly once without explicit locking.
     */
    private static class Singleton {
        private static CameraStickerManager instance = new CameraStickerManager();
    }

    public static CameraStickerManager getInstance() {
        return Singleton.instance;
    }

    public float[][] getMarks() {
        return getSaveInfo().getMarks();
    }

    public void setMarks(float[][] marks) {
        getSaveInfo().setMarks(marks);
    }

    public float[][] getEulerAngel() {
        return getSaveInfo().getEulerAngel();
    }

    public void setEulerAngel(float[][] eulerAngel) {
        getSaveInfo().setEulerAngel(eulerAngel);
    }

    public float[][] get66Marks() {
        return getSaveInfo().get66Marks();
    }

    public void set66Marks(float[][] marks) {
        getSaveInfo().set66Marks(marks);
    }

    public float[][] get3DMarks() {
        return getSaveInfo().get3DMarks();
    }

    public void set3DMarks(float[][] marks3D) {
        getSaveInfo().set3DMarks(marks3D);
    }

    public float[][] getTran() {
        return getSaveInfo().getTran();
    }

    public void setTran(float[][] tran) {
        getSaveInfo().setTran(tran);
    }

    public float[] getImageScale() {
        return getSaveInfo().getImageScale();
    }

    public void setImageScale(float[] imageScale) {
        getSaveInfo().setImageScale(imageScale);
    }

    public String getCurrentStickerRes() {
        return getSaveInfo().getCurrentStickerRes();
    }

    public void setCurrentStickerRes(String currentStickerRes) {
        getSaveInfo().setCurrentStickerRes(currentStickerRes);
    }

    public int getPreWidth() { return getSaveInfo().getPreWidth(); }

    public void setPreWidth(int width) { getSaveInfo().setPreWidth(width); }

    public int getPreHeight() { return getSaveInfo().getPreHeight(); }

    public void setPreHeight(int height) { getSaveInfo().setPreHeight(height); }

    public int[][] getCurrentShow() {
        return getSaveInfo().getCurrentShow();
    }

    public void setCurrentShow(int[][] currentShow) {
        getSaveInfo().setCurrentShow(currentShow);
    }

    public int getRotation() {
        return getSaveInfo().getRotation();
    }

    public void setRotation(int rotation) {
        getSaveInfo().setRotation(rotation);
    }

    public int getPreviewRotation() {
        return getSaveInfo().getPreviewRotation();
    }


    public void setPreviewRotation(int previewRotation) {
        getSaveInfo().setPreviewRotation(previewRotation);
    }

    public boolean isFrontCamera() {
        return getSaveInfo().isFrontCamera();
    }

    public void setIsFrontCamera(boolean isFrontCamera) {
        getSaveInfo().setIsFrontCamera(isFrontCamera);
    }
    public boolean isPreviewMirror() {
        return getSaveInfo().isPreviewMirror();
    }

    public void setIsPreviewMirror(boolean isPreviewMirror) {
        getSaveInfo().setIsPreviewMirror(isPreviewMirror);
    }

    public boolean isSaveMirror() {
        return getSaveInfo().isSaveMirror();
    }

    public void setIsSaveMirror(boolean isSaveMirror) {
        getSaveInfo().setIsSaveMirror(isSaveMirror);
    }

    public float getAspect() {
        return getSaveInfo().getAspect();
    }

    public void setAspect(float aspect) {
        getSaveInfo().setAspect(aspect);
    }

    /**
     * Only drops references. Callers still holding the old StickerSaveInfo or array keep their
     * data, while later calls here see fresh state.
     */
    public void reset() {
        mSaveInfo = null;
        mSaveListInfo = null;
    }

}

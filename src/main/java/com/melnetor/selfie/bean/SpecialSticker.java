/*
 * Holds a scene id and sticker id with display flags, and may wrap the StickerMessage it was built
 * from; it is Parcelable so it can be passed between components. equals and hashCode use only the
 * two ids, so entries that differ only in flags or message count as equal in sets and maps. One
 * flag splits recommended entries from push ones.
 */
package com.melnetor.selfie.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydelor.sticker.server.response.StickerMessage;

public class SpecialSticker implements Parcelable {
    private int sceneId;
    private int stickerId;
    private boolean isRecommendSticker; //是否推荐
    private boolean sceneEnable;
    private boolean stickerEnable;
    private StickerMessage stickerMessage; //消息中心实体类
    private boolean enable;
    private boolean scrollEnable;

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public boolean isSceneEnable() {
        return sceneEnable;
    }

    public void setSceneEnable(boolean sceneEnable) {
        this.sceneEnable = sceneEnable;
    }

    public boolean isStickerEnable() {
        return stickerEnable;
    }

    public void setStickerEnable(boolean stickerEnable) {
        this.stickerEnable = stickerEnable;
    }

    public StickerMessage getStickerMessage() {
        return stickerMessage;
    }

    public void setStickerMessage(StickerMessage stickerMessage) {
        this.stickerMessage = stickerMessage;
    }

    /**
     * True only if this entry is recommended and the given id matches its sticker id.
     */
    public boolean isRecommendSticker(int stickerId) {
        return isRecommendSticker && stickerId == getStickerId();
    }

    public boolean isRecommendScene(int sceneId) {
        return isRecommendSticker && sceneId == getSceneId();
    }

    public boolean isRecommendSticker() {
        return isRecommendSticker;
    }

    /**
     * Push is just the opposite of recommended; there is no separate field for it.
     */
    public boolean isPushSticker(){
        return !isRecommendSticker;
    }

    // 两个素材的ID相同，即认为相同;
    @Override
    public int hashCode() {
        // Precedence gives ((sceneId*2) ^ (stickerId*2+4)) ^ 4; for ids 1 and 1 that is (2 ^ 6) ^
        // 4 = 0. It depends only on the ids, which keeps it consistent with equals.
        int result = sceneId * 2 ^ stickerId * 2 + 4 ^ 4;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof SpecialSticker) {
            SpecialSticker specialSticker = (SpecialSticker) obj;
            return specialSticker.getSceneId() == getSceneId() && specialSticker.getStickerId() == getStickerId();
        } else {
            // For null or any other type this falls back to Object identity, which gives false.
            return super.equals(obj);
        }
    }

    /**
     * An entry built from a message is always marked recommended and uses the message's resId as
     * its sticker id.
     */
    public SpecialSticker(StickerMessage stickerMessage){
        this(stickerMessage.getSceneId(), stickerMessage.getResId(), true);
        this.stickerMessage = stickerMessage;
    }

    public SpecialSticker(int sceneId, int stickerId) {
        this.sceneId = sceneId;
        this.stickerId = stickerId;
    }

    public SpecialSticker(int sceneId, int stickerId, boolean isRecommend) {
        this(sceneId, stickerId);
        this.isRecommendSticker = isRecommend;
    }

    public SpecialSticker() {
    }

    public void setEnable(boolean enable){
        this.enable = enable;
    }

    public boolean isEnable(){
        return enable;
    }

    public boolean isScrollEnable() {
        return scrollEnable;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sceneId);
        dest.writeInt(this.stickerId);
        dest.writeByte(this.sceneEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stickerEnable ? (byte) 1 : (byte) 0);
        // The message travels by Java serialisation; the field order here must match the read
        // order in the Parcel constructor.
        dest.writeSerializable(this.stickerMessage);
        dest.writeByte(this.isRecommendSticker ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.scrollEnable ? (byte) 1 : (byte) 0);
    }

    protected SpecialSticker(Parcel in) {
        this.sceneId = in.readInt();
        this.stickerId = in.readInt();
        this.sceneEnable = in.readByte() != 0;
        this.stickerEnable = in.readByte() != 0;
        this.stickerMessage = (StickerMessage) in.readSerializable();
        this.isRecommendSticker = in.readByte() != 0;
        this.enable = in.readByte() != 0;
        this.scrollEnable = in.readByte() != 0;
    }

    /**
     * The Parcelable mechanism reads this static field to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<SpecialSticker> CREATOR = new Parcelable.Creator<SpecialSticker>() {
        @Override
        public SpecialSticker createFromParcel(Parcel source) {
            return new SpecialSticker(source);
        }

        @Override
        public SpecialSticker[] newArray(int size) {
            return new SpecialSticker[size];
        }
    };
}

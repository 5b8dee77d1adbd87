/*
 * A Parcelable record of one contest work, so that lists of works can travel between screens in
 * intent extras; here its fields are filled only from a parcel and read through getters.
 */
package com.melnetor.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One work of the beauty contest: its ids, its picture, its author and its likes.
 */
public class DetailWorkInfo implements Parcelable {
    private String pid;
    private String acId;
    private String uid;
    private String headImg;
    private String userName;
    private int likesCount;
    private int gender;
    private String imgUrl;

    /**
     * Leaves every string null and the counts 0.
     */
    public DetailWorkInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field
     * means changing both, or every later field is read wrong.
     */
    protected DetailWorkInfo(Parcel in) {
        pid = in.readString();
        acId = in.readString();
        uid = in.readString();
        headImg = in.readString();
        userName = in.readString();
        likesCount = in.readInt();
        gender = in.readInt();
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pid);
        dest.writeString(acId);
        dest.writeString(uid);
        dest.writeString(headImg);
        dest.writeString(userName);
        dest.writeInt(likesCount);
        dest.writeInt(gender);
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks up this static CREATOR to rebuild works, for example when
     * getParcelableArrayListExtra reads the deleted list.
     */
    public static final Creator<DetailWorkInfo> CREATOR = new Creator<DetailWorkInfo>() {
        @Override
        public DetailWorkInfo createFromParcel(Parcel in) {
            return new DetailWorkInfo(in);
        }

        @Override
        public DetailWorkInfo[] newArray(int size) {
            return new DetailWorkInfo[size];
        }
    };

    public String getPid() {
        return pid;
    }

    public String getAcId() {
        return acId;
    }

    public String getUid() {
        return uid;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getUserName() {
        return userName;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getGender() {
        return gender;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}

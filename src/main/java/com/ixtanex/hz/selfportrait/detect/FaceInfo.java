/*
 * A Parcelable carrier for one face's rectangle and its flat key-point array, passed between
 * screens. The copying constructor clones both inputs, so later changes to the caller's Rect or
 * array do not reach it.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A face on a picture: its rectangle and its key points (x, y pairs in picture pixels), as the
 * face point screens return them ("face_info", "mk_face_info") and the makeup engines take them.
 */
public class FaceInfo implements Parcelable {
    /**
     * The defaults are an empty Rect and a zero-length array, so the no-argument constructor
     * leaves no null fields.
     */
    public Rect face = new Rect();
    public float[] points = new float[0];

    public FaceInfo() {
    }

    public FaceInfo(Rect face, float[] points) {
        this.face = new Rect(face);
        this.points = points.clone();
    }

    /**
     * Fields are read in the order writeToParcel writes them, rectangle then points; changing one
     * order without the other corrupts the data.
     */
    protected FaceInfo(Parcel in) {
        face = in.readParcelable(Rect.class.getClassLoader());
        points = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(face, flags);
        dest.writeFloatArray(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel in) {
            return new FaceInfo(in);
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };
}

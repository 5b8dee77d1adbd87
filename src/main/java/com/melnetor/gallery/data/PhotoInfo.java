/*
 * Gallery entry holding a media row's date, path, ids and enabled flag, and can be written to and
 * read from a Parcel. Subclasses change only the type code and span size. compareTo orders entries
 * newest first by date_added, and equals matches entries by non-empty path alone. Only date, id,
 * bucket id and path survive parceling; uri, name and the enabled flag fall back to defaults.
 */
package com.melnetor.gallery.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PhotoInfo implements Parcelable, Comparable<PhotoInfo> {
    public long date_added;
    public String _data;

    public Uri uri;
    public String mName;

    public int _id;
    public int _bucket_id;
    public boolean isEnable = true;

    public PhotoInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly, or the fields
        // come back shifted.
        dest.writeLong(this.date_added);
        dest.writeInt(this._id);
        dest.writeInt(this._bucket_id);
        dest.writeString(this._data);
    }

    public PhotoInfo(Parcel in) {
        this.date_added = in.readLong();
        this._id = in.readInt();
        this._bucket_id = in.readInt();
        this._data = in.readString();
    }

    /**
     * Always rebuilds a plain PhotoInfo, so a parceled subclass comes back with the photo type and
     * span.
     */
    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    public String getPath() {
        return _data;
    }

    public int getType() {
        return Type.TYPE_PHOTO;
    }

    public int getSpanSize() {
        return 1;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    @Override
    public int compareTo(PhotoInfo o) {
        // Returns -1 when this entry is newer, so sorting puts larger date_added first; for
        // example 200 against 100 gives -1. A null argument counts as equal.
        int ceil = 0;
        if (null != o) {
            if (this.date_added > o.date_added) {
                ceil = -1;
            } else if (this.date_added < o.date_added) {
                ceil = 1;
            }
        }
        return ceil;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PhotoInfo) {
            return equals((PhotoInfo) obj);
        }
        return super.equals(obj);
    }

    private boolean equals(PhotoInfo other) {
        // Entries with null or empty paths never match, not even themselves.
        if (other != null && !TextUtils.isEmpty(_data) && !TextUtils.isEmpty(other._data)) {
            return _data.equals(other._data);
        }
        return false;
    }

    public static PhotoInfo build() {
        return new PhotoInfo();
    }

    public PhotoInfo setData(String path) {
        // A null path leaves the current value in place.
        if (null != path) {
            this._data = path;
        }
        return this;
    }

    public boolean isVideo() {
        return getType() == Type.TYPE_VIDEO;
    }

}

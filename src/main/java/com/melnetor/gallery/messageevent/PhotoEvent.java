/*
 * Pairs a Style with a PhotoInfo, and lazily turns the photo's _data path into a file Uri.
 */
package com.melnetor.gallery.messageevent;

import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;

import java.io.File;

public class PhotoEvent {

    Style style = null;
    PhotoInfo photoInfo = null;

    private PhotoEvent(){}

    public PhotoEvent(Style style, PhotoInfo photoInfo){
        this.style = style;
        this.photoInfo = photoInfo;
    }

    public PhotoInfo getPhotoInfo(){
        return this.photoInfo;
    }

    public Style getStyle(){
        return this.style;
    }

    Uri uri = null;

    public Uri getUri()
    {
        // The Uri is built on the first call and cached; an empty path leaves uri null, so it is
        // rechecked on each later call. The code needs a non-null photoInfo.
        if (uri == null)
        {
            uri = TextUtils.isEmpty(photoInfo._data) ? null : Uri.fromFile(new File(photoInfo._data));
        }

        return uri;
    }

}

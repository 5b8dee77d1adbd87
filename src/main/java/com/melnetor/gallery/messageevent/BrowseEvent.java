/*
 * Carries a single PhotoInfo, given at construction and read back unchanged through getPhotoInfo.
 */
package com.melnetor.gallery.messageevent;

import com.melnetor.gallery.data.PhotoInfo;

public class BrowseEvent {
    private PhotoInfo photoInfo = null;

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public BrowseEvent(PhotoInfo info) {
        photoInfo = info;
    }

}

/*
 * Carries a list of deleted image paths plus a flag that is set separately. The list can be read
 * as a count or as a string array.
 */
package com.melnetor.gallery.messageevent;

import java.util.ArrayList;
import java.util.List;

public class DeleteImageEvent {
    List<String> deletedImagePaths = new ArrayList<String>();
    boolean browseActDeleteImg = false;

    public boolean isBrowseActDeleteImg() {
        return browseActDeleteImg;
    }

    public void setBrowseActDeleteImg(boolean browseActDeleteImg) {
        this.browseActDeleteImg = browseActDeleteImg;
    }

    public DeleteImageEvent() {
    }

    public DeleteImageEvent(List<String> deletedImagePaths) {
        // Copies the given paths into this event's own list, so later changes to the caller's list
        // do not show here.
        this.deletedImagePaths.addAll(deletedImagePaths);
    }

    public int size() {
        return deletedImagePaths == null ? 0 : deletedImagePaths.size();
    }

    public String[] getDelStringArray() {
        String[] array = null;
        if(deletedImagePaths != null && !deletedImagePaths.isEmpty()) {
            array = new String[deletedImagePaths.size()];
            array = deletedImagePaths.toArray(array);
        }
        // Returns null, not an empty array, when there are no paths; two paths give a length-2
        // array in list order.
        return array;
    }
}

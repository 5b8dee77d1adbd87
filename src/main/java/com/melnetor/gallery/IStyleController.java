/*
 * Callers ask the controller which mode and style the grid is in and whether long clicks and
 * browsing are allowed, and they read or change the edit list one photo at a time.
 */
package com.melnetor.gallery;

import com.melnetor.gallery.data.PhotoInfo;

import java.util.List;

/**
 * The selection state of a photo grid: its style and, in EDIT, the photos picked for deletion.
 */
public interface IStyleController {
    Style getStyle();

    /**
     * Switches between the normal and the selection style; true when the grid is redrawn.
     */
    boolean changeMode();

    boolean isNormalMode();

    boolean containsInEditList(PhotoInfo info);

    void addIntoEditList(PhotoInfo info);

    void removeFromEditList(PhotoInfo info);

    List<PhotoInfo> getEditList();

    boolean enableLongClick();

    boolean enableBrowse();
}

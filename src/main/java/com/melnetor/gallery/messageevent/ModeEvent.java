/*
 * Carries two flags fixed at construction: whether normal mode is on, and whether the edit list is
 * empty.
 */
package com.melnetor.gallery.messageevent;

public class ModeEvent {

    private boolean isNormalMode = false;

    private boolean isEditListEmpty = false;

    public ModeEvent (boolean normal, boolean editListEmpty) {
        this.isNormalMode = normal;
        this.isEditListEmpty = editListEmpty;
    }

    public boolean isNormalMode() {
        return isNormalMode;
    }

    public boolean isEmptyList () {
        return this.isEditListEmpty;
    }

}

/*
 * Carries one public flag, given at construction, marking a data list empty.
 */
package com.melnetor.gallery.messageevent;

public class EnsureDataValideEvent {
    public boolean mIsDataListEmpty = false;

    public EnsureDataValideEvent(boolean mIsDataListEmpty) {
        this.mIsDataListEmpty = mIsDataListEmpty;
    }
}

/*
 * Holds no fields; only its type carries meaning.
 */
package com.melnetor.gallery.messageevent;

/**
 * 结束相册之后，进入相机的通知
 */

public class ToCameraEvent {
    public ToCameraEvent()
    {

    }
}

/*
 * Marks a gallery entry as the camera tile by overriding its type code.
 */
package com.melnetor.gallery.data;

public class CameraTypeInfo extends PhotoInfo {
    @Override
    public int getType() {
        return Type.TYPE_CAMERA;
    }
}

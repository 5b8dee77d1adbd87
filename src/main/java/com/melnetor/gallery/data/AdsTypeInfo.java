/*
 * Marks a gallery entry as an ad by overriding its type code.
 */
package com.melnetor.gallery.data;

public class AdsTypeInfo extends PhotoInfo {
    @Override
    public int getType() {
        return Type.TYPE_AD;
    }
}

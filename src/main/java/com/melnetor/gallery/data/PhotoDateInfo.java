/*
 * Date header entry that holds a timestamp and a label text, reports the date type and spans three
 * units instead of a photo's one.
 */
package com.melnetor.gallery.data;

public class PhotoDateInfo extends PhotoInfo {

    public PhotoDateInfo(long date_added) {
        super();
        this.date_added = date_added;
        // With an empty path, equals never matches a header.
        _data = "";
    }

    public PhotoDateInfo setTime(String name) {
        this.mName = name;
        return this;
    }


    @Override
    public int getType() {
        return Type.TYPE_DATE;
    }

    @Override
    public int getSpanSize() {
        return 3;
    }
}

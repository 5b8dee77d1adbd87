/*
 * Holds one button's fields as plain strings, which can be serialized. The JSON constructor hands
 * its object to parseObject so that a subclass can fill those fields.
 */
package com.cydelor.service;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One configurable button or slot: its key (mHomeStatus), thumbnail, text, type and link. Saved
 * to the button files by BaseManager; two infos are equal when their keys are.
 */
public class BaseButtonInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mHomeStatus;
    public String mThumbUrl;
    public String mText;
    public String mType;
    public String mDestUrl;
    /**
     * This field is transient, so it is not written to the button files. It is only set on infos
     * built from JSON, and it is null again after the info is read back from a file.
     */
    protected transient JSONObject obj;

    public BaseButtonInfo() {
    }

    public BaseButtonInfo(JSONObject obj) throws JSONException {
        this.obj = obj;
        // This runs inside the super constructor, before a subclass's own field initializers run.
        // A subclass field with an initializer would therefore overwrite whatever parseObject
        // stored in it.
        parseObject();
    }

    protected void parseObject() throws JSONException {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseButtonInfo)) {
            return false;
        }
        String other = ((BaseButtonInfo) o).mHomeStatus;
        return mHomeStatus == null ? other == null : mHomeStatus.equals(other);
    }

    @Override
    public int hashCode() {
        // The hash comes from the same key that equals compares, so infos with equal keys land in
        // the same hash bucket; a null key hashes to 0.
        return mHomeStatus == null ? 0 : mHomeStatus.hashCode();
    }
}

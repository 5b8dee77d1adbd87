/*
 * An immutable version pair compared field by field, major first, with minor deciding only when
 * the majors tie; only the strict test is offered, with no equality or ordering method.
 */
package com.cydelor.stickersdk.sticker;

/**
 * A major.minor version of a sticker's assets.
 */
public class VersionNumber {
    private final int mMajor;
    private final int mMinor;

    public VersionNumber(int major, int minor) {
        mMajor = major;
        mMinor = minor;
    }

    /**
     * Strictly newer, so 2.3 is not bigger than 2.3 and 2.10 is bigger than 2.3.
     */
    public boolean bigThan(VersionNumber other) {
        return mMajor > other.mMajor || (mMajor == other.mMajor && mMinor > other.mMinor);
    }
}

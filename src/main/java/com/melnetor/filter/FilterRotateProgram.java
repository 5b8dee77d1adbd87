/*
 * Holds one flag given at construction and reports it through isMagicFilter; all drawing is left
 * to the base program.
 */
package com.melnetor.filter;

/**
 * A filter whose template marks it as magic (a param named "magic" with a non-zero value): the
 * engine applies it after the stickers instead of before them.
 */
public class FilterRotateProgram extends FilterProgram {

    private final boolean mMagic;

    public FilterRotateProgram(Filter filter, boolean magic) {
        super(filter);
        mMagic = magic;
    }

    public boolean isMagicFilter() {
        return mMagic;
    }
}

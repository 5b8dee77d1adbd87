/*
 * Holds four public ints with no checks, read and written directly by callers.
 */
package com.melnetor.filter;

/**
 * The part of a surface the picture is drawn into, in view pixels from the top-left corner.
 */
public class ViewPort {
    public int x;
    public int y;
    public int width;
    public int height;
}

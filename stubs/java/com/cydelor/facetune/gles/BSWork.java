/*
 * Stand-in for the native beautify renderer of the manual beauty and reshape tools (a native renderer, not rebuilt): whether the brush paints the effect
 * or erases it.
 */
package com.cydelor.facetune.gles;

public enum BSWork {
    Paint, Erase
}

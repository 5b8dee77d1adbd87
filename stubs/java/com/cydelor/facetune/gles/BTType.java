/*
 * Stand-in for the native beautify renderer of the manual beauty and reshape tools (a native renderer, not rebuilt): the brush's effect.
 */
package com.cydelor.facetune.gles;

public enum BTType {
    Smooth, TeethWhite, Detail, NONE
}

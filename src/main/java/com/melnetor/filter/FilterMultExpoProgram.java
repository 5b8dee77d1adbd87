/*
 * Adds one setter that writes the overlay uniforms, which the shader reads alongside those the
 * base program sets.
 */
package com.melnetor.filter;

/**
 * A filter that lays an image over the picture (multiple exposure). The overlay follows the
 * picture's rotation and aspect through the overlayRotate (degrees) and overlayRatio uniforms.
 */
public class FilterMultExpoProgram extends FilterProgram {

    public FilterMultExpoProgram(Filter filter) {
        super(filter);
    }

    public void setOverlayParam(int rotation, float ratio) {
        // The int rotation widens to a float, so 90 degrees arrives as 90.0.
        setUniform1f("overlayRotate", rotation);
        setUniform1f("overlayRatio", ratio);
    }
}

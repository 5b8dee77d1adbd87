/*
 * Stand-in for the native makeup engine's FeatureInfo (a native engine, not rebuilt): one
 * retouching feature, by number, and how strongly to apply it.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

public class FeatureInfo {
    private final int mFeature;
    private int mIntensity;

    public FeatureInfo(int feature) {
        mFeature = feature;
    }

    public int GetIntensity() {
        return mIntensity;
    }

    public void setIntensity(int intensity) {
        mIntensity = intensity;
    }

    @Override
    public String toString() {
        return "feature " + mFeature + " at " + mIntensity;
    }
}

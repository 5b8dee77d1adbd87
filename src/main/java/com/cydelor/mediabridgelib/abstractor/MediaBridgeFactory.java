/*
 * Builds a new DetectHelper on each call, so every caller gets its own detector instance rather
 * than a shared one.
 */
package com.cydelor.mediabridgelib.abstractor;

import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.lanrovo.detect.DetectHelper;

/**
 * Hands out the face detector the filter views use.
 */
public class MediaBridgeFactory {

    public static IDetectInterface getDetectInstance() {
        return new DetectHelper();
    }
}

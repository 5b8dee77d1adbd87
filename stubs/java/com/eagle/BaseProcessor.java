/*
 * Stand-in for the native face tracker com.eagle (a native engine, not rebuilt). It takes the model
 * and every frame it is given, and finds no face in any of them.
 */
package com.eagle;

public class BaseProcessor {
    /**
     * 0 when a model is given, as the engine answers when it loads one.
     */
    public int LoadModel(byte[] model) {
        return model != null && model.length > 0 ? 0 : -1;
    }

    /**
     * Finds no face: the output holds an empty list of faces.
     */
    public int ProcessFrame(Frame frame, BaseProcessorParams params, BaseProcessorInfo output) {
        output.faces_infos_ = new FaceInfo[0];
        return 0;
    }
}

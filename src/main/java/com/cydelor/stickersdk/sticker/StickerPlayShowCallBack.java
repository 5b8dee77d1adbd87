/*
 * Implementers receive the frame choices for all of a scene's stickers in one array per call.
 */
package com.cydelor.stickersdk.sticker;

/**
 * Told which frame each sticker of a scene shows (0 for hidden) before it is pasted.
 */
public interface StickerPlayShowCallBack {
    void show(int[] showWhich);
}

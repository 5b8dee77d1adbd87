/*
 * A single-method callback through which sticker tip codes reach whatever shows them on screen.
 */
package com.cydelor.stickersdk.sticker;

/**
 * Receives the sticker tip codes of UserTipsHelper (4096 and up).
 */
public interface UserTipListener {
    void showTip(int tipCode);
}

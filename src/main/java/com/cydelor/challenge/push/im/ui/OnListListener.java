/*
 * Declares four callbacks; openBigPhoto takes a path string and retrySend a ChatMessageModel.
 */
package com.cydelor.challenge.push.im.ui;

import com.cydelor.challenge.push.im.server.ChatMessageModel;

public interface OnListListener {

    void openMyPage();

    void openOtherPage();

    void openBigPhoto(String path);

    void retrySend(ChatMessageModel item);
}

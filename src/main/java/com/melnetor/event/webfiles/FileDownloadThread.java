/*
 * Has no run override, so starting it runs Thread's empty run, and its constructor keeps no
 * context.
 */
package com.melnetor.event.webfiles;

import android.content.Context;

/**
 * The worker that would fetch the web pages of the app's events into its files ahead of time.
 * Nothing in the app names such files or starts it (the home screen's webFileDownload has no
 * caller), so it fetches nothing.
 */
public class FileDownloadThread extends Thread {

    public FileDownloadThread(Context context) {
    }
}

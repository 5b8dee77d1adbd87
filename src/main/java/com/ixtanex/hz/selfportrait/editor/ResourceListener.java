/*
 * Callbacks that the editor's resource lists need from the host activity. ResourceListAdapter
 * finds it by casting its Context, calls downloadResourcePage and gets the result through a
 * ResourceDownloadListener.
 */
package com.ixtanex.hz.selfportrait.editor;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;

/**
 * What the resource lists of the editor's tools (fonts, brushes, particles) ask of their host
 * activity: unlock and purchase dialogs, downloads, and running on the main thread.
 */
public interface ResourceListener {
    void showShareUnlockDialog(ResourceInfo info, OnBoolResultListener listener);

    void showPurchaseUnlockDialog(boolean multiple, OnBoolResultListener listener);

    void downloadResourcePage(ResourceInfo info, ResourceDownloadListener listener);

    void unLockResource(ResourceInfo info, OnBoolResultListener listener);

    void runOnMainThread(Runnable runnable);
}

/*
 * Each manager reads and writes serialized button lists in the app's private files. Reading the
 * manager's own file (mFileName) also starts a single background load through the subclass's
 * loadFromNetwork. That load's result is expected to come back through saveButtonInfos. Only a
 * write to the manager's own file is passed to the listener, and onDestroy cuts that link.
 */
package com.cydelor.service;

import android.content.Context;
import android.util.Log;

import com.cydelor.service.homebutton.HomeButtonInfo;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps a list of button infos in a private file of the app. The first read of the manager's own
 * file starts one refresh from the network on a worker thread (loadFromNetwork), whose result the
 * subclass saves; a saved server list is handed to the listener.
 */
public abstract class BaseManager {
    private static final String TAG = "BaseManager";

    protected String mKey;
    protected String mFileName;
    protected NewDataUpdateListeren mUpdateListeren;
    /**
     * This flag is guarded by the synchronized startLoadFromNetwork and is never reset, so each
     * manager instance starts at most one network load in its lifetime.
     */
    private boolean mLoadStarted = false;

    public BaseManager(String key, String fileName) {
        mKey = key;
        mFileName = fileName;
    }

    protected abstract void loadFromNetwork(Context context);

    public void setNewDataUpdateListener(NewDataUpdateListeren listener) {
        mUpdateListeren = listener;
    }

    /**
     * The saved list, empty when the file is missing or unreadable.
     */
    @SuppressWarnings("unchecked")
    public List<BaseButtonInfo> readButtonInfos(Context context, String fileName) {
        // Reading any other file name only reads that file and starts no network load.
        if (fileName.equals(mFileName)) {
            // The worker thread keeps the application context rather than the caller's context.
            startLoadFromNetwork(context.getApplicationContext());
        }
        List<BaseButtonInfo> list = new ArrayList<BaseButtonInfo>();
        // The file is read on the calling thread, and this can happen while the network load is
        // still running on its worker.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            // Any failure is caught below and gives an empty list: a missing file, a bad stream,
            // or an object that is not a collection (for which addAll throws).
            list.addAll((List<BaseButtonInfo>) in.readObject());
        } catch (Exception e) {
            Log.d(TAG, "no saved " + fileName + ": " + e);
        }
        return list;
    }

    /**
     * Replaces the file with the given infos; null saves nothing. A new server list goes to the
     * listener.
     */
    public void saveButtonInfos(Context context, String fileName, HomeButtonInfo[] infos) {
        if (infos == null) {
            return;
        }
        // The array is copied into an ArrayList, so the file holds a list that readButtonInfos can
        // cast back to a List.
        List<HomeButtonInfo> list = new ArrayList<HomeButtonInfo>(Arrays.asList(infos));
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(list);
        } catch (Exception e) {
            Log.e(TAG, "save " + fileName + " failed: " + e);
            // If the write fails, the method returns before the listener step, so the listener
            // never hears of a list that was not saved.
            return;
        }
        // The listener is read into a local once, so an onDestroy call on another thread between
        // the null check and the call cannot cause a NullPointerException.
        NewDataUpdateListeren listener = mUpdateListeren;
        if (fileName.equals(mFileName) && listener != null) {
            listener.updateHomeBtnData(list);
        }
    }

    private synchronized void startLoadFromNetwork(final Context context) {
        if (mLoadStarted) {
            return;
        }
        mLoadStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFromNetwork(context);
            }
        }, TAG).start();
    }

    public void onDestroy() {
        // A network load that is still running can still save its list after this call, but no
        // listener will be told.
        mUpdateListeren = null;
    }

    public interface NewDataUpdateListeren {
        void updateHomeBtnData(List<HomeButtonInfo> btnInfos);

        void getHomeBtnData(List<HomeButtonInfo> btnInfos, boolean hasDownloadedAllBmp);

        boolean hasDownloadedBmp(String bmpPath);

        boolean canClearConfigFile(String spKey);
    }
}

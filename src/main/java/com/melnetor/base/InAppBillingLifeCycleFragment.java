/*
 * Fragment that owns a billing manager for its host. initBilling reads an encrypted public key
 * from the app assets, decrypts it into memory and builds the manager, destroying any earlier one.
 * The inherited data field holds the manager, so onActivityResult and onDestroy act on whichever
 * was built last. Initialization success is reported back through onInitFinished and read with
 * isInitSuccess.
 */
package com.melnetor.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.cydelor.challenge.utils.CipherUtil;
import com.melnetor.util.CommonUtil;
import com.cydelor.billing.InAppBillingManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;

public class InAppBillingLifeCycleFragment extends LifeCycleFragment<InAppBillingManager> {

  private boolean mIsInitSuccess = false;

  public InAppBillingManager initBilling(Context context, InAppBillingManager.OnAppBillingListener listener) {

    // Without a network nothing is built and null is returned, and any manager already held is
    // kept as is.
    if (CommonUtil.isNetworkAvailable(context)) {
      final String base64EncodedPublicKey = getBase64EncodedPublicKey(context);

      // The old manager is destroyed before the new one is assigned, so only one is held at a
      // time.
      if (data != null) {
        data.destroy();
        data = null;
      }

      data = new InAppBillingManager(context, base64EncodedPublicKey, listener);
    } else {
      return null;
    }

    return data;
  }

  private String getBase64EncodedPublicKey(Context context) {
    InputStreamReader reader = null;
    InputStream is = null;
    try {
      is = openFileInputStream(context,"a");
      reader = new InputStreamReader(is);
      StringBuilder buf = new StringBuilder();
      char[] text = new char[512];
      int len = 0;
      // Reads in 512-character chunks until read returns -1; any exception falls through to the
      // null return below.
      while ((len = reader.read(text)) > 0) {
        buf.append(text, 0, len);
      }

      return buf.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      CommonUtil.closeSilently(reader);
      CommonUtil.closeSilently(is);
    }

    return null;
  }

  private InputStream openFileInputStream(Context context, String path) {
    CipherUtil cipher = new CipherUtil();

    // An absolute path is opened directly; if that file is missing, control falls through to the
    // asset lookup.
    if (path.startsWith("/")) {
      try {
        return new FileInputStream(path);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }

    // Absolute path missing or not given: read the encrypted asset instead
    AssetManager assets = context.getAssets();
    InputStream is = null;
    try {
      is = assets.open(path);
    } catch (IOException e) {
      e.printStackTrace();
    }
    ByteArrayOutputStream os = null;
    os = new ByteArrayOutputStream();

    try {
      cipher.decrypt(is, os, "ASSET_PASSWORD_PLACEHOLDER");
    } catch (GeneralSecurityException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    CommonUtil.closeSilently(os);
    CommonUtil.closeSilently(is);

    // The whole plaintext is buffered, so the caller reads from memory after both streams are
    // closed.
    return new ByteArrayInputStream(os.toByteArray());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (data != null) {
      // The manager's answer decides: super runs only when a manager exists and it did not handle
      // the request.
      if (!data.onActivityResult(requestCode, resultCode, intent)) {
        super.onActivityResult(requestCode, resultCode, intent);
      }
    }
  }

  @Override
  public void onDestroy() {

    super.onDestroy();

    if (data != null) {
      data.destroy();
      data = null;
    }
  }

  public void onInitFinished(boolean result) {
    mIsInitSuccess = result;
  }

  public boolean isInitSuccess() {
    return mIsInitSuccess;
  }
}

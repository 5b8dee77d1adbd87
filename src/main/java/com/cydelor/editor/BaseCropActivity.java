/*
 * Shared base for image-crop screens. It reads crop settings from the launching Intent and takes
 * the source image from the Intent data or, failing that, from an image picker. A picked image is
 * loaded through BitmapUtils with the maxWidth and maxHeight limits, then control passes to the
 * subclass's onImageLoaded. Both bitmaps are recycled on destroy, and forward and back navigation
 * use slide animations looked up by resource name.
 */
package com.cydelor.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;

public abstract class BaseCropActivity extends Activity {

    protected int aspectRatioX;
    protected int aspectRatioY;
    protected int quality;
    protected int maxWidth;
    protected int maxHeight;
    protected int minWidth;
    protected int minHeight;

    protected Uri sourceUri;

    protected String compressFormat;

    protected final int pickRequestCode = 1;

    protected Bitmap sourceBitmap = null;
    protected Bitmap croppedBitmap = null;

    public BaseCropActivity() {
        // These are defaults only until onCreate, which overwrites both from the Intent extras
        // with the same 200 fallback.
        minWidth = 200;
        minHeight = 200;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceUri = getIntent().getData();
        // Each setting falls back to a default when its extra is absent: a 1:1 ratio, quality 75,
        // at most 1024 by 1024 and at least 200 by 200. compressFormat stays null if not given.
        aspectRatioX = getIntent().getIntExtra("aspectRatioX", 1);
        aspectRatioY = getIntent().getIntExtra("aspectRatioY", 1);
        quality = getIntent().getIntExtra("quality", 75);
        maxWidth = getIntent().getIntExtra("maxWidth", 1024);
        maxHeight = getIntent().getIntExtra("maxHeight", 1024);
        minWidth = getIntent().getIntExtra("minWidth", 200);
        minHeight = getIntent().getIntExtra("minHeight", 200);
        compressFormat = getIntent().getStringExtra("compressFormat");

        if (sourceUri == null) {
            jumpToGallery();
        }
    }

    private void jumpToGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // First tries this app's own picker, and widens to any app only if none in this package
        // can handle ACTION_PICK.
        intent.setPackage(getPackageName());
        if (intent.resolveActivity(getPackageManager()) == null)
            intent.setPackage(null);  //let all supported program to pick photo

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, pickRequestCode);
        } else {
            DebugUtils.Assert(false);
            finish();  //NOTE: no activity can handle the pick request, so we go back
        }
    }

    public void onCancleClick(View view) {
        // Once any image is set, cancel closes the screen; before that it reopens the picker.
        if (sourceUri != null)
            finish();
        else
            jumpToGallery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, an empty result or any other request code finishes the activity, so
        // onImageLoaded only runs after a successful pick. An image given in the Intent data is
        // not loaded here.
        if (requestCode == pickRequestCode
                && resultCode == RESULT_OK
                && data != null) {
            sourceUri = data.getData();
            sourceBitmap = BitmapUtils.getBitmap(sourceUri, getApplicationContext(), maxWidth, maxHeight);
            onImageLoaded();
        }  else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract void onImageLoaded();

    @Override
    protected void onDestroy() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        super.onDestroy();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // getIdentifier returns 0 when the animation is missing, and overridePendingTransition
        // treats 0 as no animation.
        overridePendingTransition(getResources().getIdentifier("slide_in",
                "anim", getPackageName()), getResources().getIdentifier(
                "slide_out", "anim", getPackageName()));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getResources().getIdentifier("slide_in_back",
                "anim", getPackageName()), getResources().getIdentifier(
                "slide_out_back", "anim", getPackageName()));
    }
}

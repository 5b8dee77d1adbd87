/*
 * Runs a screen where the user places the face points on a picture by hand. onCreate loads the
 * picture through loadBitmap and finishes at once if there is none. Confirm returns the marked
 * face through createResult, but only if it is not empty; any other click cancels. onDestroy
 * removes the shared bitmap only when the screen is really finishing. Subclasses can override
 * loadBitmap and createResult.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.util.BitmapUtil;

import best.sweet.selfie.R;

/**
 * Marking a face by hand, where the detector found none: the user drags the eye and mouth points
 * onto the picture and confirms. Started by the editor with the picture it edits in
 * AppConfig.mSparseEditorBmp under "editoract_uniq_key" (its data Uri when that is gone) and the tool
 * to open next, "target_mode"; it returns the face as "face_info" with that "target_mode".
 */
public class FacePointActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_UNIQ_KEY = "editoract_uniq_key";
    public static final String EXTRA_TARGET_MODE = "target_mode";
    public static final String EXTRA_FACE_INFO = "face_info";
    private static final int MAX_SIZE = 1024;

    protected FacePointView mPointView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_point);
        mPointView = (FacePointView) findViewById(R.id.face_point_view);
        findViewById(R.id.face_point_confirm).setOnClickListener(this);
        findViewById(R.id.face_point_cancel).setOnClickListener(this);
        Bitmap bitmap = loadBitmap();
        if (bitmap == null) {
            finish();
            return;
        }
        mPointView.setImageBitmap(bitmap);
    }

    /**
     * The picture the face is marked on.
     */
    protected Bitmap loadBitmap() {
        // Without a key, −1 is looked up, which finds a picture only if one was stored under −1.
        Bitmap bitmap = AppConfig.getInstance().mSparseEditorBmp.get(getIntent().getIntExtra(EXTRA_UNIQ_KEY, -1));
        Uri uri = getIntent().getData();
        if (bitmap == null && uri != null) {
            // The Uri fallback decodes a fresh bitmap, capped by MAX_SIZE in both dimensions.
            bitmap = BitmapUtil.getBitmap(uri, getApplicationContext(), MAX_SIZE, MAX_SIZE);
        }
        return bitmap;
    }

    /**
     * What the caller gets back with the face.
     */
    protected Intent createResult(FaceInfo face) {
        return new Intent().putExtra(EXTRA_FACE_INFO, face)
                .putExtra(EXTRA_TARGET_MODE, getIntent().getIntExtra(EXTRA_TARGET_MODE, 0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.face_point_confirm) {
            FaceInfo face = mPointView.getFace();
            // With no face marked, the screen stays open instead of returning an empty result.
            if (face == null || face.face.isEmpty()) {
                return;
            }
            setResult(RESULT_OK, createResult(face));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The editor put a copy of its picture here for this screen alone.
        if (isFinishing()) {
            // Skipped during a configuration change, when the recreated screen still needs the
            // shared bitmap.
            AppConfig.getInstance().mSparseEditorBmp.remove(getIntent().getIntExtra(EXTRA_UNIQ_KEY, -1));
        }
        super.onDestroy();
    }
}

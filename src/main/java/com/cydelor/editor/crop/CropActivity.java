/*
 * Shows a source picture in a fixed-ratio crop view. On confirm it cuts out the crop box, scales
 * it into the min and max bounds, writes it to a timestamped file in the cache folder and returns
 * that file name. The source comes from sourceUri and is decoded already sampled to maxWidth x
 * maxHeight. Subclasses change the layout, the guideline mode and the result through getLayoutId,
 * getGuidelines and createResult.
 */
package com.cydelor.editor.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.editor.BaseCropActivity;
import com.cydelor.editor.R;
import com.ixtanex.hz.selfportrait.editor.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture to the caller's aspect ratio ("image_fixed_crop"). The result, no larger than
 * maxWidth x maxHeight and no smaller than minWidth x minHeight, is written in compressFormat
 * ("png", else JPEG) at the given quality to the cache folder; its file name comes back as
 * "crop_bitmap_key".
 */
public class CropActivity extends BaseCropActivity {
    public static final String EXTRA_CROP_BITMAP_KEY = "crop_bitmap_key";

    protected CropImageView cropView;

    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    protected int getGuidelines() {
        return CropImageView.GUIDELINES_ON_TOUCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        cropView = (CropImageView) findViewById(R.id.civ_crop_view);
        cropView.setGuidelines(getGuidelines());
        cropView.setAspectRatio(aspectRatioX, aspectRatioY);
        cropView.setFixedAspectRatio(true);
        findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        // Decodes on the main thread; onImageLoaded closes the activity when the decode returned
        // null.
        if (sourceUri != null) {
            sourceBitmap = BitmapUtils.getBitmap(sourceUri, getApplicationContext(), maxWidth, maxHeight);
            onImageLoaded();
        }
    }

    @Override
    protected void onImageLoaded() {
        if (sourceBitmap == null) {
            finish();
            return;
        }
        cropView.setImageBitmap(sourceBitmap);
    }

    /** The picture to hand back: the crop box cut out of the source. */
    protected Bitmap createResult() {
        RectF r = cropView.getTransformRectF();
        // Each edge is rounded on its own, and width and height are kept at least 1. A box from
        // 10.4, 20.6 to 110.5, 220.4 cuts x 10, y 21, size 101 x 199.
        int left = Math.round(r.left);
        int top = Math.round(r.top);
        return Bitmap.createBitmap(sourceBitmap, left, top,
                Math.max(1, Math.round(r.right) - left), Math.max(1, Math.round(r.bottom) - top));
    }

    protected void onConfirm() {
        if (sourceBitmap == null) {
            return;
        }
        Bitmap result = createResult();
        // The first line can only shrink, to fit the max bounds; the second then enlarges until
        // both min bounds are met, so the min bounds win when the two conflict. With max 1080x1080
        // and min 200x200: 3000x2000 gives 0.36 and 1080x720; 100x50 gives max(1, 2, 4) = 4 and
        // 400x200.
        float scale = Math.min(1f, Math.min(maxWidth / (float) result.getWidth(), maxHeight / (float) result.getHeight()));
        scale = Math.max(scale, Math.max(minWidth / (float) result.getWidth(), minHeight / (float) result.getHeight()));
        if (scale != 1f) {
            result = Bitmap.createScaledBitmap(result, Math.round(result.getWidth() * scale), Math.round(result.getHeight() * scale), true);
        }
        croppedBitmap = result;
        boolean png = "png".equalsIgnoreCase(compressFormat);
        // The timestamp gives each result a new file name; ImageUtil.getCacheFile resolves the
        // returned name.
        String key = "crop_" + System.currentTimeMillis() + (png ? ".png" : ".jpg");
        try (FileOutputStream out = new FileOutputStream(new File(getCacheDir(), key))) {
            result.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_CROP_BITMAP_KEY, key));
        finish();
    }

    protected ViewGroup getCropContainer() {
        return (ViewGroup) findViewById(R.id.fl_crop_container);
    }
}

/*
 * Keeps one picture under edit and hands it to the tools and the display view. A loadImage variant
 * decodes a file or Uri at a reduced size, turns it upright from its EXIF data and passes it to
 * loadImage(Bitmap). That method keeps an unchanging source copy and a separate mutable edit copy,
 * and clears the stamps. Tools draw into the edit copy or hand results to apply(), and reset()
 * redraws the source over it. setDispViewSize and updateImageMatrix fit the picture into the view,
 * and the stamp layer works in those view coordinates. saveToBitmap maps the stamps back through
 * the inverse matrix to bake them in at full size.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine2.TimeCtrlTransWidget;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CameraUtil;
import com.melnetor.util.ExifUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the picture being edited: the source of the current step, the edit bitmap that the tools
 * draw into, the makeup engine working on it and the layer of stamps laid over it on screen.
 */
public class EditEngine {
    /** Longest side a loaded picture keeps. */
    private static final int MAX_SIDE = 1600;

    /**
     * Set by saveToUri only after the JPEG was written, so it keeps the last successful save.
     */
    public String savePath = null;
    public String mSaveFilterName = "null";
    public String mSaveOneKeyBeautify = "null";
    public String mSaveStickerName = "null";
    public String mSaveSmoothProgress = "null";
    public String mSaveWhiteProgress = "null";
    public String mSaveTrimProgress = "null";
    public String mSaveBigEyeProgress = "null";
    public String mSaveEyeCircleProgress = "null";
    public String mSaveEyeLightEyesProgress = "null";
    public String mSaveCleanTeethProgress = "null";
    public String mSaveFrameName = "null";

    private final Context mContext;
    private Bitmap mSource = null;
    private EditBitmap mEditBitmap = null;
    private MakeupEngine mMakeupEngine = null;
    private final CtrlTransListWidget mStamps;
    private int mEditMode = 0;

    private int mDispWidth = 0;
    private int mDispHeight = 0;
    private final Matrix mImageMatrix = new Matrix();
    private RectF mRectCanv = null;

    public EditEngine(Context context) {
        mContext = context;
        // The four control icons are decoded once here and handed to the stamp layer for its whole
        // lifetime.
        mStamps = new CtrlTransListWidget(context,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_rotate),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_delete),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_copy_ui),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_mirror_ui));
    }

    public EditBitmap getEditBitmap() {
        return mEditBitmap;
    }

    public MakeupEngine getMaekupEngine() {
        return mMakeupEngine;
    }

    /** Makes the picture the source of a new step: the edit bitmap is a copy of it, stamps are cleared. */
    public synchronized void loadImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The source is an immutable copy, so drawing into the edit bitmap never reaches it;
        // reset() redraws from it.
        mSource = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // A second, mutable copy is needed because Canvas can only draw into a mutable bitmap.
        mEditBitmap = new EditBitmap(mSource.copy(Bitmap.Config.ARGB_8888, true));
        mStamps.reset();
        // The makeup engine survives further loads until resetMakeupEngine() or destroy() drops
        // it.
        if (mMakeupEngine == null) {
            mMakeupEngine = new MakeupEngine();
        }
        // The new picture may have another size; with no view size known yet this does nothing
        // until setDispViewSize.
        updateImageMatrix();
    }

    public boolean loadImage(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels, so that sampleSize
        // can pick a reduction before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        loadImage(rotateByExif(bitmap, path));
        return true;
    }

    public boolean loadImage(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            in = mContext.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return false;
            }
            loadImage(rotateByExif(bitmap, uri));
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * Doubles the sample size until the longest side divided by it fits MAX_SIDE. For 4000x3000:
     * 4000 > 1600, 2000 > 1600, 1000 fits, giving 4 and a 1000x750 bitmap. If the bounds pass
     * failed, the widths are negative and the result is 1.
     */
    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (Math.max(width, height) / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap rotateByExif(Bitmap bitmap, String path) {
        int degree = 0;
        try {
            // Only the three pure rotations give a degree; any other value leaves 0, and the
            // decoded bitmap is returned as it is.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
                default: break;
            }
        } catch (IOException e) {
            degree = 0;
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the resampled pixels, and the new bitmap has its width and
        // height swapped for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap rotateByExif(Bitmap bitmap, Uri uri) {
        int degree = 0;
        // A third stream of the content is opened just for its EXIF data; if none can be read, the
        // angle stays 0.
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                degree = ExifUtil.toDegrees(new ExifInterface(in));
            }
        } catch (IOException | SecurityException e) {
            degree = 0;
        }
        return BitmapUtil.rotate(bitmap, degree);
    }

    /** Drops what the tool drew: the edit bitmap is the source again and the stamps are gone. */
    public synchronized void reset() {
        if (mSource != null && mEditBitmap != null) {
            Canvas canvas = new Canvas(mEditBitmap.getBitmap());
            // Clearing first matters: where the source has transparent pixels, drawing it alone
            // would let earlier strokes show through.
            canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(mSource, 0, 0, null);
        }
        mStamps.reset();
    }

    /** Drops the makeup engine (and the face it knew); the next loadImage starts a new one. */
    public void resetMakeupEngine() {
        mMakeupEngine = null;
    }

    /** Shows the given result as the edit bitmap; the source stays, so reset() still goes back. */
    public synchronized void apply(Bitmap bitmap) {
        // Handing back the edit bitmap itself is skipped, since that would draw a bitmap onto
        // itself.
        if (bitmap == null || mEditBitmap == null || bitmap == mEditBitmap.getBitmap()) {
            return;
        }
        // The whole result is stretched into the edit bitmap's bounds, so a result of another size
        // is scaled to fit rather than clipped.
        new Canvas(mEditBitmap.getBitmap()).drawBitmap(bitmap, null,
                new RectF(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight()), null);
    }

    public void setEditMode(int mode) {
        mEditMode = mode;
    }

    public int getEditMode() {
        return mEditMode;
    }

    public void destroy() {
        mStamps.reset();
        mMakeupEngine = null;
    }

    /** The edit bitmap with the stamps drawn on it at the picture's own size. */
    public synchronized Bitmap saveToBitmap() {
        if (mEditBitmap == null) {
            return null;
        }
        // Stamps are drawn on a copy, so saving never bakes them into the edit bitmap the tools
        // keep working on.
        Bitmap result = mEditBitmap.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        if (mStamps.getCount() > 0) {
            Matrix inverse = new Matrix();
            // Stamps are placed in view coordinates; the inverse of the fit matrix maps them back
            // onto picture pixels.
            mImageMatrix.invert(inverse);
            Canvas canvas = new Canvas(result);
            canvas.concat(inverse);
            // This hides the rotate/delete handles so they do not end up in the output; they stay
            // hidden until showStampCtrl(true).
            mStamps.showCtrl(false);
            mStamps.draw(canvas);
        }
        return result;
    }

    /** Writes saveToBitmap() as a JPEG at a new camera path (kept in savePath). */
    public Uri saveToUri() {
        Bitmap bitmap = saveToBitmap();
        if (bitmap == null) {
            return null;
        }
        String path = CameraUtil.createJpegPath(System.currentTimeMillis());
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 95; savePath is left unchanged when opening or writing the file fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return null;
        }
        savePath = path;
        return Uri.fromFile(new File(path));
    }

    // ---- stamps ----

    public boolean addStamp(String text) {
        return mStamps.addWidget(text, 1f);
    }

    public boolean addStamp(Bitmap bitmap) {
        // A bitmap stamp starts scaled down to the stampScale limit; text and time widgets start
        // at scale 1.
        return bitmap != null && mStamps.addWidget(bitmap, stampScale(bitmap.getWidth()));
    }

    public boolean addStamp(TimeCtrlTransWidget widget) {
        return widget != null && mStamps.addWidget(widget, 1f);
    }

    /** A stamp starts at no more than 40% of the shown picture's width. */
    private float stampScale(int width) {
        // Before the first fit there is no shown rectangle, so the stamp keeps its own size. For a
        // 1000-wide shown picture and an 800-wide stamp: 1000 × 0.4 / 800 = 0.5; a 200-wide stamp
        // would give 2, which is capped at 1.
        if (mRectCanv == null || width <= 0) {
            return 1f;
        }
        return Math.min(1f, mRectCanv.width() * 0.4f / width);
    }

    public void showStampCtrl(boolean show) {
        mStamps.showCtrl(show);
    }

    public void setStampColor(int color) {
        mStamps.setColor(color);
    }

    public void setStampTypeface(Typeface typeface) {
        mStamps.setTypeface(typeface);
    }

    public void clearStamp() {
        mStamps.reset();
    }

    public int getStampCount() {
        return mStamps.getCount();
    }

    public RectF getRectCanv() {
        return mRectCanv;
    }

    public void setmDelectAllDataListeren(CtrlTransListWidget.DeleteAllDataListener listener) {
        mStamps.setDeleteAllDataListener(listener);
    }

    public void setWidgetClickListener(CtrlTransListWidget.WidgetClickListener listener) {
        mStamps.setWidgetClickListener(listener);
    }

    public void setBitmapScale(float scale, float totalScale) {
        mStamps.setBitmapScale(scale, totalScale);
    }

    /** The stamp layer, drawn and touched by the display view in view coordinates. */
    public CtrlTransListWidget getStampWidget() {
        return mStamps;
    }

    // ---- display ----

    public void setDispViewSize(int width, int height) {
        // The fit is recomputed only when the size really changes.
        if (width != mDispWidth || height != mDispHeight) {
            mDispWidth = width;
            mDispHeight = height;
            updateImageMatrix();
        }
    }

    /** Fits the edit bitmap into the display view, centred. */
    public Matrix getImageMatrix() {
        return mImageMatrix;
    }

    private void updateImageMatrix() {
        // Both a loaded picture and a measured view are needed before a fit exists.
        if (mEditBitmap == null || mDispWidth <= 0 || mDispHeight <= 0) {
            return;
        }
        // For a 1000x750 picture in a 1080x1920 view, the scale is min(1.08, 2.56) = 1.08. That
        // gives 1080x810, centred vertically at (1920 − 810) / 2 = 555.
        mImageMatrix.setRectToRect(new RectF(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight()),
                new RectF(0, 0, mDispWidth, mDispHeight), Matrix.ScaleToFit.CENTER);
        RectF rect = new RectF(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight());
        mImageMatrix.mapRect(rect);
        // In that example the shown rectangle is (0, 555, 1080, 1365); stamps are placed within
        // it, and their handles may use the whole view.
        mRectCanv = rect;
        mStamps.setImageDispRect(mRectCanv);
        mStamps.setCtrlDispRect(new RectF(0, 0, mDispWidth, mDispHeight));
    }
}

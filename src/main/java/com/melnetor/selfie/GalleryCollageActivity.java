/*
 * Hosts two pages in one screen: the GalleryFragment picker, added in onCreate, and a Collage
 * view. onBtnCollageClick fills that view with the picked photos and reveals it.
 * mIsGalleryFragmentReceiveEvent, which the picker reads, changes together with page visibility in
 * onBtnCollageClick and showPicker. Saving renders the collage to a JPEG, registers it with the
 * media store and starts the share page for a result. onActivityResult then returns to the picker
 * or hands the result back to the caller and closes. isRunningRequestPermission tells the picker
 * while the storage permission request started here is open.
 */
package com.melnetor.selfie;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.cydelor.assets.TemplateCollage;
import com.melnetor.collage.Collage;
import com.melnetor.collage.CollageFactory;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.onevent.OnEvent_2_17;
import com.melnetor.selfie.collage.GalleryFragment;
import com.melnetor.selfie.route.Router;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.CameraUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The collage maker: first the photo picker (GalleryFragment, up to 9 photos, or exactly
 * "the_number_of_collage_limit" when the shop sends one), then the collage of the first template
 * with as many cells, each holding one photo. Save writes it as a JPEG into the media store and
 * opens the share page (shareActivityCallFromCollage = 3); where the share page leads on is passed
 * back to the caller, and its collage entry (return type 4) comes back to the picker.
 */
public class GalleryCollageActivity extends FragmentActivity implements GalleryFragment.GalleryFragmentListener {
    /**
     * Identifies the share page's result in onActivityResult.
     */
    private static final int REQUEST_CODE_SHARE = 233;

    /**
     * False while the collage is shown, so the picker below leaves the gallery events alone.
     */
    public boolean mIsGalleryFragmentReceiveEvent = true;

    private GalleryFragment mGalleryFragment;
    private View mPickerPage;
    private View mCollagePage;
    private Collage mCollage;
    /**
     * True from the request in onCreate until its answer arrives, granted or not.
     */
    private boolean mRequestingPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_collage);
        mPickerPage = findViewById(R.id.collage_picker_page);
        mCollagePage = findViewById(R.id.collage_page);
        mCollage = (Collage) findViewById(R.id.collage_view);
        findViewById(R.id.collage_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEvent_2_17.onEvent(getApplicationContext(), "collage_editpage_back_click");
                showPicker();
            }
        });
        findViewById(R.id.collage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEvent_2_17.onEvent(getApplicationContext(), "collage_editpage_save_click");
                saveAndShare();
            }
        });

        mGalleryFragment = new GalleryFragment();
        mGalleryFragment.setActivity(this);
        // 0 when the extra is absent; only a positive value replaces the picker's own limit,
        // together with the description text the caller sent.
        int limit = getIntent().getIntExtra("the_number_of_collage_limit", 0);
        if (limit > 0) {
            mGalleryFragment.limitPhotoNumber(limit, getIntent().getStringExtra("the_number_of_collage_limit_desc"));
        }
        getSupportFragmentManager().beginTransaction().add(R.id.collage_picker_page, mGalleryFragment).commit();

        // The request starts only when write permission is missing; otherwise the flag stays
        // false.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mRequestingPermission = true;
            PermissionUtil.requestExternalStoragePermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer to the storage request clears the flag; other request codes leave it set.
        if (requestCode == PermissionUtil.EXTERNAL_STORAGE_REQ_CODE) {
            mRequestingPermission = false;
        }
    }

    /**
     * The picker opens on the bucket of all photos.
     */
    @Override
    public int getDefaultBucketId() {
        return -4097;
    }

    @Override
    public boolean isRunningRequestPermission() {
        return mRequestingPermission;
    }

    @Override
    public void onGalleryDataRefresh(List<BucketInfo> listBuckets) {
    }

    @Override
    public void onBtnCollageClick(List<PhotoInfo> list) {
        // Templates are chosen by photo count; when none fits that count the picker stays and
        // nothing changes.
        List<TemplateCollage> templates = CollageFactory.getInstance(this).getTemplates(list.size());
        if (templates.isEmpty()) {
            return;
        }
        mCollage.setTemplate(templates.get(0));
        GalleryUtil galleryUtil = GalleryUtil.getInstance(getApplicationContext());
        List<Bitmap> images = new ArrayList<Bitmap>();
        for (PhotoInfo photo : list) {
            // Each photo is decoded from its file path (_data), in pick order, before the page
            // switches.
            images.add(galleryUtil.loadImage(photo._data));
        }
        mCollage.setImages(images);
        // Cleared as the picker is hidden, so it leaves gallery events alone while the collage
        // shows.
        mIsGalleryFragmentReceiveEvent = false;
        mPickerPage.setVisibility(View.GONE);
        mCollagePage.setVisibility(View.VISIBLE);
    }

    private void showPicker() {
        mIsGalleryFragmentReceiveEvent = true;
        mCollagePage.setVisibility(View.GONE);
        mPickerPage.setVisibility(View.VISIBLE);
    }

    private void saveAndShare() {
        // One timestamp builds the file path and is also passed to the media store entry.
        long timeTaken = System.currentTimeMillis();
        String path = CameraUtil.createJpegPath(timeTaken);
        StorageUtil.ensureOSXCompatible();
        Bitmap bitmap = mCollage.createBitmap();
        FileOutputStream out = null;
        try {
            // Creates the parent folder if missing; if it cannot be made, FileOutputStream throws
            // FileNotFoundException, an IOException, which the catch handles.
            new File(path).getParentFile().mkdirs();
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // On a write failure the error text is shown and nothing is registered or shared.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (out != null) {
                // Closed in finally even after a failure; an error while closing is ignored.
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // Runs only once the file is written and closed, so the media store gets the finished
        // image.
        StorageUtil.insertImageToMediaStore(path, timeTaken, 0, 0L, null, getContentResolver());
        // The path goes both as the intent's data Uri and as the shareImagePath extra. The collage
        // marker tells the share page it was opened from here.
        Router.getInstance().build("share")
                .setData(Uri.fromFile(new File(path)))
                .putExtra("shareImagePath", path)
                .putExtra(ShareActivity.KEY_COLLAGE_ACTIVITY, ShareActivity.FROM_COLLAGE_ACTIVITY)
                .exec(this, REQUEST_CODE_SHARE);
    }

    @Override
    public void onBackPressed() {
        // On the collage page Back returns to the picker. On the picker the fragment may consume
        // it first; otherwise the screen closes normally.
        if (mCollagePage.getVisibility() == View.VISIBLE) {
            showPicker();
        } else if (!mGalleryFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result from the share page that carries data; a cancelled share page
        // leaves the collage page showing.
        if (requestCode != REQUEST_CODE_SHARE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The collage return type goes back to the picker for a new collage. A "toback" or
        // "shareActivityReturnType" extra is handed unchanged to this screen's caller, which then
        // closes. Other results are ignored.
        if (data.getIntExtra(ShareActivity.KEY_RETURN_TYPE, 0) == ShareActivity.RETURN_TYPE_OPEN_COLLAGE) {
            showPicker();
        } else if (data.hasExtra("toback") || data.hasExtra("shareActivityReturnType")) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

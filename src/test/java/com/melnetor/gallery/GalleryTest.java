/*
 * Registers a plug-in grid cell through the application's manifest meta-data, then checks that
 * Gallery.init loads it and that the newer gallery grid places it. Each meta-data entry whose
 * value is Gallery.GALLEY_TYPE names a class for the static iTypeItemList. Entries with other
 * values are ignored, and a second init adds nothing. BannerItem supplies the info object, view
 * type, holder and position, and tearDown empties the list so no test sees another's items.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.Type;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.melnetor.gallery.version2.GalleryActivityII;
import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.gallery.viewholder.BaseViewHolder;
import com.cydelor.gallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery.init, as the application calls it: the manifest's meta-data names the grid's plug-in
 * cells (value GALLERYTYPE), and the grid shows each where its position falls.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The view type the adapter must report at the banner's position.
     */
    public static final int TYPE_BANNER = 64;

    public static class BannerInfo extends PhotoInfo {
        @Override
        public int getType() {
            return TYPE_BANNER;
        }
    }

    /**
     * The meta-data key is this class's name, so it is public and static with the implicit
     * no-argument constructor, as creating a nested class by reflection requires.
     */
    public static class BannerItem extends AbstractTypeItem {
        @Override
        public PhotoInfo createPhotoInfo() {
            return new BannerInfo();
        }

        @Override
        public int getViewType() {
            return TYPE_BANNER;
        }

        @Override
        public BaseViewHolder createViewHolder(Activity activity, ViewGroup parent, int viewType) {
            // A bare View holder; the test checks only its type at adapter position 3.
            return new BaseViewHolder(new View(activity)) {
            };
        }

        @Override
        public int getPosition() {
            // In spans, the date header fills 0 to 2, the camera tile 3 and the first photo 4.
            // Position 5 therefore lands at adapter index 3, ahead of the second photo.
            return 5;
        }
    }

    @After
    public void tearDown() {
        // iTypeItemList is static, so it is emptied after each test.
        Gallery.iTypeItemList.clear();
    }

    @Test
    public void initLoadsTheManifestsPlugInCellsIntoTheGrid() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Edits the package's application info in place, so init sees the meta-data through the
        // package manager.
        ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo;
        app.metaData = new Bundle();
        app.metaData.putString(BannerItem.class.getName(), Gallery.GALLEY_TYPE);
        // An entry with any other value must be skipped.
        app.metaData.putString("some.other.Key", "value");

        Gallery.init(RuntimeEnvironment.getApplication());
        // The second call must add no duplicate, so the list still holds one item.
        Gallery.init(RuntimeEnvironment.getApplication());
        assertEquals(1, Gallery.iTypeItemList.size());

        TestMediaStore.install();
        TestMediaStore.addPhoto("DCIM/Camera", "a.jpg", Color.RED, 1578657600L);
        TestMediaStore.addPhoto("DCIM/Camera", "b.jpg", Color.GREEN, 1578657700L);
        ActivityController<GalleryActivityII> controller = Robolectric.buildActivity(GalleryActivityII.class, new Intent()).setup();
        GalleryActivityII activity = controller.get();
        RecyclerView grid = (RecyclerView) ((GalleryLayoutEx) activity.findViewById(R.id.layout_content_gallery)).getChildAt(0);
        // The grid fills asynchronously, so the loopers run until it has an adapter and at least
        // one child view.
        TestMediaStore.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);

        // date header (3 spans), camera tile, a photo: the plug-in follows at span 5, before the next photo
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            types.add(grid.getAdapter().getItemViewType(i));
        }
        assertEquals(List.of(Type.TYPE_DATE, Type.TYPE_CAMERA, Type.TYPE_PHOTO, TYPE_BANNER, Type.TYPE_PHOTO), types);
        // The banner position has a bound holder of BaseViewHolder type.
        assertTrue(grid.findViewHolderForAdapterPosition(3) instanceof BaseViewHolder);
        controller.pause().stop().destroy();
    }
}

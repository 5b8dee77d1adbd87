/*
 * Runs queued main-thread tasks until a shop list has loaded, finds a category's list fragment by
 * reading its categoryItem field, and returns that list's RecyclerView measured and laid out so
 * its cells exist. cells() waits on idleUntil() before it lays anything out, and list() only sees
 * fragments the activity has already attached.
 */
package com.melnetor.shop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydelor.shop.ui.fragment.ResourcePackageListFragment;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper for the shop screens: waits for the shop's worker threads and finds a category's list.
 */
final class ShopScreens {
    private ShopScreens() {
    }

    /**
     * Tries up to 200 times: it runs the main looper's pending tasks, checks the condition, and
     * otherwise sleeps 50 ms so worker threads can post their results. That gives about 10 s of
     * waiting before the AssertionError.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The list fragment of a category (4, 7, 9, 16). */
    static ResourcePackageListFragment list(FragmentActivity activity, int category) throws Exception {
        // getDeclaredField looks only at this class's own fields, so renaming categoryItem makes
        // it throw NoSuchFieldException.
        Field item = ResourcePackageListFragment.class.getDeclaredField("categoryItem");
        item.setAccessible(true);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The type check comes before the cast, so other fragments are skipped, and the first
            // list whose category matches is returned.
            if (fragment instanceof ResourcePackageListFragment
                    && ((ShopCategoryLayout.CategoryItem) item.get(fragment)).category == category) {
                return (ResourcePackageListFragment) fragment;
            }
        }
        throw new AssertionError("no list of category " + category);
    }

    /** The list's cells once it shows that many packages, laid out on a phone-sized area. */
    static RecyclerView cells(final ResourcePackageListFragment fragment, final int count) throws Exception {
        // The adapter's count must equal count exactly, so a list that never reaches it, or passes
        // it, times out.
        idleUntil(() -> fragment.getScrollContentView() != null
                && ((RecyclerView) fragment.getScrollContentView()).getAdapter().getItemCount() == count);
        RecyclerView list = (RecyclerView) fragment.getScrollContentView();
        // RecyclerView only creates and binds its child cells during layout, so the list must be
        // measured and laid out before the test can see any cell.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }
}

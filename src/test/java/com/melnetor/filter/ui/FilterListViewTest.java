/*
 * Sets up FilterListView with a FilterRecyclerAdapter whose listener writes each callback into an
 * events list. It then taps items and the store button and checks the events, the badges and the
 * stored preference. Finally it hands the adapter shop results from a worker thread and drains the
 * main looper, checking that the off-thread call neither throws nor loses the added item. tapItem
 * idles, measures and lays out the list before every tap.
 */
package com.melnetor.filter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import best.sweet.selfie.R;
import best.sweet.selfie.host.AppHost;

/**
 * The filter strip as the editors set it up: its items, picking a filter, and the store button
 * with its "new" badges.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterListViewTest {

    @Test
    public void pickingAFilterAndOpeningTheStore() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        best.sweet.selfie.host.AppHost.awaitStart();
        FilterFactory.init(activity);
        // The store's new tag starts enabled, and the store tap must turn it off in the
        // preferences.
        SharedPreferencesUtil.put(activity, "spkey_shop_newtag_4_enable", true);
        FilterListView listView = new FilterListView(activity);
        activity.setContentView(listView);
        final List<String> events = new ArrayList<String>();
        final FilterRecyclerAdapter adapter = new FilterRecyclerAdapter(activity, "Cool;", new FilterRecyclerAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelectedListener(int index, Filter filter) {
                events.add(index + " " + filter.getName());
            }

            @Override
            public void onFavoriteAdded() {
            }

            @Override
            public void requestRecommendResource(IRecommendResource recommendResource) {
                events.add("recommend");
            }

            @Override
            public void downloadResourcePage(ResourceInfo resourceInfo, ResourceDownloadListener listener) {
            }

            @Override
            public void showShareUnlockDialog(ResourceInfo resourceInfo, OnBoolResultListener listener) {
                events.add("unlock " + resourceInfo.getResourceName());
            }
        }, 0, listView);
        listView.setAdapter(adapter);
        listView.setOnStoreListeren(new FilterListView.OnFilterStoreListeren() {
            @Override
            public void onStoreClick() {
                events.add("store");
            }
        });
        // Marks Warm and Store as new; after the store tap, both badge views must be gone.
        listView.setNewFilterList("Warm;Store;");

        // Seven items, matching the seven templates FilterFactory loads.
        assertEquals(7, adapter.getItemCount());
        // Cool, then the share-locked Mono
        tapItem(listView, 0);
        tapItem(listView, 1);
        listView.findViewById(R.id.rl_store_view).performClick();

        // A recommend request arrives before the first selection. Tapping the share-locked Mono
        // asks for the unlock dialog and selects nothing, so the current index stays at Cool's 0.
        assertEquals("[recommend, 0 Cool, unlock Mono, store]", events.toString());
        assertEquals(View.GONE, listView.findViewById(R.id.iv_new_store).getVisibility());
        assertEquals(View.GONE, listView.findViewById(R.id.filter_image_new_icon).getVisibility());
        // The default true passed to get would show through if the store tap had not written false
        // under this key.
        assertFalse((Boolean) SharedPreferencesUtil.get(activity, "spkey_shop_newtag_4_enable", true));
        assertEquals(0, adapter.getCurrentIndex());

        // once the screen has drawn, the shop's recommended packs come on the shop presenter's own
        // thread
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // An exception on the worker thread would not fail the test on its own, so it is caught
        // into this one-slot array and checked after join.
        final RuntimeException[] failure = new RuntimeException[1];
        Thread presenter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.onShopResourceInfoAttached(Collections.singletonList(new ResourceInfo(ResourceInfo.SHOP_RESOURCE_CATE_FILTER, "Retro")), 1);
                } catch (RuntimeException e) {
                    failure[0] = e;
                }
            }
        });
        presenter.start();
        presenter.join();
        // join waits for the worker, then idle runs whatever the worker posted to the main thread.
        // The count is therefore read after the update lands: one recommended pack takes it from 7
        // to 8.
        AppHost.idle();
        assertNull(failure[0]);
        assertEquals(8, adapter.getItemCount());
    }

    private static void tapItem(FilterListView listView, int position) {
        // Pending main-thread work runs first, so adapter changes are applied before layout.
        AppHost.idle();
        listView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 720, 1200);
        // The list is measured at 720 by 1200 and laid out so the RecyclerView creates its
        // holders; without that, findViewHolderForAdapterPosition returns null.
        listView.getmRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}

/*
 * Checks what FilterFactory builds from the packs under assets/filters and what survives a
 * repeated init. init must run before any getter and rebuilds the lists on each call. The second
 * test calls it again to show that a favourite and a downloaded pack written by save are read
 * back. Static state changed by a test, such as shareUnlocked, is put back by hand.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.stickersdk.sticker.FilterMapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter templates as the filter lists read them: packs under assets/filters, each file read
 * through CipherUtil, favourites and downloaded packs kept across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTemplateTest {

    /**
     * Maps filters to their paths so that whole lists compare in one assertion.
     */
    private static List<String> paths(List<Filter> filters) {
        List<String> out = new ArrayList<String>();
        for (Filter f : filters) {
            out.add(f.getPath());
        }
        return out;
    }

    @Test
    public void readsThePacksAndTheirTemplates() {
        Context context = RuntimeEnvironment.getApplication();
        best.sweet.selfie.host.AppHost.awaitStart();
        FilterFactory.init(context);

        // Two asset packs give seven templates, ordered pack by pack: basic comes first and
        // bling's Origin comes last.
        assertEquals(2, FilterFactory.getCategory().size());
        assertEquals("filters/basic", FilterFactory.getCategory().get(0).getPath());
        List<String> all = paths(FilterFactory.getFilters());
        assertEquals(7, all.size());
        assertEquals("filters/basic/Cool", all.get(0));
        assertEquals("filters/bling/Origin", all.get(6));

        // Warm sits at index 3, with a default strength of 0.7 and a fragment shader that declares
        // the strength uniform.
        Filter warm = FilterFactory.getFilters().get(3);
        assertEquals("Warm", warm.getName());
        assertEquals(0.7f, warm.getPercent(), 1e-6);
        assertTrue(warm.getFragmentShader().contains("uniform float strength;"));
        assertNotNull(warm.getVertextShader());
        assertNotNull(warm.getThumbnail());
        assertEquals("filters/basic", FilterFactory.getCategoryPath(warm));
        assertTrue(FilterFactory.isOriginalFilter(FilterFactory.getFilters().get(2)));

        // Mono is share-to-unlock until the user has shared
        Filter mono = FilterFactory.getFilters().get(1);
        assertEquals(Filter.FILTER_TYPE_SHARE_TO_UNLOCK, mono.getType());
        FilterFactory.openShareLock();
        assertEquals(Filter.FILTER_TYPE_NORMAL, mono.getType());
        // shareUnlocked is static, so it is reset here; otherwise Mono would stay unlocked in
        // later tests.
        FilterFactory.shareUnlocked = false;

        // a sticker's filter class leads to its template
        assertEquals("filters/basic/Warm", FilterMapHelper.getInstance(context).getFilterByPath("warm").getPath());
    }

    @Test
    public void favouritesComeFirstAndPacksAreKeptAcrossStarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        best.sweet.selfie.host.AppHost.awaitStart();
        FilterFactory.init(context);
        Filter warm = FilterFactory.getFilters().get(3);
        FilterFactory.getFavoriteFilters().add(warm);

        // a downloaded pack with one template, on disk
        File pack = new File(context.getFilesDir(), "filters/pack1");
        File template = new File(pack, "Pink");
        template.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(template, "string.json"));
        // Each byte is written bitwise inverted (~b), the form the template reader decodes, which
        // is why the name reads back as Pink.
        for (byte b : "{\"default\":\"Pink\"}".getBytes("UTF-8")) {
            out.write(~b);
        }
        out.close();
        // The new category and its filters go at the head of their lists, then save stores both,
        // and the following init must reload them from storage.
        FilterCategory category = new FilterCategory(context, pack.getPath());
        FilterFactory.getCategory().add(0, category);
        FilterFactory.getFilters().addAll(0, category.getFilters());
        FilterFactory.save();

        FilterFactory.init(context);
        assertEquals(pack.getPath(), FilterFactory.getCategory().get(0).getPath());
        assertEquals("Pink", FilterFactory.getFilters().get(0).getName());
        assertEquals(1, FilterFactory.getFavoriteFilters().size());
        // an index runs over the favourites, then all filters
        assertEquals(0, FilterFactory.getFilterIndex(warm));
        // With one favourite ahead of all filters, index 1 of the full list becomes 1 + 1 = 2.
        assertEquals(2, FilterFactory.getFilterIndex(FilterFactory.getFilters().get(1)));
        assertEquals(pack.getPath(), FilterFactory.getCategoryByPath(pack.getPath()).getPath());
        // Only packs shipped under assets count, and pack1 lives in the files dir.
        assertFalse(FilterFactory.constainsInAssets("pack1"));
        assertTrue(FilterFactory.constainsInAssets("bling"));
    }
}

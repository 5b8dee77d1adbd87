/*
 * Keeps a shared, ordered list of filters, one per recorded segment, that can be added to, trimmed
 * from the end or cleared.
 */
package com.melnetor.selfie.manager;

import com.melnetor.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter each recorded video segment was taken with, in recording order.
 */
public class VideoFilterManager {

    private static final VideoFilterManager sInstance = new VideoFilterManager();

    private final List<Filter> mFilters = new ArrayList<Filter>();

    public static VideoFilterManager getInstance() {
        return sInstance;
    }

    /**
     * All three methods lock the instance, so the list can be changed from more than one thread.
     */
    public synchronized void add(Filter filter) {
        mFilters.add(filter);
    }

    public synchronized void removeLast() {
        // On an empty list this does nothing rather than throwing.
        if (!mFilters.isEmpty()) {
            mFilters.remove(mFilters.size() - 1);
        }
    }

    public synchronized void removeAll() {
        mFilters.clear();
    }
}

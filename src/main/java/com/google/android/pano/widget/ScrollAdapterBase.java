package com.google.android.pano.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Simple API for a scrolling view that provides view recycling.
 */
public interface ScrollAdapterBase extends Adapter {
    /**
     * Called when a view leaves the scrolling view so the adapter can recycle it.
     */
    public void viewRemoved(View view);

    /**
     * Returns a recycled view to reuse, if there is one.
     */
    public View getScrapView(ViewGroup parent);
}

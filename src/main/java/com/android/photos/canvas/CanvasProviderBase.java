package com.android.photos.canvas;

import android.content.ContentProvider;

import java.util.HashMap;

/**
 * Names the columns of a browse row and the number that each is switched on by.
 */
public abstract class CanvasProviderBase extends ContentProvider {
    public static final HashMap<String, Integer> BROWSE_COLUMN_CASES =
            new HashMap<String, Integer>();

    static {
        BROWSE_COLUMN_CASES.put("_id", 0);
        BROWSE_COLUMN_CASES.put("album_id", 2);
        BROWSE_COLUMN_CASES.put("image_uri", 5);
        BROWSE_COLUMN_CASES.put("width", 6);
        BROWSE_COLUMN_CASES.put("height", 7);
        BROWSE_COLUMN_CASES.put("intent_uri", 8);
    }
}

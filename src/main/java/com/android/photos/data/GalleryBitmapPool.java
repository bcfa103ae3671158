package com.android.photos.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Keeps a few bitmaps so that a decode of the same size can reuse one instead of allocating.
 */
public class GalleryBitmapPool {
    private static final int CAPACITY = 8;
    private static final GalleryBitmapPool sInstance = new GalleryBitmapPool();

    private final ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();

    public static GalleryBitmapPool getInstance() {
        return sInstance;
    }

    /**
     * Takes a pooled bitmap of exactly this size out of the pool, or returns null.
     */
    public synchronized Bitmap get(int width, int height) {
        for (int i = mBitmaps.size() - 1; i >= 0; i--) {
            Bitmap bitmap = mBitmaps.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                return mBitmaps.remove(i);
            }
        }
        return null;
    }

    /**
     * Keeps the bitmap for reuse; when the pool is full the oldest one is dropped.
     */
    public synchronized void put(Bitmap bitmap) {
        if (mBitmaps.size() == CAPACITY) {
            mBitmaps.remove(0);
        }
        mBitmaps.add(bitmap);
    }
}

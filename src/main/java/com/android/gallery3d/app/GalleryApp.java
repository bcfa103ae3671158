package com.android.gallery3d.app;

import com.android.gallery3d.util.ThreadPool;

/**
 * What the app's screens ask of the Application.
 */
public interface GalleryApp {
    public ThreadPool getThreadPool();
}

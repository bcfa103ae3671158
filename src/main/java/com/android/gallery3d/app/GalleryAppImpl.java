/*
 * Gives the app one ThreadPool, created on first request; the synchronized getter stops two racing
 * callers from each creating a pool.
 */
package com.android.gallery3d.app;

import android.app.Application;

import com.android.gallery3d.util.ThreadPool;

public class GalleryAppImpl extends Application implements GalleryApp {
    private ThreadPool mThreadPool;

    @Override
    public synchronized ThreadPool getThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        return mThreadPool;
    }
}

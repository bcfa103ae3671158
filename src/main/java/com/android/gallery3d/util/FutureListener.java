package com.android.gallery3d.util;

public interface FutureListener<T> {
    /**
     * Called on the worker thread when the job has ended.
     */
    public void onFutureDone(Future<T> future);
}

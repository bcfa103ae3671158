package com.android.gallery3d.util;

/**
 * A job submitted to a ThreadPool.
 */
public interface Future<T> {
    /**
     * Asks the job to stop: from now on its JobContext.isCancelled() returns true.
     */
    public void cancel();
}

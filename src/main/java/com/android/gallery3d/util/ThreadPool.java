/*
 * Runs jobs on four fixed background threads. submit wraps a job and its listener in a Worker,
 * which is at once the Runnable given to the executor, the Future returned to the caller and the
 * JobContext passed to the job. cancel only sets a flag, which the job has to poll through
 * isCancelled. The listener runs on the same worker thread after the job returns.
 */
package com.android.gallery3d.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final int THREAD_COUNT = 4;

    public interface Job<T> {
        public T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();
    }

    private final Executor mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);

    /**
     * Runs the job on a worker thread, then tells the listener, if there is one.
     */
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> worker = new Worker<T>(job, listener);
        mExecutor.execute(worker);
        return worker;
    }

    private static class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        /**
         * Volatile so that a cancel made on another thread is seen by the worker thread.
         */
        private volatile boolean mIsCancelled;

        Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            // The job's return value is dropped; the listener learns only that the job ended.
            mJob.run(this);
            if (mListener != null) {
                mListener.onFutureDone(this);
            }
        }

        @Override
        public void cancel() {
            mIsCancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }
    }
}

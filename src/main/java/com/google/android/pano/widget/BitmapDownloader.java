package com.google.android.pano.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images off the main thread and hands them to a callback on the main thread.
 */
public class BitmapDownloader {
    private static final String TAG = BitmapDownloader.class.getSimpleName();

    private static BitmapDownloader sInstance;

    public interface BitmapCallback {
        /**
         * Called on the main thread with the image, or with null when it could not be loaded.
         */
        public void onBitmapRetrieved(Bitmap bitmap);
    }

    public static synchronized BitmapDownloader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BitmapDownloader();
        }
        return sInstance;
    }

    /**
     * Loads the options' URI through the ContentResolver and scales the image to their width.
     */
    public void getBitmap(final BitmapWorkerOptions options, final BitmapCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap(options);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                callback.onBitmapRetrieved(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Bitmap loadBitmap(BitmapWorkerOptions options) {
        Bitmap bitmap;
        try (InputStream in = options.getContext().getContentResolver()
                .openInputStream(options.getResourceUri())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "Could not load " + options.getResourceUri(), e);
            return null;
        }
        int width = options.getWidth();
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

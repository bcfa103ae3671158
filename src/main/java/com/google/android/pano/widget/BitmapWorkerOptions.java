/*
 * Immutable request built through Builder, which keeps the application context rather than the one
 * passed in. BitmapDownloader reads the URI through that context's ContentResolver and scales the
 * image to the width.
 */
package com.google.android.pano.widget;

import android.content.Context;
import android.net.Uri;

/**
 * What BitmapDownloader loads: the image's URI and the width to scale it to.
 */
public class BitmapWorkerOptions {
    private final Context mContext;
    private final Uri mResourceUri;
    private final int mWidth;

    private BitmapWorkerOptions(Context context, Uri resourceUri, int width) {
        mContext = context;
        mResourceUri = resourceUri;
        mWidth = width;
    }

    public Context getContext() {
        return mContext;
    }

    public Uri getResourceUri() {
        return mResourceUri;
    }

    public int getWidth() {
        return mWidth;
    }

    public static class Builder {
        private final Context mContext;
        private Uri mResourceUri;
        /**
         * Stays 0 unless set; BitmapDownloader skips scaling for a width of 0 or less.
         */
        private int mWidth;

        public Builder(Context context) {
            // Keeping the application context stops a request that outlives an activity from
            // holding on to that activity.
            mContext = context.getApplicationContext();
        }

        public Builder resource(Uri resourceUri) {
            mResourceUri = resourceUri;
            return this;
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public BitmapWorkerOptions build() {
            return new BitmapWorkerOptions(mContext, mResourceUri, mWidth);
        }
    }
}

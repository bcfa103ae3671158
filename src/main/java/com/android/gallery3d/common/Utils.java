package com.android.gallery3d.common;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Throws AssertionError when the condition is false, whatever the VM's assertion setting.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    /**
     * Closes the stream, if there is one, and only logs a failure.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "close fail", e);
        }
    }
}

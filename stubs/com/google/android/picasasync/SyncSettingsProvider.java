/*
 * Stand-in for the photo sync app's settings provider, which lives outside this app: it keeps the
 * sync_picasa_on_wifi_only setting (on until changed). Register it at PicasaFacade's authority.
 */
package com.google.android.picasasync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Keeps one in-memory integer setting: each query returns one row of it, ignoring URI and
 * projection, and update changes it only when its key is present.
 */
public class SyncSettingsProvider extends ContentProvider {
    private static final String KEY_WIFI_ONLY = "sync_picasa_on_wifi_only";

    private int mWifiOnly = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { KEY_WIFI_ONLY });
        cursor.addRow(new Object[] { mWifiOnly });
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if (!values.containsKey(KEY_WIFI_ONLY)) return 0;
        mWifiOnly = values.getAsInteger(KEY_WIFI_ONLY);
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

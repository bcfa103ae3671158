/*
 * Shared helpers for the canvas code: resolving the device account named in saved state or the
 * intent, loading an ActionFragment's list off the main thread, and querying the photo provider
 * for shown albums and their photos. queryPhotos maps browse columns to provider columns through
 * ImageBrowseRowCursor.createQueryProjection, and a server id of 0 selects the photos of every
 * shown album. addHash and getEtag produce the numbers that DisplayedAlbumsActivity puts into its
 * preview image URIs.
 */
package com.android.photos.canvas;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.photos.data.PhotoProvider;
import com.google.android.pano.dialog.Action;
import com.google.android.pano.dialog.ActionAdapter;
import com.google.android.pano.dialog.ActionFragment;

import java.util.ArrayList;

public class GalleryCanvasUtils {
    private static final String TAG = GalleryCanvasUtils.class.getSimpleName();

    /**
     * Callers read these columns by index, so the order matters: 0 is the id, 1 the title, 3 the
     * etag, 4 is_shown and 5 visibility.
     */
    public static final String[] PROJECTION_ALBUM = new String[] {
            "_id", "title", "summary",
            "etag", "is_shown", "visibility"
    };

    /**
     * Get active google account from intent or saved instance state
     */
    public static Account getAccount(Intent intent, Context context, Bundle savedInstanceState) {
        String accountName = null;
        // A saved name wins over the intent extra, so a restored activity keeps the account it
        // had.
        if (savedInstanceState != null) {
            accountName = savedInstanceState.getString("account_name");
        }

        if (accountName == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                accountName = extras.getString("account_name");
            }
        }

        Account account = null;
        Account[] gAccounts = AccountManager.get(context)
                .getAccountsByType("com.google");

        // Returns null if no account of type com.google has that name, including when no name was
        // found at all.
        for (Account acct : gAccounts) {
            if (acct.name.equals(accountName)) {
                account = acct;
                break;
            }
        }

        return account;
    }

    public static void createActionsAsync(ActionFragment actionFragment, GetActions getter) {
        createActionsAsync(actionFragment, false, getter);
    }

    public static void createActionsAsync(final ActionFragment actionFragment, final boolean setPosition,
            final GetActions getter) {
        // Read on the calling thread before the task starts; after loading, the selection is put
        // back to this position.
        final int position = setPosition ? actionFragment.getSelectedItemPosition() : 0;
        new AsyncTask<Void, Void, ArrayList<Action>>() {
            @Override
            protected ArrayList<Action> doInBackground(Void... params) {
                // getActions runs on a background thread, and onPostExecute hands its result to
                // the adapter on the main thread.
                return getter.getActions();
            }

            @Override
            protected void onPostExecute(ArrayList<Action> actions) {
                ActionAdapter adapter = (ActionAdapter) actionFragment.getAdapter();
                adapter.setActions(actions);
                if (setPosition) {
                    actionFragment.setSelection(position);
                }
            }
        }.execute();
    }


    public static Cursor queryVisibleAlbums(ContentResolver resolver) {
        // An album counts as shown when is_shown is 1, or when is_shown was never set and
        // visibility is 3, the same rule getActions applies per row.
        String selection = "((is_shown IS NULL AND visibility = 3) OR is_shown = 1)" +
                " AND (album_type IS NULL OR album_type = 'InstantUpload')";
        Cursor cursor = resolver.query(PhotoProvider.Albums.CONTENT_URI, PROJECTION_ALBUM,
                selection, null, "date_modified DESC");
        return cursor;
    }

    public static Cursor queryPhotos(ContentResolver resolver,
            String[] browseProjection, long serverId) {
        // 0 selects all shown albums rather than a single album id.
        if (serverId == 0) {
            return queryAllPhotos(resolver, browseProjection);
        }
        String selection = "album_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(serverId) };
        String[] projection = ImageBrowseRowCursor.createQueryProjection(browseProjection);
        String sortOrder = "date_taken DESC, date_modified DESC";
        Cursor cursor = resolver.query(PhotoProvider.Photos.CONTENT_URI, projection,
                selection, selectionArgs, sortOrder);
        return cursor;
    }

    private static Cursor queryAllPhotos(ContentResolver resolver,
            String[] browseProjection) {
        String[] projection = ImageBrowseRowCursor.createQueryProjection(browseProjection);

        Cursor albumCursor = queryVisibleAlbums(resolver);
        if (albumCursor == null) return null;

        StringBuilder selection = new StringBuilder("album_id IN (");
        // Each shown album adds one placeholder and one argument at the cursor's position, so
        // three albums give album_id IN (?,?,?) with their ids as arguments.
        String[] selectionArgs = new String[albumCursor.getCount()];
        while (albumCursor.moveToNext()) {
            if (!albumCursor.isFirst()) {
                selection.append(',');
            }
            selection.append('?');
            selectionArgs[albumCursor.getPosition()] = albumCursor.getString(0);
        }
        selection.append(')');
        albumCursor.close();

        String sortOrder = "date_taken DESC, date_modified DESC";

        Cursor photoCursor = resolver.query(PhotoProvider.Photos.CONTENT_URI, projection, selection.toString(),
                selectionArgs, sortOrder);
        return photoCursor;
    }

    public static long addHash(long hash, long term) {
        // Same combining step as Arrays.hashCode()
        return 31 * hash + term;
    }

    public static String getEtag(Cursor albumCursor) {
        String etag = albumCursor.getString(3);
        // A missing etag becomes "0"; otherwise the result is the absolute String hash code
        // written in decimal, which DisplayedAlbumsActivity uses as a URI path segment.
        return etag == null ? "0" : String.valueOf(Math.abs(etag.hashCode()));
    }

    static interface GetActions {
        ArrayList<Action> getActions();
    }
}

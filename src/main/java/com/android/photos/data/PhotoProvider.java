/*
 * Content provider over a SQLite database with three tables, accounts, albums and photos, each
 * reachable as a whole table or as one row by id. Every query, insert, update and delete resolves
 * its table through getTable, and the selection helpers add an _id test for row URIs, so callers
 * pass plain selections. openFile looks up an image URL in the photos table, downloads it over
 * HTTP into a temporary cache file and returns a read-only descriptor to it. DatabaseHelper
 * creates the schema when the database is first opened.
 */
package com.android.photos.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.photos.data.MediaRetriever.MediaSize;
import com.google.android.picasastore.HttpUtils;
import com.google.android.picasastore.PicasaStoreFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the accounts, albums and photos that the photo sync fills in through insert, and serves a
 * photo's image at the size that the media_size query parameter names.
 */
public class PhotoProvider extends ContentProvider {
    private static final String AUTHORITY = "com.google.android.gallery3d.photoprovider";
    private static final String DATABASE_NAME = "photo.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Each CONTENT_URI names a whole table; appending a numeric id, as ContentUris.withAppendedId
     * does, names one row.
     */
    public static final class Accounts {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
    }

    public static final class Albums {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/albums");
    }

    public static final class Photos {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/photos");
    }

    /**
     * A match code divided by 2 indexes TABLES; an odd code names one row of that table.
     */
    private static final String[] TABLES = { "accounts", "albums", "photos" };
    /**
     * Row codes for albums at index 1 and photos at index 2: 2 * 1 + 1 = 3 and 2 * 2 + 1 = 5.
     */
    private static final int MATCH_ALBUM_ID = 3;
    private static final int MATCH_PHOTO_ID = 5;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // An even code 2 * i names the table and an odd code 2 * i + 1 names a row: photos is
            // i = 2, so photos gives 4 and photos/7 gives 5.
            sUriMatcher.addURI(AUTHORITY, TABLES[i], 2 * i);
            sUriMatcher.addURI(AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // getTable throws IllegalArgumentException for an unknown URI before any database work.
        String table = getTable(uri);
        if (projection != null) {
            // Cloned so that the rewrite below leaves the caller's array unchanged.
            projection = projection.clone();
            for (int i = 0; i < projection.length; i++) {
                // The _count column counts the rows that match.
                if ("_count".equals(projection[i])) {
                    // Turns a plain _count column into an aggregate; with no GROUP BY the result
                    // is a single row.
                    projection[i] = "count(*) AS _count";
                }
            }
        }
        return mOpenHelper.getReadableDatabase().query(table, projection,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException instead of returning -1, so the returned URI carries
        // the new row's id, for example accounts gives accounts/12.
        long id = mOpenHelper.getWritableDatabase().insertOrThrow(getTable(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(getTable(uri), values,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(getTable(uri),
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A photo's URI gives its image at the media_size asked for: the original from original_url,
     * a smaller size from preview_url. An album's URI gives its newest photo at thumbnail size.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        MediaSize size;
        Cursor cursor;
        switch (sUriMatcher.match(uri)) {
            case MATCH_PHOTO_ID:
                // MediaSize.valueOf needs the exact constant name, such as Thumbnail; an unknown
                // name throws IllegalArgumentException and a missing parameter throws
                // NullPointerException.
                size = MediaSize.valueOf(uri.getQueryParameter("media_size"));
                String column = (size == MediaSize.Original) ? "original_url" : "preview_url";
                // Goes through query, so the photo id from the URI becomes the _id = ? selection.
                cursor = query(uri, new String[] { column }, null, null, null);
                break;
            case MATCH_ALBUM_ID:
                size = MediaSize.Thumbnail;
                // The album id is the URI's last segment as text; photos come newest date_taken
                // first, with date_modified breaking ties, and only the first row is read below.
                cursor = query(Photos.CONTENT_URI, new String[] { "preview_url" }, "album_id = ?",
                        new String[] { uri.getLastPathSegment() },
                        "date_taken DESC, date_modified DESC");
                break;
            default:
                throw new FileNotFoundException("No image for " + uri);
        }
        String url = null;
        // An empty cursor and a null column both leave url null and end in FileNotFoundException.
        if (cursor.moveToFirst()) {
            url = cursor.getString(0);
        }
        cursor.close();
        if (url == null) {
            throw new FileNotFoundException("No image for " + uri);
        }
        // Originals download as stored; other sizes ask for the URL converted to the target size,
        // 512 for Thumbnail and 1920 for Preview.
        if (size != MediaSize.Original) {
            url = PicasaStoreFacade.convertImageUrl(url, MediaCacheUtils.getTargetSize(size), false);
        }
        File file = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // The temp file is made in the cache directory; any IOException during the download
            // becomes FileNotFoundException, the one checked exception openFile may throw.
            file = File.createTempFile("photo", null, getContext().getCacheDir());
            in = HttpUtils.openInputStream(url);
            out = new FileOutputStream(file);
            MediaCacheUtils.copyStream(in, out);
            // Opened before the finally block runs, so the file still exists when the descriptor
            // is made.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException("Could not download " + url + ": " + e);
        } finally {
            Utils.closeSilently(in);
            Utils.closeSilently(out);
            // The open descriptor keeps the data readable.
            if (file != null) {
                file.delete();
            }
        }
    }

    private static String getTable(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The match code halves to the table index: photos/7 matches 5, and 5 / 2 = 2 picks
        // photos.
        return TABLES[match / 2];
    }

    /**
     * Narrows the caller's selection to the row that a URI ending in an id names.
     */
    private static String getSelection(Uri uri, String selection) {
        // An even code is a whole-table URI, so the caller's selection passes through unchanged.
        if (sUriMatcher.match(uri) % 2 == 0) {
            return selection;
        }
        // The caller's selection is parenthesised so an OR inside it cannot widen past the id
        // test; the id's ? comes first, matching args[0] in getSelectionArgs.
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        if (sUriMatcher.match(uri) % 2 == 0) {
            return selectionArgs;
        }
        // Puts the id first, then the caller's args: photos/7 with { "a" } gives { "7", "a" }.
        int count = (selectionArgs == null) ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    /**
     * Opens photo.db at version 1 and builds the tables the first time the database is created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Account names are unique, so inserting a second account with the same name fails
            // through insertOrThrow.
            db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY, name TEXT UNIQUE NOT NULL)");
            db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, account_id INTEGER NOT NULL,"
                    + " title TEXT, summary TEXT, etag TEXT, is_shown INTEGER, visibility INTEGER,"
                    + " album_type TEXT, date_published INTEGER, date_modified INTEGER)");
            // album_id here and account_id in albums are plain integers with no foreign-key
            // constraint.
            db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY, album_id INTEGER NOT NULL,"
                    + " mime_type TEXT, width INTEGER, height INTEGER, date_taken INTEGER,"
                    + " date_modified INTEGER, preview_url TEXT, original_url TEXT,"
                    + " local_path TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only one schema version exists.
        }
    }
}

/*
 * Fetches media for a photo provider's photo and album URIs through the ContentResolver.
 * getLocalFile reads a "local_path" column, and getMedia streams the provider's content into a
 * destination file, naming the wanted size in a "media_size" query parameter. A static UriMatcher
 * keys photo and album ids so normalizeUri can rebuild URIs on the provider's own base constants
 * and normalizeMediaSize can force albums to Thumbnail. Album URIs are found by string prefix:
 * getLocalFile and getFastImageSize return null for them, and getMedia sends no size.
 */
package com.google.android.photos.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.gallery3d.common.Utils;
import com.android.photos.data.MediaCacheUtils;
import com.android.photos.data.MediaRetriever;
import com.android.photos.data.PhotoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GooglePhotoRetriever implements MediaRetriever {
    private static final String TAG = GooglePhotoRetriever.class.getSimpleName();
    /**
     * getLocalFile reads only column 0 of this projection.
     */
    private static final String[] PROJECTION_LOCAL_PATH = new String[] {
        "local_path"
    };
    /**
     * isAlbum compares against this string form as a prefix.
     */
    private static final String ALBUM_CONTENT_START =
            PhotoProvider.Albums.CONTENT_URI.toString();
    private static final UriMatcher sUriMatcher;
    
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Match code 1 means a photo id and 2 an album id; normalizeUri and normalizeMediaSize
        // test these raw numbers.
        sUriMatcher.addURI("com.google.android.gallery3d.photoprovider", "photos/#", 1);
        sUriMatcher.addURI("com.google.android.gallery3d.photoprovider", "albums/#", 2);
    }
    
    private ContentResolver mResolver;
    
    public GooglePhotoRetriever(Context context) {
        mResolver = context.getContentResolver();
    }

    @Override
    public File getLocalFile(Uri source) {
        if (isAlbum(source)) {
            return null;
        }
        File localPathFile = null;
        // The selection drops rows with a null path, so getString(0) gets a value; only the first
        // row is used, and a null cursor or no rows returns null.
        Cursor cursor = mResolver.query(source, PROJECTION_LOCAL_PATH,
                "local_path IS NOT NULL", null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                localPathFile = new File(cursor.getString(0));
            }
            cursor.close();
        }
        return localPathFile;
    }

    @Override
    public MediaSize getFastImageSize(Uri source, MediaSize size) {
        if (isAlbum(source)) {
            return null;
        }
        // Each size maps to the next smaller size the provider can give quickly: Preview becomes
        // Thumbnail and Original becomes Preview; any other size gets null.
        switch (size) {
            case Preview:
                return MediaSize.Thumbnail;
            case Original:
                return MediaSize.Preview;
            default:
                return null;
        }
    }

    @Override
    public byte[] getTemporaryImage(Uri source, MediaSize temporarySize) {
        // We don't support data byte array
        return null;
    }

    @Override
    public boolean getMedia(Uri source, MediaSize imageSize, File destination) {
        Uri uri = source;
        if (!isAlbum(uri)) {
            String param = imageSize.toString();
            // A photo URI asked for at Preview gets the size's string form appended as media_size;
            // album URIs are opened unchanged.
            uri = uri.buildUpon().appendQueryParameter("media_size", param).build();
        }
        boolean success = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = mResolver.openInputStream(uri);
            fos = new FileOutputStream(destination);
            MediaCacheUtils.copyStream(is, fos);
            success = true;
        } catch (IOException e) {
            Log.w(TAG, "Could not download", e);
        } finally {
            Utils.closeSilently(is);
            Utils.closeSilently(fos);
        }
        // A failed copy may leave a partial or empty destination file, so it is deleted to keep
        // callers from reading truncated media.
        if (!success) {
            destination.delete();
        }
        return success;
    }

    private static boolean isAlbum(Uri source) {
        // Any URI whose text begins with the albums URI counts, including ones with extra path
        // segments or query parameters.
        return source.toString().startsWith(ALBUM_CONTENT_START);
    }
    
    @Override
    public Uri normalizeUri(Uri source, MediaSize size) {
        Uri normalizedUri = null;
        // The matcher only recognizes ids under the photos or albums path of this provider
        // authority; any other URI yields NO_MATCH and is returned as null.
        int match = sUriMatcher.match(source);
        if (match != UriMatcher.NO_MATCH) {
            long id = ContentUris.parseId(source);
            // For example, a photos/42 URI matches code 1 and becomes
            // PhotoProvider.Photos.CONTENT_URI with 42 appended.
            Uri base = (match == 1) ?
                    PhotoProvider.Photos.CONTENT_URI : PhotoProvider.Albums.CONTENT_URI;
            normalizedUri = ContentUris.withAppendedId(base, id);
        }
        return normalizedUri;
    }

    @Override
    public MediaSize normalizeMediaSize(Uri source, MediaSize inSize) {
        int match = sUriMatcher.match(source);
        if (match == 2) {
            // Albums don't use media sizes
            return MediaSize.Thumbnail;
        }
        return inSize;
    }
}

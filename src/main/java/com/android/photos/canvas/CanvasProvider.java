/*
 * Content provider that answers album browse queries by wrapping the photo cursor from
 * GalleryCanvasUtils in an ImageBrowseRowCursor. It serves images by having the single
 * QuadImageRetriever built in onCreate write a thumbnail-size image into a temporary cache file.
 * openFile serialises calls on that retriever, hands back a read-only descriptor and then deletes
 * the file. Insert, update and delete throw, and getType returns null.
 */
package com.android.photos.canvas;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.photos.data.MediaCacheUtils;
import com.android.photos.data.MediaRetriever.MediaSize;
import com.google.android.picasastore.PicasaStoreFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the canvas: browse rows of an album's photos, and the quad images and all-photos covers
 * that QuadImageRetriever draws.
 */
public class CanvasProvider extends CanvasProviderBase {
    private static final String AUTHORITY = "com.android.gallery3d.provider.CanvasProvider";

    /**
     * This URI has no match in sUriMatcher, so query rejects it, while openFile passes any URI on
     * to the retriever.
     */
    public static final Uri QUAD_IMAGE_URI = Uri.parse("content://" + AUTHORITY + "/quad");

    private static final int BROWSE_ALBUM = 1;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The # matches a numeric last segment, which query reads back as the album id with
        // ContentUris.parseId; browse/album/42 gives 42.
        sUriMatcher.addURI(AUTHORITY, "browse/album/#", BROWSE_ALBUM);
    }

    private QuadImageRetriever mQuadImageRetriever;

    @Override
    public boolean onCreate() {
        mQuadImageRetriever = new QuadImageRetriever(getContext());
        return true;
    }

    /**
     * Answers browse/album/# with that album's photos; album 0 stands for all visible albums.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (sUriMatcher.match(uri) != BROWSE_ALBUM) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = GalleryCanvasUtils.queryPhotos(getContext().getContentResolver(),
                projection, ContentUris.parseId(uri));
        // A null cursor from queryPhotos is passed through as null rather than wrapped.
        return (cursor == null) ? null : new ImageBrowseRowCursor(getContext(), cursor, projection);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        try {
            // Creating the temp file can fail with IOException, which openFile may not throw, so
            // it is rethrown as FileNotFoundException.
            file = File.createTempFile("canvas", null, getContext().getCacheDir());
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        try {
            boolean created;
            // The retriever draws with one canvas and one set of decode options.
            synchronized (mQuadImageRetriever) {
                created = mQuadImageRetriever.getMedia(uri, MediaSize.Thumbnail, file);
            }
            // A false result means nothing usable was written, so the file is not returned; the
            // finally block still deletes it.
            if (!created) {
                throw new FileNotFoundException("No image for " + uri);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            // The open descriptor keeps the data readable.
            file.delete();
        }
    }

    /**
     * Returns the URI of the thumbnail of the photo whose preview is at previewUrl.
     */
    static Uri createThumbnailUri(String previewUrl) {
        // Passes the thumbnail target size from MediaCacheUtils, 512, to
        // PicasaStoreFacade.convertImageUrl and parses the string it returns.
        return Uri.parse(PicasaStoreFacade.convertImageUrl(previewUrl,
                MediaCacheUtils.getTargetSize(MediaSize.Thumbnail), false));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

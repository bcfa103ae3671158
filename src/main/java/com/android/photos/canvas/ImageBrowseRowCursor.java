/*
 * Adapts photo provider rows to the column layout a browse query asked for. createQueryProjection
 * turns each requested browse column, by its code in CanvasProviderBase.BROWSE_COLUMN_CASES, into
 * a provider column and appends mime_type as a hidden last column. The cursor then reports only
 * the requested names. getString rewrites two columns as they are read: the image column becomes a
 * thumbnail URI, and the intent column becomes a VIEW intent URI typed with the hidden MIME type.
 */
package com.android.photos.canvas;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.google.android.picasasync.PicasaFacade;

public class ImageBrowseRowCursor extends CursorWrapper {
    private static final String TAG = ImageBrowseRowCursor.class.getSimpleName();
    PicasaFacade mPicasaFacade;
    private String[] mProjection;
    private int mIntentColumnIndex = -1;
    private int mImageColumnIndex = -1;

    public ImageBrowseRowCursor(Context context, Cursor cursor, String[] projection) {
        super(cursor);
        mProjection = projection;
        mPicasaFacade = PicasaFacade.get(context);
        // Finds the requested columns that carry codes 5 and 8; if several share a code the last
        // one wins, and -1 means there is none.
        for (int i = 0; i < projection.length; i++) {
            Integer type = CanvasProviderBase.BROWSE_COLUMN_CASES.get(projection[i]);
            if (type == null) continue;
            switch (type) {
                case 5: // image column
                    mImageColumnIndex = i;
                    break;
                case 8: // intent column
                    mIntentColumnIndex = i;
                    break;
            }
        }
    }

    @Override
    public String[] getColumnNames() {
        // Hides the trailing mime_type column from callers, although the wrapped cursor still
        // holds it.
        return mProjection;
    }

    @Override
    public int getColumnCount() {
        return mProjection.length;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Linear search that returns the first matching index, or -1 when no name matches.
        for (int i = 0; i < mProjection.length; i++) {
            if (mProjection[i].equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        if (index == -1) {
            // Thrown without a message when the name is not among the requested columns.
            throw new IllegalArgumentException();
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return mProjection[columnIndex];
    }

    @Override
    public String getString(int column) {
        String value;
        if (column == mIntentColumnIndex) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri photoUri = Uri.parse(super.getString(column));
            // The hidden column sits right after the requested ones, at index mProjection.length,
            // where createQueryProjection put it.
            String type = super.getString(mProjection.length); // MIME type inserted
            intent.setDataAndType(photoUri, type);
            // The intent is returned as a URI string, so a client can rebuild the view intent from
            // a plain text column.
            value = intent.toUri(Intent.URI_INTENT_SCHEME);
        } else if (column == mImageColumnIndex) {
            Uri thumbnailUri =
                    CanvasProvider.createThumbnailUri(super.getString(column));
            value = thumbnailUri.toString();
        } else {
            value = super.getString(column);
        }
        return value;
    }

    static String[] createQueryProjection(String[] browseProjection) {
        // A lone _count request is passed through unchanged, with no mime_type column added.
        if (browseProjection.length == 1 && browseProjection[0].equals("_count")) {
            return browseProjection;
        }
        String[] projection = new String[browseProjection.length + 1];
        for (int i = 0; i < browseProjection.length; i++) {
            Integer type = CanvasProviderBase.BROWSE_COLUMN_CASES.get(browseProjection[i]);
            if (type == null) {
                // Unknown columns become the SQL literal null, so every later column keeps its
                // requested position.
                projection[i] = "null";
                continue;
            }
            switch (type) {
                case 5:
                    projection[i] = "preview_url";
                    break;
                case 8:
                    projection[i] = "original_url";
                    break;
                case 2:
                    projection[i] = "album_id";
                    break;
                case 6:
                    projection[i] = "width";
                    break;
                case 7:
                    projection[i] = "height";
                    break;
                case 0:
                    projection[i] = "_id";
                    break;
                default:
                    projection[i] = "null";
                    break;
            }
        }
        // Always placed last, so getString finds it at browseProjection.length.
        projection[browseProjection.length] = "mime_type";
        return projection;
    }
}

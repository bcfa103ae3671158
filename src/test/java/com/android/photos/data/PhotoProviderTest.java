/*
 * Checks PhotoProvider's query and update handling against rows inserted through the app's
 * ContentResolver. Before each test, one account is added. Album 1 holds photos 101 to 103 and
 * album 2 holds 201 and 202, so five photo rows exist. The tests then read counts, literal columns
 * and ordering, and check that an update aimed at one id also honours the caller's selection.
 */
package com.android.photos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoProviderTest {
    private final ContentResolver mResolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        // The server only supplies the base of each photo's URLs here. Leaving the block stops it,
        // and no test here fetches those URLs.
        try (PhotoServer server = new PhotoServer()) {
            long account = PhotoServer.addAccount(mResolver, "a@gmail.com");
            // Album 1 is added with is_shown left null and three photos. Album 2 below gets two
            // photos, ids 201 and 202.
            server.addAlbum(mResolver, account, 1, "One", null, 3, 3);
            server.addAlbum(mResolver, account, 2, "Two", null, 3, 2);
        }
    }

    @Test
    public void countProjectionCountsMatchingRowsAndNullIsAColumn() {
        // With _count as the only projected column, the query yields one row holding how many
        // photos match. Album 1 has 3.
        try (Cursor cursor = mResolver.query(PhotoProvider.Photos.CONTENT_URI,
                new String[] { "_count" }, "album_id = ?", new String[] { "1" }, null)) {
            assertTrue(cursor.moveToNext());
            assertEquals(3, cursor.getInt(0));
        }
        // A literal null in the projection comes back as a null column, and the sort puts the
        // highest id, 202, first.
        try (Cursor cursor = mResolver.query(PhotoProvider.Photos.CONTENT_URI,
                new String[] { "_id", "null" }, null, null, "_id DESC")) {
            // 3 + 2 photos from the two albums.
            assertEquals(5, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(202, cursor.getLong(0));
            assertTrue(cursor.isNull(1));
        }
    }

    @Test
    public void updateOfOneAlbumChangesOnlyThatRow() {
        ContentValues values = new ContentValues();
        values.put("is_shown", 0);
        // is_shown 0 on album 2 alone changes exactly one row.
        assertEquals(1, mResolver.update(
                ContentUris.withAppendedId(PhotoProvider.Albums.CONTENT_URI, 2), values, null, null));
        // The row's id and the caller's selection must both hold.
        assertEquals(0, mResolver.update(ContentUris.withAppendedId(
                PhotoProvider.Albums.CONTENT_URI, 1), values, "title = ?", new String[] { "Two" }));
        // Ordered by id, album 1 still holds the null it was inserted with and album 2 now holds
        // 0.
        try (Cursor cursor = mResolver.query(PhotoProvider.Albums.CONTENT_URI,
                new String[] { "_id", "is_shown" }, null, null, "_id")) {
            assertTrue(cursor.moveToNext());
            assertTrue(cursor.isNull(1));
            assertTrue(cursor.moveToNext());
            assertEquals(0, cursor.getInt(1));
        }
    }
}

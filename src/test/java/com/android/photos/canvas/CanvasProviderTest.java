/*
 * Tests the canvas content provider through ContentResolver. The albums live in PhotoProvider and
 * their photos are served by a local PhotoServer. setUp adds one account with three albums; the
 * tests query browse rows, decode cover and grid images opened as streams, and read the server's
 * request log to see which photos were fetched. Album 0 in a path stands for every shown album
 * together.
 */
package com.android.photos.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.gallery3d.R;
import com.android.photos.data.PhotoProvider;
import com.android.photos.data.PhotoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasProviderTest {
    private static final String CANVAS = "content://com.android.gallery3d.provider.CanvasProvider/";

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    private PhotoServer mServer;
    private long mAccount;

    @Before
    public void setUp() throws Exception {
        mServer = new PhotoServer();
        mAccount = PhotoServer.addAccount(mResolver, "user@gmail.com");
        // Photo ids here are the album id times 100 plus 1 to n, so Beach holds 101 and 102 and
        // Party holds 301 to 304. Private is hidden by is_shown 0, while Party, with no is_shown,
        // counts as shown.
        mServer.addAlbum(mResolver, mAccount, 1, "Beach", 1, 0, 2);
        mServer.addAlbum(mResolver, mAccount, 2, "Private", 0, 3, 1);
        mServer.addAlbum(mResolver, mAccount, 3, "Party", null, 3, 4);
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void browseQueryGivesViewIntentsAndThumbnailUris() throws Exception {
        // The projection fixes the column order, which is why intent_uri sits at index 2.
        try (Cursor cursor = mResolver.query(Uri.parse(CANVAS + "browse/album/1"),
                new String[] { "_id", "image_uri", "intent_uri", "width", "title" }, null, null,
                null)) {
            assertEquals(2, cursor.getCount());
            assertEquals(2, cursor.getColumnIndex("intent_uri"));
            assertTrue(cursor.moveToFirst());
            // The first row is photo 102, the second of Beach's two photos.
            assertEquals(102, cursor.getLong(0));
            // The thumbnail URI asks the server for a copy at most 512 px, while the view intent's
            // data points at the original.
            assertEquals(mServer.url("/photo/102?imgmax=512"), cursor.getString(1));
            Intent intent = Intent.parseUri(cursor.getString(2), Intent.URI_INTENT_SCHEME);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(mServer.url("/photo/102?original=1")), intent.getData());
            assertEquals("image/png", intent.getType());
            assertEquals(800, cursor.getInt(3));
            // The title column is requested, but photo rows leave it null.
            assertNull(cursor.getString(4));
        }
        // Album 0 is every visible album: Beach and Party, not Private.
        HashSet<Long> ids = new HashSet<Long>();
        // Album 0 gathers the photos of both shown albums: 2 from Beach and 4 from Party.
        try (Cursor cursor = mResolver.query(Uri.parse(CANVAS + "browse/album/0"),
                new String[] { "_id" }, null, null, null)) {
            while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        }
        assertEquals(new HashSet<Long>(java.util.Arrays.asList(101L, 102L, 301L, 302L, 303L, 304L)),
                ids);
        // A _count projection returns a single row holding the total, 2 + 4 = 6.
        try (Cursor cursor = mResolver.query(Uri.parse(CANVAS + "browse/album/0"),
                new String[] { "_count" }, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(6, cursor.getInt(0));
        }
    }

    @Test
    public void servesTheAllPhotosCoverAndTheLauncherIconWhenThereAreNoPhotos() throws Exception {
        // Both images are decoded from provider streams over the same shown albums, so they differ
        // only by the cover's overlay.
        Bitmap quad = open("quad/1/0");
        Bitmap cover = open("browse/album/1/0");
        assertEquals(512, cover.getWidth());
        assertEquals(512, cover.getHeight());
        // The cover is the quad with the all-photos text over it.
        assertFalse(cover.sameAs(quad));

        // A null selection updates every album, so after this none is shown and album 0 has no
        // photos.
        ContentValues hidden = new ContentValues();
        hidden.put("is_shown", 0);
        mResolver.update(PhotoProvider.Albums.CONTENT_URI, hidden, null, null);
        // With no photos, the cover falls back to the launcher icon, so its size matches the icon
        // as decoded from resources.
        Bitmap icon = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication()
                .getResources(), R.mipmap.ic_launcher_gallery);
        cover = open("browse/album/1/0");
        assertEquals(icon.getWidth(), cover.getWidth());
        assertEquals(icon.getHeight(), cover.getHeight());
    }

    @Test
    public void aTwoByTwoGridShowsFourDifferentPhotos() throws Exception {
        // Ten separate four-photo albums each have to give four distinct fetches, not just one
        // lucky case.
        for (long album = 10; album < 20; album++) {
            mServer.addAlbum(mResolver, mAccount, album, "Four", 1, 0, 4);
            // The log size is taken before opening the image, so only this album's fetches are
            // compared; four distinct paths mean four different photos.
            int first = mServer.requests.size();
            assertEquals(512, open("quad/1/" + album).getWidth());
            HashSet<String> photos = new HashSet<String>(
                    mServer.requests.subList(first, mServer.requests.size()));
            assertEquals("album " + album + ": " + photos, 4, photos.size());
        }
    }

    /**
     * Decodes the whole provider stream and closes it; BitmapFactory returns null if the data
     * cannot be decoded.
     */
    private Bitmap open(String path) throws Exception {
        try (InputStream in = mResolver.openInputStream(Uri.parse(CANVAS + path))) {
            return BitmapFactory.decodeStream(in);
        }
    }
}

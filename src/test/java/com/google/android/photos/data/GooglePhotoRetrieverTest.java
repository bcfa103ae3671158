/*
 * Checks GooglePhotoRetriever against PhotoProvider rows whose URLs point at a PhotoServer,
 * started for each test and stopped after it. It covers which URIs and sizes the retriever
 * accepts, when a photo has a local file, and getMedia downloading to a file. The server's request
 * log shows which URL and size parameter each download used.
 */
package com.google.android.photos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.android.photos.data.MediaRetriever.MediaSize;
import com.android.photos.data.PhotoProvider;
import com.android.photos.data.PhotoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GooglePhotoRetrieverTest {
    /**
     * Photo 101 is the first and oldest photo of album 1.
     */
    private static final Uri PHOTO = ContentUris.withAppendedId(PhotoProvider.Photos.CONTENT_URI, 101);
    private static final Uri ALBUM = ContentUris.withAppendedId(PhotoProvider.Albums.CONTENT_URI, 1);

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();
    private final GooglePhotoRetriever mRetriever = new GooglePhotoRetriever(mContext);
    private PhotoServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new PhotoServer();
        // Album 1 with photos 101 and 102, under a new account.
        mServer.addAlbum(mResolver, PhotoServer.addAccount(mResolver, "a@gmail.com"), 1, "One",
                null, 3, 2);
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void normalizesPhotoAndAlbumUrisAndSizes() {
        // The media_size query parameter is dropped from the normalized URI.
        Uri photoWithSize = PHOTO.buildUpon().appendQueryParameter("media_size", "Preview").build();
        assertEquals(PHOTO, mRetriever.normalizeUri(photoWithSize, MediaSize.Preview));
        assertEquals(ALBUM, mRetriever.normalizeUri(ALBUM, MediaSize.Preview));
        // A URI outside the provider gives null, and so does an account URI.
        assertNull(mRetriever.normalizeUri(Uri.parse("content://media/external/images/1"),
                MediaSize.Preview));
        assertNull(mRetriever.normalizeUri(PhotoProvider.Accounts.CONTENT_URI.buildUpon()
                .appendPath("1").build(), MediaSize.Preview));

        assertEquals(MediaSize.Preview, mRetriever.normalizeMediaSize(PHOTO, MediaSize.Preview));
        // An album asked for at Original size comes down to Thumbnail.
        assertEquals(MediaSize.Thumbnail, mRetriever.normalizeMediaSize(ALBUM, MediaSize.Original));
    }

    @Test
    public void findsAPhotosLocalFileOnlyWhenItHasOne() {
        assertNull(mRetriever.getLocalFile(PHOTO));
        ContentValues values = new ContentValues();
        values.put("local_path", "/sdcard/DCIM/101.jpg");
        // Setting local_path is what makes getLocalFile return a file.
        mResolver.update(PHOTO, values, null, null);
        assertEquals(new File("/sdcard/DCIM/101.jpg"), mRetriever.getLocalFile(PHOTO));
        assertNull(mRetriever.getLocalFile(ALBUM));
    }

    @Test
    public void copiesPhotoAndAlbumMediaAndRemovesTheFileWhenTheFetchFails() throws Exception {
        File destination = new File(mContext.getCacheDir(), "media");

        // Preview asks for imgmax 1920 without crop, so the server's 4:3 image comes back at 1920
        // × 1440.
        assertTrue(mRetriever.getMedia(PHOTO, MediaSize.Preview, destination));
        BitmapFactory.Options options = decodeBounds(destination);
        assertEquals(1920, options.outWidth);
        assertEquals(1440, options.outHeight);

        // Original uses original_url, which has no imgmax, so the server's default width of 64
        // comes back.
        assertTrue(mRetriever.getMedia(PHOTO, MediaSize.Original, destination));
        assertEquals(64, decodeBounds(destination).outWidth);
        assertTrue(mServer.requests.contains("/photo/101?original=1"));

        // An album gives its newest photo at thumbnail size.
        assertTrue(mRetriever.getMedia(ALBUM, MediaSize.Original, destination));
        assertEquals(512, decodeBounds(destination).outWidth);
        // The thumbnail is photo 102's preview URL with imgmax=512 and no crop.
        assertEquals("/photo/102?imgmax=512", mServer.requests.get(mServer.requests.size() - 1));

        ContentValues values = new ContentValues();
        values.put("preview_url", mServer.url("/gone/101"));
        mResolver.update(PHOTO, values, null, null);
        // An existing empty file lets the later exists check prove that the file was deleted.
        new FileOutputStream(destination).close();
        // The preview URL now answers 404, so the fetch fails and getMedia returns false.
        // Thumbnail is derived from that URL too.
        assertFalse(mRetriever.getMedia(PHOTO, MediaSize.Thumbnail, destination));
        assertFalse(destination.exists());
    }

    /**
     * inJustDecodeBounds reads only the header, filling outWidth and outHeight without decoding
     * pixels.
     */
    private static BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }
}

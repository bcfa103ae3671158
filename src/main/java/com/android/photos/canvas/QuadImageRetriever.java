/*
 * Serves generated cover images for two kinds of content URI: a grid of up to four photo
 * thumbnails for "quad/" URIs, and that same grid with a centred caption for "browse/album/" URIs.
 * getMedia matches the URI, builds the bitmap and writes it as a JPEG to the destination file.
 * createQuadBitmap queries the photo rows and picks distinct rows at random with nextRandom. It
 * downloads each picked thumbnail and draws it into its cell on the shared canvas. Calls share the
 * canvas, paint, decode options and random generator, so one instance must not build two images at
 * once.
 */
package com.android.photos.canvas;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import com.android.gallery3d.R;
import com.android.gallery3d.common.Utils;
import com.android.photos.data.GalleryBitmapPool;
import com.android.photos.data.MediaCacheUtils;
import com.android.photos.data.MediaRetriever;
import com.google.android.picasastore.HttpUtils;
import com.google.android.picasastore.PicasaStoreFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

public class QuadImageRetriever implements MediaRetriever {
    private static final String TAG = QuadImageRetriever.class.getSimpleName();

    private static final String[] PROJECTION_IMAGE_URI = new String[] {
            "image_uri"
    };

    private static final int QUAD_TEMPLATE = 1; // URI for "quad/"
    private static final int ALL_PHOTOS_COVER = 2; // URI for "browse/album/"

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A trailing numeric path segment is required by both patterns; getMedia reads it as the
        // id that selects the photos and seeds the random picks.
        sUriMatcher.addURI("com.android.gallery3d.provider.CanvasProvider", "quad/*/#", QUAD_TEMPLATE);
        sUriMatcher.addURI("com.android.gallery3d.provider.CanvasProvider", "browse/album/*/#", ALL_PHOTOS_COVER);
    }

    private ContentResolver mResolver;
    private Resources mResources;
    private Paint mPaint;
    /**
     * Reused by every decode, so each method that changes inJustDecodeBounds or inBitmap must set
     * them back before the next decode.
     */
    private BitmapFactory.Options mBitmapFactoryOpts = new BitmapFactory.Options();
    private Random mRandom = new Random();
    private Canvas mCanvas = new Canvas();
    /**
     * Holds the positions already drawn for the current grid, sorted ascending for nextRandom;
     * only the first i entries are meaningful.
     */
    private int[] mConsumedPositions = new int[4];

    QuadImageRetriever(Context context) {
        mResolver = context.getContentResolver();
        mResources = context.getResources();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // One paint serves both the thumbnail draws, where anti-aliasing applies, and the caption
        // text, where size, colour, alignment and shadow apply.
        mPaint.setTextSize(mResources.getDimensionPixelSize(R.dimen.all_photos_grid));
        mPaint.setColor(mResources.getColor(R.color.all_photos_grid_text));

        float shadowRadius = mResources.getDimensionPixelSize(R.dimen.all_photos_grid_shadow_radius);
        int shadowColor = mResources.getColor(R.color.all_photos_grid_shadow);
        mPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);

        mBitmapFactoryOpts.inSampleSize = 1;
        mBitmapFactoryOpts.inJustDecodeBounds = false;
        mBitmapFactoryOpts.inMutable = true;
        mBitmapFactoryOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    @Override
    public File getLocalFile(Uri uri) {
        return null;
    }

    @Override
    public MediaSize getFastImageSize(Uri uri, MediaSize size) {
        return null;
    }

    @Override
    public byte[] getTemporaryImage(Uri uri, MediaSize size) {
        return null;
    }

    @Override
    public boolean getMedia(Uri uri, MediaSize size, File destFile) {
        // parseId reads the last path segment as a number before matching, so a URI of neither
        // pattern still needs a numeric tail to reach the false return.
        long id = ContentUris.parseId(uri);
        Bitmap bitmap = null;
        switch (sUriMatcher.match(uri)) {
            case QUAD_TEMPLATE:
                bitmap = createQuadBitmap(id);
                break;
            case ALL_PHOTOS_COVER:
                bitmap = createAllPhotosCover(id);
                break;
        }
        boolean success = false;
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(destFile);
                // Quality 80 is fixed; an IOException from opening the file leaves success false
                // and the caller gets no image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                success = true;
            } catch (IOException e) {
                // Pass through
            } finally {
                Utils.closeSilently(out);
            }
        }
        return success;
    }

    @Override
    public Uri normalizeUri(Uri uri, MediaSize size) {
        // Just return the original
        return uri;
    }

    @Override
    public MediaSize normalizeMediaSize(Uri uri, MediaSize size) {
        // Every URI is served at thumbnail size, matching the target size createQuadBitmap draws
        // at.
        return MediaSize.Thumbnail;
    }

    private Bitmap getDefaultAllPhotosBitmap() {
        // First pass reads only the icon's dimensions so a pooled bitmap of exactly that size can
        // be requested.
        mBitmapFactoryOpts.inJustDecodeBounds = true;
        mBitmapFactoryOpts.inBitmap = null;
        BitmapFactory.decodeResource(mResources, R.mipmap.ic_launcher_gallery, mBitmapFactoryOpts);
        GalleryBitmapPool pool = GalleryBitmapPool.getInstance();
        Bitmap reusedBitmap = pool.get(mBitmapFactoryOpts.outWidth,
                mBitmapFactoryOpts.outHeight);
        // Must be cleared before the second decode, or it would again return no pixels; it also
        // restores the state later decodes expect.
        mBitmapFactoryOpts.inJustDecodeBounds = false;
        mBitmapFactoryOpts.inBitmap = reusedBitmap;
        return BitmapFactory.decodeResource(mResources, R.mipmap.ic_launcher_gallery,
                mBitmapFactoryOpts);
    }

    /**
     * Maps a random value from 0 to bound-index-1 onto the positions not yet used. For example,
     * with bound 10 and used positions {3,5}, a draw of 4 becomes 5 after passing 3 and then 6
     * after passing 5, so 6 is returned.
     */
    private int nextRandom(int[] previousRandom, int index, int bound) {
        int result = mRandom.nextInt(bound - index);
        for (int i = 0; i < index; i++) {
            // The bump only lands correctly when previousRandom is walked in ascending order, so
            // createQuadBitmap keeps mConsumedPositions sorted.
            if (previousRandom[i] <= result) {
                result++;
            }
        }
        return result;
    }

    private Bitmap createQuadBitmap(long id) {
        Cursor c = GalleryCanvasUtils.queryPhotos(mResolver, PROJECTION_IMAGE_URI, id);

        if (c == null || c.getCount() == 0) {
            Utils.closeSilently(c);
            return getDefaultAllPhotosBitmap();
        }

        // Seeding with the id makes the same id pick the same photos each time it is rendered.
        mRandom.setSeed(id);
        // Fewer than four photos gives one full-size tile; otherwise four half-size tiles fill a
        // 2x2 grid.
        int count = c.getCount() < 4 ? 1 : 4;

        int targetSize = MediaCacheUtils.getTargetSize(MediaSize.Thumbnail);
        int dim = (count == 1) ? targetSize : (targetSize / 2);

        GalleryBitmapPool pool = GalleryBitmapPool.getInstance();
        Bitmap bitmap = pool.get(targetSize, targetSize);
        if (bitmap == null) {
             bitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
        }
        mCanvas.setBitmap(bitmap);
        try {
            // This tile bitmap is passed as inBitmap so each decode can reuse the previous tile's
            // memory, and it goes back to the pool after the loop.
            Bitmap b = pool.get(dim, dim);
            for (int i = 0; i < count; i++) {
                int position = nextRandom(mConsumedPositions, i, c.getCount());
                c.moveToPosition(position);
                mConsumedPositions[i] = position;
                Arrays.sort(mConsumedPositions, 0, i + 1);
                String url = c.getString(0);
                // The stored image URL is rewritten to request a picture of the tile's size, so it
                // fills its cell without scaling.
                String modifiedUrl = PicasaStoreFacade.convertImageUrl(url, dim, true);
                InputStream is = null;
                try {
                    is = HttpUtils.openInputStream(modifiedUrl);
                    mBitmapFactoryOpts.inBitmap = b;
                    b = BitmapFactory.decodeStream(is, null, mBitmapFactoryOpts);
                    // Tiles are placed column by column: i=0 goes to (0,0), i=1 to (0,dim), i=2 to
                    // (dim,0) and i=3 to (dim,dim).
                    int left = (i / 2) * dim;
                    int top = (i % 2) * dim;
                    mCanvas.drawBitmap(b, left, top, mPaint);
                 } finally {
                     Utils.closeSilently(is);
                 }
             }
            pool.put(b);
        } catch (IOException e) {
            Log.e(TAG, "Could not download thumbnail", e);
            // A failed download discards the partly drawn grid and falls back to the launcher
            // icon.
            return getDefaultAllPhotosBitmap();
        } finally {
            c.close();
        }
        return bitmap;
    }

    private Bitmap createAllPhotosCover(long id) {
        Bitmap bitmap = createQuadBitmap(id);
        mCanvas.setBitmap(bitmap);
        int size = bitmap.getWidth();
        String text = mResources.getString(R.string.all_photos_grid);
        // The baseline is shifted by half of ascent plus descent (ascent is negative) so the
        // text's middle sits on the centre line; with size 256, ascent -20 and descent 6, y is 128
        // + 7 = 135.
        float y = ((size / 2f) - ((mPaint.descent() + mPaint.ascent()) / 2f));
        mCanvas.drawText(text.toUpperCase(), size / 2f, y, mPaint);
        return bitmap;
    }
}

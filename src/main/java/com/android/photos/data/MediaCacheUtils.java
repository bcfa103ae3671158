package com.android.photos.data;

import com.android.photos.data.MediaRetriever.MediaSize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaCacheUtils {
    private static final int THUMBNAIL_SIZE = 512;
    private static final int PREVIEW_SIZE = 1920;

    /**
     * Returns the length in pixels of the longer side of an image of that size; 0 for the
     * original, which keeps its own size.
     */
    public static int getTargetSize(MediaSize size) {
        switch (size) {
            case Thumbnail:
                return THUMBNAIL_SIZE;
            case Preview:
                return PREVIEW_SIZE;
            default:
                return 0;
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}

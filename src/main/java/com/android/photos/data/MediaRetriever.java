package com.android.photos.data;

import android.net.Uri;

import java.io.File;

/**
 * Gives the media of one kind of content URI: a local file, or a copy at a requested size.
 */
public interface MediaRetriever {
    public enum MediaSize {
        Thumbnail, Preview, Original
    }

    /**
     * Returns the file that already holds the media, or null when it has to be fetched.
     */
    File getLocalFile(Uri contentUri);

    /**
     * Returns a smaller size that can be shown sooner than the one asked for, or null.
     */
    MediaSize getFastImageSize(Uri contentUri, MediaSize size);

    /**
     * Returns the image bytes at the given size when they are at hand, or null.
     */
    byte[] getTemporaryImage(Uri contentUri, MediaSize temporarySize);

    /**
     * Writes the media at the given size into the file; returns whether it succeeded.
     */
    boolean getMedia(Uri contentUri, MediaSize imageSize, File tempFile);

    /**
     * Returns the one URI under which this media is cached, or null when this retriever has none.
     */
    Uri normalizeUri(Uri contentUri, MediaSize size);

    /**
     * Returns the size under which a request for this size is cached.
     */
    MediaSize normalizeMediaSize(Uri contentUri, MediaSize size);
}

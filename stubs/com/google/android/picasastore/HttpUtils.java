/*
 * Stand-in for the photo store library's HTTP helper (not served by any registry).
 */
package com.google.android.picasastore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpUtils {
    /**
     * Returns a stream of what the URL serves; an error status throws IOException.
     */
    public static InputStream openInputStream(String url) throws IOException {
        return new URL(url).openStream();
    }
}

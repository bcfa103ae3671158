/*
 * Stand-in for the photo store library's facade (not served by any registry): only the URL
 * conversion that this app calls.
 */
package com.google.android.picasastore;

public class PicasaStoreFacade {
    /**
     * Returns the URL asking the photo server for the image with its longer side at size pixels,
     * cropped to a square when crop is set.
     */
    public static String convertImageUrl(String url, int size, boolean crop) {
        String separator = url.indexOf('?') < 0 ? "?" : "&";
        return url + separator + "imgmax=" + size + (crop ? "&crop=1" : "");
    }
}

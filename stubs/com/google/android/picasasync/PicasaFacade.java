/*
 * Stand-in for the photo sync app's facade (not served by any registry): it names the sync
 * authority and the settings URI that SyncSettingsProvider, the stand-in for that app's settings
 * provider, answers.
 */
package com.google.android.picasasync;

import android.content.Context;
import android.net.Uri;

public class PicasaFacade {
    private static final String AUTHORITY = "com.google.android.picasasync";
    private static final Uri SETTINGS_URI = Uri.parse("content://" + AUTHORITY + "/settings");
    private static final PicasaFacade sInstance = new PicasaFacade();

    public static PicasaFacade get(Context context) {
        return sInstance;
    }

    public Uri getSettingsUri() {
        return SETTINGS_URI;
    }

    public String getAuthority() {
        return AUTHORITY;
    }
}

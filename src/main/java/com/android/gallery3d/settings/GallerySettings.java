/*
 * Activity whose whole screen is the settings fragment, placed into the content area when the
 * activity is first created.
 */
package com.android.gallery3d.settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts GallerySettingsFragment.
 */
public class GallerySettings extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new GallerySettingsFragment())
                    .commit();
        }
    }
}

/*
 * Shows the settings screen once with native graphics, for two accounts of which only the first
 * syncs automatically. It registers the sync settings provider, waits for the fragment's account
 * group to load in the background, prints each row, and writes the whole window to
 * target/settings.png.
 */
package com.android.gallery3d.settings;

import static com.android.gallery3d.TestHost.waitFor;
import static com.android.gallery3d.TestHost.writePng;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.preference.PreferenceGroup;

import com.google.android.picasasync.PicasaFacade;
import com.google.android.picasasync.SyncSettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the settings screen under Robolectric with two Google accounts and the photo sync app's
 * settings stand-in; writes target/settings.png. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String authority = PicasaFacade.get(app).getAuthority();
        Robolectric.setupContentProvider(SyncSettingsProvider.class, authority);
        Account home = new Account("home@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(home);
        shadowOf(AccountManager.get(app)).addAccount(new Account("work@gmail.com", "com.google"));
        // Only the first account syncs automatically, so its sync row and the other account's sync
        // row show different summaries.
        ContentResolver.setSyncAutomatically(home, authority, true);

        GallerySettings activity = Robolectric.buildActivity(GallerySettings.class).setup().get();
        GallerySettingsFragment fragment = (GallerySettingsFragment) activity
                .getFragmentManager().findFragmentById(android.R.id.content);
        PreferenceGroup accounts =
                (PreferenceGroup) fragment.findPreference("prefs_account_settings");
        // The account rows come from a background load, so printing waits until the group holds at
        // least one row.
        waitFor(() -> accounts.getPreferenceCount() > 0);
        for (int i = 0; i < accounts.getPreferenceCount(); i++) {
            CharSequence summary = accounts.getPreference(i).getSummary();
            // A row with no summary prints its title alone.
            System.out.println(accounts.getPreference(i).getTitle()
                    + (summary == null ? "" : ": " + summary));
        }
        // The decor view covers the whole window, so the PNG shows the full screen and not just
        // the fragment.
        System.out.println("wrote " + writePng(activity.getWindow().getDecorView(), "settings"));
    }
}

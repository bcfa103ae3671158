/*
 * Shows the album picker as a landscape TV screen would. It adds an account, registers it with
 * PhotoServer and adds four albums whose photos that server serves. It then leaves touch mode,
 * starts DisplayedAlbumsActivity with the account name, and waits for the preview icon. Each row
 * is printed with its check state, and the window is written to target/albums-dialog.png. The
 * try-with-resources closes the server only after the PNG is written, because the preview loads
 * fetch photos from it.
 */
package com.android.photos.canvas;

import static com.android.gallery3d.TestHost.leaveTouchMode;
import static com.android.gallery3d.TestHost.waitFor;
import static com.android.gallery3d.TestHost.writePng;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.photos.data.PhotoServer;
import com.google.android.pano.R;
import com.google.android.pano.dialog.Action;
import com.google.android.pano.dialog.ActionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the albums dialog under Robolectric as the launcher would, for a Google account whose
 * albums PhotoProvider holds, their photos served from this machine; writes
 * target/albums-dialog.png. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class AlbumsDialogStart {
    private static final String ACCOUNT = "viewer@gmail.com";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        try (PhotoServer server = new PhotoServer()) {
            long account = PhotoServer.addAccount(resolver, ACCOUNT);
            // Holidays has no is_shown value, so whether it is shown follows from its later
            // arguments; Garden is shown outright. Empty album has no photos and so gets no row,
            // and Work is hidden.
            server.addAlbum(resolver, account, 1, "Holidays", null, 3, 6);
            server.addAlbum(resolver, account, 2, "Garden", 1, 0, 3);
            server.addAlbum(resolver, account, 3, "Empty album", 1, 0, 0);
            server.addAlbum(resolver, account, 4, "Work", 0, 3, 5);

            // Leaving touch mode before the activity is built gives the list D-pad focus, so a row
            // is selected and its preview loads.
            leaveTouchMode();
            Intent intent = new Intent(app, DisplayedAlbumsActivity.class)
                    .putExtra("account_name", ACCOUNT);
            DisplayedAlbumsActivity activity =
                    Robolectric.buildActivity(DisplayedAlbumsActivity.class, intent).setup().get();
            ActionFragment actions = (ActionFragment) activity.getFragmentManager()
                    .findFragmentById(R.id.action_fragment);
            ImageView icon = activity.findViewById(R.id.icon);
            // The icon turns visible once the selected row's preview has been fetched and decoded,
            // so the PNG includes it.
            waitFor(() -> icon.getVisibility() == View.VISIBLE);
            for (Action action : actions.getAdapter().getActions()) {
                // Each row prints as a checkbox mark followed by its title.
                System.out.println((action.isChecked() ? "[x] " : "[ ] ") + action.getTitle());
            }
            System.out.println("wrote " + writePng(activity.getWindow().getDecorView(),
                    "albums-dialog"));
        }
    }
}

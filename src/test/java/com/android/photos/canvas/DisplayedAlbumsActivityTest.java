/*
 * Tests the album picker dialog through D-pad key events and clicks on its ActionFragment. setUp
 * gives the tested account four albums and a second account one. start leaves touch mode, launches
 * the activity for the account, waits for rows and focuses the list. After each press,
 * waitForAsyncTasks and a main-looper idle let the background reload or preview finish. Only then
 * are the rows, the is_shown column or the server's request log checked. tearDown also waits for
 * those tasks before closing the server.
 */
package com.android.photos.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.gallery3d.TestHost.enterTouchMode;
import static com.android.gallery3d.TestHost.leaveTouchMode;
import static com.android.gallery3d.TestHost.waitFor;
import static com.android.gallery3d.TestHost.waitForAsyncTasks;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.photos.data.PhotoProvider;
import com.android.photos.data.PhotoServer;
import com.google.android.pano.R;
import com.google.android.pano.dialog.Action;
import com.google.android.pano.dialog.ActionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayedAlbumsActivityTest {
    private static final String ACCOUNT = "user@gmail.com";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();
    private PhotoServer mServer;

    @Before
    public void setUp() throws Exception {
        shadowOf(AccountManager.get(mApp)).addAccount(new Account(ACCOUNT, "com.google"));
        mServer = new PhotoServer();
        long account = PhotoServer.addAccount(mResolver, ACCOUNT);
        mServer.addAlbum(mResolver, account, 1, "Beach", 1, 0, 2);
        // Empty has no photos and album 5 belongs to another account, so neither of them gets a
        // row.
        mServer.addAlbum(mResolver, account, 2, "Empty", 1, 3, 0);
        mServer.addAlbum(mResolver, account, 3, "Party", null, 3, 4);
        // Private, with is_shown 0, is listed unchecked; Party, with no is_shown, is listed
        // checked.
        mServer.addAlbum(mResolver, account, 4, "Private", 0, 3, 1);
        mServer.addAlbum(mResolver, PhotoServer.addAccount(mResolver, "other@gmail.com"), 5,
                "Other", 1, 3, 1);
    }

    @After
    public void tearDown() {
        // Background loads may still be fetching from the server, so they must end before it
        // closes.
        waitForAsyncTasks();
        mServer.close();
    }

    @Test
    public void listsTheAccountsNonEmptyAlbumsUnderASelectAllRow() {
        ActionFragment actions = start();
        // Rows read key:title:checked, listed by album id from highest to lowest. Since not every
        // listed album is checked, the top row offers Select all.
        assertRows(actions, "all albums:Select all:false", "4:Private:false", "3:Party:true",
                "1:Beach:true");
    }

    @Test
    public void keepsTheAccountInSavedStateAndFinishesWithoutAMatchingOne() {
        Bundle saved = new Bundle();
        // Only the first launch carries the account extra, so a breadcrumb showing the account on
        // the second launch proves it came from the saved bundle.
        Robolectric.buildActivity(DisplayedAlbumsActivity.class, new Intent(mApp,
                DisplayedAlbumsActivity.class).putExtra("account_name", ACCOUNT)).setup()
                .saveInstanceState(saved);
        DisplayedAlbumsActivity restored = Robolectric.buildActivity(DisplayedAlbumsActivity.class,
                new Intent(mApp, DisplayedAlbumsActivity.class)).setup(saved).get();
        assertFalse(restored.isFinishing());
        TextView breadcrumb = restored.findViewById(R.id.breadcrumb);
        assertEquals(ACCOUNT, breadcrumb.getText().toString());

        Intent intent = new Intent(mApp, DisplayedAlbumsActivity.class)
                .putExtra("account_name", "other@gmail.com");
        // This account has albums in PhotoProvider but none in AccountManager, so create alone is
        // enough to make the activity finish.
        assertTrue(Robolectric.buildActivity(DisplayedAlbumsActivity.class, intent).create().get()
                .isFinishing());
    }

    @Test
    public void clickingAnAlbumWritesIsShownAndRebuildsTheSelectAllRow() {
        ActionFragment actions = start();
        // DOWN moves from the select-all row to Private, and CENTER checks it, writing 1. With
        // every listed album now checked, the top row turns into Deselect all, and the selection
        // stays on row 1.
        press(actions, KeyEvent.KEYCODE_DPAD_DOWN);
        press(actions, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals((Integer) 1, isShown(4));
        assertRows(actions, "no albums:Deselect all:false", "4:Private:true", "3:Party:true",
                "1:Beach:true");
        assertEquals(1, actions.getSelectedItemPosition());

        // The next DOWN reaches Party; CENTER hides it by writing 0, which brings Select all back.
        press(actions, KeyEvent.KEYCODE_DPAD_DOWN);
        press(actions, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals((Integer) 0, isShown(3));
        assertRows(actions, "all albums:Select all:false", "4:Private:true", "3:Party:false",
                "1:Beach:true");
    }

    @Test
    public void selectAllShowsEveryAlbumAndDeselectAllHidesThem() {
        ActionFragment actions = start();
        // CENTER on row 0 applies Select all.
        press(actions, KeyEvent.KEYCODE_DPAD_CENTER);
        assertRows(actions, "no albums:Deselect all:false", "4:Private:true", "3:Party:true",
                "1:Beach:true");
        // Only albums whose state changes are written: Party stays shown by its visibility.
        assertEquals((Integer) 1, isShown(4));
        assertNull(isShown(3));

        // Deselect all writes 0 to all three listed albums, Party included, while album 5 of the
        // other account keeps its 1.
        press(actions, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals((Integer) 0, isShown(4));
        assertEquals((Integer) 0, isShown(3));
        assertEquals((Integer) 0, isShown(1));
        assertEquals((Integer) 1, isShown(5));
    }

    @Test
    public void theSelectedRowsPreviewReachesTheIcon() {
        ActionFragment actions = start();
        ImageView icon = actions.getActivity().findViewById(R.id.icon);
        // The icon turns visible once the select-all row's preview has loaded in the background.
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        BitmapDrawable drawable = (BitmapDrawable) icon.getDrawable();
        assertNotNull(drawable.getBitmap());
        // The preview bitmap is sized to the icon's layout width.
        assertEquals(icon.getLayoutParams().width, drawable.getBitmap().getWidth());
        // The select-all row shows the shown albums: Party's four photos make a 2x2 grid.
        assertTrue(mServer.requests.contains("/photo/301?imgmax=256&crop=1"));
        // Private is hidden at this point, so the select-all preview never fetches its photo 401.
        assertFalse(mServer.requests.toString().contains("/photo/401"));

        // After this log size is recorded, moving to Private loads its single photo at 512 px with
        // crop, where the grid used 256 px tiles.
        int requests = mServer.requests.size();
        press(actions, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> mServer.requests.size() > requests);
        assertEquals("/photo/401?imgmax=512&crop=1", mServer.requests.get(requests));
    }

    @Test
    public void losingTheSelectionKeepsTheDialogWorking() {
        ActionFragment actions = start();
        // Entering touch mode clears the selection to -1, and the dialog has to keep running.
        enterTouchMode(actions.getActivity());
        assertEquals(-1, actions.getSelectedItemPosition());
        assertFalse(actions.getActivity().isFinishing());

        ListView list = (ListView) actions.getScrollAdapterView();
        // A touch click on row 1 checks Private, so every listed album is checked and the top row
        // becomes Deselect all.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitForAsyncTasks();
        shadowOf(Looper.getMainLooper()).idle();
        assertRows(actions, "no albums:Deselect all:false", "4:Private:true", "3:Party:true",
                "1:Beach:true");
    }

    private ActionFragment start() {
        leaveTouchMode();
        Intent intent = new Intent(mApp, DisplayedAlbumsActivity.class)
                .putExtra("account_name", ACCOUNT);
        DisplayedAlbumsActivity activity =
                Robolectric.buildActivity(DisplayedAlbumsActivity.class, intent).setup().get();
        ActionFragment actions =
                (ActionFragment) activity.getFragmentManager().findFragmentById(R.id.action_fragment);
        waitFor(() -> actions.getAdapter().getCount() > 0);
        actions.getScrollAdapterView().requestFocus();
        return actions;
    }

    /**
     * Sends a down and then an up, as a real key press does.
     */
    private static void press(ActionFragment actions, int keyCode) {
        actions.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        actions.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // The reload that a click starts, and the preview that a move starts, run in the
        // background.
        waitForAsyncTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The comparison is by list, so row order matters as much as content.
     */
    private static void assertRows(ActionFragment actions, String... rows) {
        ArrayList<String> shown = new ArrayList<String>();
        for (Action action : actions.getAdapter().getActions()) {
            shown.add(action.getKey() + ":" + action.getTitle() + ":" + action.isChecked());
        }
        assertEquals(java.util.Arrays.asList(rows), shown);
    }

    /**
     * Returns null where is_shown was never written; the query expects the album to exist.
     */
    private Integer isShown(long albumId) {
        try (Cursor cursor = mResolver.query(PhotoProvider.Albums.CONTENT_URI,
                new String[] { "is_shown" }, "_id = ?", new String[] { "" + albumId }, null)) {
            cursor.moveToNext();
            return cursor.isNull(0) ? null : cursor.getInt(0);
        }
    }
}

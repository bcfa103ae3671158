/*
 * Checks the intents PanoContract builds for browsing and grid views of a content URI. Each intent
 * carries the matching action, the URI as its data and its start position as an extra.
 */
package com.google.android.pano.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoContractTest {
    private static final Uri ALBUM = Uri.parse("content://media/album/3");

    @Test
    public void buildsBrowseAndGridIntents() {
        Intent browse = PanoContract.getBrowseIntent(ALBUM, 0);
        assertEquals("com.google.android.pano.action.BROWSE", browse.getAction());
        assertEquals(ALBUM, browse.getData());
        // The extra must be present even when the start index is 0.
        assertTrue(browse.hasExtra("start_index"));
        assertEquals(0, browse.getIntExtra("start_index", -1));

        Intent byName = PanoContract.getBrowseIntentByName(ALBUM, "Beach");
        // Browsing by name uses the same action as browsing by index, with the name in start_name
        // instead of an index.
        assertEquals(PanoContract.BROWSE_ACTION, byName.getAction());
        assertEquals("Beach", byName.getStringExtra("start_name"));

        Intent grid = PanoContract.getGridIntent(ALBUM, 5);
        assertEquals("com.google.android.pano.action.VIEW_GRID", grid.getAction());
        assertEquals(ALBUM, grid.getData());
        assertEquals(5, grid.getIntExtra("start_index", -1));
    }
}

/*
 * Checks that StitchingProgressDatabase keeps a set of URIs being stitched. Adding a URI twice
 * stores it once, removing an absent URI does nothing, and reading the URIs also clears them.
 */
package com.google.android.apps.lightcycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StitchingProgressDatabaseTest {
    @Test
    public void addsRemovesAndReadsAndClearsTheUrisBeingStitched() {
        StitchingProgressDatabase database =
                new StitchingProgressDatabase(RuntimeEnvironment.getApplication());
        Uri first = Uri.parse("content://media/external/images/media/1");
        Uri second = Uri.parse("content://media/external/images/media/2");
        database.addStitchingUri(first);
        database.addStitchingUri(second);
        // A second add of first must not make a duplicate entry.
        database.addStitchingUri(first);
        database.removeStitchingUri(second);
        // Removing second again, once it is already gone, must not fail.
        database.removeStitchingUri(second);
        assertEquals(Arrays.asList(first), database.getAndClearStitchingUris());
        // The earlier read emptied the store.
        assertTrue(database.getAndClearStitchingUris().isEmpty());
        database.close();
    }
}

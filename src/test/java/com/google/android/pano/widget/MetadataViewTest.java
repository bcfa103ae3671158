/*
 * Checks that MetadataView stays invisible until it gets metadata. After that it shows itself and
 * each non-empty text field, while hiding the empty ones.
 */
package com.google.android.pano.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.pano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataViewTest {
    @Test
    public void showsTheMetadataAndHidesEmptyFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MetadataView view = new MetadataView(activity, null);
        // Runs anything the view posted to the main looper before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, view.getVisibility());

        MetadataView.MetadataHolder metadata = new MetadataView.MetadataHolder();
        metadata.title = "Song";
        metadata.artist = "Band";
        // An empty string counts as absent, so the album field must end up GONE rather than just
        // blank.
        metadata.album = "";
        view.setMetadata(metadata, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting metadata is what makes the whole view visible.
        assertEquals(View.VISIBLE, view.getVisibility());
        TextView title = view.findViewById(R.id.title);
        assertEquals("Song", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.artist).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.album).getVisibility());
        // Art is asked for, but there is none.
        assertEquals(View.GONE, view.findViewById(R.id.art).getVisibility());
    }
}

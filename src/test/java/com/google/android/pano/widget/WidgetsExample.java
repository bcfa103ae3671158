/*
 * Runs as a test only to produce the example's outputs. It builds the widgets layout on a 960 ×
 * 540 dp landscape television configuration, fills in the metadata, progress bar and playback
 * controls, then drives a D-pad seek. Listener callbacks and each key name are printed to standard
 * output in order. The window is captured to a PNG between the forward and backward presses, so
 * the picture shows the controls mid-seek.
 */
package com.google.android.pano.widget;

import static com.android.gallery3d.TestHost.leaveTouchMode;
import static com.android.gallery3d.TestHost.writePng;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.google.android.pano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The widgets example: inflates layout/widgets_example.xml under Robolectric, writes
 * target/widgets.png and prints what a PlaybackControlsView listener hears of a D-pad seek. See
 * README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class WidgetsExample {
    @Test
    public void example() throws Exception {
        // Leaves touch mode before the activity exists, so focus and D-pad keys behave as they do
        // on a remote.
        leaveTouchMode();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.widgets_example);

        MetadataView.MetadataHolder metadata = new MetadataView.MetadataHolder();
        metadata.title = "Morning Song";
        metadata.artist = "The Examples";
        metadata.album = "Widgets";
        ((MetadataView) activity.findViewById(R.id.example_metadata)).setMetadata(metadata, false);
        ((SteppedProgressBar) activity.findViewById(R.id.example_steps)).setCurrentStep(1);

        PlaybackControlsView controls = activity.findViewById(R.id.example_controls);
        // 225000 ms is 3:45 and 61000 ms is 1:01. Play state 3 keeps the position advancing and
        // shows the pause icon, as the controls test checks.
        controls.setDuration(225000);
        controls.setPosition(61000, SystemClock.elapsedRealtime());
        controls.setPlaystate(3);
        controls.addListener(new PlaybackControlsView.Listener() {
            @Override
            public void onSeek(int direction, float scale) {
                System.out.println("onSeek(" + direction + ", " + scale + ")");
            }

            @Override
            public void onClick(int controlId) {
                System.out.println("onClick(" + controlId + ")");
            }

            @Override
            public void onActiveChange(boolean active) {
                System.out.println("onActiveChange(" + active + ")");
            }
        });
        // Lets posted updates run before focus is set and keys are sent.
        shadowOf(Looper.getMainLooper()).idle();
        controls.findViewById(R.id.controller_playpause).requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, "RIGHT");
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, "RIGHT");
        // The capture is taken after two RIGHT presses, while the seek is active.
        System.out.println("wrote " + writePng(activity.getWindow().getDecorView(), "widgets"));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, "LEFT");
        // Two LEFT presses bring the seek scale back to zero and end the active state.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, "LEFT");
    }

    /**
     * Prints the key's name before its DOWN and UP, so the listener output that follows lines up
     * under it.
     */
    private static void press(Activity activity, int keyCode, String name) {
        System.out.println("D-pad " + name);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}

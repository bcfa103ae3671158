/*
 * Exercises PlaybackControlsView as inflated from the widgets example layout. It covers which
 * transport buttons the capability bits show, and how D-pad presses on the focused controls become
 * seek callbacks. It also checks how clicks are reported and how the position and duration texts
 * are formatted and advanced while playing. setUp registers one listener that records each
 * callback as a string in mHeard, so each test compares the exact sequence of callbacks. Each
 * state change is followed by idling the main looper, so posted work runs before anything is
 * asserted.
 */
package com.google.android.pano.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.gallery3d.TestHost;
import com.google.android.pano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControlsViewTest {
    private Activity mActivity;
    private PlaybackControlsView mControls;
    /**
     * Callbacks in the order heard, recorded as "seek direction scale", "click entryName" or
     * "active flag".
     */
    private final ArrayList<String> mHeard = new ArrayList<String>();

    @Before
    public void setUp() {
        // Runs before the activity is built, so the window starts outside touch mode, where D-pad
        // focus applies.
        TestHost.leaveTouchMode();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mActivity.setContentView(R.layout.widgets_example);
        mControls = mActivity.findViewById(R.id.example_controls);
        mControls.addListener(new PlaybackControlsView.Listener() {
            @Override
            public void onSeek(int direction, float scale) {
                mHeard.add("seek " + direction + " " + scale);
            }

            @Override
            public void onClick(int controlId) {
                // Reports the id as its resource entry name, so assertions need not hold numeric
                // ids.
                mHeard.add("click " + mActivity.getResources().getResourceEntryName(controlId));
            }

            @Override
            public void onActiveChange(boolean active) {
                mHeard.add("active " + active);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void capabilitiesShowTheirButtons() {
        // The layout asks for all of them: rewind and fast forward take the places of previous
        // and next.
        assertVisibility(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
        // The mask 0x81 turns the layout's choice around: previous and next show, while rewind and
        // fast forward go.
        mControls.setCapabilities(0x01 | 0x80);
        shadowOf(Looper.getMainLooper()).idle();
        assertVisibility(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
    }

    @Test
    public void dpadSeekReachesTheListenersAndShowsOnTheSeekButton() {
        SeekButton fastForward = mControls.findViewById(R.id.controller_ffw);
        int idleAlpha = fastForward.getImageAlpha();
        // The D-pad presses go to play/pause, which must hold focus first.
        assertTrue(mControls.findViewById(R.id.controller_playpause).requestFocus());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // While seeking forward, the fast forward button is drawn more opaque.
        assertTrue(fastForward.getImageAlpha() > idleAlpha);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // Here each RIGHT adds 0.2 to the forward scale, and the first one starts the active
        // state. Each LEFT takes 0.2 off, and reaching zero ends the active state and sends
        // direction 0 at scale 0.0. Four presses give six callbacks.
        assertEquals(Arrays.asList("active true", "seek 1 0.2", "seek 1 0.4", "seek 1 0.2",
                "active false", "seek 0 0.0"), mHeard);
        assertEquals(idleAlpha, fastForward.getImageAlpha());
    }

    @Test
    public void aClickReachesTheListenersWithTheControlsId() {
        mControls.findViewById(R.id.controller_playpause).performClick();
        assertEquals(Arrays.asList("click controller_playpause"), mHeard);
    }

    @Test
    public void showsPositionAndDurationAndAdvancesWhilePlaying() {
        TextView position = mControls.findViewById(R.id.controller_time);
        TextView duration = mControls.findViewById(R.id.controller_duration);
        // 3725000 ms is 3725 s, shown as 1:02:05. 61300 ms is shown as 1:01, with the fraction of
        // a second dropped.
        mControls.setDuration(3725000);
        mControls.setPosition(61300, SystemClock.elapsedRealtime());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1:02:05", duration.getText().toString());
        assertEquals("1:01", position.getText().toString());
        assertEquals(View.VISIBLE, position.getVisibility());

        // Play state 3 makes the position advance with the clock. 61.3 s plus 2 s of idling shows
        // 1:03, and play/pause switches to the pause icon.
        mControls.setPlaystate(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("1:03", position.getText().toString());
        ImageButton play = mControls.findViewById(R.id.controller_playpause);
        assertEquals(R.drawable.ic_playback_pause_normal_pano_dark,
                shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /**
     * A full press is a DOWN followed by an UP, dispatched through the activity to the focused
     * view.
     */
    private void press(int keyCode) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Expected visibilities of previous, rewind, fast forward and next, in that order.
     */
    private void assertVisibility(int previous, int rewind, int fastForward, int next) {
        assertEquals(previous, mControls.findViewById(R.id.controller_prev).getVisibility());
        assertEquals(rewind, mControls.findViewById(R.id.controller_rw).getVisibility());
        assertEquals(fastForward, mControls.findViewById(R.id.controller_ffw).getVisibility());
        assertEquals(next, mControls.findViewById(R.id.controller_next).getVisibility());
    }
}

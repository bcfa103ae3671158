/*
 * Feeds synthetic touch-navigation motion events to TrackpadNavigation and records what it hands
 * to its target view. D-pad key events arrive through dispatchKeyEvent and navigation events
 * through onNavigationEvent, and both are appended to mHeard. send builds each event with a device
 * whose X axis spans 0 to 620, which sets the movement threshold. The tests cover moves past the
 * threshold, taps, the exception for the athome_remote device, and flings. keys() pulls only the
 * key entries out of mHeard.
 */
package com.google.android.pano.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrackpadNavigationTest {
    // An X range of 620 gives a threshold of 100 to a device not named athome_remote.
    private static final InputDevice TOUCHPAD = device(7, "touchpad");
    /**
     * Same range as TOUCHPAD. Only the name differs, which is what the tap test relies on.
     */
    private static final InputDevice ATHOME_REMOTE = device(8, "athome_remote");

    private final ArrayList<String> mHeard = new ArrayList<String>();
    private TrackpadNavigation mNavigation;

    /** Hears the keys that reach it and the navigation events handed down to it. */
    private class Target extends FrameLayout implements TrackpadNavigation.OnNavigationEventHandler {
        Target(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Logged as "key action keycode", where action 0 is ACTION_DOWN and 1 is ACTION_UP.
            mHeard.add("key " + event.getAction() + " " + event.getKeyCode());
            return true;
        }

        @Override
        public boolean onNavigationEvent(TrackpadNavigation.NavigationEvent event) {
            // Only fling events carry a direction, which is added after the type.
            String direction = (event instanceof TrackpadNavigation.FlingEvent)
                    ? " " + ((TrackpadNavigation.FlingEvent) event).direction : "";
            mHeard.add("navigation " + event.type + direction);
            return true;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mNavigation = new TrackpadNavigation(new Target(activity));
    }

    @Test
    public void aMovePastTheThresholdSendsADpadKey() {
        // Starting from x 100, a move to 180 is 80 and stays short of the threshold of 100. A move
        // to 250 is 150 and passes it, giving one DPAD_RIGHT (22) down and up.
        send(TOUCHPAD, MotionEvent.ACTION_DOWN, 0, 100);
        send(TOUCHPAD, MotionEvent.ACTION_MOVE, 50, 180);
        assertTrue(keys().isEmpty());
        send(TOUCHPAD, MotionEvent.ACTION_MOVE, 60, 250);
        assertEquals(Arrays.asList("key 0 22", "key 1 22"), keys());
        // The box now sits behind the finger, so 75 back stays inside the threshold.
        send(TOUCHPAD, MotionEvent.ACTION_MOVE, 120, 175);
        assertEquals(Arrays.asList("key 0 22", "key 1 22"), keys());
    }

    @Test
    public void aTapSendsDpadCenterExceptFromTheAthomeRemote() {
        send(TOUCHPAD, MotionEvent.ACTION_DOWN, 0, 100);
        // An up 50 ms and 2 px from the down counts as a tap and gives DPAD_CENTER (23).
        send(TOUCHPAD, MotionEvent.ACTION_UP, 50, 102);
        assertEquals(Arrays.asList("key 0 23", "key 1 23"), keys());

        mHeard.clear();
        send(ATHOME_REMOTE, MotionEvent.ACTION_DOWN, 0, 100);
        send(ATHOME_REMOTE, MotionEvent.ACTION_UP, 50, 102);
        assertTrue(keys().isEmpty());
    }

    @Test
    public void aFlingReachesTheNavigationEventHandler() {
        // Moving from 0 to 400 in 40 ms and ending with UP makes a fling.
        send(TOUCHPAD, MotionEvent.ACTION_DOWN, 0, 0);
        send(TOUCHPAD, MotionEvent.ACTION_MOVE, 20, 90);
        send(TOUCHPAD, MotionEvent.ACTION_UP, 40, 400);
        ArrayList<String> navigation = new ArrayList<String>(mHeard);
        // Key entries, if any, are dropped, so only navigation events are compared, in order.
        navigation.removeAll(keys());
        assertEquals(Arrays.asList("navigation 1", "navigation 3 66", "navigation 10"),
                navigation);
    }

    private ArrayList<String> keys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (String heard : mHeard) {
            if (heard.startsWith("key")) keys.add(heard);
        }
        return keys;
    }

    private void send(InputDevice device, int action, long time, float x) {
        // Down time 0, y fixed at 100, pressure, size and precision 1, and the device's id. Only
        // time, action and x vary.
        MotionEvent event =
                MotionEvent.obtain(0, time, action, x, 100, 1, 1, 0, 1, 1, device.getId(), 0);
        // Attaching the built device lets getDevice return it with its name and X range.
        event.setSource(InputDevice.SOURCE_TOUCH_NAVIGATION);
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(device);
        mNavigation.deliverGenericMotionEvent(event);
        // The event goes back to the pool once it has been delivered.
        event.recycle();
    }

    private static InputDevice device(int id, String name) {
        // X motion range of 0 to 620, with flat, fuzz and resolution all 0.
        return InputDeviceBuilder.newBuilder().setId(id).setName(name)
                .setSources(InputDevice.SOURCE_TOUCH_NAVIGATION)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_TOUCH_NAVIGATION, 0, 620, 0,
                        0, 0)
                .build();
    }
}

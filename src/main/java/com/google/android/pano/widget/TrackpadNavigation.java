/*
 * Turns raw trackpad touch streams into D-pad navigation: finger movement is measured against a
 * virtual box, and each time the finger leaves the box by more than a threshold a directional key
 * is sent and the box is moved. The host view passes its generic motion events to
 * deliverGenericMotionEvent, which routes them to the down, move, pointer-up and up handlers. All
 * of these share the per-gesture state (box center, swipe counters, velocity tracker) held in the
 * fields. A lift ends the gesture as a tap (DPAD_CENTER), a short quick swipe (one key) or a
 * fling, and finish() then clears the gesture state. Key presses are fed back through the public
 * dispatchKeyEvent so that movement can be paused while a select key is held.
 */
package com.google.android.pano.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public final class TrackpadNavigation {
    /**
     * Static flag that turns on invalidation and drawing of the debug overlay; it is false here
     * and only read by this class.
     */
    private static boolean sVisualIndicator = false;
    /**
     * Scratch rectangle shared by every call to requestAutoFocus in every instance, so its
     * contents are only valid within one call.
     */
    private static Rect sTempRect = new Rect();
    /**
     * Event time of the select-key release that ends movement blocking; 0 while the key is still
     * held.
     */
    private long mBlockMovementKeyUpTime;
    private boolean mBlockMovementOnKeyDown;
    /**
     * Center of the virtual box in raw touch coordinates. Keys fire when the scaled distance from
     * the finger to this point passes the threshold.
     */
    private float mBoxCenterX;
    private float mBoxCenterY;
    private float mCurrentX;
    private float mCurrentY;
    private float mDynamicSensitivityX;
    private float mDynamicSensitivityY;
    private long mFirstTrackingTs;
    private float mFlingMinimalDistance;
    private boolean mGenerateFling;
    private boolean mInBlockMovementOnKeyDown;
    private float mInitialBoxCenterX;
    private float mInitialBoxCenterY;
    /**
     * Last fling sent, kept across gestures so that consecutive flings in the same direction can
     * be counted as repeats.
     */
    private FlingEvent mLastFlingEvt;
    private boolean mLockAxis;
    /**
     * Factor below 1 applied to the sensitivity of the axis that is not locked, making off-axis
     * drift less likely to fire keys.
     */
    private float mLockAxisBias;
    /**
     * Axis of the recent run of keys: 0 for left/right, 1 for up/down, -1 when no axis is locked.
     */
    private int mLockedAxis;
    private long mLockedAxisTime;
    private float mMaximumFlingVelocity;
    private float mMinimumFlingVelocity;
    /**
     * Fraction of the threshold by which the box trails the finger after a key. It is 0 until a
     * device profile or the setter sets it, and 0 makes the box jump onto the finger.
     */
    private float mOvershootProtection;
    private float mThreshold;
    private float mThresholdSquared;
    private int mTotalSwipes;
    private float mTouchSlop;
    private float mTouchSlopSquared;
    private int mTrackingPointerId;
    private boolean mTranslateDpadCenter;
    /**
     * Speed-based multiplier between 1 and 3. The exact value 1.0 marks it as reset, so the next
     * speed sample is taken without smoothing.
     */
    private float mVelocitySensitivity;
    private final boolean mVelocitySensitivityEnabled;
    private VelocityTracker mVelocityTracker;
    private int mVisualFlingDirection;
    private Paint mVisualPaint;
    private float mVisualScale;
    /**
     * Net key count per axis for the gesture: right and down add one, left and up subtract one.
     */
    private int mXSwipes;
    /**
     * Signed length of the current run of keys in one direction on this axis; a key on the other
     * axis resets it to 0.
     */
    private int mXSwipesLastDirection;
    private int mYSwipes;
    private int mYSwipesLastDirection;
    private boolean mAlwaysInTapRegion;
    private boolean mInverseX;
    private boolean mInverseY;
    private float mSensitivityX;
    private float mSensitivityY;
    private View mView;
    private int mVisualFlingType;
    private int mLastDeviceId;
    private boolean mTracking;
    private RectF mTmpRectF;

    /**
     * Starts with threshold 100 and unit sensitivities on both axes, no locked axis, a bias of 1
     * and a velocity factor of 1, so the dynamic sensitivities begin at 1. Device-specific values
     * are loaded on the first event from a device.
     */
    public TrackpadNavigation(View view) {
        this.mVelocitySensitivityEnabled = true;
        this.mAlwaysInTapRegion = true;
        this.mInverseX = false;
        this.mInverseY = false;
        this.mVisualScale = 0.25f;
        this.mTmpRectF = new RectF();
        this.mVisualFlingDirection = 0;
        this.mView = view;
        ViewConfiguration.get(view.getContext());
        setThreshold(100.0f);
        this.mSensitivityX = 1.0f;
        this.mSensitivityY = 1.0f;
        resetBiasValues();
        resetVelocityValues();
        calculateDynamicSensitivityValues();
        this.mLastDeviceId = 0;
        this.mTracking = false;
    }

    /**
     * Zero or negative values are rejected because the dynamic sensitivity divides the box offset
     * and the overlay sizes. The new value takes effect at the next recalculation, which runs on
     * the next move or at finish().
     */
    public void setSensitivityX(float sensitivity) {
        if (sensitivity <= 0.0f) {
            throw new IllegalArgumentException();
        }
        this.mSensitivityX = sensitivity;
        setBiasedValue(this.mLockAxisBias);
    }

    public void setSensitivityY(float sensitivity) {
        if (sensitivity <= 0.0f) {
            throw new IllegalArgumentException();
        }
        this.mSensitivityY = sensitivity;
        setBiasedValue(this.mLockAxisBias);
    }

    /**
     * Only negative values are rejected; 0 is allowed and means no trailing after a key.
     */
    public void setOvershootProtection(float overshootProtection) {
        if (overshootProtection < 0.0f) {
            throw new IllegalArgumentException();
        }
        this.mOvershootProtection = overshootProtection;
    }

    /**
     * Derives every distance and speed limit from the threshold. For example, 100 gives a squared
     * threshold of 10000, a fling distance of 200, fling speeds from 500 to 10000 per second, and
     * a touch slop of 20 (400 squared).
     */
    public void setThreshold(float threshold) {
        this.mThreshold = threshold;
        this.mThresholdSquared = this.mThreshold * this.mThreshold;
        this.mFlingMinimalDistance = this.mThreshold * 2.0f;
        this.mMinimumFlingVelocity = this.mThreshold * 5.0f;
        this.mMaximumFlingVelocity = this.mThreshold * 100.0f;
        this.mTouchSlop = this.mThreshold * 0.2f;
        this.mTouchSlopSquared = this.mTouchSlop * this.mTouchSlop;
    }

    public float getThreshold() {
        return this.mThreshold;
    }

    public void setLockAxis(boolean lockAxis) {
        this.mLockAxis = lockAxis;
    }

    /**
     * Entry point for every trackpad event. The velocity tracker is fed before dispatch, so the
     * handlers and updateVelocitySensitivity read speeds that include the current event, in units
     * per second capped at the maximum fling velocity.
     */
    public void deliverGenericMotionEvent(MotionEvent motionEvent) {
        // ACTION_CANCEL ends any gesture at once, before the device check.
        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            finish();
            return;
        }
        InputDevice device = motionEvent.getDevice();
        if (device == null) {
            Log.w("TrackpadNavigation", "cannot handle event without device");
            return;
        }
        int deviceId = motionEvent.getDeviceId();
        // A new device ends any gesture in progress and reloads the threshold, overshoot and
        // feature flags from that device's profile. The initial id of 0 means the first event
        // normally triggers this.
        if (deviceId != this.mLastDeviceId) {
            finish();
            this.mLastDeviceId = deviceId;
            configureDeviceMetrics(device);
        }
        // Created lazily and released in finish(), so each gesture, or each run of events after a
        // cancel, gets a fresh tracker.
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }
        this.mVelocityTracker.addMovement(motionEvent);
        if (this.mVelocitySensitivityEnabled) {
            this.mVelocityTracker.computeCurrentVelocity(1000, this.mMaximumFlingVelocity);
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(motionEvent);
                return;
            case MotionEvent.ACTION_UP:
                handleUp(motionEvent);
                return;
            case MotionEvent.ACTION_MOVE:
                handleMove(motionEvent);
                return;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(motionEvent);
                return;
            default:
                return;
        }
    }

    /**
     * Copies per-device behavior from the device's profile. setThreshold recomputes slop, fling
     * limits and distances together, and the overshoot value is written straight to the field
     * without the setter's check.
     */
    private void configureDeviceMetrics(InputDevice inputDevice) {
        InputDeviceProfile profile = InputDeviceProfile.getProfile(inputDevice);
        this.mTranslateDpadCenter = profile.getGenerateDpadCenter();
        setThreshold(profile.getThreshold());
        this.mOvershootProtection = profile.getOvershootProtection();
        this.mGenerateFling = profile.getGenerateFling();
        this.mBlockMovementOnKeyDown = profile.getBlockMovementOnKeyDown();
        if (sVisualIndicator) {
            Point point = new Point();
            this.mView.getDisplay().getSize(point);
            // Display width is mapped to four trackpad widths along the X axis, giving a scale of
            // 0.25 * displayWidth / range.
            this.mVisualScale = 0.25f * point.x / inputDevice.getMotionRange(MotionEvent.AXIS_X).getRange();
        }
    }

    /**
     * Leaves axis lock and key-blocking mode and restores a neutral bias of 1. Callers must
     * recalculate the dynamic sensitivities afterwards for this to take effect.
     */
    private void resetBiasValues() {
        this.mInBlockMovementOnKeyDown = false;
        this.mLockedAxis = -1;
        setBiasedValue(1.0f);
    }

    private void resetVelocityValues() {
        this.mVelocitySensitivity = 1.0f;
    }

    /**
     * Ends a gesture. Counters are cleared, the tracker is returned to its pool and the velocity
     * factor drops back to 1. The axis lock and bias are kept, so they still expire by time in
     * handleSingleMove.
     */
    private void finish() {
        this.mYSwipes = 0;
        this.mXSwipes = 0;
        this.mTotalSwipes = 0;
        this.mTracking = false;
        if (this.mVelocityTracker != null) {
            this.mVelocityTracker.recycle();
            this.mVelocityTracker = null;
        }
        resetVelocityValues();
        calculateDynamicSensitivityValues();
    }

    /**
     * Starts a gesture at the touch point: finger, box center and initial center all coincide, so
     * the first key needs a full threshold of scaled travel. Pointer 0 becomes the tracked
     * pointer, and its time is the start of the velocity warm-up and of the tap and short-swipe
     * timing.
     */
    private void handleDown(MotionEvent motionEvent) {
        this.mTracking = true;
        this.mAlwaysInTapRegion = true;
        this.mCurrentX = motionEvent.getX();
        this.mInitialBoxCenterX = this.mCurrentX;
        this.mBoxCenterX = this.mInitialBoxCenterX;
        this.mCurrentY = motionEvent.getY();
        this.mInitialBoxCenterY = this.mCurrentY;
        this.mBoxCenterY = this.mInitialBoxCenterY;
        this.mYSwipesLastDirection = 0;
        this.mXSwipesLastDirection = 0;
        this.mVisualFlingDirection = 0;
        if (sVisualIndicator) {
            this.mView.invalidate();
        }
        this.mTrackingPointerId = motionEvent.getPointerId(0);
        this.mFirstTrackingTs = motionEvent.getEventTime();
        // Type 1 announces the start of a gesture to the focused handlers before any key is
        // generated.
        dispatchEvent(this.mView, new NavigationEvent(1, this.mFirstTrackingTs));
    }

    // Walks down the focus chain until a handler consumes the event.
    private static boolean dispatchEvent(View view, NavigationEvent navigationEvent) {
        // Stops at the first handler that returns true, or at a view that is not a ViewGroup or
        // has no focused child. Returns false if nothing consumed the event.
        while (view != null) {
            if ((view instanceof OnNavigationEventHandler) && ((OnNavigationEventHandler) view).onNavigationEvent(navigationEvent)) {
                return true;
            }
            if (!(view instanceof ViewGroup)) {
                break;
            }
            view = ((ViewGroup) view).getFocusedChild();
        }
        return false;
    }

    /**
     * If the tracked pointer is lifted while another stays down, tracking moves to the first
     * remaining pointer and the box is rebuilt at the event's primary coordinates as a fresh
     * start. If it was the only pointer, the gesture ends. Lifting an untracked pointer just feeds
     * the current position as a move.
     */
    private void handlePointerUp(MotionEvent motionEvent) {
        if (this.mTracking) {
            int actionIndex = motionEvent.getActionIndex();
            if (motionEvent.getPointerId(actionIndex) == this.mTrackingPointerId) {
                int i = 0;
                while (i < motionEvent.getPointerCount()) {
                    if (i != actionIndex) {
                        this.mAlwaysInTapRegion = true;
                        this.mCurrentX = motionEvent.getX();
                        this.mInitialBoxCenterX = this.mCurrentX;
                        this.mBoxCenterX = this.mInitialBoxCenterX;
                        this.mCurrentY = motionEvent.getY();
                        this.mInitialBoxCenterY = this.mCurrentY;
                        this.mBoxCenterY = this.mInitialBoxCenterY;
                        this.mYSwipesLastDirection = 0;
                        this.mXSwipesLastDirection = 0;
                        this.mVisualFlingDirection = 0;
                        this.mTrackingPointerId = motionEvent.getPointerId(i);
                        this.mFirstTrackingTs = motionEvent.getEventTime();
                        handleSingleMove(motionEvent.getEventTime(), motionEvent.getX(), motionEvent.getY(), motionEvent);
                        return;
                    }
                    i++;
                }
                finish();
                return;
            }
            handleSingleMove(motionEvent.getEventTime(), motionEvent.getX(), motionEvent.getY(), motionEvent);
        }
    }

    /**
     * Box movement since the gesture start, in raw units. The overlay uses it to place the box.
     */
    public float getBoxMovedX() {
        return this.mBoxCenterX - this.mInitialBoxCenterX;
    }

    public float getBoxMovedY() {
        return this.mBoxCenterY - this.mInitialBoxCenterY;
    }

    /**
     * Finger movement since the gesture start, in raw units. The overlay uses it for the finger
     * dot.
     */
    public float getPositionMovedX() {
        return this.mCurrentX - this.mInitialBoxCenterX;
    }

    public float getPositionMovedY() {
        return this.mCurrentY - this.mInitialBoxCenterY;
    }

    /**
     * Historical samples are replayed in order before the current one, so a fast batched move can
     * fire several keys in one event. Events without the tracked pointer are ignored.
     */
    private void handleMove(MotionEvent motionEvent) {
        if (this.mTracking) {
            int pointerIndex = motionEvent.findPointerIndex(this.mTrackingPointerId);
            if (pointerIndex >= 0) {
                int i = 0;
                while (i < motionEvent.getHistorySize()) {
                    handleSingleMove(motionEvent.getHistoricalEventTime(i), motionEvent.getHistoricalX(i), motionEvent.getHistoricalY(i), motionEvent);
                    i++;
                }
                handleSingleMove(motionEvent.getEventTime(), motionEvent.getX(), motionEvent.getY(), motionEvent);
            }
        }
    }

    /**
     * Core step for one finger sample: it may unblock or unlock, measures the scaled offset from
     * the box, and fires at most one key per sample before moving the box.
     */
    private void handleSingleMove(long eventTime, float x, float y, MotionEvent motionEvent) {
        this.mCurrentX = x;
        this.mCurrentY = y;
        // While a select key is held, the box follows the finger so no offset builds up. Blocking
        // ends once a sample arrives more than 300 ms after the key was released.
        if (this.mInBlockMovementOnKeyDown) {
            if (this.mBlockMovementKeyUpTime != 0 && eventTime - this.mBlockMovementKeyUpTime > 300) {
                this.mInBlockMovementOnKeyDown = false;
            }
            if (this.mInBlockMovementOnKeyDown) {
                this.mBoxCenterX = this.mCurrentX;
                this.mBoxCenterY = this.mCurrentY;
                return;
            }
        }
        // An axis lock lapses when no key has fired for over 800 ms, which restores full
        // sensitivity on both axes.
        if (this.mLockAxis && this.mLockedAxis != -1 && eventTime - this.mLockedAxisTime > 800) {
            resetBiasValues();
            calculateDynamicSensitivityValues();
        }
        // The offset is scaled with the sensitivities from before this sample's velocity update;
        // the new values apply from the box repositioning onward.
        float deltaX = (this.mCurrentX - this.mBoxCenterX) * this.mDynamicSensitivityX;
        float deltaY = (this.mCurrentY - this.mBoxCenterY) * this.mDynamicSensitivityY;
        updateVelocitySensitivity(eventTime - this.mFirstTrackingTs);
        calculateDynamicSensitivityValues();
        float deltaSquared = (deltaX * deltaX) + (deltaY * deltaY);
        // Once the scaled offset passes the touch slop, the gesture can no longer end as a tap,
        // even if the finger comes back.
        if (this.mAlwaysInTapRegion && deltaSquared > this.mTouchSlopSquared) {
            this.mAlwaysInTapRegion = false;
        }
        int key = -1;
        if (deltaSquared > this.mThresholdSquared) {
            key = getKey(deltaX, deltaY);
            // Runs are signed counts. For example, three downs give 3, and a following up resets
            // it to -1. A key on one axis zeroes the run on the other.
            switch (key) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (this.mYSwipesLastDirection <= 0) {
                        this.mYSwipesLastDirection--;
                    } else {
                        this.mYSwipesLastDirection = -1;
                    }
                    this.mXSwipesLastDirection = 0;
                    this.mYSwipes--;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (this.mYSwipesLastDirection >= 0) {
                        this.mYSwipesLastDirection++;
                    } else {
                        this.mYSwipesLastDirection = 1;
                    }
                    this.mXSwipesLastDirection = 0;
                    this.mYSwipes++;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (this.mXSwipesLastDirection <= 0) {
                        this.mXSwipesLastDirection--;
                    } else {
                        this.mXSwipesLastDirection = -1;
                    }
                    this.mYSwipesLastDirection = 0;
                    this.mXSwipes--;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (this.mXSwipesLastDirection >= 0) {
                        this.mXSwipesLastDirection++;
                    } else {
                        this.mXSwipesLastDirection = 1;
                    }
                    this.mYSwipesLastDirection = 0;
                    this.mXSwipes++;
                    break;
            }
            this.mTotalSwipes++;
            dispatchKeyEvent(eventTime, key, motionEvent.getMetaState(), motionEvent.getSource(), motionEvent.getDeviceId());
            // The box is placed on the line back toward where the finger came from, a threshold
            // times overshoot behind the finger in scaled units. With threshold 100, sensitivity 1
            // and overshoot 0.5, a finger at x=150 from a box at 0 leaves the box at 100, so the
            // next right key needs only 50 more units.
            float delta = (float) Math.sqrt(deltaSquared);
            this.mBoxCenterX = this.mCurrentX - ((((this.mThreshold * deltaX) / delta) * this.mOvershootProtection) / this.mDynamicSensitivityX);
            this.mBoxCenterY = this.mCurrentY - ((((this.mThreshold * deltaY) / delta) * this.mOvershootProtection) / this.mDynamicSensitivityY);
            // A new axis starts the bias at 0.8. Each further key on the same axis lowers it by
            // 0.2 while the result stays at or above 0.4, so off-axis sensitivity falls in steps
            // to a floor of about 0.4. The key time restarts the 800 ms expiry.
            if (this.mLockAxis) {
                int axis = getAxis(key);
                if (this.mLockedAxis == -1 || this.mLockedAxis != axis) {
                    this.mLockedAxis = axis;
                    setBiasedValue(0.8f);
                } else {
                    float biasValue = this.mLockAxisBias - 0.2f;
                    if (biasValue >= 0.4f) {
                        setBiasedValue(biasValue);
                        calculateDynamicSensitivityValues();
                    }
                }
                this.mLockedAxisTime = eventTime;
            }
        }
        if (sVisualIndicator) {
            this.mView.invalidate();
        }
    }

    private void setBiasedValue(float biasedValue) {
        this.mLockAxisBias = biasedValue;
    }

    /**
     * Waits 200 ms into the gesture, then maps speed to a factor of speed / threshold / 3, clamped
     * to 1..3. For example, 600 units/s at threshold 100 gives 2. Later samples move 15% toward
     * the target, so 2 heading to 3 becomes 2.15.
     */
    private void updateVelocitySensitivity(long elapsedTime) {
        if (this.mVelocitySensitivityEnabled && elapsedTime >= 200) {
            float xVelocity = this.mVelocityTracker.getXVelocity();
            float yVelocity = this.mVelocityTracker.getYVelocity();
            float sensitivity = ((float) (Math.sqrt((xVelocity * xVelocity) + (yVelocity * yVelocity)) / this.mThreshold)) * (1.0f / 3.0f);
            if (sensitivity < 1.0f) {
                sensitivity = 1.0f;
            } else if (sensitivity > 3.0f) {
                sensitivity = 3.0f;
            }
            if (this.mVelocitySensitivity == 1.0f) {
                this.mVelocitySensitivity = sensitivity;
            } else {
                this.mVelocitySensitivity += (sensitivity - this.mVelocitySensitivity) * 0.15f;
            }
        }
    }

    /**
     * Combines the per-axis sensitivity, the lock bias and the velocity factor. The bias lowers
     * the axis that is not locked: a vertical lock (1) scales X, and a horizontal lock (0) scales
     * Y.
     */
    private void calculateDynamicSensitivityValues() {
        this.mDynamicSensitivityX = this.mLockedAxis == 1 ? this.mSensitivityX * this.mLockAxisBias : this.mSensitivityX;
        this.mDynamicSensitivityY = this.mLockedAxis == 0 ? this.mSensitivityY * this.mLockAxisBias : this.mSensitivityY;
        if (this.mVelocitySensitivityEnabled) {
            this.mDynamicSensitivityX *= this.mVelocitySensitivity;
            this.mDynamicSensitivityY *= this.mVelocitySensitivity;
        }
    }

    private void dispatchKeyEvent(long time, int key, int metaState, int source, int deviceId) {
        // The key goes to the root view flagged as a fallback key. If no view consumes the down
        // event, focus is moved in that direction by hand. The up event is always sent so the key
        // does not stay pressed.
        View rootView = this.mView.getRootView();
        if (!rootView.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, key, 0, metaState, deviceId, 0, KeyEvent.FLAG_FALLBACK, source))) {
            requestAutoFocus(rootView, getDirection(key));
        }
        rootView.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, key, 0, metaState, deviceId, 0, KeyEvent.FLAG_FALLBACK, source));
    }

    /**
     * Picks the axis by scaled velocity, with ties going to horizontal. Within that axis, the
     * direction of the latest key run wins over the velocity sign, and zero velocity counts as
     * right or down. Inverse flags swap the result.
     */
    private int getFlingDirection(float velocityX, float velocityY) {
        if (Math.abs(velocityX) * this.mDynamicSensitivityX >= Math.abs(velocityY) * this.mDynamicSensitivityY) {
            if (this.mXSwipesLastDirection > 0) {
                return this.mInverseX ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
            }
            if (this.mXSwipesLastDirection < 0) {
                return this.mInverseX ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
            }
            if (velocityX >= 0.0f) {
                return this.mInverseX ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
            }
            return this.mInverseX ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
        } else if (this.mYSwipesLastDirection > 0) {
            return this.mInverseY ? View.FOCUS_UP : View.FOCUS_DOWN;
        } else {
            if (this.mYSwipesLastDirection < 0) {
                return this.mInverseY ? View.FOCUS_DOWN : View.FOCUS_UP;
            }
            if (velocityY >= 0.0f) {
                return this.mInverseY ? View.FOCUS_UP : View.FOCUS_DOWN;
            }
            return this.mInverseY ? View.FOCUS_DOWN : View.FOCUS_UP;
        }
    }

    /**
     * Decides how a gesture ends. The previous fling is taken and cleared first, so repeats only
     * count across gestures that each end in a fling.
     */
    private void handleUp(MotionEvent motionEvent) {
        if (this.mTracking) {
            long eventTime = motionEvent.getEventTime();
            FlingEvent lastFlingEvent = this.mLastFlingEvt;
            this.mLastFlingEvt = null;
            // Down and up use the gesture start and lift times, so the center press spans the
            // whole touch. It goes to the host view, not the root view.
            if (this.mAlwaysInTapRegion && this.mTranslateDpadCenter) {
                this.mView.dispatchKeyEvent(new KeyEvent(this.mFirstTrackingTs, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0, motionEvent.getMetaState(), 0, 0, KeyEvent.FLAG_FALLBACK, motionEvent.getSource()));
                this.mView.dispatchKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0, motionEvent.getMetaState(), 0, 0, KeyEvent.FLAG_FALLBACK, motionEvent.getSource()));
            } else if (this.mGenerateFling && !this.mInBlockMovementOnKeyDown) {
                int pointerIndex = motionEvent.findPointerIndex(this.mTrackingPointerId);
                // If the tracked pointer is missing from the up event, the method returns before
                // finish(), leaving the gesture state in place.
                if (pointerIndex >= 0) {
                    this.mVelocityTracker.computeCurrentVelocity(1000, this.mMaximumFlingVelocity);
                    float yVelocity = this.mVelocityTracker.getYVelocity(pointerIndex);
                    float xVelocity = this.mVelocityTracker.getXVelocity(pointerIndex);
                    float deltaX = this.mDynamicSensitivityX * (motionEvent.getX() - this.mInitialBoxCenterX);
                    float deltaY = this.mDynamicSensitivityY * (motionEvent.getY() - this.mInitialBoxCenterY);
                    // An axis qualifies as a fling only when its scaled speed reaches the minimum
                    // and its scaled displacement from the start exceeds the fling distance; both
                    // axes must fail to take the short-swipe path.
                    if ((Math.abs(xVelocity) * this.mDynamicSensitivityX < this.mMinimumFlingVelocity || Math.abs(deltaX) <= this.mFlingMinimalDistance) && (Math.abs(yVelocity) * this.mDynamicSensitivityY < this.mMinimumFlingVelocity || Math.abs(deltaY) <= this.mFlingMinimalDistance)) {
                        // A quick flick that moved past the slop but fired no keys within 200 ms
                        // still yields one key from its total displacement. For example, at
                        // threshold 100, 150 units in 150 ms sends DPAD_RIGHT.
                        if (this.mTotalSwipes == 0 && !this.mAlwaysInTapRegion && eventTime - this.mFirstTrackingTs < 200) {
                            int key = getKey(deltaX, deltaY);
                            this.mVisualFlingType = 0;
                            this.mVisualFlingDirection = getDirection(key);
                            dispatchKeyEvent(eventTime, key, motionEvent.getMetaState(), motionEvent.getSource(), motionEvent.getDeviceId());
                        }
                    } else {
                        int direction = getFlingDirection(xVelocity, yVelocity);
                        // Repeats start at 0 and grow by one for each back-to-back fling in the
                        // same direction.
                        int repeats = (lastFlingEvent == null || direction != lastFlingEvent.direction) ? 0 : lastFlingEvent.repeats + 1;
                        FlingEvent flingEvent = new FlingEvent(eventTime, xVelocity, yVelocity, this.mXSwipes, this.mYSwipes, this.mDynamicSensitivityX, this.mDynamicSensitivityY, this.mXSwipesLastDirection, this.mYSwipesLastDirection, direction, repeats);
                        this.mVisualFlingType = 1;
                        this.mVisualFlingDirection = flingEvent.direction;
                        dispatchEvent(this.mView, flingEvent);
                        this.mLastFlingEvt = flingEvent;
                    }
                } else {
                    return;
                }
            }
            finish();
            // Type 10 marks the end of the gesture and is sent after the state reset, whichever
            // way the gesture ended.
            dispatchEvent(this.mView, new NavigationEvent(10, eventTime));
            if (sVisualIndicator) {
                this.mView.invalidate();
            }
        }
    }

    /**
     * Movement stays blocked from a select-key press until 300 ms after its release, as checked in
     * handleSingleMove.
     */
    public void dispatchKeyEvent(KeyEvent keyEvent) {
        // Only presses of DPAD_CENTER or ENTER from the current trackpad device toggle
        // blocking. Other keys and devices are ignored.
        if (this.mBlockMovementOnKeyDown && keyEvent.getDeviceId() == this.mLastDeviceId) {
            int keyCode = keyEvent.getKeyCode();
            switch (keyEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        this.mInBlockMovementOnKeyDown = true;
                        this.mBlockMovementKeyUpTime = 0;
                        return;
                    }
                    return;
                case KeyEvent.ACTION_UP:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        this.mBlockMovementKeyUpTime = keyEvent.getEventTime();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Strictly larger horizontal movement is needed for a left/right key, so ties and a zero
     * offset yield a vertical key, and a zero offset gives UP unless Y is inverted.
     */
    private int getKey(float deltaX, float deltaY) {
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (deltaX > 0.0f) {
                return this.mInverseX ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            if (this.mInverseX) {
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            return KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (deltaY > 0.0f) {
            return this.mInverseY ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN;
        } else {
            if (this.mInverseY) {
                return KeyEvent.KEYCODE_DPAD_DOWN;
            }
            return KeyEvent.KEYCODE_DPAD_UP;
        }
    }

    /**
     * Returns the axis number that mLockedAxis uses, or -1 for keys that are not D-pad directions.
     */
    private static int getAxis(int dpadKey) {
        switch (dpadKey) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 1;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Converts a D-pad key to a View focus direction, or 0 for any other key.
     */
    public static int getDirection(int dpadKey) {
        switch (dpadKey) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            default:
                return 0;
        }
    }

    /**
     * Moves focus from the currently focused descendant by one step in the given direction. When
     * no other view is found, the move is reported as unhandled so containers can react. Otherwise
     * the old focus rectangle is translated into the new view's coordinates and passed as a hint.
     */
    public static void requestAutoFocus(View view, int direction) {
        if (view != null) {
            View focus = view.findFocus();
            if (focus != null) {
                View nextFocus = focus.focusSearch(direction);
                if (nextFocus == null || nextFocus == focus) {
                    view.dispatchUnhandledMove(focus, direction);
                } else {
                    focus.getFocusedRect(sTempRect);
                    if (view instanceof ViewGroup) {
                        ((ViewGroup) view).offsetDescendantRectToMyCoords(focus, sTempRect);
                        ((ViewGroup) view).offsetRectIntoDescendantCoords(nextFocus, sTempRect);
                    }
                    nextFocus.requestFocus(direction, sTempRect);
                }
            }
        }
    }

    /**
     * Debug overlay drawn around the view center, only while the static flag is set. It scales raw
     * trackpad units by mVisualScale and divides box sizes by the dynamic sensitivities, so higher
     * sensitivity shows a smaller box.
     */
    public void drawVisualIndicator(Canvas canvas) {
        if (sVisualIndicator) {
            canvas.save();
            if (this.mVisualPaint == null) {
                this.mVisualPaint = new Paint();
                this.mVisualPaint.setTextSize(88.0f);
            }
            int centerX = (this.mView.getWidth() / 2) + this.mView.getScrollX();
            int centerY = (this.mView.getHeight() / 2) + this.mView.getScrollY();
            if (this.mTracking) {
                this.mVisualPaint.setColor(Color.WHITE);
                this.mVisualPaint.setStyle(Paint.Style.FILL);
                float boxRadius = getThreshold() * this.mVisualScale;
                float boxCenterX = centerX + (this.mVisualScale * getBoxMovedX());
                float boxCenterY = centerY + (this.mVisualScale * getBoxMovedY());
                this.mTmpRectF.set(boxCenterX - (boxRadius / this.mDynamicSensitivityX), boxCenterY - (boxRadius / this.mDynamicSensitivityY), (boxRadius / this.mDynamicSensitivityX) + boxCenterX, (boxRadius / this.mDynamicSensitivityY) + boxCenterY);
                canvas.drawOval(this.mTmpRectF, this.mVisualPaint);
                this.mVisualPaint.setColor(Color.BLUE);
                this.mVisualPaint.setStyle(Paint.Style.STROKE);
                // The inner ring is 0.2 of the box radius, the same ratio as the touch slop to the
                // threshold.
                this.mTmpRectF.set(boxCenterX - ((boxRadius / this.mDynamicSensitivityX) * 0.2f), boxCenterY - ((boxRadius / this.mDynamicSensitivityY) * 0.2f), ((boxRadius / this.mDynamicSensitivityX) * 0.2f) + boxCenterX, ((boxRadius / this.mDynamicSensitivityY) * 0.2f) + boxCenterY);
                canvas.drawOval(this.mTmpRectF, this.mVisualPaint);
                this.mVisualPaint.setColor(Color.BLUE);
                this.mVisualPaint.setStyle(Paint.Style.FILL);
                float crossRadius = (float) (boxRadius / Math.sqrt(2.0d));
                canvas.drawLine(boxCenterX - (crossRadius / this.mDynamicSensitivityX), boxCenterY - (crossRadius / this.mDynamicSensitivityY), (crossRadius / this.mDynamicSensitivityX) + boxCenterX, (crossRadius / this.mDynamicSensitivityY) + boxCenterY, this.mVisualPaint);
                canvas.drawLine((crossRadius / this.mDynamicSensitivityX) + boxCenterX, boxCenterY - (crossRadius / this.mDynamicSensitivityY), boxCenterX - (crossRadius / this.mDynamicSensitivityX), (crossRadius / this.mDynamicSensitivityY) + boxCenterY, this.mVisualPaint);
                canvas.drawCircle(centerX + (this.mVisualScale * getPositionMovedX()), centerY + (this.mVisualScale * getPositionMovedY()), 4.0f, this.mVisualPaint);
            }
            // Shows the current run lengths near the edge of the run's direction, 3/8 of the view
            // size from center.
            if (!(this.mXSwipesLastDirection == 0 && this.mYSwipesLastDirection == 0)) {
                this.mVisualPaint.setColor(Color.LTGRAY);
                this.mVisualPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (this.mXSwipesLastDirection != 0) {
                    int offsetX = (this.mView.getWidth() * 3) / 8;
                    float x = this.mXSwipesLastDirection > 0 ? centerX + offsetX : centerX - offsetX;
                    canvas.drawText(Integer.toString(Math.abs(this.mXSwipesLastDirection)), x, centerY, this.mVisualPaint);
                }
                if (this.mYSwipesLastDirection != 0) {
                    int offsetY = (this.mView.getHeight() * 3) / 8;
                    float y = this.mYSwipesLastDirection > 0 ? centerY + offsetY : centerY - offsetY;
                    canvas.drawText(Integer.toString(Math.abs(this.mYSwipesLastDirection)), centerX, y, this.mVisualPaint);
                }
            }
            // Labels the last gesture-ending action: type 0 is a short swipe, and otherwise a
            // fling, with its repeat count when a fling is stored.
            if (this.mVisualFlingDirection != 0) {
                this.mVisualPaint.setColor(Color.LTGRAY);
                this.mVisualPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                String directionName = "unknown direction";
                switch (this.mVisualFlingDirection) {
                    case View.FOCUS_LEFT:
                        directionName = "left";
                        break;
                    case View.FOCUS_UP:
                        directionName = "up";
                        break;
                    case View.FOCUS_RIGHT:
                        directionName = "right";
                        break;
                    case View.FOCUS_DOWN:
                        directionName = "down";
                        break;
                }
                canvas.drawText((this.mVisualFlingType == 0 ? "short swipe " : "long swipe ") + directionName + (this.mLastFlingEvt != null ? " " + this.mLastFlingEvt.repeats : ""), centerX - 200, centerY + (this.mView.getHeight() / 4), this.mVisualPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Type 3 event carrying a snapshot of the gesture at lift: velocities, net swipe counts, run
     * lengths, the sensitivities in use, the chosen focus direction and the repeat count.
     */
    public static class FlingEvent extends NavigationEvent {
        public final float sensitivityX;
        public final float sensitivityY;
        public final int direction;
        public final int repeats;
        public final float velocityX;
        public final float velocityY;
        public final int xSwipes;
        public final int ySwipes;
        public final int xSwipesLastDirection;
        public final int ySwipesLastDirection;

        public FlingEvent(long time, float velocityX, float velocityY, int xSwipes, int ySwipes, float sensitivityX, float sensitivityY, int xSwipesLastDirection, int ySwipesLastDirection, int direction, int repeats) {
            super(3, time);
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.xSwipes = xSwipes;
            this.ySwipes = ySwipes;
            this.xSwipesLastDirection = xSwipesLastDirection;
            this.ySwipesLastDirection = ySwipesLastDirection;
            this.sensitivityX = sensitivityX;
            this.sensitivityY = sensitivityY;
            this.direction = direction;
            this.repeats = repeats;
        }
    }

    /**
     * Base event passed to handlers. The types used here are 1 at gesture start, 3 for a fling and
     * 10 at gesture end.
     */
    public static class NavigationEvent {
        public final long time;
        public final int type;

        protected NavigationEvent(int type, long time) {
            this.type = type;
            this.time = time;
        }
    }

    /**
     * Implemented by views in the focus chain; returning true stops the walk toward deeper focused
     * children.
     */
    public interface OnNavigationEventHandler {
        boolean onNavigationEvent(NavigationEvent navigationEvent);
    }

    public static boolean getVisualIndicator() {
        return sVisualIndicator;
    }
}

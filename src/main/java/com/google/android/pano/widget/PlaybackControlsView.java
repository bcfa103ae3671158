/*
 * A media transport control bar: it inflates a row of previous, play/pause, next, rewind and
 * fast-forward buttons plus a seek bar and time labels, and keeps them in step with capabilities,
 * play state, position and duration pushed in from outside. The setters only store a value and
 * post a runnable to mHandler, so every visible change happens later through updateViews,
 * updatePlayPause or updatePosition, each of which does nothing until mViewsReady is set.
 * Horizontal seeking comes from joystick motion or from left/right keys while play/pause has
 * focus. Both paths go through onSeek, which filters out small changes, reports start and stop,
 * and passes the seek to each listener that implements this class's Listener. The constructor must
 * run setupViews before initFromAttributes, because attribute handling writes straight into the
 * seek buttons.
 */
package com.google.android.pano.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.pano.R;

import java.util.ArrayList;

public class PlaybackControlsView extends AbsControlsView implements View.OnClickListener {
    /**
     * Prev/next share their slots with rewind/fast-forward; updateViews shows prev only when
     * rewind is unsupported, and next only when fast-forward is unsupported.
     */
    protected ImageButton mPrevView;
    protected ImageButton mPlayView;
    protected ImageButton mNextView;
    /**
     * These three seek bar drawables are applied in updateViews only when non-null.
     */
    protected Drawable mIndeterminateDrawable;
    protected Drawable mProgressDrawable;
    protected Drawable mThumbDrawable;
    protected TextView mPositionView;
    protected TextView mDurationView;
    protected SeekBar mSeekBar;
    protected SeekButton mFfwView;
    protected SeekButton mRwView;

    /**
     * Bit set of RemoteControlClient FLAG_KEY_MEDIA_* flags; updateViews derives mSupportsRw and
     * mSupportsFfw from it.
     */
    protected int mCapabilities;
    /**
     * Refreshed only inside updateViews, so handlesHorizontalGestures reflects new capabilities
     * only after the posted update has run.
     */
    protected boolean mSupportsFfw;
    protected boolean mSupportsRw;

    protected int mPlayRes;
    protected int mPauseRes;
    protected int mPrevRes;
    protected int mNextRes;
    protected int mPrevBehavior;
    // PLAYSTATE_PAUSED shows the play icon; PLAYSTATE_PLAYING shows the pause icon and advances the
    // position
    protected int mPlaystate = 0;

    protected Resources mRes;
    /**
     * Last signed seek value (direction times scale) that onSeek passed on, in [-1, 1]; 0 means no
     * seek is active.
     */
    protected float mOldSeekValue = 0;

    private float mSeekButtonPosition;
    /**
     * Clock reading taken with SystemClock.elapsedRealtime; 0 turns off advancing the shown
     * position while playing.
     */
    protected long mPositionUpdateTime = 0;
    /**
     * -1 means unknown, which hides the position label and the seek bar.
     */
    protected int mPosition = -1;
    protected int mDuration = -1;
    /**
     * Each runnable lets a setter hand its update to mHandler rather than touching views from the
     * caller directly.
     */
    private Runnable mUpdatePositionRunnable = new Runnable() {

        @Override
        public void run() {
            updatePosition();
        }

    };
    private Runnable mUpdateViewsRunnable = new Runnable() {

        @Override
        public void run() {
            updateViews();
        }

    };

    private Runnable mUpdatePlayPauseRunnable = new Runnable() {

        @Override
        public void run() {
            updatePlayPause();
        }

    };

    /**
     * Per-input seek state: whether that source is seeking, and its last signed value in [-1, 1].
     */
    private class SeekTracker {
        boolean seeking = false;
        float value = 0;
    }

    protected SeekTracker mJoystickTracker = new SeekTracker();
    protected SeekTracker mPadTracker = new SeekTracker();
    protected SeekTracker mKeyboardTracker = new SeekTracker();

    protected boolean mViewsReady;

    protected Handler mHandler = new Handler();

    public interface Listener extends AbsControlsView.Listener {
        /**
         * direction is -1, 0 or 1 as produced by Math.signum, and scale is a magnitude from 0 to
         * 1; direction 0 means the seek has stopped.
         */
        public void onSeek(int direction, float scale);
    }

    public PlaybackControlsView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: defaults first, then inflation, then XML attributes, which may overwrite
     * defaults and need the inflated seek buttons.
     */
    public PlaybackControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRes = context.getResources();
        initDefaults();
        setupViews();
        if (null != attrs) {
            initFromAttributes(context, attrs);
        }
    }

    public void setCapabilities(int capabilities) {
        mCapabilities = capabilities;
        mHandler.post(mUpdateViewsRunnable);
    }

    public void setPlaystate(int playstate) {
        mPlaystate = playstate;
        mHandler.post(mUpdatePlayPauseRunnable);
        mHandler.post(mUpdatePositionRunnable);
    }

    /**
     * Sets the position in milliseconds, as it was at positionUpdateTime on the
     * SystemClock.elapsedRealtime clock; while playing, the shown position advances from there.
     */
    public void setPosition(int position, long positionUpdateTime) {
        mPosition = position;
        mPositionUpdateTime = positionUpdateTime;
        mHandler.post(mUpdatePositionRunnable);
    }

    /**
     * Sets the duration in milliseconds; -1 hides it.
     */
    public void setDuration(int duration) {
        mDuration = duration;
        mHandler.post(mUpdatePositionRunnable);
    }

    /**
     * Positive values drive the fast-forward button and negative values the rewind button by their
     * magnitude, with the other reset to 0; for example -0.6 gives rewind 0.6 and fast-forward 0.
     */
    public void setSeekPosition(float position) {
        mSeekButtonPosition = position;
        if (mSeekButtonPosition > 0) {
            mFfwView.updatePosition(mSeekButtonPosition);
            mRwView.updatePosition(0);
        } else {
            mFfwView.updatePosition(0);
            mRwView.updatePosition(-mSeekButtonPosition);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart only by their layout id, which is passed to sendOnClick.
        sendOnClick(v.getId());
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only joystick-class sources are handled, and only when rewind or fast-forward is
        // supported; everything else goes to the superclass.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                && handlesHorizontalGestures()) {
            if (handleJoystickEvent(event)) {
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean handlesHorizontalGestures() {
        return mSupportsRw || mSupportsFfw;
    }

    protected boolean mHandledDown = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Touch-navigation keys skip the seek logic entirely.
        if ((event.getSource() & InputDevice.SOURCE_TOUCH_NAVIGATION) == InputDevice.SOURCE_TOUCH_NAVIGATION) {
            return super.dispatchKeyEvent(event);
        } else {
            // Swallows the key-up that matches a key-down already consumed as a seek step, so it
            // is never handled as a separate key press.
            if (event.getAction() == KeyEvent.ACTION_UP && mHandledDown) {
                mHandledDown = false;
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && mPlayView.hasFocus()
                    && handlesHorizontalGestures()) {
                // Each left or right press moves the keyboard seek value by 0.2. For example,
                // three right presses from 0 give 0.2, 0.4 and 0.6, and the third sends onSeek(1,
                // 0.6).
                final int keycode = event.getKeyCode();
                float diff = 0;
                if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    diff = -.2f;
                } else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    diff = .2f;
                }
                if (diff != 0) {
                    mKeyboardTracker.value += diff;
                    // Moving toward an unsupported direction stops any seek. It returns whether a
                    // seek had been running, so a first press from rest is not consumed and can
                    // move focus normally.
                    if (mKeyboardTracker.value < 0 && !mSupportsRw) {
                        boolean temp = mKeyboardTracker.seeking;
                        onSeek(0, 0f);
                        setSeekPosition(0);
                        mHandledDown = temp;
                        return mHandledDown;
                    } else if (mKeyboardTracker.value > 0 && !mSupportsFfw) {
                        boolean temp = mKeyboardTracker.seeking;
                        onSeek(0, 0f);
                        setSeekPosition(0);
                        mHandledDown = temp;
                        return mHandledDown;
                    }

                    // Clamp to [-1, 1]; a sixth press in one direction leaves the value at 1.
                    if (mKeyboardTracker.value > 1) {
                        mKeyboardTracker.value = 1;
                    } else if (mKeyboardTracker.value < -1) {
                        mKeyboardTracker.value = -1;
                    }
                    // Going back through 0, for example right then left, ends the seek: onSeek(0,
                    // 0) reports that it became inactive.
                    mKeyboardTracker.seeking = mKeyboardTracker.value != 0;
                    onSeek((int) Math.signum(mKeyboardTracker.value),
                            Math.abs(mKeyboardTracker.value));
                    setSeekPosition(mKeyboardTracker.value);
                    mHandledDown = true;
                    return mHandledDown;
                }

            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * The non-short-circuit |= makes sure the joystick cancel runs even when the pad cancel
     * already handled the event.
     */
    public boolean cancelSeek() {
        Log.d("PlaybackControlsView", "Ending seek");
        boolean handled = cancelPadSeek();
        handled |= cancelJoystickSeek();
        return handled;
    }

    private boolean cancelJoystickSeek() {
        boolean handled = false;
        if (mJoystickTracker.seeking) {
            // onSeek with direction 0 always goes through, so listeners always hear that the seek
            // stopped.
            onSeek(0, 0f);
            mJoystickTracker.seeking = false;
            handled = true;
        }
        return handled;
    }

    protected boolean cancelPadSeek() {
        boolean handled = false;
        if (mPadTracker.seeking) {
            onSeek(0, 0f);
            mPadTracker.seeking = false;
            handled = true;
        }
        return handled;
    }

    protected boolean handleJoystickEvent(MotionEvent event) {
        boolean handled = true;
        final float x = event.getAxisValue(MotionEvent.AXIS_X);
        // A repeated event with the same X value is not consumed.
        if (x != mJoystickTracker.value) {
            mJoystickTracker.value = x;
            final float absX = Math.abs(x);
            // Dead zone: deflections under 0.2 count as centred and end the seek. The event counts
            // as handled only if a seek was actually cancelled.
            if (absX < .2f) {
                setSeekPosition(0);
                handled = cancelSeek();
            } else {
                // For example, x = -0.7 sends onSeek(-1, 0.7) and moves the rewind button to 0.7.
                onSeek((int) Math.signum(x), absX);
                mJoystickTracker.seeking = true;
                setSeekPosition(x);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    protected void onSeek(int direction, float scale) {
        final float val = direction * scale;
        // Changes of 0.02 or less are dropped to avoid flooding listeners; for example, moving
        // from 0.40 to 0.41 sends nothing. A stop (direction 0) always goes through.
        boolean changed = Math.abs(val - mOldSeekValue) > .02;
        if (changed || direction == 0) {
            // An active change is sent only when crossing between zero and nonzero, not on every
            // change of speed.
            if (mOldSeekValue == 0 && val != 0) {
                sendOnActiveChange(true);
            } else if (mOldSeekValue != 0 && val == 0) {
                sendOnActiveChange(false);
            }
            mOldSeekValue = val;
            sendOnSeek(direction, scale);
            mKeyboardTracker.seeking = direction != 0;
            // Syncs the keyboard tracker down to a multiple of 0.2, so D-pad steps continue from
            // the current seek; for example, a joystick scale of 0.65 forward sets the keyboard
            // value to 0.6.
            mKeyboardTracker.value = (float) ((Math.floor(5 * scale) / 5) * direction);
        }
    }

    private void sendOnSeek(int direction, float scale) {
        // Iterates over a copy of the listener list, so a listener that unregisters during onSeek
        // does not change the list being looped over.
        ArrayList<AbsControlsView.Listener> list = new ArrayList<AbsControlsView.Listener>(mListeners);
        for (AbsControlsView.Listener l : list) {
            if (l instanceof Listener) {
                ((Listener) l).onSeek(direction, scale);
            }
        }
    }

    @Override
    protected void initDefaults() {
        mCapabilities = 0;
        mPrevBehavior = 0;
        mNextRes = R.drawable.ic_playback_ff_normal_pano_dark;
        mPrevRes = R.drawable.ic_playback_rew_normal_pano_dark;
        mPlayRes = R.drawable.ic_playback_play_normal_pano_dark;
        mPauseRes = R.drawable.ic_playback_pause_normal_pano_dark;
    }

    @Override
    protected void initFromAttributes(Context context, AttributeSet attrs) {
        // Only attributes actually present are visited, through getIndexCount and getIndex.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlaybackControllerView);
        int count = a.getIndexCount();
        int capabilities = 0;
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.PlaybackControllerView_supportsFastForward:
                    if (a.getBoolean(attr, false)) {
                        capabilities |= RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD;
                    }
                    break;
                case R.styleable.PlaybackControllerView_supportsNext:
                    if (a.getBoolean(attr, false)) {
                        capabilities |= RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
                    }
                    break;
                case R.styleable.PlaybackControllerView_supportsPause:
                    if (a.getBoolean(attr, false)) {
                        capabilities |= RemoteControlClient.FLAG_KEY_MEDIA_PAUSE;
                    }
                    break;
                case R.styleable.PlaybackControllerView_supportsPlay:
                    if (a.getBoolean(attr, false)) {
                        capabilities |= RemoteControlClient.FLAG_KEY_MEDIA_PLAY;
                    }
                    break;
                case R.styleable.PlaybackControllerView_supportsPrevious:
                    if (a.getBoolean(attr, false)) {
                        capabilities |= RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;
                    }
                    break;
                case R.styleable.PlaybackControllerView_supportsRewind:
                    if (a.getBoolean(attr, false)) {
                        capabilities |= RemoteControlClient.FLAG_KEY_MEDIA_REWIND;
                    }
                    break;
                case R.styleable.PlaybackControllerView_nextDrawable:
                    mNextRes = a.getResourceId(attr, R.drawable.ic_playback_ff_normal_pano_dark);
                    break;
                case R.styleable.PlaybackControllerView_previousDrawable:
                    mPrevRes = a.getResourceId(attr, R.drawable.ic_playback_rew_normal_pano_dark);
                    break;
                case R.styleable.PlaybackControllerView_fastForwardScrubDrawable:
                    // Requires mFfwView and mRwView to exist already, so setupViews runs before
                    // this method in the constructor.
                    mFfwView.setResource(
                            0,
                            a.getResourceId(attr, R.drawable.ic_playback_scrub_ff_normal_pano_dark));
                    break;
                case R.styleable.PlaybackControllerView_rewindScrubDrawable:
                    mRwView.setResource(
                            0,
                            a.getResourceId(attr, R.drawable.ic_playback_scrub_rew_normal_pano_dark));
                    break;
                case R.styleable.PlaybackControllerView_fastForwardStretchDrawable:
                    mFfwView.setResource(
                            1,
                            a.getResourceId(attr,
                                    R.drawable.ic_playback_scrub_stretchline_normal_pano_dark));
                    break;
                case R.styleable.PlaybackControllerView_rewindStretchDrawable:
                    mRwView.setResource(1, a.getResourceId(attr,
                            R.drawable.ic_playback_scrub_stretchline_normal_pano_dark_reverse));
                    break;
                case R.styleable.PlaybackControllerView_playDrawable:
                    mPlayRes = a.getResourceId(attr, R.drawable.ic_playback_play_normal_pano_dark);
                    break;
                case R.styleable.PlaybackControllerView_pauseDrawable:
                    mPauseRes = a.getResourceId(attr, R.drawable.ic_playback_pause_normal_pano_dark);
                    break;
                case R.styleable.PlaybackControllerView_seekButtonAlpha:
                    int alpha = a.getInteger(attr, 102);
                    mFfwView.setButtonAlpha(alpha);
                    mRwView.setButtonAlpha(alpha);
                    break;
                case R.styleable.PlaybackControllerView_seekButtonActiveAlpha:
                    int activeAlpha = a.getInteger(attr, 255);
                    mFfwView.setButtonActiveAlpha(activeAlpha);
                    mRwView.setButtonActiveAlpha(activeAlpha);
                default:
                    break;
            }
        }
        // Capabilities from XML are applied only if at least one flag was set; attributes set to
        // false do not clear capabilities set earlier.
        if (capabilities != 0) {
            setCapabilities(capabilities);
        }
        a.recycle();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Ends any running seek when this view itself stops being visible, so listeners are not
        // left seeking while the controls are hidden.
        if (this == changedView && visibility != View.VISIBLE) {
            cancelSeek();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    protected void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.default_controller_view, this, true);

        mPrevView = (ImageButton) findViewById(R.id.controller_prev);
        mPrevView.setOnClickListener(this);

        mPlayView = (ImageButton) findViewById(R.id.controller_playpause);
        mPlayView.setOnClickListener(this);

        mNextView = (ImageButton) findViewById(R.id.controller_next);
        mNextView.setOnClickListener(this);

        mRwView = (SeekButton) findViewById(R.id.controller_rw);
        mRwView.setOnClickListener(this);

        mFfwView = (SeekButton) findViewById(R.id.controller_ffw);
        mFfwView.setOnClickListener(this);

        mSeekBar = (SeekBar) findViewById(R.id.controller_seekBar);
        // The seek bar is kept out of focus, so left/right on the play button drive seeking rather
        // than moving focus onto the bar.
        mSeekBar.setFocusable(false);
        mSeekBar.setFocusableInTouchMode(false);

        mPositionView = (TextView) findViewById(R.id.controller_time);
        mDurationView = (TextView) findViewById(R.id.controller_duration);

        // Set before the update calls below, since each of them does nothing while this is false.
        mViewsReady = true;
        updateViews();
        updatePlayPause();
        updatePosition();
    }

    protected void updatePlayPause() {
        if (mViewsReady) {
            final int res;
            switch (mPlaystate) {
                case RemoteControlClient.PLAYSTATE_PAUSED:
                    res = mPlayRes;
                    break;
                case RemoteControlClient.PLAYSTATE_PLAYING:
                    res = mPauseRes;
                    break;
                default:
                    res = 0;
            }
            // Other play states leave the current icon unchanged.
            if (res != 0) {
                mPlayView.setImageResource(res);
            }
        }
    }

    protected void updatePosition() {
        Log.d("PlaybackControlsView", "Updating position views, ready? " + mViewsReady
                + " duration: " + mDuration + " position: " + mPosition);
        if (mViewsReady) {
            // Each label hides on its own when its value is -1, and the seek bar needs both values
            // to be known.
            mDurationView.setVisibility(mDuration > -1 ? View.VISIBLE : View.INVISIBLE);
            mSeekBar.setVisibility(mDuration > -1 && mPosition > -1 ? View.VISIBLE : View.INVISIBLE);
            mPositionView.setVisibility(mPosition > -1 ? View.VISIBLE : View.INVISIBLE);
            int hours, mins, secs;
            if (mDuration > -1) {
                // Milliseconds to h:mm:ss. For example, 3725000 gives hours 1, mins 125000/60000 =
                // 2 and secs 5000/1000 = 5, shown as "1:02:05". Under an hour it shows m:ss.
                hours = mDuration / (3600 * 1000);
                mins = (mDuration % (3600 * 1000)) / (60 * 1000);
                secs = (mDuration % (60 * 1000)) / 1000;
                String duration;
                if (hours == 0) {
                    duration = String.format("%d:%02d", mins, secs);
                } else {
                    duration = String.format("%d:%02d:%02d", hours, mins, secs);
                }
                mDurationView.setText(duration);
                mSeekBar.setMax(mDuration);
                // The seek bar gets the stored mPosition rather than the advanced value, and is
                // updated only when a duration is known.
                mSeekBar.setProgress(mPosition);
            }
            // Clears any pending tick first, so repeated setter posts never leave more than one
            // self-rescheduling update running.
            mHandler.removeCallbacks(mUpdatePositionRunnable);
            if (mPosition > -1) {
                int posToShow = mPosition;
                if (mPlaystate == RemoteControlClient.PLAYSTATE_PLAYING && mPositionUpdateTime > 0) {
                    // While playing, the time elapsed since the last setPosition is added to the
                    // shown position.
                    posToShow += SystemClock.elapsedRealtime() - mPositionUpdateTime;
                }
                hours = posToShow / (3600 * 1000);
                mins = (posToShow % (3600 * 1000)) / (60 * 1000);
                secs = (posToShow % (60 * 1000)) / 1000;
                String pos;
                if (hours == 0) {
                    pos = String.format("%d:%02d", mins, secs);
                } else {
                    pos = String.format("%d:%02d:%02d", hours, mins, secs);
                }
                mPositionView.setText(pos);

                if (mPlaystate == RemoteControlClient.PLAYSTATE_PLAYING && mPositionUpdateTime > 0) {
                    // Reschedules at the next whole-second boundary; for example, posToShow 12340
                    // gives a delay of 660, so the next tick lands at 13000.
                    int delay = 1000 - (posToShow % 1000);
                    mHandler.postDelayed(mUpdatePositionRunnable, delay);
                }
            }
        }

    }

    protected void updateViews() {
        if (mViewsReady) {
            mSupportsRw = (mCapabilities & RemoteControlClient.FLAG_KEY_MEDIA_REWIND) != 0;
            boolean hasPrev = (mCapabilities & RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS) != 0;
            // Rewind takes the previous button's slot, so the previous button is hidden, disabled
            // and made unfocusable whenever rewind is supported.
            boolean showPrev = hasPrev && !mSupportsRw;
            mPrevView.setVisibility(showPrev ? View.VISIBLE : View.GONE);
            mPrevView.setEnabled(showPrev);
            mPrevView.setFocusable(showPrev);
            mPrevView.setImageResource(mPrevRes);

            mSupportsFfw = (mCapabilities & RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD) != 0;
            boolean hasNext = (mCapabilities & RemoteControlClient.FLAG_KEY_MEDIA_NEXT) != 0;
            boolean showNext = hasNext && !mSupportsFfw;
            mNextView.setVisibility(showNext ? View.VISIBLE : View.GONE);
            mNextView.setEnabled(showNext);
            mNextView.setFocusable(showNext);
            mNextView.setImageResource(mNextRes);

            mRwView.setVisibility(mSupportsRw ? View.VISIBLE : View.GONE);
            mFfwView.setVisibility(mSupportsFfw ? View.VISIBLE : View.GONE);
            if (mThumbDrawable != null) {
                mSeekBar.setThumb(mThumbDrawable);
            }
            if (mProgressDrawable != null) {
                mSeekBar.setProgressDrawable(mProgressDrawable);
            }
            if (mIndeterminateDrawable != null) {
                mSeekBar.setIndeterminateDrawable(mIndeterminateDrawable);
            }
            // Buttons switching between VISIBLE and GONE change the row's size, so a new layout
            // pass is requested.
            requestLayout();
        }
    }
}

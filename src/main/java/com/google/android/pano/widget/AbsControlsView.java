package com.google.android.pano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Base functionality for a controls layout.
 */
public abstract class AbsControlsView extends FrameLayout {

  protected ArrayList<Listener> mListeners;

  public AbsControlsView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // A subclass constructor runs initDefaults, then initFromAttributes, once its own fields and
    // views exist: run from here they would find neither.
    mListeners = new ArrayList<Listener>();
  }

  public void addListener(Listener listener) {
    mListeners.add(listener);
  }

  public void removeListener(Listener listener) {
    mListeners.remove(listener);
  }

  /**
   * A controls view can handle presses of dpad left and right.
   *
   * Default is false - so if not overridden it does not have to do anything.
   */
  public boolean handlesHorizontalGestures() {
    return false;
  }

  protected abstract void initDefaults();

  protected abstract void initFromAttributes(Context context,
                                             AttributeSet attrs);

  protected void sendOnClick(int controlId) {
    // Listeners are iterated over a copy so a listener can add or remove listeners during the
    // callback without a ConcurrentModificationException.
    ArrayList<Listener> lists = new ArrayList<Listener>(mListeners);
    for (Listener listener : lists) {
      listener.onClick(controlId);
    }
  }

  protected void sendOnActiveChange(boolean active) {
    // This iterates over a snapshot for the same reason as sendOnClick.
    ArrayList<Listener> lists = new ArrayList<Listener>(mListeners);
    for (Listener listener : lists) {
      listener.onActiveChange(active);
    }
  }

  public interface Listener {

    public void onClick(int controlId);

    public void onActiveChange(boolean active);
  }
}

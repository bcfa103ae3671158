package com.google.android.pano.widget;

import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * This class manages access to a profile for an Input Device.
 *
 * ControlsView will use the InputDeviceProfile for the input currently being
 * used to make decisions on how to respond to input from that device.
 */
public final class InputDeviceProfile {

  //
  //  Available values (fields are all protected)
  //
  protected float mThreshold;
  protected float mOverShootProtection;
  protected boolean mGenerateDpadCenter;
  protected boolean mGenerateFling;
  protected boolean mBlockMovementOnKeyDown;

  //
  //  accessors to the profile
  //
  public float getThreshold() {
    return mThreshold;
  }

  public float getOvershootProtection() {
    return mOverShootProtection;
  }

  public boolean getGenerateDpadCenter() {
    return mGenerateDpadCenter;
  }

  public boolean getGenerateFling() {
    return mGenerateFling;
  }

  public boolean getBlockMovementOnKeyDown() {
    return mBlockMovementOnKeyDown;
  }


  private InputDeviceProfile() {}

  /**
   * Get a profile for an InputDevice.
   *
   * @param device the input device for which we want a profile
   * @return a valid profile - this will not be null.
   */
  public static InputDeviceProfile getProfile(InputDevice device) {
    // Every profile starts from a fresh instance. Fields not set below keep the Java defaults of 0
    // and false.
    InputDeviceProfile profile = new InputDeviceProfile();
    String deviceName = device.getName();
    // This match is exact and case-sensitive. A null name from the device would throw here.
    if (deviceName.equals("athome_remote")) {
      // The threshold is one fifth of the X axis span. For example, a range of 2.0 gives 0.4. This
      // assumes the device reports an X motion range, since getMotionRange returns null otherwise.
      profile.mThreshold = device.getMotionRange(MotionEvent.AXIS_X).getRange() / 5;
      profile.mOverShootProtection = 0.30f;
      profile.mGenerateDpadCenter = false;
      profile.mGenerateFling = true;
      profile.mBlockMovementOnKeyDown = true;
    } else {
      profile.mThreshold = device.getMotionRange(MotionEvent.AXIS_X).getRange() / 6.2f;
      profile.mOverShootProtection = 0.30f;
      profile.mGenerateDpadCenter = true;
      profile.mGenerateFling = true;
      profile.mBlockMovementOnKeyDown = false;
    }
    return profile;
  }
}

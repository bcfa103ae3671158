package com.google.android.pano.form;

/**
 * A form results listener.
 */
public interface FormResultListener {

  /**
   * The form has been completed.
   */
  void onFormComplete();

  /**
   * The form was cancelled.
   */
  void onFormCancelled();
}

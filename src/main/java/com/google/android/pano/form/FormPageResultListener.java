package com.google.android.pano.form;

/**
 * A data/results page listener.
 */
public interface FormPageResultListener {
}

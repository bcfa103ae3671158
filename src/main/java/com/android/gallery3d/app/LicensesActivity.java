/*
 * Builds its screen in code, with no layout file: a TextView holding the licence string, wrapped
 * in a ScrollView so text longer than the screen can be scrolled.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.gallery3d.R;

/**
 * Shows the open-source licences that the app is distributed under.
 */
public class LicensesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.licenses_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        // The ScrollView becomes the activity's entire content.
        setContentView(scrollView);
    }
}

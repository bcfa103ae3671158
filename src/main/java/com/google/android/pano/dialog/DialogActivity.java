/*
 * Subclasses call setContentAndActionFragments once they have both fragments; it sets the two-pane
 * layout, then fills both containers in one transaction.
 */
package com.google.android.pano.dialog;

import android.app.Activity;
import android.app.Fragment;

import com.google.android.pano.R;

/**
 * A full-screen dialog: a content fragment beside an action fragment.
 */
public class DialogActivity extends Activity {
    public void setContentAndActionFragments(Fragment contentFragment, Fragment actionFragment) {
        // The layout must be set first, because the transaction needs its two container views to
        // exist.
        setContentView(R.layout.dialog_activity);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, contentFragment)
                .replace(R.id.action_fragment, actionFragment)
                .commit();
    }
}

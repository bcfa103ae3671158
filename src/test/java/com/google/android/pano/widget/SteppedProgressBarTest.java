package com.google.android.pano.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.google.android.pano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SteppedProgressBarTest {
    @Test
    public void itsSizeComesFromItsLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.widgets_example);
        SteppedProgressBar bar = activity.findViewById(R.id.example_steps);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bar.measure(unspecified, unspecified);
        // Four labels: three separations and one label's width.
        Resources res = activity.getResources();
        assertEquals((int) (3 * res.getDimension(R.dimen.progress_bar_step_separation)
                + res.getDimension(R.dimen.label_width_max)), bar.getMeasuredWidth());
        assertTrue(bar.getMeasuredHeight() > 2 * res.getDimension(R.dimen.active_indicator_radius));

        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST), unspecified);
        assertEquals(200, bar.getMeasuredWidth());
    }
}

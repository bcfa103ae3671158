/*
 * Checks how SteppedProgressBar sizes itself and draws its line. The first test inflates the
 * example layout's four-label bar and compares its measured width with the dimension resources.
 * The second draws a bar with no labels into a bitmap with native graphics and inspects columns of
 * pixels.
 */
package com.google.android.pano.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.pano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SteppedProgressBarTest {
    @Test
    public void itsSizeComesFromItsLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.widgets_example);
        SteppedProgressBar bar = activity.findViewById(R.id.example_steps);
        // With no limit, the bar takes its natural size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bar.measure(unspecified, unspecified);
        // Four labels: three separations and one label's width.
        Resources res = activity.getResources();
        // The float sum is cast to int, so any fractional part is dropped.
        assertEquals((int) (3 * res.getDimension(R.dimen.progress_bar_step_separation)
                + res.getDimension(R.dimen.label_width_max)), bar.getMeasuredWidth());
        // The height must exceed the active indicator's diameter.
        assertTrue(bar.getMeasuredHeight() > 2 * res.getDimension(R.dimen.active_indicator_radius));

        // Under an AT_MOST limit of 200, the bar reports exactly 200.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST), unspecified);
        assertEquals(200, bar.getMeasuredWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void itsLineIsALevelBandOfTheLineWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code, so it has no labels.
        SteppedProgressBar bar = new SteppedProgressBar(activity);
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 40);
        // A new ARGB_8888 bitmap is all zero, so any non-zero pixel was drawn by the bar.
        Bitmap bitmap = Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Without labels only the line is drawn: each column holds the same rows.
        List<Integer> rows = paintedRows(bitmap, 100);
        assertEquals((int) activity.getResources().getDimension(R.dimen.progress_bar_line_width),
                rows.size());
        // Two columns 200 px apart must show the same rows, so the line is level and even.
        assertEquals(rows, paintedRows(bitmap, 300));
    }

    /**
     * Returns the y of each non-zero pixel in column x, from top to bottom.
     */
    private static List<Integer> paintedRows(Bitmap bitmap, int x) {
        List<Integer> rows = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (bitmap.getPixel(x, y) != 0) {
                rows.add(y);
            }
        }
        return rows;
    }
}

package com.android.gallery3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * What the tests and starts ask of Robolectric, the Android host here.
 */
public class TestHost {
    /**
     * A TV has no touch screen: the D-pad moves the focus and the selection.
     */
    public static void leaveTouchMode() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
                .setInTouchMode(false);
    }

    /**
     * What the system tells a window when the user touches the screen.
     */
    public static void enterTouchMode(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; background work goes on meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the AsyncTasks started so far have ended: those of the serial executor, which
     * runs the sentinel after them, and those of the pool.
     */
    public static void waitForAsyncTasks() {
        CountDownLatch sentinel = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(sentinel::countDown);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> sentinel.getCount() == 0 && pool.getActiveCount() == 0
                && pool.getQueue().isEmpty());
    }

    /**
     * Draws the view, a window's decor view for a whole screen, into target/NAME.png.
     */
    public static File writePng(View view, String name) throws IOException {
        Bitmap bitmap =
                Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Tests the settings fragment under Robolectric. Each test registers a SyncSettingsProvider at the
 * facade's authority and adds two accounts, then builds GallerySettings. It waits for the
 * fragment's account group to fill from a background load before it checks that group, the
 * provider's stored settings or the intents the fragment starts. The slow-load test first fills
 * the app's ThreadPool with blocked jobs, so the fragment's own load has to queue behind them.
 * drain then shows that the pool has emptied before the test checks what the load posted.
 */
package com.android.gallery3d.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.android.gallery3d.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.provider.Settings;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.LicensesActivity;
import com.android.gallery3d.util.ThreadPool;
import com.google.android.picasasync.PicasaFacade;
import com.google.android.picasasync.SyncSettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;

@RunWith(RobolectricTestRunner.class)
public class GallerySettingsFragmentTest {
    /**
     * Only ONE gets automatic sync in setUp, so its sync row reads On and TWO's reads Off.
     */
    private static final Account ONE = new Account("one@gmail.com", "com.google");
    private static final Account TWO = new Account("two@gmail.com", "com.google");

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final PicasaFacade mFacade = PicasaFacade.get(mApp);
    private ActivityController<GallerySettings> mController;
    private GallerySettingsFragment mFragment;

    @Before
    public void setUp() {
        // The provider has to be registered before the fragment's first query, or that query would
        // find no provider for the authority.
        Robolectric.setupContentProvider(SyncSettingsProvider.class, mFacade.getAuthority());
        shadowOf(AccountManager.get(mApp)).addAccount(ONE);
        shadowOf(AccountManager.get(mApp)).addAccount(TWO);
        ContentResolver.setSyncAutomatically(ONE, mFacade.getAuthority(), true);
    }

    @Test
    public void wifiOnlyCheckboxIsStoredAndReadBackOnResume() {
        start();
        CheckBoxPreference wifiOnly =
                (CheckBoxPreference) mFragment.findPreference("prefs_sync_on_wifi_only");
        assertTrue(wifiOnly.isChecked());

        // Clicking unchecks the box and writes 0 through the provider at once, before any pause.
        wifiOnly.performClick(mFragment.getPreferenceScreen());
        assertEquals(0, storedWifiOnly());
        // Pause and resume make the fragment reload its settings, so the box staying unchecked
        // shows that the stored 0 was read back.
        mController.pause().resume();
        // Resume reloads in the background; the refilled account group marks the end of that load.
        waitFor(() -> accounts().getPreferenceCount() > 0);
        assertFalse(wifiOnly.isChecked());

        wifiOnly.performClick(mFragment.getPreferenceScreen());
        assertEquals(1, storedWifiOnly());
    }

    @Test
    public void eachAccountGetsAHeaderAndASyncRow() {
        start();
        PreferenceGroup accounts = accounts();
        // Each of the two accounts adds a header titled with its name plus a sync row, so the
        // group holds 2 × 2 = 4 preferences.
        assertEquals(4, accounts.getPreferenceCount());
        assertEquals("one@gmail.com", accounts.getPreference(0).getTitle());
        assertEquals("On", accounts.getPreference(1).getSummary());
        assertEquals("two@gmail.com", accounts.getPreference(2).getTitle());
        assertEquals("Off", accounts.getPreference(3).getSummary());
        // The sync row's intent opens the system sync settings, limited to this provider's
        // authority.
        Intent sync = accounts.getPreference(3).getIntent();
        assertEquals(Settings.ACTION_SYNC_SETTINGS, sync.getAction());
        assertEquals(mFacade.getAuthority(),
                sync.getStringArrayExtra(Settings.EXTRA_AUTHORITIES)[0]);
    }

    @Test
    public void licencesItemOpensLicensesActivity() {
        start();
        Preference licenses = mFragment.findPreference("prefs_open_source_licenses");
        licenses.performClick(mFragment.getPreferenceScreen());
        Intent started = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), started.getComponent().getClassName());
        // Building the started intent into a live activity shows that LicensesActivity starts
        // without finishing at once.
        assertFalse(Robolectric.buildActivity(LicensesActivity.class, started).setup().get()
                .isFinishing());
    }

    @Test
    public void aSlowLoadShowsProgressAndACancelledLoadPostsNoAccounts() throws Exception {
        ThreadPool pool = ((GalleryApp) mApp).getThreadPool();
        // These four jobs block on release; the test relies on the pool having four workers, so
        // the fragment's load cannot start.
        CountDownLatch started = new CountDownLatch(4);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            pool.submit(jc -> {
                started.countDown();
                await(release);
                return null;
            }, null);
        }
        // Waiting for all four starts means every worker is busy before the activity is built.
        started.await();

        mController = Robolectric.buildActivity(GallerySettings.class).setup();
        mFragment = (GallerySettingsFragment) mController.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        // Advancing the main looper by 300 ms lets the progress dialog appear while the load is
        // still stuck in the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // Pausing has to dismiss the dialog and cancel the pending load.
        mController.pause();
        assertFalse(progress.isShowing());
        release.countDown();
        // After release, drain waits until the queued load has run. The idle then delivers
        // anything it posted, so an empty group shows that the cancelled load posted no accounts.
        drain(pool);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, accounts().getPreferenceCount());

        // Resume starts a new load, which fills all 4 rows and leaves the dialog hidden.
        mController.resume();
        waitFor(() -> accounts().getPreferenceCount() == 4);
        assertFalse(progress.isShowing());
    }

    /**
     * Returns only once the first account load has posted its rows.
     */
    private void start() {
        mController = Robolectric.buildActivity(GallerySettings.class).setup();
        mFragment = (GallerySettingsFragment) mController.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        waitFor(() -> accounts().getPreferenceCount() > 0);
    }

    private PreferenceGroup accounts() {
        return (PreferenceGroup) mFragment.findPreference("prefs_account_settings");
    }

    /**
     * Expects exactly one settings row; column 0 holds the stored value, 0 or 1.
     */
    private int storedWifiOnly() {
        try (Cursor cursor = mApp.getContentResolver().query(mFacade.getSettingsUri(),
                new String[] { "sync_picasa_on_wifi_only" }, null, null, null)) {
            cursor.moveToNext();
            return cursor.getInt(0);
        }
    }

    /**
     * Returns once every job submitted before has ended: all four workers meet in a barrier.
     */
    private static void drain(ThreadPool pool) throws InterruptedException {
        // Each job blocks in the barrier until four jobs sit there together. That can happen only
        // when every worker is free, so every earlier job has ended by then.
        CyclicBarrier barrier = new CyclicBarrier(4);
        CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            pool.submit(jc -> {
                try {
                    barrier.await();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                done.countDown();
                return null;
            }, null);
        }
        done.await();
    }

    /**
     * Turns an interrupt into an AssertionError, so a blocked job fails the test rather than
     * returning early.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Builds a settings screen that stores a wifi-only sync flag through a content provider's settings
 * URI, opens a licenses screen, and lists Google accounts with their automatic-sync state. Each
 * resume clears the account list and submits a background job that fetches accounts and posts them
 * to a main-thread handler, which rebuilds the rows and reads the stored flag back. A progress
 * dialog is scheduled 300 ms after resume and is cancelled or dismissed when results arrive.
 * Pausing cancels the job and any pending dialog message, and dismisses a shown dialog.
 */
package com.android.gallery3d.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.util.Log;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.LicensesActivity;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.ThreadPool;
import com.google.android.picasasync.PicasaFacade;

public class GallerySettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * A single column is requested, so updateAccountInfo reads it at index 0.
     */
    private static final String[] PROJECTION_SETTINGS = new String[] {
        "sync_picasa_on_wifi_only"
    };
    /**
     * Milliseconds; if accounts arrive within 300 ms the pending show message is removed and no
     * dialog ever appears.
     */
    private final long DELAY_SHOW_PROGRESS = 300;
    private PicasaFacade mFacade;
    private ProgressDialog mProgressDialog;
    private CheckBoxPreference mPrefsSyncOnWifiOnly;

    private final int MSG_SHOW_PROGRESS_DIALOG = 1;
    private final int MSG_DISMISS_PROGRESS_DIALOG = 2;
    private final int MSG_UPDATE_ACCOUNTS = 3;

    /**
     * Created in onCreate, so it is bound to the main thread's looper and every UI change below
     * runs there.
     */
    private Handler mHandler;
    /**
     * Kept so onPause can cancel the load; null when no load is pending.
     */
    private Future<Void> mLoadAccountTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFacade = PicasaFacade.get(getActivity());

        addPreferencesFromResource(R.xml.gallery_settings);
        mPrefsSyncOnWifiOnly = (CheckBoxPreference)findPreference("prefs_sync_on_wifi_only");
        // Only this preference registers the change listener, which writes the new value to the
        // provider.
        mPrefsSyncOnWifiOnly.setOnPreferenceChangeListener(this);

        Preference prefOpenSourceLicense =
                findPreference("prefs_open_source_licenses");
        prefOpenSourceLicense.setOnPreferenceClickListener(this);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                Context context = getActivity();
                switch (message.what) {
                    case MSG_SHOW_PROGRESS_DIALOG:
                        // Indeterminate and not cancelable by the user; it goes away only through
                        // dismiss().
                        mProgressDialog = ProgressDialog.show(getActivity(),
                                context.getText(R.string.loading),
                                context.getText(R.string.loading_account),
                                true, false);
                        break;
                    case MSG_DISMISS_PROGRESS_DIALOG:
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        break;
                    case MSG_UPDATE_ACCOUNTS:
                        // The account array comes from the background job in onResume.
                        updateAccountInfo((Account[])message.obj);
                        break;
                    default:
                       // Only the three message codes above are accepted.
                       throw new IllegalArgumentException();
                }
            }
        };
    }

    /**
     * Updates the provider's settings with the given columns; no selection, so the provider
     * decides which row is affected.
     */
    private void changePicasaSyncSettings(ContentValues settings) {
        ContentResolver resolver = getActivity().getContentResolver();
        resolver.update(mFacade.getSettingsUri(), settings, null, null);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("prefs_open_source_licenses".equals(preference.getKey())) {
            startActivity(new Intent(getActivity(), LicensesActivity.class));
        }
        // Returning false leaves the click to any default handling after the activity is started.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("prefs_sync_on_wifi_only".equals(key)) {
            ContentValues setting = new ContentValues();
            // The boolean is stored as 1 or 0; updateAccountInfo treats any nonzero value as
            // enabled.
            setting.put("sync_picasa_on_wifi_only", ((Boolean)newValue ? 1 : 0));
            changePicasaSyncSettings(setting);
        } else {
            // Reaching here means a preference other than the wifi checkbox was given this
            // listener.
            throw new AssertionError("unknown prefs: " +  key);
        }
        // Returning true accepts the new checked state.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceGroup group = (PreferenceGroup)
                findPreference("prefs_account_settings");

        // clear the current accounts in case some accounts are removed.
        group.removeAll();

        // Retrieve accounts in background
        GalleryApp app = (GalleryApp) getActivity().getApplication();
        // Runs on the app's thread pool, so the account lookup stays off the main thread.
        mLoadAccountTask = app.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                Account[] accounts = getGoogleAccounts(jc, getActivity());
                // After onPause cancels the job, the result is dropped instead of posted.
                if (!jc.isCancelled()) {
                    mHandler.sendMessage(
                            mHandler.obtainMessage(MSG_UPDATE_ACCOUNTS, accounts));
                }
                return null;
            }
        }, null);

        // Removing any earlier message keeps at most one show request queued.
        mHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);
        mHandler.sendEmptyMessageDelayed(
                MSG_SHOW_PROGRESS_DIALOG, DELAY_SHOW_PROGRESS);

        // Placeholder state until updateAccountInfo reads the stored value.
        mPrefsSyncOnWifiOnly.setChecked(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLoadAccountTask != null) {
            mLoadAccountTask.cancel();
            mLoadAccountTask = null;
        }
        // Stops a queued show message from opening the dialog after the fragment is paused, and
        // dismisses a dialog already shown; onResume schedules a new one.
        mHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);
        mHandler.handleMessage(mHandler.obtainMessage(MSG_DISMISS_PROGRESS_DIALOG));
    }

    private void updateAccountInfo(Account[] accounts) {
        // A result posted just before cancellation can still arrive after pause; it is ignored
        // here.
        if (!isResumed()) return;

        // Dismiss the progress dialog
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Covers the case where accounts arrive before the 300 ms delay, so the dialog is never
        // shown.
        mHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);

        PreferenceGroup group = (PreferenceGroup)
                findPreference("prefs_account_settings");

        Context context = getActivity();

        String picasaAuthority = mFacade.getAuthority();
        // One intent is shared by every account row and limits the system sync screen to this
        // provider's authority.
        Intent syncSettings = new Intent(Settings.ACTION_SYNC_SETTINGS);
        syncSettings.putExtra(Settings.EXTRA_AUTHORITIES, new String[] {picasaAuthority} );

        // Each account adds a header row and a sync row; an empty array leaves the group empty.
        for (final Account account : accounts) {
            AccountHeaderPreference header = new AccountHeaderPreference(context);
            header.setAccountName(account.name);
            group.addPreference(header);

            AccountSyncPreference syncPreference = new AccountSyncPreference(context);
            // Shows whether automatic sync is on for this account and authority at the time of the
            // update.
            syncPreference.setSyncEnabled(ContentResolver.getSyncAutomatically(account, picasaAuthority));
            syncPreference.setIntent(syncSettings);
            group.addPreference(syncPreference);
        }

        // update wifi only settings
        ContentResolver resolver = getActivity().getContentResolver(); 
        Cursor cursor = resolver.query(
                mFacade.getSettingsUri(), PROJECTION_SETTINGS, null, null, null);
        try {
            // Expects the settings query to return at least one row.
            Utils.assertTrue(cursor != null && cursor.moveToNext());
            boolean enabled = cursor.getInt(0) != 0;
            mPrefsSyncOnWifiOnly.setChecked(enabled);
        } finally {
            cursor.close();
        }
    }

    /**
     * Any failure of the account lookup is logged and turned into an empty array, so the screen
     * shows no accounts instead of crashing.
     */
    private static Account[] getGoogleAccounts(
            @SuppressWarnings("unused") ThreadPool.JobContext jc, Context context) {
        Account[] accounts;
        try {
            accounts = AccountManager.get(context).getAccountsByType("com.google");
        } catch (Exception e) {
            Log.e("GallerySettingsFragment", "cannot get accounts", e);
            accounts = new Account[0];
        }
        return accounts;
    }
}

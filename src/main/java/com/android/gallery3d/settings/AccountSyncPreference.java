package com.android.gallery3d.settings;

import android.content.Context;
import android.preference.Preference;

import com.android.gallery3d.R;

/**
 * The row that shows whether automatic sync is on for one account.
 */
public class AccountSyncPreference extends Preference {
    public AccountSyncPreference(Context context) {
        super(context);
        setTitle(R.string.auto_sync);
    }

    public void setSyncEnabled(boolean enabled) {
        setSummary(enabled ? R.string.sync_on : R.string.sync_off);
    }
}

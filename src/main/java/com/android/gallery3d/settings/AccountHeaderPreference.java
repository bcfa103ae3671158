package com.android.gallery3d.settings;

import android.content.Context;
import android.preference.Preference;

/**
 * The header row of one account's settings: it shows the account's name.
 */
public class AccountHeaderPreference extends Preference {
    public AccountHeaderPreference(Context context) {
        super(context, null, android.R.attr.preferenceCategoryStyle);
    }

    public void setAccountName(String accountName) {
        setTitle(accountName);
    }
}

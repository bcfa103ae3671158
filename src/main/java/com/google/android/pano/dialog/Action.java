/*
 * Immutable value built through its Builder: each setter stores one field and returns the builder,
 * and build copies the three fields into a new Action. Fields never set stay null, or false for
 * checked.
 */
package com.google.android.pano.dialog;

/**
 * One row of an ActionFragment: a key that names it, a title to show and whether it is checked.
 */
public class Action {
    private final String mKey;
    private final String mTitle;
    private final boolean mChecked;

    /**
     * Private, so instances come only from Builder.build.
     */
    private Action(String key, String title, boolean checked) {
        mKey = key;
        mTitle = title;
        mChecked = checked;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public static class Builder {
        private String mKey;
        private String mTitle;
        private boolean mChecked;

        public Builder key(String key) {
            mKey = key;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder checked(boolean checked) {
            mChecked = checked;
            return this;
        }

        /**
         * A builder can be reused; each call makes a new Action from the fields as they stand.
         */
        public Action build() {
            return new Action(mKey, mTitle, mChecked);
        }
    }
}

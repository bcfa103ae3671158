/*
 * Shows a dialog that lets the user pick which of one account's albums are displayed, storing each
 * choice in the is_shown column of the photo provider's albums. onCreate resolves the account and
 * installs an empty list, which getActions then fills off the main thread: every matching album
 * that holds photos gets a row, and a select-all or deselect-all row sits at index 0. A click
 * updates the provider and rebuilds the list in the background. A selection change refreshes the
 * preview image. mEtags runs parallel to the action list, so entry i holds the etag for action i,
 * with null at index 0.
 */
package com.android.photos.canvas;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.gallery3d.R;
import com.android.photos.data.PhotoProvider;
import com.google.android.pano.dialog.Action;
import com.google.android.pano.dialog.ActionAdapter;
import com.google.android.pano.dialog.ActionFragment;
import com.google.android.pano.dialog.ContentFragment;
import com.google.android.pano.dialog.DialogActivity;
import com.google.android.pano.widget.BitmapDownloader;
import com.google.android.pano.widget.BitmapWorkerOptions;

import java.util.ArrayList;

public class DisplayedAlbumsActivity extends DialogActivity
        implements AdapterView.OnItemSelectedListener, GalleryCanvasUtils.GetActions, ActionAdapter.Listener {
    private static final String TAG = DisplayedAlbumsActivity.class.getSimpleName();

    private static final String[] PROJECTION_ID = { "_id" };
    private static final String[] PROJECTION_COUNT = { "_count" };

    private Account mAccount;
    private ContentFragment mContentFragment;
    private ActionFragment mActionFragment;
    /**
     * Last preview URI that was requested, so moving back to a row with the same preview does not
     * start another download.
     */
    private Uri mCurrentImageUri;
    /**
     * Rebuilt on every getActions call; setContentFragmentImage indexes it with the adapter
     * position, so it must stay aligned with the action list.
     */
    private ArrayList<String> mEtags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Look up the selected Google account from saved instance state or the intent
        mAccount = GalleryCanvasUtils.getAccount(getIntent(), this, savedInstanceState);
        // With no matching device account there is nothing to list, so the activity closes before
        // any fragment is created.
        if (mAccount == null) {
            finish();
            return;
        } else {
            Resources res = getResources();
            String title = res.getString(R.string.displayed_albums);
            String breadcrumb = mAccount.name;
            String description = res.getString(R.string.select_albums_description);
            mContentFragment = ContentFragment.newInstance(title, breadcrumb, description);
            mActionFragment = ActionFragment.newInstance(new ArrayList<Action>());

            setContentAndActionFragments(mContentFragment, mActionFragment);
            // The list is filled asynchronously; until then the action fragment shows the empty
            // list passed above.
            GalleryCanvasUtils.createActionsAsync(mActionFragment, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume so that selection changes drive the preview through
        // onItemSelected.
        mActionFragment.getScrollAdapterView().setOnItemSelectedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // GalleryCanvasUtils.getAccount reads it back before it looks at the intent.
        outState.putString("account_name", mAccount.name);
    }

    @Override
    public ArrayList<Action> getActions() {
        // Runs on the background thread started by createActionsAsync; both lists are rebuilt
        // together so their indices match.
        mEtags = new ArrayList<String>();
        ArrayList<Action> actions = new ArrayList<Action>();

        // Item 0 is the select all albums item. We'll fill it out later
        actions.add(null);
        mEtags.add(null);

        // Only this account's albums with no type or the 'InstantUpload' type are listed, newest
        // published first.
        String selection = "account_id = ? AND (album_type IS NULL OR album_type = 'InstantUpload')";
        String[] selectionArgs = new String[] { String.valueOf(getAccountId()) };

        // Pull in all albums with photos available from PhotoProvider.
        boolean allShown = true;
        final ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(PhotoProvider.Albums.CONTENT_URI, GalleryCanvasUtils.PROJECTION_ALBUM,
                selection, selectionArgs, "date_published DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long albumId = cursor.getLong(0);
                int count = getCountPhotosInAlbum(albumId);
                // An album whose photo count is 0 gets neither an action nor an etag, which keeps
                // both lists aligned.
                if (count != 0) {
                    boolean shown;
                    // Column 4 is is_shown; when it was never set, a visibility (column 5) of 3
                    // counts as shown, the same rule queryVisibleAlbums uses.
                    if (cursor.isNull(4)) {
                        shown = cursor.getInt(5) == 3;
                    } else {
                        shown = cursor.getInt(4) != 0;
                    }
                    // One hidden album makes the top row offer select all; with no albums at all,
                    // allShown stays true and the row offers deselect all.
                    allShown = allShown && shown;
                    actions.add(createAction(albumId, cursor.getString(1), shown));
                    mEtags.add(GalleryCanvasUtils.getEtag(cursor));
                }
            }
            cursor.close();
        }

        // Index 0 was reserved with null so the top row can be built once every album's state is
        // known.
        actions.set(0, createSelectAllAction(allShown));
        return actions;
    }

    @Override
    public void onActionClicked(final Action action) {
        // Keep the same item selected after the actions are reloaded.
        final int position = mActionFragment.getSelectedItemPosition();
        // The getter runs off the main thread and edits the adapter's current list in place
        // instead of querying again, so mEtags keeps matching its indices.
        GalleryCanvasUtils.createActionsAsync(mActionFragment, true, new GalleryCanvasUtils.GetActions() {
            @Override
            public ArrayList<Action> getActions() {
                ActionAdapter adapter = (ActionAdapter) mActionFragment.getAdapter();
                ArrayList<Action> actions = adapter.getActions();
                // The top row's key tells which way it toggles: 'all albums' shows every album and
                // 'no albums' hides them all.
                if ("all albums".equals(action.getKey())) {
                    changeAllShown(actions, true);
                } else if ("no albums".equals(action.getKey())) {
                    changeAllShown(actions, false);
                } else {
                    long albumId = getAlbumId(action);
                    boolean shown = isShown(action);
                    changeAlbumVisibility(albumId, !shown);
                    // Only the clicked row and the top row are rebuilt; position was captured on
                    // the main thread before the task ran.
                    actions.set(position, createAction(albumId, action.getTitle(), !shown));
                    actions.set(0, createSelectAllAction(allShown(actions)));
                }
                return actions;
            }
        });
    }

    private static long getAlbumId(Action action) {
        String key = action.getKey();
        // Album rows use the decimal album id as their key, so the top row's key would make this
        // throw NumberFormatException.
        return Long.parseLong(key);
    }

    private static boolean isShown(Action action) {
        return action.isChecked();
    }

    private static boolean allShown(ArrayList<Action> actions) {
        // Starts at 1 to skip the top row; an empty album list counts as all shown.
        for (int i = 1; i < actions.size(); i++) {
            Action action = actions.get(i);
            if (!isShown(action)) return false;
        }
        return true;
    }

    private void changeAllShown(ArrayList<Action> actions, boolean shown) {
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        // Rows already in the wanted state are skipped, so the batch only holds albums that
        // change; hiding all of three albums of which one is shown sends one update.
        actions.set(0, createSelectAllAction(shown));
        ContentValues values = new ContentValues();
        values.put("is_shown", shown ? 1 : 0);
        for (int i = 1; i < actions.size(); i++) {
            Action action = actions.get(i);
            boolean old = isShown(action);
            if (old == shown) continue;
            long albumId = getAlbumId(action);
            Uri uri = ContentUris.withAppendedId(PhotoProvider.Albums.CONTENT_URI,
                    albumId);
            ContentProviderOperation operation =
                    ContentProviderOperation.newUpdate(uri)
                    .withValues(values)
                    .build();
            operations.add(operation);
            actions.set(i, createAction(albumId, action.getTitle(), shown));
        }
        final ContentResolver resolver = getContentResolver();
        try {
            // All updates go in one batch to that authority; on failure the error is only logged,
            // while the rows already show the new state.
            resolver.applyBatch("com.google.android.gallery3d.photoprovider", operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Couldn't set all albums shown", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Couldn't set all albums shown", e);
        }
    }

    private int getCountPhotosInAlbum(long albumId) {
        String selection = "album_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(albumId) };
        final ContentResolver resolver = getContentResolver();
        // Returns 0 when the query yields no cursor or no row, so such an album is left out of the
        // list.
        Cursor cursor = resolver.query(PhotoProvider.Photos.CONTENT_URI, PROJECTION_COUNT,
                selection, selectionArgs, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    private static Action createAction(long albumId, String albumName, boolean selected) {
        String key = String.valueOf(albumId);
        return new Action.Builder().key(key).title(albumName).checked(selected).build();
    }

    private Action createSelectAllAction(boolean allSelected) {
        Resources res = getResources();
        String key;
        int titleId;
        if (allSelected) {
            titleId = R.string.deselect_all;
            key = "no albums";
        } else {
            titleId = R.string.select_all;
            key = "all albums";
        }

        String allAlbumsTitle = res.getString(titleId);
        return new Action.Builder().key(key).title(allAlbumsTitle).build();
    }

    private void changeAlbumVisibility(long albumId, boolean shown) {
        final ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put("is_shown", shown ? 1 : 0);
        Uri uri = ContentUris.withAppendedId(PhotoProvider.Albums.CONTENT_URI, albumId);
        // Updates the row on the calling thread, which is the background task started in
        // onActionClicked.
        resolver.update(uri, values, null, null);
    }

    private long getAccountId() {
        String selection = "name = ?";
        String[] selectionArgs = new String[] {
                mAccount.name
        };
        final ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(PhotoProvider.Accounts.CONTENT_URI, PROJECTION_ID,
                selection, selectionArgs, null);
        // Stays -1 when no provider account has this name, and getActions then binds -1 as the
        // account id.
        long accountId = -1;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                accountId = cursor.getLong(0);
            }
            cursor.close();
        }
        return accountId;
    }

    private void setContentFragmentImage() {
        long serverId = 0; // All photos
        Uri baseImageUri = CanvasProvider.QUAD_IMAGE_URI;
        ActionAdapter adapter = (ActionAdapter) mActionFragment.getAdapter();
        ArrayList<Action> actions = adapter.getActions();
        int position = mActionFragment.getSelectedItemPosition();
        // With no row selected, as in touch mode, the preview stays as it is.
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }
        // The top row previews every checked album: the etag hash codes of the checked rows are
        // folded with addHash into one id. For two checked albums whose etag strings hash to 5 and
        // 7, hash becomes 31*5+7 = 162.
        if (position == 0) {
            long hash = 0;
            for (int i = 1; i < actions.size(); i++) {
                Action action = actions.get(i);
                if (action.isChecked()) {
                    hash = GalleryCanvasUtils.addHash(hash, mEtags.get(i).hashCode());
                }
            }
            hash = Math.abs(hash);
            baseImageUri = ContentUris.withAppendedId(baseImageUri, hash);
        } else {
            // An album row previews only that album: its etag becomes a path segment and its id is
            // appended below, so a changed etag gives a new URI.
            Action action = actions.get(position);
            serverId = getAlbumId(action);
            String etag = mEtags.get(position);
            baseImageUri = baseImageUri.buildUpon().appendPath(etag).build();
        }
        // The final URI is the quad image URI plus the hash or the etag, then the server id, which
        // is 0 for the top row.
        Uri imageUri = ContentUris.withAppendedId(baseImageUri, serverId);
        // Skips the download when the selection moves but the preview URI would be the same.
        if (!imageUri.equals(mCurrentImageUri)) {
            final ImageView iconImageView = mContentFragment.getIcon();

            // Get and set thumbnail asynchronously.
            BitmapDownloader bitmapDownloader = BitmapDownloader.getInstance(this);
            BitmapDownloader.BitmapCallback bitmapCallback = new BitmapDownloader.BitmapCallback() {
                @Override
                public void onBitmapRetrieved(Bitmap bitmap) {
                        iconImageView.setImageBitmap(bitmap);
                        iconImageView.setVisibility(View.VISIBLE);
                }
            };
            // The request width comes from the icon's layout params; the callback sets the bitmap
            // and makes the icon visible.
            bitmapDownloader.getBitmap(
                    new BitmapWorkerOptions.Builder(this)
                    .resource(imageUri)
                    .width(iconImageView.getLayoutParams().width)
                    .build(),
                    bitmapCallback);
            // Recorded when the request is made, not when the bitmap arrives, so the same URI is
            // not requested twice.
            mCurrentImageUri = imageUri;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setContentFragmentImage();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // This re-reads the fragment's selected position, so it may return early and leave the
        // preview as it is.
        setContentFragmentImage();
    }
}

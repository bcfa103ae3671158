package com.google.android.pano.provider;

import android.content.Intent;
import android.net.Uri;

/**
 * Defines contract for interacting with a MediaProvider.
 */
public final class PanoContract {

  /** Action to launch a MediaBrowser */
  public static final String BROWSE_ACTION =
      "com.google.android.pano.action.BROWSE";

  /** Action to launch a MediaViewer (album view) */
  public static final String VIEW_GRID_ACTION =
      "com.google.android.pano.action.VIEW_GRID";

  /**
   * Utility to create a BROWSE intent.
   *
   * @param uri The uri that points to the object to browse.
   * @param defaultIndex The initial child item to jump to.
   *
   * @return An {@link Intent} to launch MediaBrowserActivity at a specific
   *         item.
   */
  public static Intent getBrowseIntent(Uri uri, int defaultIndex) {
    // The receiver reads the starting child from the "start_index" extra. The extra is always
    // written, so the caller's value is the one used, 0 included.
    Intent result = new Intent(BROWSE_ACTION);
    result.setData(uri);
    result.putExtra("start_index", defaultIndex);
    return result;
  }

  /**
   * Utility to create a BROWSE intent.
   *
   * @param uri The uri that points to the object to browse.
   * @param defaultName The initial child item to jump to, by name.
   *
   * @return An {@link Intent} to launch MediaBrowserActivity at a specific
   *         item.
   */
  public static Intent getBrowseIntentByName(Uri uri, String defaultName) {
    // This variant passes a child name in "start_name" instead of an index. A null name is still
    // stored under that key.
    Intent result = new Intent(BROWSE_ACTION);
    result.setData(uri);
    result.putExtra("start_name", defaultName);
    return result;
  }

  /**
   * Utility to create a VIEW GRID intent.
   *
   * @param uri The uri that points to the object to browse.
   * @param defaultIndex The initial child item to jump to.
   *
   * @return An {@link Intent} to launch MediaViewerActivity at a specific item.
   */
  public static Intent getGridIntent(Uri uri, int defaultIndex) {
    // This uses the same "start_index" extra key as the browse intent, but under the grid action.
    Intent result = new Intent(VIEW_GRID_ACTION);
    result.setData(uri);
    result.putExtra("start_index", defaultIndex);
    return result;
  }
}

/*
 * Stores the set of image URIs whose stitching is unfinished in a one-column SQLite table whose
 * primary key is the URI string. addStitchingUri and removeStitchingUri each run in their own
 * transaction. getAndClearStitchingUris reads every stored URI and then empties the table in one
 * transaction, so a row added between the read and the delete cannot be lost.
 */
package com.google.android.apps.lightcycle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the URIs of images whose stitching is in progress.
 */
public class StitchingProgressDatabase extends SQLiteOpenHelper {
  private static final String TAG = StitchingProgressDatabase.class.getSimpleName();

  private static final String DATABASE_NAME = "PanoramaStitching.db";
  private static final int DATABASE_VERSION = 1;

  private static final String TABLE_NAME = "StitchingProgress";
  private static final String COLUMN_URI = "imageUri";

  private static final String[] COLUMNS = new String[] {
      COLUMN_URI
  };

  public StitchingProgressDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The primary key makes the table a set: inserting a URI that is already stored fails and is
    // logged.
    db.execSQL("CREATE TABLE " + TABLE_NAME + " " +
               "(" + COLUMN_URI + " TEXT PRIMARY KEY " +
               ")");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db,  int oldVersion, int newVersion) {
    // No-op
  }

  public List<Uri> getAndClearStitchingUris() {
    List<Uri> result = new ArrayList<Uri>();
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      Cursor c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null, null);
      try {
        while (c.moveToNext()) {
          String str = c.getString(0);
          Uri uri = Uri.parse(str);
          result.add(uri);
        }
      } finally {
        c.close();
      }
      db.delete(TABLE_NAME, null, null);
      // Without this, endTransaction rolls back, and both the delete and the read's effect on the
      // table are undone.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    return result;
  }

  public void addStitchingUri(Uri uri) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      ContentValues values = new ContentValues();
      String modelUri = uri.toString();
      values.put(COLUMN_URI, uri.toString());
      // insert returns -1 on failure, for example when the URI is already present; the transaction
      // still commits.
      if (db.insert(TABLE_NAME, null, values) < 0)
        Log.w(TAG, "Could not insert " + modelUri);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public void removeStitchingUri(Uri uri) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      // Matching uses the same toString form as addStitchingUri, so the same Uri instance string
      // removes its row; zero deletions are only logged.
      int numDeleted = db.delete(TABLE_NAME, COLUMN_URI + " = ?", new String[] { uri.toString() });
      if (numDeleted != 1)
        Log.w(TAG, "Expected to delete one row, deleted " + numDeleted);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}

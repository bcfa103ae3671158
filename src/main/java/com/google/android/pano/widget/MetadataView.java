/*
 * Shows a track's title, artist, album and optional artwork in an inflated child layout, hiding
 * the whole view when there is no metadata. The constructor runs initDefaults, then
 * initFromAttributes only when attrs are given, then setupViews, then setMetadata(null, false),
 * and subclasses override these hooks. setMetadata only stores its arguments and posts
 * mMetadataUpdater to mHandler, so the child views change later and show whatever mMetadata and
 * mUseArt hold when the runnable runs.
 */
package com.google.android.pano.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.pano.R;

/**
 * A simple view showing standard fields from a music source.
 *
 * A more advanced view would be based on this base.
 *
 * Example Layout:
 *
 * <FrameLayout ...
 *     android:id="@+id/metadata"
 *     android:background="@drawable/overlay_background"
 *     android:paddingLeft="20dp"
 *     android:paddingTop="20dp"
 *     android:paddingBottom="20dp"
 *     android:paddingRight="0dp"
 *     android:layout_width="@dimen/media_overlay_width"
 *     android:layout_height="match_parent"
 *     android:layout_gravity="right" >
 *
 *     <ImageView
 *         android:id="@+id/art"
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content"
 *         android:paddingRight="20dp"
 *         android:scaleType="fitCenter" />
 *
 *     <LinearLayout
 *         android:layout_width="match_parent"
 *         android:layout_height="wrap_content"
 *         android:layout_marginLeft="@dimen/card_art_size"
 *         android:orientation="vertical"
 *         android:paddingRight="20dp" >
 *
 *         <TextView
 *             android:id="@+id/title"
 *             style="@style/MediaOverlay.TextPrimary" />
 *         <TextView
 *             android:id="@+id/artist"
 *             style="@style/MediaOverlay.TextSecondary" />
 *         <TextView
 *             android:id="@+id/album"
 *             style="@style/MediaOverlay.TextExtra" />
 *     </LinearLayout>
 * </FrameLayout>
 *
 */
public class MetadataView extends FrameLayout {

  /**
   * Any field may be null or empty; an empty text field hides its TextView rather than showing a
   * blank line.
   */
  public static class MetadataHolder {
    public String title;
    public String album;
    public String artist;
    public Bitmap artwork;
  }

  protected Resources mRes;

  protected MetadataHolder mMetadata;
  protected boolean mUseArt;

  protected TextView mTitle;
  protected TextView mAlbum;
  protected TextView mArtist;

  protected ImageView mArt;

  /**
   * Created during construction, so it posts to the looper of the thread that builds the view.
   */
  protected Handler mHandler = new Handler();

  public MetadataView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mRes = context.getResources();

    initDefaults();
    if (attrs != null) {
      initFromAttributes(context, attrs);
    }
    // setupViews must run before the first update is posted, because the updater reads mTitle,
    // mArtist, mAlbum and mArt.
    setupViews();
    // Starting with null metadata makes the first updater run set the whole view INVISIBLE.
    setMetadata(null, false);
  }

  public void setMetadata(MetadataHolder metadata, boolean useArt) {
    mMetadata = metadata;
    mUseArt = useArt;

    // Each call posts another run, so two quick calls both show the latest values.
    mHandler.post(mMetadataUpdater);
  }

  protected void initDefaults() {
  }

  protected void initFromAttributes(Context context, AttributeSet attrs) {
  }

  protected void setupViews() {
    LayoutInflater inflator = LayoutInflater.from(getContext());
    inflator.inflate(R.layout.default_metadata_view, this, true);

    mTitle = (TextView)findViewById(R.id.title);
    mAlbum = (TextView)findViewById(R.id.album);
    mArtist = (TextView)findViewById(R.id.artist);
    mArt = (ImageView)findViewById(R.id.art);
  }


  protected Runnable mMetadataUpdater = new Runnable () {

    @Override
    public void run() {
      // INVISIBLE rather than GONE keeps the view's layout space while empty.
      setVisibility(mMetadata == null ? View.INVISIBLE : View.VISIBLE);

      if (mMetadata != null) {
        mTitle.setVisibility(!TextUtils.isEmpty(mMetadata.title) ?
            View.VISIBLE : View.GONE);
        mTitle.setText(mMetadata.title);

        mArtist.setVisibility(!TextUtils.isEmpty(mMetadata.artist) ?
            View.VISIBLE : View.GONE);
        mArtist.setText(mMetadata.artist);

        mAlbum.setVisibility(!TextUtils.isEmpty(mMetadata.album) ?
            View.VISIBLE : View.GONE);
        mAlbum.setText(mMetadata.album);

        // Artwork shows only when useArt is true and a bitmap exists; the bitmap is still set
        // while hidden, and a null one clears the image.
        mArt.setVisibility((mUseArt && mMetadata.artwork != null) ?
            View.VISIBLE : View.GONE);
        mArt.setImageBitmap(mMetadata.artwork);
      }
    }

  };

}

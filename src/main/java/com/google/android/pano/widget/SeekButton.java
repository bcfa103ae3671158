package com.google.android.pano.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A seek button of PlaybackControlsView. It shows how fast it seeks: at position 0 it is idle,
 * drawn at the button alpha; as the position goes to 1 its image brightens to the active alpha and
 * the stretch line under it grows from its centre to its whole width.
 */
public class SeekButton extends ImageButton {
    private Drawable mStretchLine;
    private float mPosition;
    private int mButtonAlpha = 102;
    private int mButtonActiveAlpha = 255;

    public SeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updatePosition(0);
    }

    /**
     * Shows the seek speed, from 0 (idle) to 1 (fastest).
     */
    public void updatePosition(float position) {
        mPosition = position;
        setImageAlpha(Math.round(mButtonAlpha + (mButtonActiveAlpha - mButtonAlpha) * position));
        invalidate();
    }

    /**
     * Sets the image: 0 the scrub image, 1 the stretch line.
     */
    public void setResource(int which, int resId) {
        if (which == 0) {
            setImageResource(resId);
        } else {
            mStretchLine = getContext().getDrawable(resId);
            invalidate();
        }
    }

    public void setButtonAlpha(int alpha) {
        mButtonAlpha = alpha;
        updatePosition(mPosition);
    }

    public void setButtonActiveAlpha(int alpha) {
        mButtonActiveAlpha = alpha;
        updatePosition(mPosition);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStretchLine != null && mPosition > 0) {
            int halfLength = Math.round(getWidth() * mPosition / 2);
            int halfHeight = Math.max(1, mStretchLine.getIntrinsicHeight() / 2);
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            mStretchLine.setBounds(centerX - halfLength, centerY - halfHeight,
                    centerX + halfLength, centerY + halfHeight);
            mStretchLine.draw(canvas);
        }
        super.onDraw(canvas);
    }
}

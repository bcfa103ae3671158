/*
 * A custom view that draws a horizontal line with one dot per step label, each label centred above
 * its dot, and the current step drawn with the active paint. The constructor runs in a fixed
 * order: it reads pixel sizes into DEFAULTS, then parses attributes into the two PaintRecords and
 * the labels, then initPaints fills in whatever the attributes left null. onMeasure and onDraw
 * both depend on mTextHeight, which measureText computes lazily from the active paint and caches.
 * setCurrentStep only picks which index uses the active paint and dot.
 */
package com.google.android.pano.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.android.pano.R;

import java.util.ArrayList;

/**
 * Shows a row of labelled steps along a line, with a dot under each label. The current step is
 * drawn with the active text appearance, the other steps with the inactive one.
 */
public class SteppedProgressBar extends View {
  private static final String KEY_BUNDLE =
      SteppedProgressBar.class.getCanonicalName() + ".stateBundle";

  private static final ArrayList<Integer> SUPPORTED_VERSIONS = new ArrayList<>();

  static {
    SUPPORTED_VERSIONS.add(1);
    SUPPORTED_VERSIONS.add(2);
  }

  /**
   * Float.intValue truncates, so the current step gets alpha 51 and other steps get 12 (from
   * 12.75). These alphas apply only to paints that initPaints builds when no text appearance was
   * given.
   */
  private static final int DEFAULT_ALPHA_CURRENT_STEP = Float.valueOf(51.0f).intValue();
  private final int DEFAULT_ALPHA_OTHER_STEP = Float.valueOf(12.75f).intValue();

  private static final Typeface DEFAULT_TYPEFACE =
      Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

  /**
   * Set from textAppearanceActive or by initPaints; it is also the source for the line paint and
   * for the text height.
   */
  private PaintRecord mActiveStepText;
  private PaintRecord mInactiveStepText;
  /**
   * Starts empty, so with no stepLabels attribute onDraw draws only the line.
   */
  private String[] mStepLabels = new String[0];

  private Paint mLinePaint;
  private Paint mCutPaint;

  // Use to draw circles for the dots
  final RectF mDotRect = new RectF();

  // Used to measure the label text height
  final Rect mScratchRect = new Rect();

  private int mMeasuredWidth;
  private int mMeasuredHeight;
  /**
   * -1 means not yet computed. Each value is computed once and then reused, because labels and
   * paints change only during construction.
   */
  private float mDesiredWidth = -1;
  private float mDesiredHeight = -1;
  private int mTextHeight = -1;

  /**
   * Compared against each label index; a value outside 0..length-1 matches no label, so every step
   * draws inactive.
   */
  private int mCurrentStep = 0;

  private final Defaults DEFAULTS;

  public SteppedProgressBar(Context context) {
    this(context, null);
  }

  public SteppedProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  /**
   * DEFAULTS must exist before measuring or drawing. initFromAttributes must run before
   * initPaints, because initPaints only builds paints that are still null.
   */
  public SteppedProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    DEFAULTS = loadValuesFromResources();
    initFromAttributes(context, attrs);
    initPaints();
  }

  /**
   * No bounds check. Only invalidate is needed, since the measured size depends on labels and
   * DEFAULTS, not on the step.
   */
  public void setCurrentStep(int step) {
    mCurrentStep = step;
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measureWidth(widthMeasureSpec);
    measureHeight(heightMeasureSpec);
    setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Label centres start at LABEL_WIDTH_MAX/2 and advance by STEP_SEPARATION. With 100 and 150
    // the centres are 50, 200 and 350, and the desired width is 2*150+100 = 400, so the last label
    // box ends exactly at the right edge.
    float stepSeparation = DEFAULTS.STEP_SEPARATION / 2.0f;
    float labelWidthMax = DEFAULTS.LABEL_WIDTH_MAX / 2.0f;
    float lineWidth = DEFAULTS.LINE_WIDTH / 2.f;
    float currentLeft = labelWidthMax;

    // Needed when height was measured EXACTLY, since that path never calls measureText.
    if (mTextHeight == -1) {
      measureText();
    }
    // The text baseline sits at mTextHeight. Adding half the line width puts the line's top edge
    // DISTANCE_TEXT_TO_LINE below it.
    float lineYCoordinate = mTextHeight + DEFAULTS.DISTANCE_TEXT_TO_LINE + lineWidth;

    // The line runs from the first label centre to the point LABEL_WIDTH_MAX/2 from the right
    // edge, which is the last centre when the width equals the desired width.
    canvas.drawRect(
        currentLeft, lineYCoordinate - lineWidth, getWidth() - currentLeft,
        lineYCoordinate + lineWidth, mLinePaint);

    for (int i = 0; i < mStepLabels.length; i++) {
      boolean activeStep = mCurrentStep == i;
      final PaintRecord paintRecord = activeStep ? mActiveStepText : mInactiveStepText;
      // toUpperCase with no argument uses the default locale.
      final String stepText =
          (paintRecord.allCapsOn) ? mStepLabels[i].toUpperCase() : mStepLabels[i];
      final float textMiddleX = paintRecord.paint.measureText(stepText) / 2.f;
      final float clipLeft = currentLeft - labelWidthMax;

      // save and restore keep the label clip from cutting off the dot and cutout drawn next.
      canvas.save();
      // Each label is clipped to a box LABEL_WIDTH_MAX wide centred on its step. clipRect returns
      // false for an empty region, and the text is then skipped.
      if (canvas.clipRect(clipLeft, 0, currentLeft + labelWidthMax, mTextHeight)) {
        float left = currentLeft - textMiddleX;
        // Wide labels stay left-aligned to the box, so the start of the text shows. Example: a
        // 140-wide label in the box 0..100 centred at 50 would start at -20; it is moved to 0 and
        // cut at 100.
        if (left < clipLeft) {
          left = clipLeft;
        }
        canvas.drawText(stepText, left, mTextHeight, paintRecord.paint);
      }
      canvas.restore();
      final float indicatorRadius =
          activeStep ? DEFAULTS.ACTIVE_INDICATOR_RADIUS : DEFAULTS.INACTIVE_INDICATOR_RADIUS;
      final boolean drawCutout = activeStep;

      // The dot uses the label's paint, so it shares the label's colour and alpha.
      mDotRect.top = lineYCoordinate - indicatorRadius;
      mDotRect.left = currentLeft - indicatorRadius;
      mDotRect.bottom = mDotRect.top + indicatorRadius + indicatorRadius;
      mDotRect.right = currentLeft + indicatorRadius;
      canvas.drawArc(mDotRect, 0, 360, true, paintRecord.paint);

      // A smaller opaque black circle painted over the active dot's centre gives it a ring look.
      if (drawCutout) {
        mDotRect.top = lineYCoordinate - DEFAULTS.ACTIVE_INDICATOR_CENTER_CUT_RADIUS;
        mDotRect.left = currentLeft - DEFAULTS.ACTIVE_INDICATOR_CENTER_CUT_RADIUS;
        mDotRect.bottom = lineYCoordinate + DEFAULTS.ACTIVE_INDICATOR_CENTER_CUT_RADIUS;
        mDotRect.right = currentLeft + DEFAULTS.ACTIVE_INDICATOR_CENTER_CUT_RADIUS;
        canvas.drawArc(mDotRect, 0, 360, true, mCutPaint);
      }

      currentLeft += stepSeparation + stepSeparation;
    }
  }

  /**
   * Builds a fresh anti-aliased paint from a text appearance. Size, colour, style, all-caps and
   * font family are read; with no family the default typeface gets the style. An unreadable colour
   * falls back to transparent.
   */
  private PaintRecord initPaintFromTextAppearance(Context context, TypedArray a) {
    PaintRecord paintRecord = new PaintRecord(new Paint(), false);
    String family = null;
    int style = Typeface.NORMAL;

    // Runs in reverse order, which is harmless because each attribute sets a separate value.
    for (int i = a.getIndexCount() - 1; i > -1; i--) {
      int attr = a.getIndex(i);
      TypedValue value = new TypedValue();
      a.getValue(attr, value);

      switch (attr) {
        case R.styleable.TextAppearanceAlias_textSize:
          float textSize = a.getDimension(attr, 0);
          paintRecord.paint.setTextSize(textSize);
          break;

        case R.styleable.TextAppearanceAlias_textColor:
          int color = a.getColor(attr, Color.TRANSPARENT);
          paintRecord.paint.setColor(color);
          break;

        case R.styleable.TextAppearanceAlias_textStyle:
          style = a.getInt(attr, style);
          break;

        case R.styleable.TextAppearanceAlias_textAllCaps:
          paintRecord.allCapsOn = a.getBoolean(attr, false);
          break;

        case R.styleable.TextAppearanceAlias_fontFamily:
          family = a.getString(attr);
          break;

        case R.styleable.TextAppearanceAlias_typeface:
          a.getInt(attr, 0);
          break;

        default:
          break;
      }
    }

    final Typeface typeface;
    if (family == null) {
      typeface = Typeface.create(Typeface.DEFAULT, style);
    } else {
      typeface = Typeface.create(family, style);
    }
    paintRecord.paint.setAntiAlias(true);
    paintRecord.paint.setTypeface(typeface);
    return paintRecord;
  }

  /**
   * The inactive appearance is optional; a zero reference leaves it null for defaults. An active
   * appearance attribute that is present must reference a style, or construction throws. When the
   * attribute is absent, initPaints supplies the active paint.
   */
  private void initFromAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SteppedProgressBar);
      Resources r = context.getResources();

      for (int i = a.getIndexCount() - 1; i > -1; i--) {
        int attr = a.getIndex(i);

        switch (attr) {
          case R.styleable.SteppedProgressBar_textAppearanceInactive:
            int inactiveTextAppearanceId = a.getResourceId(attr, 0);
            if (inactiveTextAppearanceId != 0) {
              TypedArray textAppearance =
                  context.obtainStyledAttributes(
                      inactiveTextAppearanceId, R.styleable.TextAppearanceAlias);
              mInactiveStepText = initPaintFromTextAppearance(context, textAppearance);
              mInactiveStepText.paint.setAntiAlias(true);
              // Each TypedArray is recycled once its values are copied into the Paint.
              textAppearance.recycle();
            }
            break;

          case R.styleable.SteppedProgressBar_textAppearanceActive:
            int activeTextAppearanceId = a.getResourceId(attr, 0);
            if (activeTextAppearanceId == 0) {
              throw new RuntimeException("textAppearanceActive must reference a style.");
            }
            TypedArray textAppearance =
                context.obtainStyledAttributes(
                    activeTextAppearanceId, R.styleable.TextAppearanceAlias);
            mActiveStepText = initPaintFromTextAppearance(context, textAppearance);
            mActiveStepText.paint.setAntiAlias(true);
            textAppearance.recycle();
            break;

          case R.styleable.SteppedProgressBar_stepLabels:
            CharSequence[] labelText = a.getTextArray(attr);
            // A null text array keeps the existing empty labels.
            if (labelText != null) {
              mStepLabels = new String[labelText.length];
              for (int labelIndex = 0; labelIndex < labelText.length; labelIndex++) {
                mStepLabels[labelIndex] = labelText[labelIndex].toString();
              }
            }
            break;

          default:
            break;
        }
      }
      a.recycle();
    }
  }

  /**
   * The default active paint is white, bold sans-serif, alpha 51 and 14dp. The inactive default
   * copies the active paint, whatever its source, and only lowers the alpha.
   */
  private void initPaints() {
    if (mActiveStepText == null) {
      mActiveStepText = new PaintRecord(new Paint(), false);
      mActiveStepText.paint.setColor(Color.WHITE);
      mActiveStepText.paint.setTypeface(DEFAULT_TYPEFACE);
      mActiveStepText.paint.setAlpha(DEFAULT_ALPHA_CURRENT_STEP);
      mActiveStepText.paint.setTextSize(
          TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
      mActiveStepText.paint.setAntiAlias(true);
    }

    if (mInactiveStepText == null) {
      mInactiveStepText = new PaintRecord(new Paint(mActiveStepText.paint), false);
      mInactiveStepText.paint.setAlpha(DEFAULT_ALPHA_OTHER_STEP);
    }

    // The line copies the active paint's colour and typeface settings but takes its alpha from a
    // resource.
    mLinePaint = new Paint(mActiveStepText.paint);
    mLinePaint.setAlpha(getResources().getInteger(R.integer.progress_bar_line_alpha));

    mCutPaint = new Paint();
    mCutPaint.setColor(Color.BLACK);
  }

  private Defaults loadValuesFromResources() {
    Resources r = getResources();
    // Argument order must match the Defaults constructor parameters, since all of them are floats.
    return new Defaults(
        r.getDimension(R.dimen.progress_bar_step_separation),
        r.getDimension(R.dimen.active_indicator_radius),
        r.getDimension(R.dimen.inactive_indicator_radius),
        r.getDimension(R.dimen.text_to_line_distance),
        r.getDimension(R.dimen.progress_bar_line_width),
        r.getDimension(R.dimen.active_indicator_center_cut_radius),
        r.getDimension(R.dimen.label_width_max));
  }

  private void measureWidth(int widthMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);

    switch (widthMode) {
      // Falls through to AT_MOST with an unlimited bound, so the desired width is used as is.
      case MeasureSpec.UNSPECIFIED:
        width = Integer.MAX_VALUE;
      case MeasureSpec.AT_MOST:
        if (mDesiredWidth == -1) {
          // Three labels with separation 150 and label width 100 give 2*150+100 = 400. Under
          // AT_MOST 300 the result is 300.
          mDesiredWidth =
              (mStepLabels.length - 1) * DEFAULTS.STEP_SEPARATION + DEFAULTS.LABEL_WIDTH_MAX;
        }
        mMeasuredWidth = (int) ((mDesiredWidth < width) ? mDesiredWidth : width);
        break;
      case MeasureSpec.EXACTLY:
        mMeasuredWidth = width;
        break;
      default:
        break;
    }
  }

  private void measureHeight(int heightMeasureSpec) {
    int height = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    switch (heightMode) {
      // Same fall-through as width: UNSPECIFIED uses the full desired height.
      case MeasureSpec.UNSPECIFIED:
        height = Integer.MAX_VALUE;
      case MeasureSpec.AT_MOST:
        if (mDesiredHeight == -1) {
          if (mTextHeight == -1) {
            measureText();
          }
          // Height is text height plus gap plus the larger of the active dot's diameter and the
          // line width. For example, 20 + 8 + max(12, 4) = 40.
          float minIndicatorHeight = DEFAULTS.ACTIVE_INDICATOR_RADIUS * 2;
          float textAndDistanceHeight = mTextHeight + DEFAULTS.DISTANCE_TEXT_TO_LINE;

          if (DEFAULTS.LINE_WIDTH > minIndicatorHeight) {
            minIndicatorHeight = DEFAULTS.LINE_WIDTH;
          }
          mDesiredHeight = textAndDistanceHeight + minIndicatorHeight;
        }
        mMeasuredHeight = (int) ((mDesiredHeight < height) ? mDesiredHeight : height);
        break;
      case MeasureSpec.EXACTLY:
        mMeasuredHeight = height;
        break;
      default:
        break;
    }
  }

  /**
   * Measures all labels joined together with the active paint, so the height covers the tallest
   * and deepest glyphs of any label. The labels are measured before any all-caps conversion. The
   * result is stored in mTextHeight.
   */
  private void measureText() {
    StringBuilder stepLabelBuilder = new StringBuilder();
    for (int i = 0; i < mStepLabels.length; i++) {
      stepLabelBuilder.append(mStepLabels[i]);
    }
    String anchor = stepLabelBuilder.toString();
    mActiveStepText.paint.getTextBounds(anchor, 0, anchor.length(), mScratchRect);
    mTextHeight = mScratchRect.bottom - mScratchRect.top;
  }

  /**
   * Pixel dimensions read once from resources at construction and never changed.
   */
  private static final class Defaults {
    public final float STEP_SEPARATION;
    public final float ACTIVE_INDICATOR_RADIUS;
    public final float INACTIVE_INDICATOR_RADIUS;
    public final float DISTANCE_TEXT_TO_LINE;
    public final float LINE_WIDTH;
    public final float ACTIVE_INDICATOR_CENTER_CUT_RADIUS;
    public final float LABEL_WIDTH_MAX;

    public Defaults(
        float stepSeparation,
        float activeIndicatorRadius,
        float inactiveIndicatorRadius,
        float distanceBtwTextAndLine,
        float lineWidth,
        float activeIndicatorCenter,
        float labelWidth) {
      STEP_SEPARATION = stepSeparation;
      ACTIVE_INDICATOR_RADIUS = activeIndicatorRadius;
      INACTIVE_INDICATOR_RADIUS = inactiveIndicatorRadius;
      DISTANCE_TEXT_TO_LINE = distanceBtwTextAndLine;
      LINE_WIDTH = lineWidth;
      ACTIVE_INDICATOR_CENTER_CUT_RADIUS = activeIndicatorCenter;
      LABEL_WIDTH_MAX = labelWidth;
    }
  }

  /**
   * Pairs a paint with its all-caps flag; the flag is applied when each label is drawn.
   */
  private static class PaintRecord {
    public Paint paint;
    public boolean allCapsOn;

    public PaintRecord(Paint paint, boolean allCapsOn) {
      this.paint = paint;
      this.allCapsOn = allCapsOn;
    }
  }
}

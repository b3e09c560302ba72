/*
 * Sizes an image view to follow its drawable's proportions, fitting the width, the height or both
 * as set by the fit attribute. onMeasure takes the space the parent specs offer minus padding and
 * may cap it by a fraction of a chosen ancestor's size. It then builds exact specs from the
 * drawable's intrinsic size and passes them to ImageView's own measuring. With no drawable, no fit
 * flag or no usable intrinsic size, the incoming specs are used unchanged.
 */
package com.mivorio.dev803141.app1030636;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
  private final boolean fitWidth;
  private final boolean fitHeight;
  /**
   * Resource id of the ancestor whose size caps the allowed space; -1 when the attribute is
   * absent, which turns the cap off.
   */
  private final int parentId;
  /**
   * Fractions of the ancestor's width and height to allow; both default to 1, and the cap is
   * skipped only when both are exactly 1.
   */
  private final double widthRatio;
  private final double heightRatio;

  public AspectRatioImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.AspectRatioImageView, defStyleAttr, 0);

    // fit is a flag set: bit 1 fits the width, bit 2 fits the height
    this.fitWidth = ((a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 1) == 1);
    this.fitHeight = ((a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 2) == 2);
    this.parentId = a.getResourceId(R.styleable.AspectRatioImageView_ancestor, -1);
    this.widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1);
    this.heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1);

    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int paddingHorizontal = getPaddingLeft() + getPaddingRight();
    int paddingVertical = getPaddingTop() + getPaddingBottom();

    double allowedWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal;
    double allowedHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingVertical;

    if ((parentId != -1) && ((widthRatio != 1.0) || (heightRatio != 1.0))) {
      final ViewParent parent = getParent();
      View ancestor = (parent instanceof View) ? (View) parent : null;
      // Walks up the parent chain until a view with the matching id is found; if none matches, the
      // loop ends at the first parent that is not a View.
      while (ancestor != null) {
        if (ancestor.getId() == parentId) {
          final ViewGroup.LayoutParams lp = ancestor.getLayoutParams();
          if (lp != null) {
            // A positive fixed layout size wins over the measured size, since MATCH_PARENT and
            // WRAP_CONTENT are negative; e.g. width 1000, widthRatio 0.5 and padding 20 give a cap
            // of 480.
            final double parentWidth = (lp.width > 0) ? lp.width : ancestor.getMeasuredWidth();
            final double parentHeight = (lp.height > 0) ? lp.height : ancestor.getMeasuredHeight();
            final double newAllowedWidth = parentWidth * widthRatio - paddingHorizontal;
            final double newAllowedHeight = parentHeight * heightRatio - paddingVertical;
            // A cap applies only if it is positive and smaller than the offered size, so the
            // ancestor never enlarges the view.
            if ((newAllowedWidth > 0) && (allowedWidth > newAllowedWidth)) {
              allowedWidth = newAllowedWidth;
            }
            if ((newAllowedHeight > 0) && (allowedHeight > newAllowedHeight)) {
              allowedHeight = newAllowedHeight;
            }
          }
          break;
        }
        final ViewParent next = ancestor.getParent();
        ancestor = (next instanceof View) ? (View) next : null;
      }
    }

    Drawable dr = getDrawable();
    if (dr != null) {
      if (fitWidth && fitHeight) {
        double originalWidth = dr.getIntrinsicWidth();
        double originalHeight = dr.getIntrinsicHeight();

        if ((originalWidth > 0) && (originalHeight > 0)) {
          // The smaller scale keeps the drawable inside both limits: with 480x300 allowed and a
          // 200x100 drawable, the scales are 2.4 and 3, so the content becomes 480x240.
          double ratio = Math.min(Math.abs(allowedWidth / originalWidth),
                                  Math.abs(allowedHeight / originalHeight));

          super.onMeasure(
            MeasureSpec.makeMeasureSpec((int) (((originalWidth * ratio) + 0.5)) + paddingHorizontal,
                                        MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec((int) (((originalHeight * ratio) + 0.5)) + paddingVertical,
                                        MeasureSpec.EXACTLY));
        } else {
          // Drawables without an intrinsic size report -1 or 0, so measuring falls back to the
          // incoming specs.
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      } else if (fitWidth) {
        double originalWidth = dr.getIntrinsicWidth();

        if (originalWidth > 0) {
          double originalHeight = dr.getIntrinsicHeight();
          // Height follows width by the drawable's proportions; adding 0.5 before the cast rounds
          // to nearest.
          // The width keeps the incoming mode, at the allowed (possibly capped) width.
          super.onMeasure(
            MeasureSpec.makeMeasureSpec((int) allowedWidth + paddingHorizontal, widthMode),
            MeasureSpec.makeMeasureSpec(((int)((0.5 + allowedWidth * originalHeight / originalWidth))) + paddingVertical,
                                        MeasureSpec.EXACTLY));
        } else {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      } else if (fitHeight) {
        double originalHeight = dr.getIntrinsicHeight();

        if (originalHeight > 0) {
          double originalWidth = dr.getIntrinsicWidth();
          // Mirrors the width case: with 300 allowed height and a 200x100 drawable, the width is
          // 600 plus padding, and the height keeps the incoming mode.
          super.onMeasure(MeasureSpec.makeMeasureSpec(((int)((0.5 + allowedHeight * originalWidth / originalHeight)))
                            + paddingHorizontal, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec((int) allowedHeight + paddingVertical, heightMode));
        } else {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      } else {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}

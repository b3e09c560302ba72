/*
 * Grid layout manager that adjusts its span count to the width of the RecyclerView it is attached
 * to. On attach it stores a weak reference to the view and recomputes the count. If the view has
 * no width yet, a one-shot global-layout listener repeats the computation after layout. Every
 * setSpanCount call is mirrored into the spanCount field, which serves as the default for the next
 * computation.
 */
package com.mivorio.dev803141.app1030636;

import android.content.Context;
import android.os.Build;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
  protected int spanCount;
  /**
   * Held weakly and reset on detach so a detached view is not kept alive by the manager; an empty
   * reference makes computeSpanCount return the default.
   */
  protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);

  public ColumnGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
  }

  protected final class SpanRecalcListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView recyclerView;

    public SpanRecalcListener(final RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    public final void onGlobalLayout() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        // The listener removes itself before recomputing, so each registration runs once.
        this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

      ((GridLayoutManager)this.recyclerView.getLayoutManager()).setSpanCount(
        computeSpanCount(spanCount));
    }
  }

  protected final int computeSpanCount(int defaultCount) {
    final RecyclerView recyclerView = recyclerRef.get();
    if (recyclerView == null) {
      return defaultCount;
    }

    int recyclerViewWidth = recyclerView.getWidth();
    if (recyclerViewWidth == 0) {
      // here, recyclerView hasn't completed its layout yet.
      // recalculate span count as soon as layout completes:
      final ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
      viewTreeObserver.addOnGlobalLayoutListener(new SpanRecalcListener(recyclerView));
      return defaultCount;
    }

    final Context context = recyclerView.getContext();
    if (ScreenUtils.shouldAdaptColumns(context)) {
      int bestDiff = Integer.MAX_VALUE;
      int bestSpanCount = defaultCount, prevDiff = Integer.MAX_VALUE;
      final int screenWidth = ScreenUtils.getScreenWidth(context);
      int spanCount, childWidth, currentDiff;

      // pick the span count whose column width is closest to the default column width on this screen
      for (int i = 0; i < 9; i++) {
        spanCount = i + defaultCount;
        childWidth = recyclerViewWidth / spanCount;
        currentDiff = Math.abs(childWidth - (screenWidth / defaultCount));
        if (currentDiff < bestDiff) {
          bestDiff = currentDiff;
          bestSpanCount = spanCount;
        } else if (currentDiff > prevDiff) {
          return bestSpanCount;
        }
        prevDiff = currentDiff;
      }
      return bestSpanCount;
    } else {
      return defaultCount;
    }
  }

  @Override
  public void onAttachedToWindow(RecyclerView view) {
    super.onAttachedToWindow(view);

    recyclerRef = new WeakReference<RecyclerView>(view);
    // The last applied count is passed as the default.
    setSpanCount(computeSpanCount(spanCount));
  }

  @Override
  public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);

    recyclerRef = new WeakReference<RecyclerView>(null);
  }

  @Override
  public void setSpanCount(int count) {
    super.setSpanCount(count);

    this.spanCount = count;
  }
}

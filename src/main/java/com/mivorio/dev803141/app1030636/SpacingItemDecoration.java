/*
 * Converts a dp spacing to pixels once and offsets every side of each item by that amount, so two
 * neighbouring cells end up twice the spacing apart.
 */
package com.mivorio.dev803141.app1030636;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same spacing, given in dp, around each cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context, float spacingDp) {
        // Rounded to whole pixels; for example, 4dp at a density of 1.5 gives 6.
        spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}

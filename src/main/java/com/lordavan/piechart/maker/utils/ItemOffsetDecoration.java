/*
 * Adds one fixed pixel gap, read from a dimension resource, on all four sides of every
 * RecyclerView item.
 */
package com.lordavan.piechart.maker.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item of a RecyclerView the same offset on each side.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int itemOffset;

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // Resolved to whole pixels once, when the decoration is built.
        itemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each of two neighbouring items gets the offset, so the gap between them is twice the
        // offset, while the list's outer edges get it once.
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
    }
}

/*
 * Gives every RecyclerView item the same fixed top and bottom offset in pixels, with no side
 * offset.
 */
package com.eltefen.codebhak.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites what the superclass set, so with an offset of 8 two adjacent items end up 16
        // apart.
        outRect.set(0, mItemOffset, 0, mItemOffset);
    }
}

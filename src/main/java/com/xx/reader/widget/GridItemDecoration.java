/*
 * Adds the same fixed left and right inset to every item of the RecyclerView it decorates. The
 * values come from the constructor, and the top and bottom of the rect are left as received.
 */
package com.xx.reader.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * grid padding
 */

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int leftOffset;
    private int rightOffset;

    /**
     * The context argument is never read. Both offsets are stored as given and applied without any
     * scaling.
     */
    public GridItemDecoration(Context context, int leftOffset, int rightOffset) {
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = leftOffset;
        outRect.right = rightOffset;
    }
}

package com.qq.reader.common.imagepicker.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/***
 * recycleview分隔线
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Column count of the grid; must be above zero or the modulo and divisions below throw.
     */
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Assumes every item spans exactly one column.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Integer division truncates. Example: spanCount 3, spacing 30 gives left 30, 20, 10
            // and right 10, 20, 30, so each inner gap is 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets a top inset; later rows rely on the bottom inset of the row
            // above.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Example: spanCount 3, spacing 30 gives left 0, 10, 20 and right 20, 10, 0, so outer
            // edges stay flush.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}

/*
 * Spaces grid items in a RecyclerView: each row below the first gets the spacing above it, and
 * horizontal spacing is split across columns so adjacent columns are separated by the full
 * spacing.
 */
package com.qq.reader.view.votedialogfragment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int verticalSpacing;


    /**
     * The spacing value serves both as the gap between rows and as the total gap between
     * neighbouring columns.
     */
    public SpaceItemDecoration(int spacing, int spanCount) {
        this.verticalSpacing = spacing;
        this.spanCount = spanCount;
    }

    /**
     * 判断是否是第一行
     */
    boolean isFirstRow(int pos) {
        return pos < spanCount;
    }

    /**
     * 判断是否是最后一行
     */
    boolean isLastRow(int pos, int itemCount) {
        // True when at most spanCount items remain from pos onward, counting pos itself.
        return itemCount - pos <= spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item starts with the spacing on top, and the first-row check then resets it so the
        // grid has no gap above its top edge.
        outRect.top = verticalSpacing;
        int pos = parent.getChildLayoutPosition(view);
        int itemCount = state.getItemCount();   //item 总数

        /**
         * 根据行数分别处理上下间隔
         */
        if (isFirstRow(pos)) {  //最上面一行
            outRect.top = 0;
        }

        if (isLastRow(pos, itemCount)) {    //最下面一行
            outRect.bottom = 5;
        }

        /**
         * 根据列数分别处理左右间隔
         */
        if (spanCount > 0 && spanCount != Integer.MAX_VALUE) {
            // Each item gets left plus right equal to average; e.g. spacing 10 and 3 columns gives
            // average 6.67, so column 0 gets 0/6, column 1 gets 3/3 and column 2 gets 6/0 after
            // int truncation, leaving about 10 between columns.
            float average = ((spanCount - 1) * verticalSpacing) * 1.0f / spanCount;
            outRect.left = (int) (pos % spanCount * (verticalSpacing - average));    //pos % spanCount 用来计算 当前位置是在第几列
            outRect.right = (int) (average - pos % spanCount * (verticalSpacing - average));
        }
    }
}

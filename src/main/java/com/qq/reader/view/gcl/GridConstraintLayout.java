package com.qq.reader.view.gcl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that holds its children as the cells of a grid of getColCount() columns: a
 * cell is added at a row and column and found again there. The columns spread across the width,
 * each row hangs under the cell above it.
 */
public class GridConstraintLayout extends ConstraintLayout {

    private int colCount = 3;

    private final SparseArray<View> cells = new SparseArray<>();

    public GridConstraintLayout(Context context) {
        super(context);
    }

    public GridConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getColCount() {
        return colCount;
    }

    private int keyOf(int row, int col) {
        return row * colCount + col;
    }

    /** The cell at row and col, or null when none was added there. */
    public View getCellView(int row, int col) {
        return cells.get(keyOf(row, col));
    }

    /** Adds the builder's view at its row and column and returns that view. */
    public View addCell(CellBuilder builder) {
        View view = builder.view;
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        LayoutParams lp = new LayoutParams(builder.width, builder.height);
        lp.leftToLeft = LayoutParams.PARENT_ID;
        lp.rightToRight = LayoutParams.PARENT_ID;
        lp.horizontalBias = colCount > 1 ? (float) builder.col / (colCount - 1) : 0.5f;
        View above = builder.row > 0 ? getCellView(builder.row - 1, builder.col) : null;
        if (above != null) {
            lp.topToBottom = above.getId();
        } else {
            lp.topToTop = LayoutParams.PARENT_ID;
        }
        cells.put(keyOf(builder.row, builder.col), view);
        addView(view, lp);
        return view;
    }

    /** A view with its place (row, col) and size in the grid. */
    public static class CellBuilder {
        final View view;
        final int row;
        final int col;
        int width = LayoutParams.WRAP_CONTENT;
        int height = LayoutParams.WRAP_CONTENT;

        public CellBuilder(View view, int row, int col) {
            this.view = view;
            this.row = row;
            this.col = col;
        }

        public CellBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }
}

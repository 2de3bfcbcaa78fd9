/*
 * Lays grouped items out in a plain GridView by putting a wrapping adapter between the grid and
 * the caller's StickyGridHeadersBaseAdapter. The wrapper flattens headers, items and filler cells
 * into one cell list. It rebuilds that list from the adapter's counts and the grid's column count
 * whenever its size is asked or the data changes, and it forwards item cells to the caller's
 * adapter. A header's first cell measures its view at the grid's full inner width and lets it
 * spill over the empty cells beside it, which is why clipping of children is turned off.
 */
package com.qq.reader.module.feed.mypreference;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose StickyGridHeadersBaseAdapter items are grouped under headers: each header takes a
 * whole row (its first cell draws the header across the grid's width, the other cells of the row
 * stay empty), and each group's last row is filled up with empty cells. Other adapters are shown
 * as they are.
 */
public class StickyGridHeadersGridView extends GridView {
    private boolean areHeadersSticky = true;
    /**
     * The adapter as the caller passed it; getAdapter returns the wrapper instead.
     */
    private ListAdapter innerAdapter;

    public StickyGridHeadersGridView(Context context) {
        super(context);
        setClipChildren(false);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    public void setAreHeadersSticky(boolean sticky) {
        areHeadersSticky = sticky;
    }

    public boolean areHeadersSticky() {
        return areHeadersSticky;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter previous = super.getAdapter();
        // Unregisters the old wrapper's observer, so the replaced adapter no longer drives this
        // grid.
        if (previous instanceof Wrapper) {
            ((Wrapper) previous).release();
        }
        innerAdapter = adapter;
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            super.setAdapter(new Wrapper((StickyGridHeadersBaseAdapter) adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    /** The adapter the grid shows (the wrapper that lays out headers, if one was made). */
    @Override
    public ListAdapter getAdapter() {
        return super.getAdapter();
    }

    private int columns() {
        int n = getNumColumns();
        // getNumColumns can report a non-positive value, for example before auto-fit columns are
        // resolved; using 1 keeps the modulo in build from dividing by zero.
        return n > 0 ? n : 1;
    }

    /** What a cell of the wrapped grid shows: a header, an item, or nothing. */
    private static final class Cell {
        static final int HEADER = 0, ITEM = 1, FILLER = 2;
        final int kind;
        /**
         * A position in the caller's adapter for ITEM, the header number for HEADER, and -1 for
         * FILLER.
         */
        final int index;

        Cell(int kind, int index) {
            this.kind = kind;
            this.index = index;
        }
    }

    private final class Wrapper extends BaseAdapter {
        private final StickyGridHeadersBaseAdapter adapter;
        private final List<Cell> cells = new ArrayList<>();
        private final DataSetObserver observer;

        Wrapper(StickyGridHeadersBaseAdapter adapter) {
            this.adapter = adapter;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        private void build() {
            cells.clear();
            int headers = adapter.getNumHeaders();
            // Without headers the cells are just the items, one cell each, with no padding.
            if (headers <= 0) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    cells.add(new Cell(Cell.ITEM, i));
                }
                return;
            }
            int cols = columns();
            int item = 0;
            for (int h = 0; h < headers; h++) {
                cells.add(new Cell(Cell.HEADER, h));
                for (int c = 1; c < cols; c++) {
                    cells.add(new Cell(Cell.FILLER, -1));
                }
                int count = adapter.getCountForHeader(h);
                // The item < getCount check stops header counts that add up to more than the
                // adapter holds from reading past its end; items beyond the summed counts are
                // never shown.
                for (int i = 0; i < count && item < adapter.getCount(); i++) {
                    cells.add(new Cell(Cell.ITEM, item++));
                }
                // Example with 3 columns and headers of 4 and 2 items: H F F, items 0-3, then F F
                // to fill row three; after that H F F, items 4-5, then F, for 15 cells in all.
                while (cells.size() % cols != 0) {
                    cells.add(new Cell(Cell.FILLER, -1));
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilding before notifying means the grid reads the new cell list when it queries
            // again.
            build();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Rebuilt on each call so the cells follow a column count that may have changed since
            // the last layout; the position-based getters below read the list this leaves behind.
            build();
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            Cell cell = cells.get(position);
            return cell.kind == Cell.ITEM ? adapter.getItem(cell.index) : null;
        }

        @Override
        public long getItemId(int position) {
            Cell cell = cells.get(position);
            return cell.kind == Cell.ITEM ? adapter.getItemId(cell.index) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            Cell cell = cells.get(position);
            return cell.kind == Cell.ITEM && adapter.isEnabled(cell.index);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Headers and fillers are never enabled, so not every cell can be clicked.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is for headers and type 1 for fillers, so the caller's types are shifted up
            // by 2 while IGNORE_ITEM_VIEW_TYPE passes through unchanged. Keeping the types
            // separate stops a recycled filler from being handed to a header, or the reverse.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            Cell cell = cells.get(position);
            if (cell.kind == Cell.ITEM) {
                int type = adapter.getItemViewType(cell.index);
                return type == IGNORE_ITEM_VIEW_TYPE ? type : type + 2;
            }
            return cell.kind == Cell.HEADER ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell = cells.get(position);
            if (cell.kind == Cell.ITEM) {
                return adapter.getView(cell.index, convertView, parent);
            }
            if (cell.kind == Cell.FILLER) {
                View filler = convertView != null ? convertView : new View(getContext());
                // A height of 0 means a filler never makes a row taller than the header or items
                // beside it.
                filler.setMinimumHeight(0);
                return filler;
            }
            HeaderCell holder = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
            // The current header child is offered to getHeaderView for reuse. The holder's content
            // is replaced only when a different view comes back, and a null header leaves the cell
            // empty.
            View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
            View header = adapter.getHeaderView(cell.index, old, holder);
            if (header != old) {
                holder.removeAllViews();
                if (header != null) {
                    holder.addView(header);
                }
            }
            return holder;
        }
    }

    /** The first cell of a header row: it lays its header out as wide as the grid. */
    private final class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's width inside its padding, not the column width this cell was given.
            int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            int height = 0;
            // Before the grid is laid out its width is 0, and the cell then measures 0 high.
            if (getChildCount() > 0 && width > 0) {
                View child = getChildAt(0);
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }
            // The cell keeps the column width it was offered, so the wider header draws past it
            // into the filler cells.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // Because build pads each group to whole rows, every header cell sits in the first
                // column, and the header spans the grid from there.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }
}

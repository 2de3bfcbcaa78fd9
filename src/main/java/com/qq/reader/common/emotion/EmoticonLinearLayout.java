package com.qq.reader.common.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an emoticon panel: a grid of rows x columns cells filled by its EmoticonAdapter. A
 * tap on a cell tells the callback which emoticon was chosen, or that delete was pressed.
 */
public class EmoticonLinearLayout extends LinearLayout {

    private EmoticonCallback callback;
    private EmoticonAdapter adapter;
    private int viewType;
    private int deleteIconRes;
    private boolean nightMode;

    public EmoticonLinearLayout(Context context) {
        this(context, null);
    }

    public EmoticonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCallBack(EmoticonCallback callback) {
        this.callback = callback;
    }

    public void setAdapter(EmoticonAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.layout = this;
        }
    }

    public void setNightMode() {
        nightMode = true;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    void setViewType(int viewType) {
        this.viewType = viewType;
    }

    int getViewType() {
        return viewType;
    }

    void setDeleteIconRes(int deleteIconRes) {
        this.deleteIconRes = deleteIconRes;
    }

    int getDeleteIconRes() {
        return deleteIconRes;
    }

    /** Rebuilds the cells from the adapter's current page. */
    void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        List<EmoticonInfo> cells = adapter.getPageItems();
        int rows = Math.max(1, adapter.rows);
        int columns = Math.max(1, adapter.columns);
        int index = 0;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            LayoutParams rowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
            addView(row, rowParams);
            for (int c = 0; c < columns; c++, index++) {
                EmoticonInfo info = index < cells.size() ? cells.get(index) : null;
                View cell = info != null ? adapter.getView(info, this) : new View(getContext());
                LayoutParams cellParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                row.addView(cell, cellParams);
                if (info != null) {
                    cell.setOnClickListener(v -> onCellClick(info));
                    if (adapter.longClickEnabled) {
                        cell.setOnLongClickListener(v -> callback != null && callback.onLongClick(info));
                    }
                }
            }
        }
    }

    private void onCellClick(EmoticonInfo info) {
        if (callback == null) {
            return;
        }
        if ("delete".equals(info.action)) {
            callback.onDeleteClick();
        } else {
            callback.onEmoticonClick(info);
        }
    }

    /**
     * Fills the pages of an emoticon panel: one adapter may serve several pages; it is pointed at
     * a page (setPage) and refreshed into the layout it was last set on.
     */
    public abstract static class EmoticonAdapter {
        EmoticonLinearLayout layout;
        int rows = 3;
        int columns = 7;
        int page;
        boolean showDelete;
        boolean previewEnabled;
        boolean longClickEnabled;
        EmoticonInfo deleteInfo;
        List<EmoticonInfo> data = new ArrayList<>();

        public void setShowDelete(boolean showDelete) {
            this.showDelete = showDelete;
        }

        public void setPreviewEnabled(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
        }

        public void setLongClickEnabled(boolean longClickEnabled) {
            this.longClickEnabled = longClickEnabled;
        }

        public void setDeleteInfo(EmoticonInfo deleteInfo) {
            this.deleteInfo = deleteInfo;
        }

        public void setRowsAndColumns(int rows, int columns) {
            this.rows = rows;
            this.columns = columns;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setData(List<EmoticonInfo> data) {
            this.data = data == null ? new ArrayList<>() : data;
        }

        /** Emoticons on one page: all cells, the last one the delete key when it shows. */
        public int getPageSize() {
            int cells = Math.max(1, rows) * Math.max(1, columns);
            return showDelete && deleteInfo != null ? cells - 1 : cells;
        }

        /** Redraws the page of the layout the adapter was last set on. */
        public void refresh() {
            if (layout != null) {
                layout.rebuild();
            }
        }

        /** The cells of the current page, the delete key last. */
        List<EmoticonInfo> getPageItems() {
            List<EmoticonInfo> items = new ArrayList<>();
            int size = getPageSize();
            int start = page * size;
            for (int i = start; i < start + size && i < data.size(); i++) {
                items.add(data.get(i));
            }
            if (showDelete && deleteInfo != null) {
                while (items.size() < size) {
                    items.add(null);
                }
                items.add(deleteInfo);
            }
            return items;
        }

        /** The view of one cell. */
        protected abstract View getView(EmoticonInfo info, EmoticonLinearLayout parent);
    }

    /** A centred image cell. */
    static ImageView createImageCell(Context context, int resId) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageResource(resId);
        return image;
    }
}

/*
 * Shows a full-screen popup with a sticky-header grid of filter options grouped by header, and
 * hands the edited BookListSortSelectModel to a listener when the save button is pressed. Call
 * setSortModel before the grid can show anything: it keeps the caller's model, or a built-in
 * default, and builds a fresh adapter over it. The adapter reads and writes the selected flags
 * directly on that model, so the listener receives the same instance the user edited. Within one
 * group, a "全部" option and the ordinary options exclude each other, and ordinary picks are capped
 * at maxSelectCount. On API 24 and later, the popup height is recomputed from the anchor before
 * every drop-down.
 */
package com.qq.reader.module.booklist.square.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.module.booklist.square.model.BookListSortSelectModel;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersBaseAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONException;

class BookListSortSelectPopupWindow extends HookPopupWindow {
    private StickyGridHeadersGridView gridView;

    private Context context;

    /**
     * Set by setSortModel and changed in place by the adapter's click handlers; until setSortModel
     * runs it is null, and the save button then passes null to the listener.
     */
    private BookListSortSelectModel model;

    private OnOkButtonClickListener listener;

    /**
     * Pixel height read once from a dimension resource and applied to every grid cell that getView
     * creates.
     */
    private int gridHeight;

    // 单组中最多可选的选项数
    private int maxSelectCount = 3;

    BookListSortSelectPopupWindow(final Context context) {
        super(context);
        this.context = context;
        initView();
    }

    interface OnOkButtonClickListener {
        void onClick(View v, BookListSortSelectModel model);
    }

    /**
     * Reports the keyboard as showing when the root view is taller than the display's reported
     * height by at least the navigation bar constant. For example, a root of 2340, a display of
     * 2200 and a constant of 126 give a difference of 140, so the result is true. Any exception is
     * printed and reported as false.
     */
    private boolean isKeyboardShowing(View v) {
        try {
            int screenHeight = v.getRootView().getHeight();
            int screenHeight2 = v.getResources().getDisplayMetrics().heightPixels;//屏幕的高度
            if (screenHeight - screenHeight2 >= CommonConstant.NAVIGATION_BAR_HEIGHT)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initView() {
        // Inflated without a parent; the popup fills the screen in both directions until
        // showAsDropDown resizes it.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.booklist_sort_select_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTouchable(true);
        setOutsideTouchable(false);
        setFocusable(true);
        // A drawable with no bitmap draws nothing but still gives the popup a non-null background.
        BitmapDrawable dw = new BitmapDrawable(context.getResources(), (Bitmap) null);
        setBackgroundDrawable(dw);
        this.gridHeight = context.getResources().getDimensionPixelOffset(R.dimen.search_option_grid_height);
        View btnSave = view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the press is tracked even when no listener is set.
                if (listener != null) {
                    listener.onClick(v, model);
                }
                EventTrackAgent.onClick(v);
            }
        });
        gridView = view.findViewById(R.id.sort_name_list);
        // Headers scroll with the grid instead of pinning to the top.
        gridView.setAreHeadersSticky(false);
    }

    /**
     * A null model is replaced by a default built from an embedded JSON array of three groups,
     * each with one "全部" option and only the first one selected. A JSONException there is printed
     * and leaves the new, unparsed model in place. A new adapter is set on each call so the grid
     * rebinds to the current model.
     */
    public void setSortModel(BookListSortSelectModel model) {
        if (model == null) {
            this.model = new BookListSortSelectModel();
            try {
                this.model.parseData(new JSONArray("[{\"paramList\": [{\"id\": 20000,\"isSelect\": true,\"name\": \"男生全部\"}],\"title\": \"男生\",\"type\": 1},{\"paramList\": [{\"id\": 10000,\"isSelect\": false,\"name\": \"出版全部\"}],\"title\": \"出版\",\"type\": 3},{\"paramList\": [{\"id\": 30000,\"isSelect\": false,\"name\": \"女生全部\"}],\"title\": \"女生\",\"type\": 2}]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.model = model;
        }

        GirdAdapter adapter = new GirdAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Maps flat model positions to grid cells and the model's header sections to the sticky-header
     * interface; every count, header and item is read straight from the model.
     */
    private class GirdAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        /**
         * @param selectedOne 选择普通项，则取消同组的"全部"项
         */
        private boolean uncheckAllOption(BookListSortSelectModel.Sort selectedOne) {
            // Scans the whole model and clears only the first "全部" option whose header equals the
            // given one's. It returns true once one is cleared, or false if the group has none.
            for (int i = 0; i < getCount(); i++) {
                BookListSortSelectModel.Sort sort = model.get(i);
                if (sort.name.contains("全部") && sort.header.equals(selectedOne.header)) {
                    sort.selected = false;
                    return true;
                }
            }
            return false;
        }

        /**
         * @param selectedOne 选择"全部"项，则取消同组其它选项
         */
        private void checkExclusively(BookListSortSelectModel.Sort selectedOne) {
            // Marks the given option, then clears every other option with an equal header; the
            // reference comparison skips the chosen one.
            selectedOne.selected = true;
            for (int i = 0; i < getCount(); i++) {
                BookListSortSelectModel.Sort sort = model.get(i);
                if (sort != selectedOne && sort.header.equals(selectedOne.header)) {
                    sort.selected = false;
                }
            }
        }

        @Override
        public View getHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.book_list_sort_select_header, null);
            }
            TextView title = convertView.findViewById(R.id.tv_sort_name);
            View divider = convertView.findViewById(R.id.divider_line);
            // The divider is hidden for the first and last sections, and the last section's title
            // gets text size 0. With three headers, section 0 shows a title but no divider,
            // section 1 shows both, and section 2 shows neither.
            divider.setVisibility(section == getHeaderCount() - 1 || section == 0 ? View.GONE : View.VISIBLE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, section == getHeaderCount() - 1 ? 0 : context.getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_3));
            title.setText(model.getHeaderName(section));
            return convertView;
        }

        @Override
        public int getCountForHeader(int header) {
            return model.getCountForHeader(header);
        }

        @Override
        public int getHeaderCount() {
            return model.getHeaderCount();
        }

        @Override
        public BookListSortSelectModel.Sort getItem(int position) {
            return model.get(position);
        }

        @Override
        public int getCount() {
            return model.getSize();
        }

        @Override
        public long getItemId(int position) {
            // Uses the option's own id, so item ids come from the model and not from the position.
            return getItem(position).id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.select_booklist_grid_layout, null);
                // Only newly inflated cells get this height; recycled cells keep it.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));
            }
            final BookListSortSelectModel.Sort sort = model.get(position);
            final CheckBox checkBox = convertView.findViewById(R.id.cb_select);
            checkBox.setText(sort.name);
            checkBox.setChecked(sort.selected);
            // Reattached on every bind so it captures the sort and checkbox of the current
            // position, not those of the recycled view's earlier item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of what the checkbox shows; that equals
                    // sort.selected because binding and notifyDataSetChanged keep the two in step.
                    boolean checked = !checkBox.isChecked();
                    int selectedCount = model.getSelectedCount(sort);
                    // Only checking an ordinary option is refused at the limit. With
                    // maxSelectCount 3 and a model count of 3, a further pick shows a toast and
                    // changes nothing, while "全部" options and unchecking always pass.
                    if (checked && selectedCount >= maxSelectCount && !sort.name.contains("全部")) {
                        ReaderToast.makeText(context, "最多可选择" + maxSelectCount + "个" + sort.header.name + "条件", Toast.LENGTH_SHORT).show();
                        EventTrackAgent.onClick(v);
                        return;
                    }

                    // Checking "全部" clears the rest of its group, and checking an ordinary option
                    // clears that group's "全部". Unchecking touches only this option, so a group
                    // can end up with nothing selected.
                    if (sort.name.contains("全部") && checked) {
                        checkExclusively(sort);
                    } else if (checked) {
                        uncheckAllOption(sort);
                    }
                    checkBox.setChecked(checked);
                    sort.selected = checked;
                    // Rebinds all visible cells so options cleared elsewhere in the group update
                    // too.
                    notifyDataSetChanged();
                    EventTrackAgent.onClick(v);
                }
            });
            return convertView;
        }
    }

    public void setOnOkButtonClickListener(OnOkButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Below API 24 the popup keeps its full-screen height. From API 24 on, the height is the
        // space from the anchor's visible bottom to the root view's bottom, minus yoff, and also
        // minus the navigation bar constant when isKeyboardShowing is true. For example, a root of
        // 2000, an anchor bottom of 300 and yoff 2 give 1698.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getRootView().getHeight() - visibleFrame.bottom;
            if (isKeyboardShowing(anchor)) {
                setHeight(height - CommonConstant.NAVIGATION_BAR_HEIGHT - yoff); //算出弹窗的高度
            } else {
                setHeight(height - yoff); //算出弹窗的高度
            }
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}

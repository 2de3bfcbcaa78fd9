package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.bookstore.qnative.model.BookAdvSortSelectModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen popup with a grid of sort options grouped under headers. The confirm button hands
 * the current model, with its selected flags, to the listener.
 */
public class BookAdvSortSelectPopWindow extends HookPopupWindow {

    private Context context;
    private BookAdvSortSelectModel sortModel;
    private int maxSelectCount = 3;
    private int singleSelectLimit = 1;
    /**
     * Twelve divides by both 3 and 4. "word" options take 4 spans (3 per row), other options take
     * 3 spans (4 per row), and headers take all 12.
     */
    private int spanCount = 12;
    private RecyclerView sortNameList;
    private int gridHeight;

    private BookAdvSortSelectPopWindow.OnOkButtonClickListener okButtonClickListener;

    public BookAdvSortSelectPopWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bookadvstack_sort_select_layout, null);
        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTouchable(true);
        setOutsideTouchable(false);
        setFocusable(true);
        // Uses a non-null background drawable whose bitmap is null, so it draws nothing.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        gridHeight = context.getResources().getDimensionPixelOffset(R.dimen.option_recycle_grid_height);

        // Added after inflation, so it lies above the inflated children as a semi-transparent
        // black cover. It is shown only while NightModeConfig.f is set.
        ImageView maskView = new HookImageView(context);
        maskView.setImageDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        rootView.addView(maskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (NightModeConfig.f) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }

        View confirmBtn = rootView.findViewById(R.id.btn_save);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the same model instance the grid mutates, not a copy.
                if (okButtonClickListener != null) {
                    okButtonClickListener.onClick(view, sortModel);
                }
                EventTrackAgent.onClick(view);
            }
        });
        sortNameList = rootView.findViewById(R.id.sort_name_list);
        GridLayoutManager manager = new GridLayoutManager(context, spanCount);
        sortNameList.setLayoutManager(manager);
    }

    /**
     * A null model is replaced by a default with one "全部" option per gender. If parsing fails,
     * that default stays empty. A new adapter is set each call so position mapping follows the new
     * model.
     */
    public void updateData(BookAdvSortSelectModel sortModel) {
        if (sortModel == null) {
            this.sortModel = new BookAdvSortSelectModel();
            try {
                this.sortModel.parseData(new JSONObject("{\"femaleCate\":[{\"id\":\"2\",\"keyword\":\"女生全部\"}],\"maleCate\":[{\"id\":\"1\",\"keyword\":\"男生全部\"}]}"), ",-1,-1,-1,-1,101");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.sortModel = sortModel;
        }
        sortNameList.setAdapter(new GridRecycleViewAdapter());
    }

    public void setOkButtonClickListener(BookAdvSortSelectPopWindow.OnOkButtonClickListener listener) {
        this.okButtonClickListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 on, the height is the space below the anchor. Example: screen 2000px, anchor
        // bottom 400 gives 1600px. Below API 24 the MATCH_PARENT height from initView is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // The y offset is subtracted too. Example: 2000 - 400 - 50 = 1550px.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom - yOffset;
            setHeight(height);
        }
        super.showAsDropDown(anchor, xOffset, yOffset);
    }

    private class GridRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * 将列表上的位置换算为数据的索引（去掉标题项）
         *
         * @param position 页面上列表的位置
         */
        private int getDataPosition(int position) {
            // Subtracts the headers at or before the position. SparseArray keeps keys ascending,
            // which the range checks rely on. Example: headers at 0 and 5 turn position 3 into 3 -
            // 1 = 2, and position 7 into 7 - 2 = 5. Header positions and empty header sets come
            // back unchanged, so call this only for option rows.
            SparseArray<String> headersConfig = sortModel.getHeadersConfig();
            for (int i = 0; i < headersConfig.size(); i++) {
                int headerPosition = headersConfig.keyAt(i);
                if (position > headersConfig.keyAt(headersConfig.size() - 1)) {
                    position -= headersConfig.size();
                    break;
                } else {
                    if (headerPosition < position && position < headersConfig.keyAt(i + 1)) {
                        position -= i + 1;
                        break;
                    }
                }
            }

            return position;
        }

        private boolean isHeaderPosition(int position) {
            SparseArray<String> headersConfig = sortModel.getHeadersConfig();
            // A position is a header exactly when the header map has a title at that key.
            return headersConfig.get(position) != null;
        }


        /**
         * 取消同组中"全部"选项的选中状态
         *
         * @param sort 选中的Sort
         * @return 是否找到同组的"全部"选项
         */
        private boolean unselectAllOption(BookAdvSortSelectModel.Sort sort) {
            // Clears only the first "全部" option in the same group. Returns false when the group
            // has none.
            for (int i = 0; i < sortModel.getSize(); i++) {
                BookAdvSortSelectModel.Sort item = sortModel.get(i);
                if (item.keyword.contains("全部") && item.header.equals(sort.header)) {
                    item.selected = false;
                    return true;
                }
            }
            return false;
        }

        /**
         * 设定选中Sort互斥
         *
         * @param sort 选中的Sort
         */
        private void selectExclusive(BookAdvSortSelectModel.Sort sort) {
            // Makes the group single-choice: this option is selected and every other option under
            // an equal header is cleared.
            sort.selected = true;
            for (int i = 0; i < sortModel.getSize(); i++) {
                BookAdvSortSelectModel.Sort item = sortModel.get(i);
                if (item != sort && item.header.equals(sort.header)) {
                    item.selected = false;
                }
            }
        }


        @Override
        public int getItemCount() {
            // Adapter positions cover options and headers interleaved.
            return sortModel.getSize() + sortModel.getHeaderCount();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type doubles as the header position, so onCreateViewHolder can test it with
            // isHeaderPosition. Option types are offset by 100000, which must never equal a header
            // key. Every position gets its own type.
            return isHeaderPosition(position) ? position : position + 100000;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The cast relies on the GridLayoutManager set in initView.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeaderOrFooter = isHeaderPosition(position);
                    if (isHeaderOrFooter) {
                        // Headers fill a whole row.
                        return layoutManager.getSpanCount();
                    } else {
                        int realPosition = getDataPosition(position);
                        if (sortModel != null && sortModel.getSize() > 0
                                && sortModel.get(realPosition) != null && sortModel.get(realPosition).header != null) {
                            if (sortModel.get(realPosition).header.key.equals("word")) {
                                return layoutManager.getSpanCount() / 3;
                            }
                        }
                        // Options in groups that are not "word" use 3 of 12 spans.
                        return layoutManager.getSpanCount() / 4;
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (isHeaderPosition(position)) {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                // The holder cast matches the header/option split made in onCreateViewHolder.
                viewHolder.titleView.setText(sortModel.getHeadersConfig().get(position));
            } else {

                int realPosition = getDataPosition(position);
                ContentViewHolder contentHolder = (ContentViewHolder) holder;
                final BookAdvSortSelectModel.Sort sort = sortModel.get(realPosition);
                contentHolder.checkBox.setText(sort.keyword);
                contentHolder.checkBox.setChecked(sort.selected);
                //已选数量达到上限时文字置灰
                if (sortModel.getSelectedCount(sort) >= maxSelectCount) {
                    // Greying depends only on getSelectedCount for this option reaching
                    // maxSelectCount. The click handler enforces the limit separately.
                    contentHolder.checkBox.setTextColor(context.getResources().getColorStateList(R.color.search_option_grid_textcolor_gray));
                } else {
                    contentHolder.checkBox.setTextColor(context.getResources().getColorStateList(R.color.search_option_grid_textcolor));
                }
                contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击反转已选状态
                        boolean check = !contentHolder.checkBox.isChecked();
                        // The new state is the inverse of what the checkbox currently shows.
                        boolean isReverse = check;
                        int seldCount = sortModel.getSelectedCount(sort);
                        //状态和字数为单选
                        if (sort.header.key.equals("state") || sort.header.key.equals("word")) {
                            //单选时选中新的项, 取消同组其他项
                            if (isReverse && seldCount == singleSelectLimit) {
                                // Only when one option is already selected are the others cleared.
                                // With none selected the option is just checked, and unchecking
                                // may leave the group empty.
                                selectExclusive(sort);
                            }
                        } else {
                            // Selecting "全部" is never blocked by the limit. A blocked click still
                            // reports the tap, then leaves state unchanged.
                            if (isReverse && seldCount >= maxSelectCount && !sort.keyword.contains("全部")) {
                                ReaderToast.i(context, "最多可选择" + maxSelectCount + "个" + sort.header.title + "条件", Toast.LENGTH_SHORT).o();
                                EventTrackAgent.onClick(view);
                                return;
                            }
                            //如果另一项是选中的,那么另外一项自动取消选择
                            if (sort.keyword.contains("全部") && isReverse) {
                                // "全部" and specific options exclude each other: choosing "全部"
                                // clears the group, and choosing another option clears "全部".
                                selectExclusive(sort);
                            } else if (isReverse) {
                                unselectAllOption(sort);
                            }
                        }
                        contentHolder.checkBox.setChecked(isReverse);
                        sort.selected = isReverse;
                        // A full refresh updates the other options cleared above and the grey text
                        // of the whole group.
                        GridRecycleViewAdapter.this.notifyDataSetChanged();
                        EventTrackAgent.onClick(view);
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // For headers, viewType equals the header's position (see getItemViewType).
            if (isHeaderPosition(viewType)) {
                View view = LayoutInflater.from(context).inflate(R.layout.book_adv_sort_select_header, parent, false);
                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.select_pref_recycle_grid_layout, parent, false);
                // Option cells get the fixed height from option_recycle_grid_height.
                view.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, gridHeight));
                return new ContentViewHolder(view);
            }
        }

        /**
         * Holds the option row's root view and its checkbox.
         */
        public class ContentViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            CheckBox checkBox;

            public ContentViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                checkBox = itemView.findViewById(R.id.cb_select);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_sort_name);
            }
        }
    }

    /**
     * Receives the model as it stands when the confirm button is pressed.
     */
    public interface OnOkButtonClickListener {
        void onClick(View view, BookAdvSortSelectModel selData);
    }
}

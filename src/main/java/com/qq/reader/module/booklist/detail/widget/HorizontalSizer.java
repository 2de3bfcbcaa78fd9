/*
 * Shows categories as a horizontal strip of check boxes where exactly one is selected. The frame
 * layout holds one RecyclerView with a horizontal LinearLayoutManager, and an inner adapter draws
 * each Category as "name(count)". The shared selectPosition field decides which box is checked and
 * unclickable. Checking a different box moves selectPosition, rebinds every row and passes the
 * category id and position to the listener. setData copies the given list into the view's own
 * list, and the scroll helpers read and restore the first visible item and its offset.
 */
package com.qq.reader.module.booklist.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.module.booklist.detail.model.Category;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.statistics.hook.view.HookRecyclerView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSizer extends HookFrameLayout {
    private List<Category> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerAdapter adapter;
    private OnItemSelectedListener listener;
    /**
     * Starts at 0, so the first category shows as selected until setSelectPosition or a tap
     * changes it; nothing keeps it inside the data size.
     */
    private int selectPosition = 0;

    public HorizontalSizer(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalSizer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSizer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        adapter = new RecyclerAdapter();
        recyclerView = new HookRecyclerView(getContext(), null);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
    }

    public List<Category> getData() {
        return data;
    }

    /**
     * Gives the left edge, in parent pixels, of the first visible item. Pass it with
     * getFirstItemPosition to scrollToPosition later to restore the same scroll spot; returns 0
     * when no item view is laid out.
     */
    public int getFirstItemOffset() {
        if (layoutManager == null) return 0;
        int fp = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(fp);
        if (view == null) return 0;
        return view.getLeft();
    }

    public int getFirstItemPosition() {
        if (layoutManager == null) return 0;
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getSelectPosition(){
        return selectPosition;
    }

    /**
     * A null list keeps the current items but still refreshes. A non-null list replaces the
     * contents by copying, so later edits to the caller's list have no effect until setData is
     * called again.
     */
    public void setData(List<Category> sizers) {
        if (sizers != null) {
            this.data.clear();
            this.data.addAll(sizers);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * No range check: a position past the last item leaves every box unchecked after the rebind.
     */
    public void setSelectPosition(int position){
        this.selectPosition = position;
        adapter.notifyDataSetChanged();
    }

    public void scrollToPosition(int position, int offset) {
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    class RecyclerAdapter extends RecyclerView.Adapter<ItemHolder> {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.booklist_detail_sizer_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // The checked-change listener is made once per holder, so the holder stores the row it
            // is bound to now; this keeps a recycled view reporting the right position.
            holder.position = position;
            CheckBox checkBox = holder.checkBox;
            Category category = data.get(position);
            checkBox.setText(category.getCategoryName() + "(" + category.getCount() + ")");
            // The binding flag wraps the programmatic setChecked so the listener it fires skips
            // click tracking.
            holder.binding = true;
            checkBox.setChecked(position == selectPosition);
            holder.binding = false;
            // Runs after setChecked because the listener's else branch makes the box clickable
            // again. The selected box ends up unclickable, so a tap cannot uncheck it.
            checkBox.setClickable(position != selectPosition);
            // The last item gets a wider trailing gap
            if (position == this.getItemCount() - 1) {
                holder.itemView.setPadding(0, 0, YWCommonUtil.dpToPx(16.0F), 0);
            } else {
                holder.itemView.setPadding(0, 0, YWCommonUtil.dpToPx(6.0F), 0);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        int position;
        boolean binding;

        ItemHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.tv_name);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A tap on an unselected box updates selectPosition before the requested
                    // rebind runs; that rebind unchecks the old box. Unchecking, or re-checking
                    // the current box, only makes the box clickable again.
                    if (isChecked && position != selectPosition) {
                        adapter.notifyDataSetChanged();
                        selectPosition = position;
                        checkBox.setClickable(false);
                        if (listener != null)
                            listener.onSelected(data.get(position).getCategoryId(), position);
                    } else {
                        checkBox.setClickable(true);
                    }
                    if (!binding) {
                        EventTrackAgent.onClick(buttonView);
                    }
                }
            });
        }

    }

    /**
     * Receives the selected category's id and its index in the strip.
     */
    public interface OnItemSelectedListener {
        void onSelected(int categoryId, int position);
    }
}

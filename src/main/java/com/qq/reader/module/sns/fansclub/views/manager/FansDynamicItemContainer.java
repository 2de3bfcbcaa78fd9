/*
 * Grid of fan-activity cells. The first setItems call builds its adapter and a four-column grid
 * layout, and later calls reuse both, so they only hand the new list to the adapter.
 */
package com.qq.reader.module.sns.fansclub.views.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.statistics.hook.view.HookRecyclerView;

import java.util.List;

public class FansDynamicItemContainer extends HookRecyclerView {
    private FansDynamicAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    public FansDynamicItemContainer(Context context) {
        super(context);
    }

    public FansDynamicItemContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FansDynamicItemContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Items fill the grid four per row, so 10 items take three rows with two cells in the last
     * row, and a null list shows nothing.
     */
    public void setItems(List<FansDynamicData> items) {
        if (adapter == null) {
            adapter = new FansDynamicAdapter();
            setAdapter(adapter);
        }
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), 4);
            setLayoutManager(layoutManager);
        }
        adapter.setData(items);
    }
}

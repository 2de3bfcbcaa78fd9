/*
 * Shows a vertical list whose rows come entirely from a test adapter built with only the context.
 * Response data is ignored, so the card does not change after construction.
 */
package com.xx.pay.card;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.pay.R;
import com.xx.pay.view.LevelRecycleViewTestAdapter;

public class ChannelLevelTestItemCard extends FrameItemCard {

    private RecyclerView recyclerView;
    private LevelRecycleViewTestAdapter testAdapter;

    public ChannelLevelTestItemCard(Context context, ViewGroup parent, Handler handler, int position) {
        super(context, parent, handler, position);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.test_layout_item;
    }

    @Override
    public void initViews() {
        recyclerView = itemView.findViewById(R.id.list_layout);
        // The adapter gets no items or listener from this card, so whatever it shows comes from
        // its own construction.
        testAdapter = new LevelRecycleViewTestAdapter(context);
        recyclerView.setAdapter(testAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * The response is ignored.
     */
    @Override
    public void setData(String responseData) {
    }

}

/*
 * Adapter that shows PayMonthGearItem rows as VipItemView instances. Each bind passes the item at
 * that position together with the single payBridge from the constructor, so every row starts
 * payment through the same bridge.
 */
package com.xx.pay.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.pay.YWPayBridge;
import com.ixlefen.pay.core.entity.PayMonthGearItem;

public class VipRecycleViewAdapter extends BaseRecycleViewAdapter<PayMonthGearItem> {

    /**
     * Final and shared by all rows.
     */
    private final YWPayBridge payBridge;

    /**
     * payBridge is the page's; each row starts its pay through it.
     */
    public VipRecycleViewAdapter(Context context, YWPayBridge payBridge) {
        super(context);
        this.payBridge = payBridge;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A new view is built for each holder, whatever the viewType.
        return new BaseViewHolder(new VipItemView(context));
    }

    /**
     * The cast holds because onCreateViewHolder only creates VipItemView; items is inherited from
     * the base adapter.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((VipItemView) holder.itemView).setData(items.get(position), payBridge);
    }
}

package com.xx.pay.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.pay.core.entity.PayMonthGearItem;

public class VipRecycleViewAdapter extends BaseRecycleViewAdapter<PayMonthGearItem> {

    public VipRecycleViewAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(new VipItemView(context));
    }
}

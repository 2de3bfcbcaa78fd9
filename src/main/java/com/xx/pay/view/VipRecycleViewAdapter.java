package com.xx.pay.view;

import com.ixlefen.pay.core.entity.PayMonthGearItem;

public class VipRecycleViewAdapter extends BaseRecycleViewAdapter<PayMonthGearItem> {
    /**
     * Passes a null context to the base adapter; only subclasses or this package can construct it.
     */
    protected VipRecycleViewAdapter() {
        super(null);
    }
}

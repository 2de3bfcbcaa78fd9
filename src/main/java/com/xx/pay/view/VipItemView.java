/*
 * Row view for one PayMonthGearItem. setData writes the item's title and price into the layout's
 * text views and makes the whole view clickable. A click starts payment through the given
 * YWPayBridge and then records the click with EventTrackAgent.
 */
package com.xx.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.pay.R;
import com.xx.pay.YWPayBridge;
import com.xx.pay.debug.YWPayLogger;
import com.ixlefen.pay.core.entity.PayMonthGearItem;

import org.jetbrains.annotations.NotNull;

public class VipItemView extends BaseItemView<PayMonthGearItem> {

    public VipItemView(@NonNull @NotNull Context context) {
        super(context);
    }

    public VipItemView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VipItemView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Layout resource for this row.
     */
    @Override
    public int getResourceId() {
        return R.layout.vip_item;
    }

    /**
     * A null item logs a warning and returns without touching the text or the click listener, so a
     * reused view keeps whatever it showed before.
     */
    public void setData(PayMonthGearItem payMonthGearItem, YWPayBridge payBridge) {
        if (payMonthGearItem == null) {
            YWPayLogger.logWarning("VipItemView", "setData payMonthGearItem is null");
            return;
        }
        ((TextView) findViewById(R.id.vip_item_title)).setText(payMonthGearItem.title);
        ((TextView) findViewById(R.id.vip_item_price)).setText(String.format("%.2f元", payMonthGearItem.amount));
        // The listener is replaced on each bind. The click passes zero for pay way, amount and
        // preferential, so the pay call does not depend on which gear was bound.
        this.setOnClickListener(view -> {
            payAndTrack(payBridge, 0, 0, 0, view);
        });
    }

    /**
     * Payment starts only when a bridge was given, with 0 and an empty string as the trailing
     * arguments. The click is tracked even when payBridge is null.
     */
    private void payAndTrack(YWPayBridge payBridge, int payWayFlag, long amount, float preferential, View clickView) {
        if (payBridge != null) {
            payBridge.startPay(getContext(), payWayFlag, amount, preferential, 0, "");
        }
        EventTrackAgent.onClick(clickView);
    }
}

/*
 * Shows a custom-amount input and a price container whose clicks are only reported to event
 * tracking. Response data does not change it.
 */
package com.xx.pay.card;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.pay.R;
import com.xx.pay.view.LevelCustomInputLayout;

public class CustomInputItemCard extends FrameItemCard {

    private LevelCustomInputLayout customInput;
    private LinearLayout priceContainer;

    public CustomInputItemCard(Context context, ViewGroup parent, Handler handler, int position) {
        super(context, parent, handler, position);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.test_custom_input_layout_item;
    }

    @Override
    public void initViews() {
        customInput = itemView.findViewById(R.id.charge_custom_input);
        priceContainer = itemView.findViewById(R.id.charge_price_container);
        priceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is only recorded for tracking; no other action follows.
                EventTrackAgent.onClick(v);
            }
        });
        // Forces the input visible no matter what visibility the layout declares.
        customInput.setVisibility(View.VISIBLE);
    }

    /**
     * The card does not react to response data.
     */
    @Override
    public void setData(String responseData) {

    }

}

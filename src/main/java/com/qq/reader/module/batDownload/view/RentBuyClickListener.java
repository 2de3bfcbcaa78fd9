/*
 * The rent button's click: hides the buy panel, tells the rent listener if one is set, hides the
 * bubble, then tracks the click.
 */
package com.qq.reader.module.batDownload.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class RentBuyClickListener implements View.OnClickListener {
    RentBookViewCreater creator;
    RentBookViewCreater.IRentBuyListener listener;

    @Override
    public void onClick(View v) {
        creator.buyView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onRentBuy();
        }
        creator.hideBubble();

        EventTrackAgent.onClick(v);
    }

}

/*
 * Handles a tap on the buy button: hides owern's buy view, hands its index, total and selected
 * counts to any listener, hides the bubble and logs the click.
 */
package com.qq.reader.module.batDownload.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class WholeBookBuyClickListener implements View.OnClickListener {
    WholeBookCreater owern;
    // 装载接口实例
    WholeBookCreater.IBookBuyListener buyListener;

    @Override
    public void onClick(View v) {
        owern.buyView.setVisibility(View.GONE);
        if (buyListener != null) {
            buyListener.onBuy(owern.index, owern.totalCount, owern.selectedCount);
        }
        owern.hideBubble();
        EventTrackAgent.onClick(v);
    }
}

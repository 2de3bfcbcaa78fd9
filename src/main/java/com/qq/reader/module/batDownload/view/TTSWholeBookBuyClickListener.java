/*
 * Click on the TTS whole-book buy button. The branch is picked by the button's label. The buy now
 * label starts the whole-book purchase. The charge and buy label opens charging with the creater's
 * buyType and source "3", hides the bubble and gives a ReaderBaseActivity an empty next task. Any
 * other label is only tracked.
 */
package com.qq.reader.module.batDownload.view;

import android.app.Activity;
import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.IChargeNextTask;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.statistics.EventTrackAgent;

class TTSWholeBookBuyClickListener implements View.OnClickListener {
    Activity activity;
    TTSWholeBookCreater creater;

    @Override
    public void onClick(View v) {
        // The label set elsewhere decides the action, so a label containing neither text does
        // nothing but track the click.
        String buttonString = creater.buyNowButton.getText().toString();

        if (buttonString.contains("立即购买")) {
            creater.startWholeBookBuy(creater.totalController);
        } else if (buttonString.contains("充值购买")) {
            JSPay jsPay = new JSPay(activity);
            jsPay.startChargeDirectly(activity, creater.buyType, "3");
            creater.hideBubble();

            if (activity instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) activity).setChargeNextTask(new IChargeNextTask() {

                });
            }
        }

        EventTrackAgent.onClick(v);
    }

}

/*
 * Handles a click on the bottom ad view: when the view has a click handler and the ad manager
 * builds a VIP pay bundle for the current ad, it posts the bundle as message 1283 and reports the
 * event.
 */
package com.qq.reader.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.qq.reader.ad.AdReportUtils;
import com.qq.reader.ad.AdvManager;
import com.qq.reader.statistics.EventTrackAgent;

class AdViewClickListener implements View.OnClickListener{
    BottomAdView adView;

    @Override
    public void onClick(View v) {
        if (adView.clickHandler != null) {
            Bundle bundle = AdvManager.getInstance().buildVipPayBundle(adView.advHandler, "by074");
            // A null bundle sends nothing and reports nothing; the click is still tracked below.
            if(bundle != null) {
                Message message = Message.obtain();
                message.obj = bundle;
                message.what = 1283;
                adView.clickHandler.sendMessage(message);
                AdReportUtils.reportCustom(adView.advHandler, "event_P152", "vipopen", adView.adLayout);
            }
        }
        EventTrackAgent.onClick(v);
    }
}

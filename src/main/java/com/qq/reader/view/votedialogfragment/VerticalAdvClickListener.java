/*
 * Click handler for an advert page that opens its url in the adapter's activity via URLCenter and
 * logs a stat event, then reports the click to EventTrackAgent.
 */
package com.qq.reader.view.votedialogfragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

class VerticalAdvClickListener implements View.OnClickListener {
    VerticalAdvAdapter adapter;
    String url;

    @Override
    public void onClick(View v) {
        // A null or empty url, or a missing activity, skips navigation but the click is still
        // tracked below.
        if (!TextUtils.isEmpty(url)) {
            Activity activity = adapter.activity;
            if (activity != null) {
                // Failures while opening the url are only logged, so the tracking call still runs.
                try {
                    URLCenter.excuteURL(activity, url);
                    RDM.stat("event_Z121", null, ReaderApplication.getApplicationImp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        EventTrackAgent.onClick(v);
    }
}

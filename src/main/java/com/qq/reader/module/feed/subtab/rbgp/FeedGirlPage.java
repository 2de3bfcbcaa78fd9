/*
 * Builds the selectFemale feed request URL with tabtype=2, the same way as the male tab. The
 * cold-start flag in the bundle is used once and then reset, bannerFlag follows an A/B test value,
 * and FeedBGFragment renders the page.
 */
package com.qq.reader.module.feed.subtab.rbgp;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.abtest.ABTestWrapper;
import com.qq.reader.module.feed.subtab.FeedPageWithInfoStream;

import org.json.JSONObject;

public class FeedGirlPage extends FeedPageWithInfoStream {
    @Override
    public String getPageTag() {
        return "page_girl";
    }

    public FeedGirlPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append(OldServerUrl.FEED_BASE_URL + "selectFemale?tabtype=2");
        if (bundle == null || !bundle.getBoolean("is_cold_start", false)) {
            sb.append("&start_app=0&refreshFlag=1");
        } else {
            bundle.putBoolean("is_cold_start", false);
            sb.append("&start_app=1&refreshFlag=0");
        }
        sb.append(isFreeTab() ? "&bannerFlag=1" : "&bannerFlag=0");
        return sb.toString();
    }

    @Override
    public boolean isFreeTab() {
        // The A/B value defaults to "1" when unset, and only "2" counts as a free tab. So "1", "3"
        // or any other value gives bannerFlag=0, while "2" gives bannerFlag=1 in buildRequestUrl.
        if (ABTestWrapper.getInstance().getValue("selected_banner_flag", "1").equals("2")) {
            return true;
        }
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return FeedBGFragment.class;
    }
}

/*
 * Builds the selectMale feed request URL with tabtype=1. It reads and then clears a one-shot
 * cold-start flag in the arguments bundle, and adds a banner flag chosen from an A/B test value.
 * FeedBGFragment is the fragment class for this page.
 */
package com.qq.reader.module.feed.subtab.rbgp;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.abtest.ABTestWrapper;
import com.qq.reader.module.feed.subtab.FeedPageWithInfoStream;

public class FeedBoyPage extends FeedPageWithInfoStream {
    @Override
    public String getPageTag() {
        return "page_boy";
    }

    public FeedBoyPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append(OldServerUrl.FEED_BASE_URL + "selectMale?tabtype=1");
        // The flag is set back to false once it is read, so only the first call after it is set
        // sends start_app=1&refreshFlag=0; a null bundle and every later call send
        // start_app=0&refreshFlag=1.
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

/*
 * Builds the selectRecommend feed request URL for tab type 0. refreshFlag is chosen by the
 * one-shot cold-start flag in the bundle. A gift book id stored in config is attached to whichever
 * request comes next and is then cleared, so later requests go without it. The page always asks
 * for a forced request and is rendered by FeedRPFragment.
 */
package com.qq.reader.module.feed.subtab.rbgp;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.feed.subtab.FeedPageWithInfoStream;

public class FeedRecommendPage extends FeedPageWithInfoStream {
    @Override
    public String getPageTag() {
        return "page_recommend";
    }

    @Override
    public boolean needsForceRequest() {
        return true;
    }

    public FeedRecommendPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public boolean isRecommendPage() {
        return true;
    }

    @Override
    public String getPageVersion() {
        return "7_5_0";
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        String giftBookId = Config.FeedRecommendConfig.getGiftBookId();
        StringBuilder sb = new StringBuilder();
        sb.append(OldServerUrl.FEED_BASE_URL + "selectRecommend?tabtype=0");
        // Both branches add nugiftbid when an id is stored and differ only in refreshFlag. For
        // example, a warm refresh with stored id "123" appends &refreshFlag=1&nugiftbid=123, and a
        // cold start appends &refreshFlag=0&nugiftbid=123.
        if (bundle == null || !bundle.getBoolean("is_cold_start", false)) {
            sb.append("&refreshFlag=1");
            if (!TextUtils.isEmpty(giftBookId)) {
                sb.append("&nugiftbid=" + giftBookId);
            }
        } else {
            bundle.putBoolean("is_cold_start", false);
            sb.append("&refreshFlag=0");
            if (!TextUtils.isEmpty(giftBookId)) {
                sb.append("&nugiftbid=" + giftBookId);
            }
        }
        // The gift book id is sent only once
        if (!TextUtils.isEmpty(giftBookId)) {
            Config.FeedRecommendConfig.setGiftBookId("");
        }
        return sb.toString();
    }

    @Override
    public Class getFragmentClass() {
        return FeedRPFragment.class;
    }
}

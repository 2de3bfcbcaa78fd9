/*
 * Builds the selectPub request URL for the publish feed, and FeedRPFragment renders it. When a new
 * page is created on a ready instance with arguments, those arguments are marked as a cold start,
 * so the next URL built from them asks with refreshFlag=0 once.
 */
package com.qq.reader.module.feed.subtab.rbgp;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.subtab.FeedBasePage;

import org.json.JSONObject;

public class FeedPublishPage extends FeedBasePage {
    @Override
    public String getPageTag() {
        return "page_publish";
    }

    public FeedPublishPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append(OldServerUrl.FEED_BASE_URL + "selectPub");
        // No other parameter comes before it, so refreshFlag opens the query with "?". The
        // cold-start flag is reset to false after it is read, so only one request gets
        // refreshFlag=0.
        if (bundle == null || !bundle.getBoolean("is_cold_start", false)) {
            sb.append("?refreshFlag=1");
        } else {
            bundle.putBoolean("is_cold_start", false);
            sb.append("?refreshFlag=0");
        }
        return sb.toString();
    }

    @Override
    public Class getFragmentClass() {
        return FeedRPFragment.class;
    }

    @Override
    public NativeBasePage createNewPage() {
        if (getReady() && getArguments() != null) {
            getArguments().putBoolean("is_cold_start", true);
        }
        return super.createNewPage();
    }
}

/*
 * Feed page whose request URL depends on the "KEY_JUMP_PAGENAME" string in its params. It applies
 * a response only when "code" is 0 and "dataList" has entries. After parsing it records whether
 * any card was built. It is shown in FeedRPFragment.
 */
package com.qq.reader.module.feed.subtab;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.feed.subtab.rbgp.FeedRPFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedInfoStreamPage extends FeedBasePage {
    private String pageName;
    private boolean hasData = false;

    public FeedInfoStreamPage(Bundle params) {
        super(params);
    }

    @Override
    public String buildRequestUrl(Bundle params) {
        // The page name is kept in a field as well as used to choose the URL. Any name not listed
        // gets the default recInfostream URL. For example, "pn_feed_girl" requests tabtype=2.
        pageName = params.getString("KEY_JUMP_PAGENAME");
        String serverUrl;
        if ("pn_feed_free".equals(pageName)) {
            // 免费频道精选
            serverUrl = OldServerUrl.BASE_URL + "getYourlinkeItems?scene=QQ_rec_free_feed&refreshFlag=1";
        } else if ("pn_feed_boy".equals(pageName)) {
            // 男生动态流
            serverUrl = OldServerUrl.BASE_URL + "selectRecInfostream?tabtype=1"
                    + "&scene=qq_selected_tab_feed&refreshFlag=1";
        } else if ("pn_feed_girl".equals(pageName)) {
            // 女生动态流
            serverUrl = OldServerUrl.BASE_URL + "selectRecInfostream?tabtype=2"
                    + "&scene=qq_selected_tab_feed&refreshFlag=1";
        } else if ("pn_featured_feed".equals(pageName)) {
            // 书城精选tab的动态流
            serverUrl = OldServerUrl.BASE_URL + "selectRecInfostream?scence=qq_rec_tab_feed"
                    + "&tabtype=0&c_count=" + Config.UserConfig.getFeaturedFeedCount();
        } else if ("page_tab_free_recommend".equals(pageName)) {
            // 免费频道的动态流
            serverUrl = OldServerUrl.BASE_URL + "selectFreeInfostream?scence=free_recommend_tab_feed"
                    + "&tabtype=0&c_count=" + Config.UserConfig.getFreeFeedCount();
        } else {
            serverUrl = OldServerUrl.BASE_URL
                    + "select/recInfostream?tabtype=0&scene=selected_feed&refreshFlag=1";
        }
        return serverUrl;
    }

    @Override
    public void applyJson(JSONObject json) {
        int code = json.optInt("code", -1);
        if (code != 0) {
            return;
        }
        JSONArray dataList = json.optJSONArray("dataList");
        // Returning before super.applyJson leaves the expire time, the cards and hasData from the
        // last good load unchanged.
        if (dataList == null || dataList.length() <= 0) {
            return;
        }
        super.applyJson(json);
        // Checked after parsing because CardBuilder may build no card even from a non-empty list.
        if (getCards().size() == 0) {
            hasData = false;
        } else {
            hasData = true;
        }
    }

    @Override
    public Class getFragmentClass() {
        return FeedRPFragment.class;
    }

    public boolean getHasData() {
        return hasData;
    }

    @Override
    public String getPageTag() {
        return "page_steam";
    }

    @Override
    public String getPageVersion() {
        return "7_5_0";
    }
}

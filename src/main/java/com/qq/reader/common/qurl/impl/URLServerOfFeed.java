/*
 * Maps feed-related URL types to tab and page jumps using exact, case-sensitive equals. Four
 * channel types open the feed tab with fixed channel ids, and audio opens the audio home. Monthly
 * opens the monthly tab at a zero-based index. Active opens the feed tab named by tabId, and
 * rookie opens a fixed feed tab at the index from the parameters. The hot-tag type opens a tag's
 * second page. Any type not matched by a branch returns false.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.ReaderApplication;

import java.util.List;

public class URLServerOfFeed extends URLServer {

    private static String mRecommendType = "recommend"; //推荐
    private static String mBoyType = "boy"; //男生
    private static String mGirlType = "girl"; //女生
    private static String mPublishType = "publish"; //出版
    private static String mComicType = "comic"; //漫画
    private static String mAudioType = "audio"; //听书
    private static String mMonthlyType = "monthly"; //包月
    private static String mActiveType = "active"; //活动
    private static String mRookieType = "rookie"; //新秀活动
    private static String mIndexKey = "index";
    private final String mHotTagSecondPageType = "recommend_hotTag_secondPage"; //热门标签列表页
    private final String mAnchorKey = "anchor";

    public URLServerOfFeed(Activity activity, String type, String params) {
        super(activity, type, params);
    }

    @Override
    public void initValidActions(List<String> types) {
        types.add(mRecommendType);
        types.add(mBoyType);
        types.add(mGirlType);
        types.add(mPublishType);
        types.add(mComicType);
        types.add(mAudioType);
        types.add(mMonthlyType);
        types.add(mActiveType);
        types.add(mRookieType);
        types.add(mHotTagSecondPageType);
    }

    @Override
    public boolean parserURL() throws Exception {
        String type = getType();
        if (mRecommendType.equals(type)) {
            // The fourth argument is the channel id ("100001" for recommend). The last slot is the
            // one the rookie branch fills with its index.
            JumpActivityUtil.openFeedTab(getActivity(), null, false, "100001", 0);
            return true;
        }
        if (mBoyType.equals(type)) {
            JumpActivityUtil.openFeedTab(getActivity(), null, false, "100002", 0);
            return true;
        }
        if (mGirlType.equals(type)) {
            JumpActivityUtil.openFeedTab(getActivity(), null, false, "100003", 0);
            return true;
        }
        if (mPublishType.equals(type)) {
            JumpActivityUtil.openFeedTab(getActivity(), null, false, "100004", 0);
            return true;
        }
        if (mAudioType.equals(type)) {
            JumpActivityUtil.openAudioHome(getActivity(), null);
            return true;
        }
        if (mMonthlyType.equals(type)) {
            int index = 0;
            try {
                // The URL's index is one-based, so index=3 opens position 2. With no params, the
                // stored monthly tab index is used, also minus 1. If params exist but index is
                // missing or bad, parseInt throws, index stays 0, and the stored index is not
                // used.
                if (getParams() != null)
                    index = Integer.parseInt(getParams().get(mIndexKey)) - 1;
                else
                    index = Config.UserConfig.getMonthlyTabIndex(ReaderApplication.getApplicationImp()) - 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String anchor = "";
            // When params exist but have no anchor, anchor becomes null. It stays "" only when
            // there are no params at all.
            if (getParams() != null)
                anchor = getParams().get(mAnchorKey);

            JumpActivityUtil.openMonthlyTab(getActivity(), null, index, anchor);
            return true;
        }
        if (mActiveType.equals(type)) {
            String bid = getParams().get("tabId");
            // A tabId such as "100005" opens that tab. An empty or non-digit tabId opens nothing,
            // but the branch still returns true.
            if (!TextUtils.isEmpty(bid) && TextUtils.isDigitsOnly(bid)) {
                JumpActivityUtil.openFeedTab(getActivity(), null, false, bid, 0);
            }
            return true;
        }
        if (mRookieType.equals(type)) {
            int index = 0;
            try {
                // Unlike monthly, this index is used as given, with no shift, and a missing or bad
                // value leaves 0.
                if (getParams() != null)
                    index = Integer.parseInt(getParams().get(mIndexKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JumpActivityUtil.openFeedTab(getActivity(), null, false, "100008", index);
            return true;
        }
        if (mHotTagSecondPageType.equals(type)) {
            if (getParams() != null) {
                String tagId = getParams().get("tagId");
                String tagName = getParams().get("tagName");
                String bid = getParams().get("bid");
                // Only tagId is required. bid and tagName may be null when passed on.
                if (!TextUtils.isEmpty(tagId)) {
                    JumpActivityUtil.openHotTagSecondPage(getActivity(), bid, tagId, tagName, getFromPage());
                }
            }
            return true;
        }
        return false;
    }
}

/*
 * Builds a second-level page URL from known Bundle keys, appending each non-empty value as a query
 * parameter under a shorter name. Every fragment is collected with a leading &. The first & is
 * then turned into ? and the result is appended to the source URL.
 */
package com.qq.reader.module.bookstore.secondpage.util;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 拼接2级页url
 */
public class SecondPageUrlUtil {
    public static String buildUrlWithParams(String sourceUrl, Bundle bundle) {
        // Each appended fragment starts with &, and the final replaceFirst relies on this.
        StringBuilder ext = new StringBuilder();
        //参数：KEY_ACTIONTAG 性别
        String sex = bundle.getString("KEY_ACTIONTAG", "");
        if (!TextUtils.isEmpty(sex)) {
            ext.append("&sex=").append(sex);
        }
        //参数：URL_BUILD_PERE_ADVS 广告id
        String adv = bundle.getString("URL_BUILD_PERE_ADVS", "");
        if (!TextUtils.isEmpty(adv)) {
            ext.append("&adid=").append(adv);
        }
        //参数：KEY_PAGEINDEX 请求的数据是第几页
        long pageStamp = bundle.getLong("KEY_PAGEINDEX", 1);
        // KEY_PAGEINDEX defaults to 1 when absent, so pagestamp=1 is added unless the bundle
        // stores zero or a negative value.
        if (pageStamp > 0) {
            ext.append("&pagestamp=").append(pageStamp);
        }
        //参数：URL_BUILD_PERE_SIGNAL 一些信号量
        String signal = bundle.getString("URL_BUILD_PERE_SIGNAL", "");
        if (!TextUtils.isEmpty(signal)) {
            ext.append("&signal=").append(signal);
        }
        //参数：bids 书籍id
        String bids = bundle.getString("bids", "");
        if (!TextUtils.isEmpty(bids)) {
            ext.append("&bids=").append(bids);
        }
        //参数：KEY_JUMP_SCENEID  场景id
        String scene = bundle.getString("KEY_JUMP_SCENEID", "");
        if (!TextUtils.isEmpty(scene)) {
            ext.append("&scene=").append(scene);
        }
        //参数：KEY_JUMP_TOPICID 专题id
        String topicId = bundle.getString("KEY_JUMP_TOPICID", "");
        if (!TextUtils.isEmpty(topicId)) {
            ext.append("&topicId=").append(topicId);
        }
        //参数：URL_BUILD_PERE_PERIOD_ID 周期id
        String periodId = bundle.getString("URL_BUILD_PERE_PERIOD_ID", "");
        if (!TextUtils.isEmpty(periodId)) {
            ext.append("&periodId=").append(periodId);
        }

        String queryString = ext.toString();
        // When no key yields a value, the source URL is returned exactly as given.
        if (!TextUtils.isEmpty(queryString)) {
            // For example, with only sex=m and adid=5 the collected "&sex=m&adid=5" becomes
            // "?sex=m&adid=5" before it is appended.
            queryString = queryString.replaceFirst("&", "?");
            sourceUrl = sourceUrl + queryString;
        }
        return sourceUrl;
    }
}

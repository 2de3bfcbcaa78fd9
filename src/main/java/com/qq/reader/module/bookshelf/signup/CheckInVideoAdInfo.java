/*
 * Check-in variant of the video-ad info that adds a title and subtitle, takes its button text from
 * rewardButtonText, and counts as valid only when the title is non-empty.
 */
package com.qq.reader.module.bookshelf.signup;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 签到视频广告信息
 */

public class CheckInVideoAdInfo extends QueryVideoAdInfo{

    protected String subTitle;
    protected String title;

    public CheckInVideoAdInfo(JSONObject obj) {
        super(obj);
        btnText = obj.optString("rewardButtonText");
        title = obj.optString("title");
        subTitle = obj.optString("subTitle");
    }

    public String getSubTitle() {
        return subTitle;
    }


    public String getTitle() {
        return title;
    }

    public boolean isGDTValid(){
        return !TextUtils.isEmpty(title);
    }
}

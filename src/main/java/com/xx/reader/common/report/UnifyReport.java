/*
 * Opens report pages for one target by building a query URL and passing it to the in-app URL
 * dispatcher. Each public method picks a type number, appends its own parameters and calls
 * openUrl.
 */
package com.xx.reader.common.report;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.appconfig.ServerUrl;

public class UnifyReport {
    private String targetId;
    /**
     * Default site and area; reportExtra and reportNamedPost overwrite them with 800 and "30", and
     * later calls on the same instance keep those values.
     */
    private int site = 57;
    private String areaId = "3";
    private Activity activity;

    public UnifyReport(Activity activity, String targetId) {
        this.targetId = targetId;
        this.activity = activity;
    }

    private String buildUrl(int type) {
        // For example, targetId "42" with type 1 yields reportUrl followed by
        // appId=57&areaId=3&site=57&id=42&type=1.
        return ServerUrl.H5.reportUrl + "appId=57&areaId=" + areaId + "&site=" + site + "&id=" + targetId + "&type=" + type;
    }

    private void openUrl(String url) {
        try {
            // A null activity or an empty URL skips dispatch, and any exception thrown during
            // dispatch is only logged.
            if(activity==null || TextUtils.isEmpty(url)) {
                return;
            }
            URLCenter.excuteURL(activity, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void reportWithSubType(int subType) {
        openUrl(buildUrl(2) + "&subType=" + subType);
    }

    public void reportWithExtra(int subType, long extra) {
        openUrl(buildUrl(3) + "&subType=" + subType + "&extra=" + extra);
    }

    public void reportOne() {
        openUrl(buildUrl(1));
    }

    public void reportFour() {
        openUrl(buildUrl(4));
    }

    public void reportExtra(String extra, int subType) {
        site = 800;
        areaId = "30";
        openUrl(buildUrl(0) + "&extra=" + extra + "&subType=" + subType);
    }

    public void reportNamedPost(String extra, int subType) {
        site = 800;
        areaId = "30";
        openUrl(buildUrl(0) + "&extra=" + extra + "&subType=" + subType + "&name=帖子");
    }
}

/*
 * Opens report pages for one item by building a query URL on the H5 report address and passing it
 * to URLCenter.
 */
package com.qq.reader.module.bookstore.report;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.qurl.URLCenter;

public class UnifyReport {
    /**
     * Default area and site. reportPost and reportPostByName overwrite both for good, so later
     * report calls on the same instance use 800 and "30".
     */
    private String areaId = "3";
    private int siteId = 57;
    private String itemId;
    private Activity activity;


    public UnifyReport(Activity activity, String itemId) {
        this.itemId = itemId;
        this.activity = activity;
    }

    /**
     * With the defaults and type 1, the query reads appId=57&areaId=3&site=57&id=<itemId>&type=1;
     * appId stays 57 even when siteId changes.
     */
    private String buildUrl(int type) {
        return ServerUrl.H5.reportUrl + "appId=57&areaId=" + areaId + "&site=" + siteId +
                "&id=" + itemId + "&type=" + type;
    }

    /**
     * Does nothing without an activity or with an empty URL, and prints rather than rethrows any
     * exception from executing it.
     */
    private void openUrl(String uri) {
        try {
            if (activity != null && !TextUtils.isEmpty(uri)) {
                URLCenter.excuteURL(activity, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportType1() {
        openUrl(buildUrl(1));
    }

    public void reportType4() {
        openUrl(buildUrl(4));
    }

    public void reportSubType(int subType) {
        openUrl(buildUrl(2) + "&subType=" + subType);
    }

    public void reportWithExtra(int subType, long extra) {
        openUrl(buildUrl(3) + "&subType=" + subType + "&extra=" + extra);
    }

    public void reportPost(String topicId, int subType) {
        siteId = 800;
        areaId = "30";
        openUrl(buildUrl(0) + "&extra=" + topicId + "&subType=" + subType);
    }

    public void reportPostByName(String topicId, int subType) {
        siteId = 800;
        areaId = "30";
        openUrl(buildUrl(0) + "&extra=" + topicId + "&subType=" + subType + "&name=帖子");
    }


}

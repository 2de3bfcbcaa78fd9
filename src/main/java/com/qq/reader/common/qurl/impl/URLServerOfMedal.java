/*
 * Handles medal URLs with two actions, the honor medal hall and a medal detail page, and opens
 * each through JumpActivityUtil with values from the URL parameters. Once an action matches,
 * parserURL returns true, even if a required parameter is missing and nothing opens.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.TypeContext;
import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

public class URLServerOfMedal extends URLServer {

    private final String hallTabKey = "honorMedalHall";
    private final String detailTabKey = "honorMedalDetail";

    public URLServerOfMedal(Activity activity, String url, String uuid) {
        super(activity, url, uuid);
    }

    @Override
    public void initValidActions(List<String> params) {
        params.add(hallTabKey);
        params.add(detailTabKey);
    }

    @Override
    public boolean parserURL() throws Exception {
        String tabId = getServerAction();
        if(hallTabKey.equalsIgnoreCase(tabId)){
            showHonorMedalHall();
            return true;
        }else if(detailTabKey.equalsIgnoreCase(tabId)){
            showMedalDetail();
            return true;
        }
        return false;
    }

    public void showHonorMedalHall() {
        Map<String, String> map = getParameterMap();
        if (map != null) {
            String ywGuid = map.get("userId");
            String tabIndex = map.get("tabIndex");
            // The tab defaults to 0, and a value that is not a number stays 0, so "2" gives "2"
            // but "x" gives "0".
            int tabInt = 0;
            if (!TextUtils.isEmpty(tabIndex)) {
                try {
                    tabInt = Integer.parseInt(tabIndex);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Sets request code -1 when the bound activity is a TypeContext and the jump
            // parameters report an empty activity task.
            if (getBindActivity() instanceof TypeContext && getJumpParams().isActivityTaskEmpty()){
                getJumpParams().setRequestCode(-1);
            }
            // The hall opens only when a userId is present.
            if (!TextUtils.isEmpty(ywGuid)) {
                JumpActivityUtil.openHonorMedalHall(getBindActivity(), String.valueOf(tabInt), ywGuid);
            }
        }
    }

    public void showMedalDetail() {
        Map<String, String> map = getParameterMap();
        if (map != null) {
            String ywGuid = map.get("userId");
            String medalId = map.get("medalId");
            if (getBindActivity() instanceof TypeContext && getJumpParams().isActivityTaskEmpty()){
                getJumpParams().setRequestCode(-1);
            }
            // Only medalId is required, so userId may be null when the detail page opens.
            if (!TextUtils.isEmpty(medalId)) {
                JumpActivityUtil.openMedalDetail(getBindActivity(), ywGuid, medalId);
            }
        }
    }

}

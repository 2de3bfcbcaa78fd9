/*
 * Launches a mini program through WXShareManager from a "launch" link, matched ignoring case. A
 * username is required. The optional path has every remaining query parameter appended as
 * "&key=value" and is then URL-decoded as UTF-8 before launching. parserURL returns false when the
 * action differs, the parameter map is null or the username is empty.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.wxapi.WXShareManager;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class URLServerOfWXAPP extends URLServer {

    //启动小程序
    private final String launchType = "launch";

    //小程序端定义的id
    private final String usernameKey = "username";
    //小程序跳转之前的path
    private final String pathKey = "path";


    public URLServerOfWXAPP(Activity activity, String from, String from2) {
        super(activity, from, from2);
    }


    /**
     * Removes username and path from the caller's map, so that map is changed. Example: path
     * "pages/a?x=1" with one extra parameter y=2 becomes "pages/a?x=1&y=2". The extras follow the
     * map's iteration order. An empty or null path is returned unchanged and the extras are
     * ignored. Decoding runs after joining, so "%26" inside a value becomes "&" and "+" becomes a
     * space.
     */
    private String buildLaunchPath(Map<String, String> params, String pathValue) throws Exception {

        if (!TextUtils.isEmpty(pathValue)) {
            //去掉key/value
            params.remove(usernameKey);
            params.remove(pathKey);

            if (params.size() > 0) {

                StringBuilder builder = new StringBuilder();
                builder.append(pathValue);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
                pathValue = builder.toString();
            }
            //对拼接后的path做URL解码
            pathValue = URLDecoder.decode(pathValue, "UTF-8");
        }

        return pathValue;

    }

    @Override
    public void initValidActions(List<String> list) {
        list.add(launchType);
    }


    @Override
    public boolean parserURL() throws Exception {
        String action = getServerAction();
        Map<String, String> params = getParameterMap();
        if (launchType.equalsIgnoreCase(action) && params != null) {
            String username = params.get(usernameKey);
            String path = params.get(pathKey);
            if (!TextUtils.isEmpty(username)) {
                //如果有多的参数拼在path的后面
                path = buildLaunchPath(params, path);
                // Launching is reported as handled whatever WXShareManager does with the request.
                WXShareManager.getInstance(getBindActivity()).launchMiniProgram(username, path);
                return true;
            }
        }
        return false;
    }
}

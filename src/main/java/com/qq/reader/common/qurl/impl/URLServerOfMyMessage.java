/*
 * Opens the message centre on a tab chosen by the tabIndex parameter, whatever the action, since
 * isAnyActionAccepted returns true and nothing is registered. A missing parameter map returns
 * false, and any other input opens the page.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.MainBridge;
import com.xx.reader.main.usercenter.mymsg.MyMessageParam;

import java.util.List;
import java.util.Map;

/**
 * 我的-消息中心跳转，参数 tabIndex 指定标签页
 */
public class URLServerOfMyMessage extends URLServer {
    public URLServerOfMyMessage(Activity context, String url, String title) {
        super(context, url, title);
    }

    @Override
    public boolean isAnyActionAccepted() {
        return true;
    }

    @Override
    public void initValidActions(List<String> pageName) {

    }

    @Override
    public boolean parserURL() throws Exception {
        Map<String, String> params = getParameterMap();
        if(params == null) {
            return false;
        } else {
            String index = getParameterMap().get("tabIndex");
            // tabIndex defaults to 0 when the parameter is empty or not an integer; for example,
            // "2" opens tab 2, while "two" is logged and opens tab 0.
            int  tabIndex = 0;
            if (!TextUtils.isEmpty(index)) {
                try {
                    tabIndex = Integer.parseInt(index);
                } catch (NumberFormatException e) {
                    Logger.e("URLServerOfMyMessage","parserURL error: index is " + index);
                }
            }
            // The index goes into MyMessageParam as parsed, with no range check.
            MyMessageParam param = new MyMessageParam(tabIndex);
            openMyMessage(param);
            return true;
        }
    }

    // 跳转消息主导航入口
    private void openMyMessage(MyMessageParam param) {
        MainBridge.jumpToMyMessage(getActivity(), param);
    }
}

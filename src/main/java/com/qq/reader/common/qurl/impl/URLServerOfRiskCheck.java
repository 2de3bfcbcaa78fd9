/*
 * Handles the two results a risk-check web page reports, verifySuccess and closeWeb, compared
 * without regard to case. When the hosting activity is WebBrowserForContents, each result notifies
 * that activity's RiskCheckCallback, through onSuccess or onCancel, and then finishes the
 * activity.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.riskcheck.RiskCheckCallback;
import com.qq.reader.component.logger.Logger;

import java.util.List;

/**
 * 风控验证页面的结果处理：验证成功或关闭页面
 */
public class URLServerOfRiskCheck extends URLServer {
    public URLServerOfRiskCheck(Activity context, String url, String title) {
        super(context, url, title);
    }

    @Override
    public void initValidActions(List<String> l) {
        l.add("verifySuccess");
        l.add("closeWeb");
    }

    @Override
    public boolean parserURL() throws Exception {
        String pageName = getServerAction();
        // The action is logged before matching, so both results and any unknown action appear in
        // the log.
        Logger.d("URLServerOfRisk", "parserURL serverAction " + pageName, true);
        if ("verifySuccess".equalsIgnoreCase(pageName)) {
            // In any other activity nothing happens, yet true is still returned, so the action
            // counts as handled.
            if (getActivity() instanceof WebBrowserForContents) {
                WebBrowserForContents activity = (WebBrowserForContents)getActivity();
                RiskCheckCallback riskCheckCallback = activity.getRiskCheckCallback();
                // The callback is optional; with none set, the page still closes.
                if (riskCheckCallback != null) {
                    riskCheckCallback.onSuccess();
                }

                activity.finish();
            }
            return true;
        } else if ("closeWeb".equalsIgnoreCase(pageName)) {
            if (getActivity() instanceof WebBrowserForContents) {
                WebBrowserForContents activity = (WebBrowserForContents)getActivity();
                RiskCheckCallback riskCheckCallback = activity.getRiskCheckCallback();
                if (riskCheckCallback != null) {
                    riskCheckCallback.onCancel();
                }

                getActivity().finish();
            }
            return true;
        }
        return false;
    }
}

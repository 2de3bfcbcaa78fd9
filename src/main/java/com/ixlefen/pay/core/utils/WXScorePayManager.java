/*
 * Turns the pay server's answer to a pay-after-use order into an event log entry and a callback.
 * Transport failures, HTTP failures and non-zero server codes go to onError with their code, and
 * an accepted order is reported as cancelled with -2.
 */
package com.ixlefen.pay.core.utils;

import android.content.Context;

import com.ixlefen.pay.core.PayCode;
import com.ixlefen.pay.core.PaySimpleCallback;
import com.ixlefen.pay.core.mta.MtaUtil;
import com.ixlefen.pay.core.network.HttpResp;

import java.util.Map;

/**
 * Pay-after-use orders through WeChat: the placed order must be confirmed in WeChat's own page.
 * The WeChat SDK is not in this build (stubs/), so a placed order ends as cancelled.
 */
public class WXScorePayManager {

    private static final WXScorePayManager instance = new WXScorePayManager();
    /**
     * Set by bind as the application context; accept does not read it.
     */
    private Context context;

    public static WXScorePayManager getInstance() {
        return instance;
    }

    public void bind(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void accept(HttpResp resp, PaySimpleCallback callBack, Map<String, String> map) {
        // A null response is reported as -3 with an empty message. A non-JSON or non-2xx answer
        // uses its HTTP status, so a 200 answer that is not JSON reaches onError as 200, and a 500
        // answer as 500.
        if (resp == null || !resp.isJson() || !resp.isSuccess()) {
            int code = resp == null ? -3 : resp.getCode();
            String msg = resp == null ? "" : resp.getErrorMessage();
            MtaUtil.onMta("sdk_score_pay", "3", code, msg, map, "先享后付下单-失败");
            callBack.onError(code, PayCode.getErrorMsg(code, msg));
            return;
        }
        int code = resp.getJson().optInt("code");
        // The body's "code" field decides the outcome: 0 means the order was accepted, and any
        // other value is passed on together with the body's "msg".
        if (code != 0) {
            String msg = resp.getJson().optString("msg");
            MtaUtil.onMta("sdk_score_pay", "3", code, msg, map, "先享后付下单-失败");
            callBack.onError(code, PayCode.getErrorMsg(code, msg));
            return;
        }
        MtaUtil.onMta("sdk_score_pay", "3", -2, "cancelled", map, "先享后付下单-取消");
        callBack.onError(-2, "cancelled");
    }
}

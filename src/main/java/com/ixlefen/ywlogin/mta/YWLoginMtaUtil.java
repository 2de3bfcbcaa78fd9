package com.ixlefen.ywlogin.mta;

import android.util.Log;

import java.util.Map;

/**
 * Sign-in events: the step ("phone_sms_send", ...), its state (1 reached, 2 success, 3 failure,
 * 4 cancelled), the error code and a description, with the common parameters of YWLoginMtaBean
 * and the way the current sign-in started.
 */
public class YWLoginMtaUtil {

    public enum StartType {
        NONE, PWD_LOGIN, SEND_PHONE_CODE
    }

    private static final String TAG = "YWLoginMta";

    public static StartType START_TYPE = StartType.NONE;

    public static void onTrigger(String event, String status, String desc) {
        onTrigger(event, status, 0, desc);
    }

    public static void onTrigger(String event, String status, int errorCode, String desc) {
        Map<String, String> params = YWLoginMtaBean.getParameters();
        params.put("event", event);
        params.put("status", status);
        params.put("errorcode", String.valueOf(errorCode));
        params.put("desc", desc);
        params.put("starttype", START_TYPE.name());
        Log.i(TAG, params.toString());
    }
}

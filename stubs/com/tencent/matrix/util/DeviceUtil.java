// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.util;

import android.app.Application;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
    public static JSONObject getDeviceInfo(JSONObject json, Application application) {
        try {
            json.put("model", Build.MODEL);
            json.put("api", Build.VERSION.SDK_INT);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("cpu_app", Runtime.getRuntime().availableProcessors());
            json.put("mem", Runtime.getRuntime().maxMemory() / 1024);
        } catch (JSONException e) {
            MatrixLog.e("Matrix.DeviceUtil", "[JSONException for stack, error: %s", e);
        }
        return json;
    }
}

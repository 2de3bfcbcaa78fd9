/*
 * Builds the POST request for ad position configuration: the constructor fixes the url to
 * AdServerUrl.configUrl and hands the listener to the base constructor, while the overridden
 * getRequestMethod, getContentType and getRequestBody describe how to send it. The body is a JSON
 * object with a context (app, device and ext objects) plus positions and operations arrays
 * converted from the AdConfigDataRequest. App and device values are read from static holders such
 * as AppInfo, UserInfo and Build each time getRequestBody runs, so they reflect what
 * InitTask.applyConfiguration stored beforehand.
 */
package com.ixlefen.cooperate.adsdk.async.task.sub;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.ixlefen.cooperate.adsdk.async.task.basic.AdProtocalTask;
import com.ixlefen.cooperate.adsdk.async.task.listener.AdProtocalTaskListener;
import com.ixlefen.cooperate.adsdk.constant.AdServerUrl;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataRequest;
import com.ixlefen.cooperate.adsdk.util.AppInfo;
import com.ixlefen.cooperate.adsdk.util.NetWorkUtil;
import com.ixlefen.cooperate.adsdk.util.SysDeviceUtils;
import com.ixlefen.cooperate.adsdk.util.UserInfo;

/**
 * Get Advertising Position Configuration Information
 */
public class GetAdConfigDataTask extends AdProtocalTask {

    /**
     * Source of bookId, positions and operations; when null, getRequestBody returns null.
     */
    private AdConfigDataRequest request;

    public GetAdConfigDataTask(Context context, AdProtocalTaskListener listener, AdConfigDataRequest request) {
        super(context, listener);
        this.request = request;

        this.url = AdServerUrl.configUrl;
        AdLog.debug("requestConfigData", "url=" + url);
    }


    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getContentType() {
        return "application/json";
    }

    @Override
    protected String getRequestBody() {
        // A null request yields a null body rather than an empty JSON object.
        if (request == null) {
            return null;
        }

        JsonObject requestBody = new JsonObject();
        JsonObject context = new JsonObject();
        JsonObject app = new JsonObject();
        JsonObject device = new JsonObject();

        // this.context is the task's Context; the plain name context now means the local JSON
        // object.
        app.addProperty("name", AppInfo.getAppName(this.context));
        app.addProperty("bundle", AppInfo.getPackageName(this.context));
        app.addProperty("version", AppInfo.getVersionName(this.context));

        app.addProperty("qimei", AppInfo.qimei);
        app.addProperty("qimei36", AppInfo.qimei36);
        app.addProperty("sex", UserInfo.getUserLike().getValue());
        // Boolean flags are sent as the integers 1 and 0.
        app.addProperty("young", AppInfo.youngMode ? 1 : 0);

        app.addProperty("trial", AppInfo.trialMode ? 1 : 0);
        app.addProperty("personal", AppInfo.personalRecommendationConsent ? 1 : 0);

        //  Book id, only sent when positive
        if (!TextUtils.isEmpty(request.bookId)) {
            // bookId arrives as a string: "123" is added as 123, while "0" or "-5" is left out; a
            // non-numeric string makes Long.valueOf throw NumberFormatException out of this
            // method.
            long bookId = Long.valueOf(request.bookId);
            if (bookId > 0) {
                app.addProperty("bookId", bookId);
            }
        }

        app.add("ext", new JsonObject());

        device.addProperty("userAgent", AppInfo.userAgent);
        device.addProperty("oaid", AppInfo.oaid);
        device.addProperty("androidId", SysDeviceUtils.getAndroidId());
        device.addProperty("model", DeviceInfoMonitor.getModel());
        device.addProperty("make", Build.MANUFACTURER);
        device.addProperty("brand", Build.BRAND);
        device.addProperty("os", 1);
        device.addProperty("osVersion", Build.VERSION.RELEASE);
        device.addProperty("connectionType", NetWorkUtil.getConnectionType(this.context));

        app.add("ext", new JsonObject());

        context.add("app", app);
        context.add("device", device);
        context.add("ext", new JsonObject());

        requestBody.add("context", context);

        // positions and operations are always present, as empty arrays when the request lists are
        // null or empty.
        requestBody.add("positions", toPositionsJson());
        requestBody.add("operations", toOperationsJson());

        AdLog.debug("requestConfigData", "body = " + requestBody);
        return requestBody.toString();
    }

    /**
     * Serialises the list with Gson and parses the text back into a JsonArray so it can join the
     * tree; a list of two position objects becomes a two-element array whose field names are the
     * ones Gson writes.
     */
    private JsonArray toPositionsJson() {
        JsonArray positions = new JsonArray();
        if (request.positions != null && request.positions.size() > 0) {
            String jsonStr = new Gson().toJson(request.positions);
            JsonParser parser = new JsonParser();
            positions = parser.parse(jsonStr).getAsJsonArray();
        }
        return positions;
    }

    /**
     * Same conversion as toPositionsJson, applied to the operations list.
     */
    private JsonArray toOperationsJson() {
        JsonArray operations = new JsonArray();
        if (request.operations != null && request.operations.size() > 0) {
            String jsonStr = new Gson().toJson(request.operations);
            JsonParser parser = new JsonParser();
            operations = parser.parse(jsonStr).getAsJsonArray();
        }
        return operations;
    }

}

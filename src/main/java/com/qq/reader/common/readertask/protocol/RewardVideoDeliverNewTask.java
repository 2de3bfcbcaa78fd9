/*
 * Builds a JSON POST request asking the server to deliver reward-video data for one position,
 * optionally tied to a book and chapter. A constructor fixes the endpoint and the one-element
 * position and operation lists. When the request goes out, getRequestContent assembles the body
 * from app, user and device info plus the positions, operations and reward sub-objects.
 * getBasicHeader rebuilds the headers from the same appInfo and userInfo objects, so the body and
 * headers share one source for ids, version, gender and young mode.
 */
package com.qq.reader.common.readertask.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.reader.ad.config.QRAppInfo;
import com.qq.reader.ad.config.QRUserInfo;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.msa.AndroidIdHandler;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.cooperate.adsdk.util.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RewardVideoDeliverNewTask extends ReaderProtocolJSONTask {
    public String positionTargetingItem;
    public String position;
    /**
     * Each constructor builds this as a one-element list; getPositions serializes it into the
     * "positions" JSON array.
     */
    public List<Long> positions;
    /**
     * Stays null when the short constructor is used, and getOperations then yields an empty array.
     */
    public List<Long> operations;
    /**
     * chapterId and bookId are sent only when greater than zero, so the default 0 drops the
     * property from the body.
     */
    public long chapterId;
    public long bookId;

    /**
     * The body builder and the header builder both read these, and each task instance creates its
     * own pair.
     */
    QRUserInfo userInfo = new QRUserInfo();
    QRAppInfo appInfo = new QRAppInfo();

    /**
     * Full constructor: it wraps the single position and operation into lists and keeps the
     * targeting item. The accessToken argument is stored in the position field, which getReward
     * sends as the reward "position" property.
     */
    public RewardVideoDeliverNewTask(ReaderJSONNetTaskListener listener, long position, long operation, long bookId, long chapterId, String positionTargetingItem, String accessToken) {
        super(listener);
        mUrl = OldServerUrl.REWARD_VIDEO_DELIVER_URL;
        this.bookId = bookId;
        this.positions = new ArrayList<>();
        this.positions.add(position);
        this.operations = new ArrayList<>();
        this.operations.add(operation);
        this.chapterId = chapterId;
        this.positionTargetingItem = positionTargetingItem;
        this.position = accessToken;
        setFailedType(1, 2);
    }

    /**
     * Short constructor: operations, chapterId, positionTargetingItem and position keep their
     * defaults. The body then carries an empty operations array, no chapterId, and a reward object
     * with null values.
     */
    public RewardVideoDeliverNewTask(ReaderJSONNetTaskListener listener, long position, long bookId) {
        super(listener);
        mUrl = OldServerUrl.REWARD_VIDEO_DELIVER_URL;
        this.bookId = bookId;
        this.positions = new ArrayList<>();
        this.positions.add(position);
        setFailedType(1, 2);
    }

    /**
     * Turns the Long list into a JsonArray by serializing it with Gson and parsing the text back;
     * for example [7] gives the array [7]. A null or empty list gives [].
     */
    private JsonArray getOperations() {
        JsonArray jsonArray = new JsonArray();
        if (operations != null && operations.size() > 0) {
            String jsonString = new Gson().toJson(operations);
            jsonArray = new JsonParser().parse(jsonString).getAsJsonArray();
        }
        return jsonArray;
    }

    /**
     * Does the same Gson round trip as getOperations, for the positions list.
     */
    private JsonArray getPositions() {
        JsonArray jsonArray = new JsonArray();
        if (positions != null && positions.size() > 0) {
            String jsonString = new Gson().toJson(positions);
            jsonArray = new JsonParser().parse(jsonString).getAsJsonArray();
        }
        return jsonArray;
    }

    /**
     * Both properties come straight from fields, so null fields become null-valued properties.
     */
    private JsonObject getReward() {
        JsonObject object = new JsonObject();
        object.addProperty("positionTargetingItem", positionTargetingItem);
        object.addProperty("position", position);
        return object;
    }

    @Override
    protected String getRequestContent() {
        // The body layout is {context:{app, device, ext}, positions, operations, reward}, with
        // each ext an empty object.
        JsonObject object = new JsonObject();

        JsonObject context = new JsonObject();
        JsonObject appObject = new JsonObject();
        JsonObject deviceObject = new JsonObject();

        appObject.addProperty("name", appInfo.getAppName());
        appObject.addProperty("bundle", appInfo.getPackageName());
        appObject.addProperty("version", appInfo.getVersionName());
        appObject.addProperty("qimei", appInfo.getQimei());
        appObject.addProperty("qimei36", appInfo.getQimei36());
        // sex takes the gender enum's value and young is 1 when younger mode is on, otherwise 0;
        // the X-User-Prefer header repeats both values.
        appObject.addProperty("sex", userInfo.getGender().getValue());
        appObject.addProperty("young", appInfo.isYoungerModeOn() ? 1 : 0);


        // Zero or negative ids are left out rather than sent, e.g. bookId 0 adds no bookId key.
        if (bookId > 0) {
            appObject.addProperty("bookId", bookId);
        }
        if (chapterId > 0) {
            appObject.addProperty("chapterId", chapterId);
        }
        appObject.add("ext", new JsonObject());

        deviceObject.addProperty("oaid", appInfo.getOAID());
        deviceObject.addProperty("androidId", AndroidIdHandler.getCachedAndroidId());
        deviceObject.addProperty("model", DeviceInfoMonitor.getModel());
        deviceObject.addProperty("make", Build.MANUFACTURER);
        deviceObject.addProperty("brand", Build.BRAND);
        // os and connectionType are fixed values that are not read from the device.
        deviceObject.addProperty("os", 1);
        deviceObject.addProperty("osVersion", Build.VERSION.RELEASE);
        deviceObject.addProperty("connectionType", 0);
        appObject.add("ext", new JsonObject());

        context.add("app", appObject);
        context.add("device", deviceObject);
        context.add("ext", new JsonObject());

        object.add("context", context);
        object.add("positions", getPositions());
        object.add("operations", getOperations());
        object.add("reward", getReward());

        return object.toString();
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    /**
     * Clears the shared mHeaders map and refills it on every call, so any header added to it
     * earlier is dropped.
     */
    @Override
    public HashMap<String, String> getBasicHeader() {
        mHeaders.clear();
        String contentType = getContentType();
        if (!TextUtils.isEmpty(contentType)) {
            mHeaders.put("Content-type", contentType);
        }

        StringBuilder userAgentBuilder = new StringBuilder();
        // The User-Agent has the form "<name>/android/<versionName>;", followed by "
        // channel=<channel>;" only when a channel is set.
        userAgentBuilder.append("XXReader").append("/")
                .append("android").append("/")
                .append(appInfo.getVersionName()).append(";");
        if (!TextUtils.isEmpty(AppInfo.channel)) {
            userAgentBuilder.append(" channel=").append(AppInfo.channel).append(";");
        }

        mHeaders.put("User-Agent", userAgentBuilder.toString());

        // Authorization is added only when both nickname and userId are non-empty. It has the form
        // "<prefix>/<appId>/<channelId> <nickname>:<userId>", and the slashes stay even when appId
        // or channelId is empty, e.g. "<prefix>//ch1 nick:42".
        if (!TextUtils.isEmpty(userInfo.getNickname()) && !TextUtils.isEmpty(userInfo.getUserId())) {
            StringBuilder authorizationBuilder = new StringBuilder();
            authorizationBuilder.append("Ixlefen").append("/");
            if (!TextUtils.isEmpty(appInfo.getAppId())) {
                authorizationBuilder.append(appInfo.getAppId());
            }
            authorizationBuilder.append("/");
            if (!TextUtils.isEmpty(appInfo.getChannelId())) {
                authorizationBuilder.append(appInfo.getChannelId());
            }
            authorizationBuilder.append(" ").append(userInfo.getNickname() + ":" + userInfo.getUserId());
            mHeaders.put("Authorization", authorizationBuilder.toString());
        }

        // Each id is written as "key=value;" only when present, while sex and young are always
        // appended, e.g. "oaid=abc;sex=<v>;young=0".
        StringBuilder userPreferBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(appInfo.getQimei())) {
            userPreferBuilder.append("qimei=").append(appInfo.getQimei()).append(";");
        }
        if (!TextUtils.isEmpty(appInfo.getQimei36())) {
            userPreferBuilder.append("qimei36=").append(appInfo.getQimei36()).append(";");
        }
        if (!TextUtils.isEmpty(appInfo.getOAID())) {
            userPreferBuilder.append("oaid=").append(appInfo.getOAID()).append(";");
        }
        userPreferBuilder.append("sex=").append(userInfo.getGender().getValue()).append(";");
        userPreferBuilder.append("young=").append(appInfo.isYoungerModeOn() ? 1 : 0);
        mHeaders.put("X-User-Prefer", userPreferBuilder.toString());
        return mHeaders;
    }
}

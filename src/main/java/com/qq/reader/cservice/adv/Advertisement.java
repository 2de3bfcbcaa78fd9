/*
 * Turns one entry of the ad protocol's "ads" array into an ad object, and keeps the app's per-ad
 * and per-position local records in the "ADV" preferences, the same file AdvertisementHandle uses
 * for its saved answer. parse fills the fields from the JSON, the getters and setters carry them
 * to the pages, and onClicked clears the new and red-tip flags in memory only. The static record
 * methods each write under their own key prefix. getSavedStatus and saveStatus are the pair
 * AdvertisementHandle uses to keep an ad's status across refreshes.
 */
package com.qq.reader.cservice.adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One operating ad of an ad position, as the ad protocol gives it ({"id", "title", "qurl", ...}),
 * plus the app's local records of it (shown today, closed, saved times) in the "ADV" preferences.
 */
public class Advertisement {

    /**
     * Shared with AdvertisementHandle; the key prefixes below keep these records apart from its
     * "last_response" entry.
     */
    private static final String PREF = "ADV";

    private final long id;
    private final String cl;
    private String positionId;
    private String title;
    private String description;
    private String content;
    private String imageUrl;
    private String jumpUrl;
    private String extraInfo;
    private String type;
    private String statParams;
    private String algInfo;
    private String origin;
    private String tagName;
    private int showType;
    private int showMode;
    private int resourceType;
    private int priority;
    private int clickType;
    private int status;
    private int redTipStatus;
    private boolean repeatable;
    private boolean needLogin;

    public Advertisement(long id, String cl) {
        this.id = id;
        this.cl = cl;
    }

    /** Builds an ad of positionId from one entry of the "ads" array; null without a numeric "id". */
    public static Advertisement parse(String positionId, JSONObject json) {
        if (json == null) {
            return null;
        }
        long id;
        try {
            // optString gives "" for a missing id and the text of a number for a numeric one, so
            // {"id": 42} and {"id": "42"} both give 42. A missing, empty or non-integer id makes
            // the caller skip the whole entry.
            id = Long.parseLong(json.optString("id"));
        } catch (NumberFormatException e) {
            return null;
        }
        Advertisement adv = new Advertisement(id, json.optString("cl"));
        adv.positionId = positionId;
        adv.title = json.optString("title");
        // "desc" wins; "description" is read only when "desc" is absent.
        adv.description = json.optString("desc", json.optString("description"));
        adv.content = json.optString("content");
        adv.imageUrl = json.optString("imageUrl");
        adv.jumpUrl = json.optString("qurl");
        adv.type = json.optString("type");
        JSONObject ext = json.optJSONObject("extInfo");
        // extInfo may come as an object or as a string; either way extraInfo holds its text (""
        // when absent), which getExtra parses again on each call.
        adv.extraInfo = ext != null ? ext.toString() : json.optString("extInfo");
        JSONObject stat = json.optJSONObject("statParams");
        // Without a statParams object, statParams, algInfo and origin stay null.
        if (stat != null) {
            adv.statParams = stat.toString();
            adv.algInfo = stat.optString("alg_info");
            adv.origin = stat.optString("origin");
        }
        JSONObject control = json.optJSONObject("controlParams");
        if (control == null) {
            // When there is no controlParams object, the control values are read from the entry
            // itself; any missing one is 0.
            control = json;
        }
        adv.showType = control.optInt("showType");
        adv.showMode = control.optInt("showMode");
        adv.resourceType = control.optInt("resourceType");
        adv.priority = control.optInt("priority");
        adv.clickType = control.optInt("clickType");
        // Only exactly 1 counts as true; 0, 2 or a missing value give false.
        adv.repeatable = control.optInt("repeatable") == 1;
        adv.needLogin = control.optInt("needLogin") == 1;
        adv.redTipStatus = control.optInt("redTip");
        // Every parsed ad starts as new; AdvertisementHandle.parse then replaces this with the
        // status saved for the id, if there is one.
        adv.status = 1;
        return adv;
    }

    public long getId() {
        return id;
    }

    public String getCl() {
        return cl;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /** The click action of this ad (opens its jump url). */
    public AdvAction getAdvAction() {
        return new AdvAction(this);
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /** A value of the ad's extInfo object, "" when absent. */
    public String getExtra(String key) {
        // Null or empty extraInfo, and text that is not a JSON object, give "". For example,
        // extraInfo {"color":"red"} gives "red" for "color" and "" for any other key.
        if (TextUtils.isEmpty(extraInfo)) {
            return "";
        }
        try {
            return new JSONObject(extraInfo).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public String getType() {
        return type;
    }

    public String getStatParams() {
        return statParams;
    }

    public void setStatParams(String statParams) {
        this.statParams = statParams;
    }

    public String getAlgInfo() {
        return algInfo;
    }

    public void setAlgInfo(String algInfo) {
        this.algInfo = algInfo;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getShowType() {
        return showType;
    }

    public int getShowMode() {
        return showMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getPriority() {
        return priority;
    }

    public int getClickType() {
        return clickType;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public boolean needLogin() {
        return needLogin;
    }

    /** 1 while the ad is new to the user, 0 once seen or used. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The user opened the ad: it is no longer new. */
    public void onClicked() {
        // Only the fields change; the status reaches the preferences only when
        // AdvertisementHandle.updateAdvertisement saves it.
        status = 0;
        redTipStatus = 0;
    }

    public int getRedTipStatus() {
        return redTipStatus;
    }

    public void setRedTipStatus(int redTipStatus) {
        this.redTipStatus = redTipStatus;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private static String today() {
        // The local calendar day as eight digits; Locale.US keeps the digits ASCII, so saved and
        // fresh values compare as equal strings.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void recordShown(Context context, String key) {
        // apply writes to disk in the background, but a read in this process right after already
        // sees the new value.
        prefs(context).edit().putString("shown_" + key, today()).apply();
    }

    public static boolean isShownToday(Context context, String key) {
        // True only for a record made on the same local calendar day: one saved at 23:59 reads
        // false at 00:01 the next day. Without a record the stored value is null, so the result is
        // false.
        return today().equals(prefs(context).getString("shown_" + key, null));
    }

    public static void setClosed(Context context, String positionId) {
        prefs(context).edit().putBoolean("closed_" + positionId, true).apply();
    }

    public static boolean isClosed(Context context, String positionId) {
        // Nothing in this class clears the flag, so once set the position reads as closed from
        // then on.
        return prefs(context).getBoolean("closed_" + positionId, false);
    }

    public static void saveTime(Context context, String key) {
        // Wall-clock milliseconds; getTime answers 0 for a key that was never saved.
        prefs(context).edit().putLong("time_" + key, System.currentTimeMillis()).apply();
    }

    public static long getTime(Context context, String key) {
        return prefs(context).getLong("time_" + key, 0L);
    }

    public static void saveConfigInt(Context context, String key, int value) {
        prefs(context).edit().putInt("int_" + key, value).apply();
    }

    public static int getConfigInt(Context context, String key, int def) {
        return prefs(context).getInt("int_" + key, def);
    }

    /** The local status of an ad, saved by AdvertisementHandle.updateAdvertisement; def if never saved. */
    static int getSavedStatus(Context context, long id, int def) {
        // Keyed by the numeric ad id alone, so the same id shares one status across every position
        // it appears in.
        return prefs(context).getInt("status_" + id, def);
    }

    static void saveStatus(Context context, long id, int status) {
        prefs(context).edit().putInt("status_" + id, status).apply();
    }
}

/*
 * Static access to saved app settings and to request signatures. Getters and setters read and
 * write named SharedPreferences files (SYS_CONFIG, USER_CONFIG, SETTING and the two lottie groups)
 * through the KVStorage helpers, and openDay is cached in a static field after the first read. The
 * sign builders join the uin or user name, the Qimei from SysConfig, the protocol flag, a fixed
 * app string and the channel with "|" and hash the result with MD5Coding. Login signs go through
 * md5Join with the salt from EasyEncrypt. The uin comes from the login API provider, and "0" is
 * used when it is blank.
 */
package com.qq.reader.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.common.ostar.OstarSDKUtil;
import com.qq.reader.common.utils.ChannelUtil;
import com.qq.reader.common.utils.ProtocalUtil;
import com.qq.reader.common.utils.RDMUtil;
import com.qq.reader.common.utils.crypto.EasyEncrypt;
import com.qq.reader.common.utils.crypto.MD5Coding;
import com.qq.reader.login.client.api.ILoginClientApi;
import com.ixlefen.component.kvstorage.KVStorage;
import com.ixlefen.component.router.YWRouter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 公用的一些配置属性
 */
public class CommonConfig extends KVStorage {
    /**
     * Cache for the saved open day, where -1 means not yet read: getOpenDay loads it from prefs
     * and setOpenDay writes both the cache and prefs.
     */
    public static int openDay = -1;
    public static int pendingFlag = 0;
    /** The id of the online book open in the reader ("" when none is open). */
    public static String currentOnlineBookId = "";
    public static ArrayList<String> cacheList = new ArrayList<>();


    /**
     * Lottie JSON and color for the pull-to-refresh view, kept in the SWIPE_REFRESH file; the
     * color defaults to opaque white and the JSON to "".
     */
    public static class SwipeRefresh {
        public static String getLottieJson() {
            return getPrefs("SWIPE_REFRESH").getString("lottie_json", "");
        }

        public static int getColor() {
            return getPrefs("SWIPE_REFRESH").getInt("color", 0xFFFFFFFF);
        }

        public static void setLottieJson(String lottie_json) {
            saveEditor(getEditor("SWIPE_REFRESH").putString("lottie_json", lottie_json), true);
        }

        public static void setColor(int color) {
            applyEditor(getEditor("SWIPE_REFRESH").putInt("color", color));
        }
    }

    /**
     * Lottie JSON for the progress bar, kept in the PROGRESS_BAR file; it reads as "" until saved.
     */
    public static class ProgressBar {
        public static String getLottieJson() {
            return getPrefs("PROGRESS_BAR").getString("lottie_json", "");
        }

        public static void setLottieJson(String lottie_json) {
            saveEditor(getEditor("PROGRESS_BAR").putString("lottie_json", lottie_json), true);
        }
    }

    /**
     * Hashes the user name, the Qimei ("" when none can be found), the protocol flag, a fixed app
     * string, the channel and userLevel as the tag. A userLevel of -1 drops the level segment, and
     * extra is "", so nothing follows the trailing "1" of the result.
     */
    public static String buildDeviceSign(Context context, String userName, int userLevel) {

        String s = SysConfig.getQimei(context);
        return buildSignWithExtra(userName, s, ProtocalUtil.getProtocolFlag(), "xxreader_2.3.15.888_android", ChannelUtil.getChannel(context), userLevel, "");
    }

    public static boolean isTrialMode() {
        return getPrefs("USER_CONFIG").getBoolean("USER_TRIAL_MODE", false);
    }

    public static void setActivityStartTime(Context ctx, long time) {
        applyEditor(getEditor("SYS_CONFIG").putLong("ACTIVITY_START_TIME", time));
    }

    public static void setOpenDay(Context ctx, int day) {
        openDay = day;
        applyEditor(getEditor("SYS_CONFIG").putInt("OPEN_DAY", day));
    }

    public static void setAssetVersion(int version) {
        applyEditor(getEditor("SYS_CONFIG").putInt("ASSET_VERSION", version));
    }

    /**
     * Stored as int 1 or 0 under clipboardKey; getOpenClipboard returns 1 until a value has been
     * saved.
     */
    public static void setOpenClipboard(boolean value) {
        getPrefs("USER_CONFIG").edit().putInt(clipboardKey, value ? 1 : 0).apply();
    }

    /**
     * Whether the feed pages keep from loading more rows when their list nears its end (a saved
     * switch, off unless set).
     */
    public static boolean isAutoLoadMoreDisabled() {
        return getPrefs("USER_CONFIG").getBoolean("AUTO_LOAD_MORE_DISABLED", false);
    }

    /** Whether the featured feed tab is closed (a saved switch, off unless set). */
    public static boolean isFeaturedFeedClosed() {
        return getPrefs("USER_CONFIG").getBoolean("FEATURED_FEED_CLOSED", false);
    }

    public synchronized static void setTrialMode(boolean isTrial) {
        applyEditor(getEditor("USER_CONFIG").putBoolean("USER_TRIAL_MODE", isTrial));
    }

    /**
     * The top-level getters and setters read through this helper in private mode, and the nested
     * SwipeRefresh and ProgressBar classes reuse it with their own file names.
     */
    protected static SharedPreferences getPrefs(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static long getActivityStartTime(Context ctx) {
        return getPrefs("SYS_CONFIG").getLong("ACTIVITY_START_TIME", -1l);
    }

    /**
     * Prefs are read only while the cache holds -1, so if nothing is saved (or -1 was saved),
     * every call reads prefs again.
     */
    public static int getOpenDay(Context ctx) {
        if (openDay == -1) {
            openDay = getPrefs("SYS_CONFIG").getInt("OPEN_DAY", -1);
        }
        return openDay;
    }

    public static int getAssetVersion() {
        return getPrefs("SYS_CONFIG").getInt("ASSET_VERSION", 0);
    }

    /**
     * 判断一个字符串中大写的位置
     */
    public static String toCaseMask(String src) {
        if (src == null || src.length() <= 0) {
            return "";
        }
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            if (Character.isUpperCase(c)) {
                ret.append("1");
            } else {
                ret.append("0");
            }
        }
        return ret.toString();
    }

    private static String clipboardKey = "open_clipboard";

    public static int getOpenClipboard() {
        return getPrefs("USER_CONFIG").getInt(clipboardKey, 1);
    }


    /**
     * Uses uin "0" when the provider returns null or only spaces, then signs without a tag.
     */
    public static String getLoginSign(Context context) {
        String loginUin = YWRouter.getProvider(ILoginClientApi.class).getValue("login_uin");
        String s = "0";
        if (loginUin != null && loginUin.trim().length() != 0) {
            s = loginUin;
        }
        return buildLoginSign(context, s);
    }

    /**
     * Same uin rule as getLoginSign, but sex is passed as the tag, which also puts the protocol
     * flag into the hash.
     */
    public static String getLoginSignWithParam(Context context, int sex) {
        String loginUin = YWRouter.getProvider(ILoginClientApi.class).getValue("login_uin");
        String s = "0";
        if (loginUin != null && loginUin.trim().length() != 0) {
            s = loginUin;
        }
        return buildLoginSignWithType(context, s, sex);
    }

    /**
     * Device-id storage in the SYS_CONFIG file, plus a deprecated channel id in SETTING, read
     * through KVStorage.getPreferences.
     */
    public static class SysConfig extends KVStorage {
        @Deprecated
        public static String getChannelId(Context context) {
            return getPreferences("SETTING").getString("ChannelId", "");
        }

        @Deprecated
        public static void setChannelId(Context context, String channelID) {
            applyEditor(getEditor("SETTING").putString("ChannelId", channelID));
        }

        /**
         * Returns null when nothing is saved or the read throws; any exception is only printed.
         */
        private static String getStoredQimei() {
            String rimei = null;
            try {
                rimei = getPreferences("SYS_CONFIG").getString("sp_qimei", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rimei;
        }

        private static String getStoredQimeiNew(Context context) {
            String rimei = null;
            try {
                rimei = getPreferences("SYS_CONFIG").getString("sp_qimei_new", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rimei;
        }

        /**
         * Lookup order: the live id from RDMUtil.getOstarId (any Throwable is printed and
         * ignored), then the saved sp_qimei value. If both are empty, it calls
         * OstarSDKUtil.queryOstar16And36 and returns "", so the result is never null.
         */
        public static String getQimei(Context context) {
            String rimei = null;
            try {
                rimei = RDMUtil.getOstarId();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (TextUtils.isEmpty(rimei)) {
                rimei = getStoredQimei();
            }
            if (TextUtils.isEmpty(rimei)) {
                OstarSDKUtil.queryOstar16And36(null);
                rimei = "";
            }
            return rimei;
        }

        /**
         * Same order as getQimei, but it uses RDMUtil.getOstarToken and the sp_qimei_new key.
         */
        public static String getQimeiNew(Context context) {
            String rimei = null;
            try {
                rimei = RDMUtil.getOstarToken();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (TextUtils.isEmpty(rimei)) {
                rimei = getStoredQimeiNew(context);
            }
            if (TextUtils.isEmpty(rimei)) {
                OstarSDKUtil.queryOstar16And36(null);
                rimei = "";
            }
            return rimei;
        }

        /**
         * On Android, putString with a null value removes the key, so passing null clears the
         * stored id.
         */
        public static void setQimei(Context context, @Nullable String rimei) {
            applyEditor(getEditor("SYS_CONFIG").putString("sp_qimei", rimei));
        }

        public static void setQimeiNew(Context context, @Nullable String rimei) {
            applyEditor(getEditor("SYS_CONFIG").putString("sp_qimei_new", rimei));
        }

    }


    public static String buildSign(String uin, String rimei, String protocolFlag, String physicalFlag, String channel, int tag) {
        return buildSignWithExtra(uin, rimei, protocolFlag, physicalFlag, channel, tag, "");
    }

    /**
     * Each part is followed by "|", and the tag segment is skipped when tag is -1; then come a
     * fixed literal, "|" and extra. For example, u, q, p, f, c with tag 3 and extra "x" hashes
     * "u|q|p|f|c|3|<literal>|x" and returns that hash followed by "1x".
     */
    public static String buildSignWithExtra(String uin, String qimei, String protocolFlag, String physicalFlag
            , String channel, int tag, String extra) {

        StringBuilder builder = new StringBuilder();
        builder.append(uin);
        builder.append("|");
        builder.append(qimei);
        builder.append("|");
        builder.append(protocolFlag);
        builder.append("|");
        builder.append(physicalFlag);
        builder.append("|");
        builder.append(channel);
        builder.append("|");
        if (tag != -1) {
            builder.append(tag);
            builder.append("|");
        }
        builder.append("SIGN_SALT_PLACEHOLDER");
        builder.append("|");
        if (!TextUtils.isEmpty(extra)) {
            builder.append(extra);
        }
        return MD5Coding.encode(builder.toString().getBytes(StandardCharsets.UTF_8)) + "1" + extra;
    }

    /**
     * Login sign with a tag: md5Join over the fixed app string, the channel, the uin, the
     * EasyEncrypt salt, the tag and the protocol flag.
     */
    public static String buildLoginSignWithType(Context context, String uin, int tag) {
        String channel = ChannelUtil.getChannel(context);
        final String uSaltNew = EasyEncrypt.getSalt();
        return md5Join("xxreader_2.3.15.888_android", channel, uin, uSaltNew, tag, ProtocalUtil.getProtocolFlag());
    }


    /**
     * Hashes bid|channel|uin|saltNew and adds |tag|protocolFlag only when tag is not -1. For
     * example, tag 2 hashes "b|c|u|s|2|p", while tag -1 hashes "b|c|u|s".
     */
    public static String md5Join(String bid, String channel, String uin, String saltNew, int tag, String protocolFlag) {
        StringBuilder sb = new StringBuilder();
        sb.append(bid);
        sb.append("|");
        sb.append(channel);
        sb.append("|");
        sb.append(uin);
        sb.append("|");
        sb.append(saltNew);
        if (tag != -1) {
            sb.append("|");
            sb.append(tag);
            sb.append("|");
            sb.append(protocolFlag);
        }
        return MD5Coding.encode(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Passes tag -1, so neither the tag nor the protocol flag enters the hash.
     */
    public static String buildLoginSign(Context context, String uin) {
        String channel = ChannelUtil.getChannel(context);
        final String uSaltNew = EasyEncrypt.getSalt();
        return md5Join("xxreader_2.3.15.888_android", channel, uin, uSaltNew, -1, ProtocalUtil.getProtocolFlag());
    }

    /**
     * Uses the login uin (or "0" when blank) as the user name for buildDeviceSign, with tag as the
     * level.
     */
    public static String getLoginSignLegacy(Context context, int tag) {
        String uin = YWRouter.getProvider(ILoginClientApi.class).getValue("login_uin");
        if (uin == null || uin.trim().length() == 0) {
            uin = "0";
        }
        return buildDeviceSign(context, uin, tag);
    }
}

/*
 * Builds the older generation's server and web URLs by putting fixed paths after the hosts from
 * OldServerUrl: SERVER_URL for API calls and WEB_BASE_URL for web pages. The constants are fixed
 * once the class loads. The three methods build a new string on each call, adding the book id
 * where they take one and always adding OldServerUrl.getCommonParams(context) after an "&" or "?"
 * they write themselves.
 */
package com.qq.reader.appconfig;

import android.content.Context;

/**
 * URLs of the older generation's server calls, on the hosts of OldServerUrl (FlavorConfig). A URL
 * ending in "?" or "=" takes its parameters appended directly.
 */
public class AppUrlConfig {
    public static final String SERVER_URL = OldServerUrl.SERVER_URL;
    public static final String BASE_URL = OldServerUrl.BASE_URL;
    /**
     * Holds the same value as BASE_URL under a second name; both come from OldServerUrl.BASE_URL.
     */
    public static final String baseUrl = BASE_URL;
    public static final String WEB_BASE_URL = OldServerUrl.WEB_BASE_URL;

    public static final String ROOKIE_GIFT_URL = SERVER_URL + "rookie/gift?";
    public static final String REWARD_VIDEO_DELIVER_URL = SERVER_URL + "reward/video/deliver?";
    /**
     * Ends in "lastTime=", so the caller appends the time value itself; for example, appending 0
     * gives "world/news?lastTime=0".
     */
    public static final String WORLD_NEWS_URL = SERVER_URL + "world/news?lastTime=";
    public static final String WORLD_NEWS_TREASURE_URL = SERVER_URL + "world/news/treasure?";
    public static final String COMIC_COUPON_URL = SERVER_URL + "comic/coupon";
    public static final String COMIC_COUPON_POP_INFO_URL = SERVER_URL + "comic/coupon/pop/info";
    public static final String COMIC_DIRECTORY_URL = SERVER_URL + "comic/directory";
    public static final String FEEDBACK_SERVER_URL = SERVER_URL + "feedback/";
    public static final String gameBannerUrl = SERVER_URL + "nativepage/game/banner";
    /**
     * Ends in "bids=" for the ids the caller appends; the two URLs after it take one "bid=" value
     * or further parameters in the same way.
     */
    public static final String checkKapaiSupportUrl = SERVER_URL + "kapai/check/support?bids=";
    public static final String queryThisBookKapaiStateUrl = SERVER_URL + "kapai/book/state?bid=";
    public static final String batchPayObtainKapaiUrl = SERVER_URL + "kapai/batch/pay/obtain?";
    public static final String KAPAI_SHARE_URL = WEB_BASE_URL + "kapai/share?qurl=";

    public static class Note {
        public static final String UPDATE_OLD_NOTE_URL = SERVER_URL + "note/update/old?";
    }

    public static class Comment {
        public static final String COMMENT_DANMAKU_URL = SERVER_URL + "comment/danmaku";
    }

    public static class VipUrls {
        /**
         * Already carries c_platform=android, so any further parameter must be joined with "&".
         */
        public static final String PRIVILEGE_URL = WEB_BASE_URL + "vip/privilege?" + "c_platform=android";
    }

    public static class ConfigUrls {
        public static final String OPEN_VIP_CONFIG_URL = SERVER_URL + "vip/open/config";
    }

    /** Web page of the book's contents (directory). */
    public static String getContentUrl(Context context, long bookId) {
        // For bookId 42 this gives WEB_BASE_URL + "book/content?bid=42&" followed by the common
        // parameters.
        return WEB_BASE_URL + "book/content?bid=" + bookId + "&" + OldServerUrl.getCommonParams(context);
    }

    public static String getBookDetailUrl(Context context, long bookId) {
        // No separator is added before "bid=", so the result is well formed only if
        // BOOK_DETAIL_URL already ends in "?" or "&".
        return OldServerUrl.BOOK_DETAIL_URL + "bid=" + bookId + "&" + OldServerUrl.getCommonParams(context);
    }

    /** Web page where VIP membership is opened. */
    public static String getVipUrl(Context context) {
        return WEB_BASE_URL + "vip/open?" + OldServerUrl.getCommonParams(context);
    }
}

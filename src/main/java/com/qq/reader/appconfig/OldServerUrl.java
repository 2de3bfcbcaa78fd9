/*
 * Builds the addresses the app uses to reach its older server API and its web pages, as string
 * constants plus a few helpers. Each address is either the API host or the H5 host followed by a
 * fixed path. Both hosts are read once, when the class is initialized. Addresses ending in '/' are
 * prefixes for a further path. Those ending in '?' take the caller's query, and those with neither
 * need the caller to add '?' before any parameter. The helpers add the shared platform and version
 * parameters, set or read the usid query parameter, and answer requests under offlineResourceUrl
 * from the offline data cache. The nested classes group further addresses by path prefix.
 */
package com.qq.reader.appconfig;

/**
 * Addresses of the older server API. Every path hangs off the configured API host
 * (FlavorConfig.serverUrl) or the H5 host (FlavorConfig.h5Url); constants ending in "?" or "="
 * expect the caller to append parameters.
 */
public class OldServerUrl {
    /**
     * Read once, at class initialization. Every constant and method below is built on this copy,
     * so the API host is fixed once OldServerUrl has loaded.
     */
    public static final String SERVER_URL = FlavorConfig.serverUrl;
    public static final String WEB_BASE_URL = FlavorConfig.h5Url;
    /**
     * This is a field despite its get prefix, so its value is fixed at class initialization.
     * Callers append the query after the '?'.
     */
    public static final String getTingUrl = SERVER_URL + "ting/book?";

    /**
     * The saved copy of an offline resource of a web page (an address under offlineResourceUrl, kept in
     * the offline data cache under the MD5 of its address), or null when there is none.
     */
    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse getOfflineResponse(String url) {
        // Any address that begins with offlineResourceUrl qualifies, whatever follows, so
        // sub-paths and query strings pass too. Null or any other address returns null, which
        // means no offline copy.
        if (url == null || !url.startsWith(offlineResourceUrl)) {
            return null;
        }
        // The file is named by the MD5 of the whole address, query included, so
        // ".../offline/resource/a.js?v=1" and "...a.js?v=2" map to different files.
        // offlineDataCacheDir is joined to the hash with no separator, so it has to end with one.
        java.io.File file = new java.io.File(com.xx.reader.common.Constant.offlineDataCacheDir
                + com.ixlefen.reader.zebra.utils.MD5Utils.getMD5(url));
        // A missing file counts as a plain miss. Nothing is fetched or written here.
        if (!file.exists()) {
            return null;
        }
        try {
            // The MIME type comes from the address's extension. For
            // ".../offline/resource/main.css", getFileExtensionFromUrl gives "css", which
            // MimeTypeMap then looks up. No extension or an unknown one gives null, and the type
            // falls back to text/plain.
            String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(url));
            // The charset is given as utf-8 whatever the type. The opened stream is not closed
            // here; it passes to the returned response, whose reader owns it.
            return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(
                    mime != null ? mime : "text/plain", "utf-8", new java.io.FileInputStream(file));
        } catch (java.io.IOException e) {
            // FileInputStream throws FileNotFoundException, an IOException, if the file vanished
            // after the exists() check or can't be opened. That case is treated as a miss too.
            return null;
        }
    }

    /**
     * Built on every call, but always from the same SERVER_URL, so it yields the same text each
     * time. Parameters follow the '?'.
     */
    public static String getEpubUrl() {
        return SERVER_URL + "epub/download?";
    }

    public static String getTingDirUrl() {
        return SERVER_URL + "ting/dir?";
    }

    /** Web page shown in place of a page that failed to load; type tells which failure. */
    public static String getErrorPageUrl(int type) {
        // Type 2, for example, gives WEB_BASE_URL + "error?type=2". No common parameters are added
        // to this page.
        return WEB_BASE_URL + "error?type=" + type;
    }

    public static String getMyAccountUrl(android.content.Context context) {
        // The common parameters follow "account?" directly, giving for example
        // "...account?c_platform=android&mversion=1.0&os=13".
        return WEB_BASE_URL + "account?" + getCommonParams(context);
    }

    public static String getCommentUrl(android.content.Context context, String commentId) {
        // commentId is inserted as given, without Uri.encode, ahead of the common parameters. A
        // null id becomes the text "null".
        return WEB_BASE_URL + "comment/detail?commentid=" + commentId + "&" + getCommonParams(context);
    }

    /** Platform, app version and OS version, as query parameters without a leading separator. */
    public static String getCommonParams(android.content.Context context) {
        // Starts empty, so a null context or a failed lookup still yields a "mversion=" parameter
        // with no value instead of an exception.
        String version = "";
        if (context != null) {
            try {
                // getPackageInfo can throw NameNotFoundException. The broad catch also absorbs any
                // other failure from the package manager, leaving the version empty.
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception ignored) {
                // unknown version stays empty
            }
        }
        // Both values go through Uri.encode, so a version such as "1.2 beta" becomes "1.2%20beta".
        // A typical result is "c_platform=android&mversion=7.5.0&os=13". Callers put the '?' or
        // '&' in front.
        return "c_platform=android&mversion=" + android.net.Uri.encode(version)
                + "&os=" + android.net.Uri.encode(android.os.Build.VERSION.RELEASE);
    }

    /** Sets (or replaces, or with an empty id removes) the usid parameter of a URL. */
    public static String addUsid(String url, String usid) {
        // A null URL stays null. A null or empty usid is handled below as a removal.
        if (url == null) {
            return null;
        }
        // Drops the parameter and one following '&', but keeps its leading '?' or '&'.
        // "h/p?a=1&usid=x&b=2" becomes "h/p?a=1&b=2", and "h/p?usid=x&a=1" becomes "h/p?a=1". The
        // [?&] anchor keeps names that merely end in usid, such as myusid, from matching.
        String base = url.replaceAll("([?&])usid=[^&]*&?", "$1");
        // When usid was last, the kept separator is left dangling: "h/p?a=1&usid=x" becomes
        // "h/p?a=1&", and "h/p?usid=x" becomes "h/p?". One trailing character is cut so the join
        // below adds exactly one separator.
        if (base.endsWith("&") || base.endsWith("?")) {
            base = base.substring(0, base.length() - 1);
        }
        if (usid == null || usid.length() == 0) {
            return base;
        }
        // Joins with '&' if a query remains and with '?' otherwise. With usid "7", "h/p" gives
        // "h/p?usid=7" and "h/p?a=1" gives "h/p?a=1&usid=7". The value is appended unencoded and
        // always goes last.
        return base + (base.contains("?") ? "&" : "?") + "usid=" + usid;
    }

    public static String getUsidFromUrl(String url) {
        if (url == null) {
            return "";
        }
        // The first usid parameter wins, and its value runs to the next '&' or the end of the
        // string, returned undecoded. "h/p?a=1&usid=abc&b=2" gives "abc". No match, like a null
        // URL, gives an empty string rather than null.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]usid=([^&]*)").matcher(url);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Constants from here on are computed in declaration order at class initialization. A field
     * that reads another by its simple name, as F2 does below, compiles only if that field is
     * declared above it.
     */
    public static final String ACTIVITY_BASE_URL = SERVER_URL + "activity/";
    public static final String ADD_COMMENT_REPLY_URL = SERVER_URL + "add/comment/reply?";
    public static final String AD_SERVER_URL = SERVER_URL + "ad/";
    /** The report of an ad (LinearMenuOfReport, menu type 103). */
    public static final String AD_REPORT_URL = AD_SERVER_URL + "report?";
    public static final String APPOINTED_BOOK_LIST_URL = SERVER_URL + "appointed/book/list?";
    /** The report of an illegal comment or reply (IllegalCommentReportTask). */
    public static final String COMMENT_REPORT_URL = SERVER_URL + "comment/report?";
    public static final String ATTRIBUTION_URL = SERVER_URL + "attribution?";
    public static final String AUDIO_AUTH_CHAPTERS = SERVER_URL + "audio/auth/chapters?";
    public static final String AUDIO_CHAPTER_BUY_INFO = SERVER_URL + "audio/chapter/buy/info?";
    public static final String AUDIO_QUESTION_BUY_URL = SERVER_URL + "audio/question/buy?";
    public static final String AUDIO_QUESTION_QUIZ_URL = SERVER_URL + "audio/question/quiz?";
    public static final String AUDIO_QUESTION_REFUSE_URL = SERVER_URL + "audio/question/refuse?";
    public static final String AUDIO_QUESTION_REPORT_URL = SERVER_URL + "audio/question/report?";
    public static final String AUTO_COUPON_BASE_URL = SERVER_URL + "auto/coupon/";
    /**
     * These aliases hold the same text as SERVER_URL. So do baseServerUrl, baseUrl,
     * defaultServerUrl, serverBaseUrl, serverRootUrl and serverUrl further down. Unless SERVER_URL
     * is a compile-time constant, each + "" makes a separate String object, so compare them with
     * equals, not ==.
     */
    public static final String BASE_SERVER_URL = SERVER_URL + "";
    public static final String BASE_URL = SERVER_URL + "";
    public static final String BASE_WEB_URL = WEB_BASE_URL + "";
    public static final String BEST_REPLY_URL = SERVER_URL + "best/reply?";
    public static final String BOOKSHELF_GIFT_URL = SERVER_URL + "bookshelf/gift?";
    public static final String BOOK_BASE_URL = SERVER_URL + "book/";
    /**
     * This one, like every WEB_BASE_URL address here, is a page on the H5 host rather than an API
     * endpoint on SERVER_URL.
     */
    public static final String BOOK_DETAIL_URL = WEB_BASE_URL + "book/detail?";
    public static final String BOOK_MANAGER_AUTHORITY_URL = SERVER_URL + "book/manager/authority?";
    public static final String BOOK_MANAGER_LIST_URL = SERVER_URL + "book/manager/list?";
    public static final String BOOK_NEED_PAY_URL = SERVER_URL + "book/need/pay?";
    public static final String BOOK_SERVER_URL = SERVER_URL + "book/";
    public static final String BOOK_SET_PRIVATE_URL = SERVER_URL + "book/set/private?";
    public static final String BOOK_SHARE_URL = WEB_BASE_URL + "book/share?";
    public static final String BOOK_SHORTAGE_BASE_URL = SERVER_URL + "book/shortage/";
    public static final String BOOK_SQUARE_SERVER = SERVER_URL + "book/square/";
    public static final String BOOK_SQUARE_SERVER_URL = SERVER_URL + "book/square/";
    public static final String BOOK_STACK_TAB_INFO_URL = SERVER_URL + "book/stack/tab/info?";
    public static final String BOOK_TICKET_URL = SERVER_URL + "book/ticket?";
    public static final String BOOK_UPDATE_URL = SERVER_URL + "book/update?";
    public static final String BOOK_USER_SCORE_URL = SERVER_URL + "book/user/score";
    public static final String BUY_SERVER_URL = SERVER_URL + "buy/";
    public static final String CHANGE_GENDER_URL = SERVER_URL + "change/gender?";
    public static final String CHANGE_NICK_URL = SERVER_URL + "change/nick?";
    public static final String CHAPTER_USER_FEEDBACK_URL = SERVER_URL + "chapter/user/feedback?";
    public static final String CHARGE_ALL_LIST_URL = SERVER_URL + "charge/all/list";
    public static final String CHARGE_LIST_URL = SERVER_URL + "charge/list";
    public static final String CHECK_IN_SERVER_URL = SERVER_URL + "check/in/";
    public static final String CHECK_USER_PAID_URL = SERVER_URL + "check/user/paid?";
    public static final String CLIP_CODE_MONTH_CARD_URL = SERVER_URL + "clip/code/month/card?";
    public static final String CLIP_CODE_LIMIT_FREE_URL = SERVER_URL + "clip/code/limit/free";
    public static final String BOOK_DETAIL_HONOR_URL = SERVER_URL + "book/detail/honor?";
    public static final String CLOUD_COMMIT_GROUP_URL = SERVER_URL + "cloud/commit/group?";
    public static final String CLOUD_LIST_UPDATE_URL = SERVER_URL + "cloud/list/update?";
    public static final String COMMENT_BAN_URL = SERVER_URL + "comment/ban?";
    public static final String COMMENT_DETAIL_URL = WEB_BASE_URL + "comment/detail?";
    public static final String COMMENT_LOCK_POST_URL = SERVER_URL + "comment/lock/post?";
    public static final String COMMENT_PIC_PERMISSION_URL = SERVER_URL + "comment/pic/permission";
    public static final String COMMENT_SET_BEST_URL = SERVER_URL + "comment/set/best?";
    public static final String COMMENT_SET_TOP_URL = SERVER_URL + "comment/set/top?";
    public static final String COMMON_BASE_URL = SERVER_URL + "common/";
    public static final String COMMON_SERVER_URL = SERVER_URL + "common/";
    public static final String COMMUNITY_CHOSEN_CONTENT_URL = SERVER_URL + "community/chosen/content?";
    public static final String CONTACT_INFO_VALIDATION_URL = SERVER_URL + "contact/info/validation";
    public static final String COUPON_DETAIL_URL = WEB_BASE_URL + "coupon/detail?";
    public static final String DAY8_GIFT_URL = SERVER_URL + "day8/gift?";
    public static final String DECO_LIST_URL = SERVER_URL + "deco/list?";
    public static final String DEL_COMMENT_URL = SERVER_URL + "del/comment?";
    public static final String DRESS_ON_DECO_URL = SERVER_URL + "dress/on/deco?";
    public static final String EDIT_SIGNATURE_URL = SERVER_URL + "edit/signature?";
    public static final String END_PAGE_URL = WEB_BASE_URL + "end/page?";
    public static final String EVENT_DETAIL_URL = WEB_BASE_URL + "event/detail?";
    public static final String EXCEPTION_UPLOAD_URL = SERVER_URL + "exception/upload?";
    public static final String FAMOUS_AUTHOR_SAY_HOME = WEB_BASE_URL + "famous/author/say/home?";
    public static final String FAMOUS_AUTHOR_SAY_QA_LIST = SERVER_URL + "famous/author/say/qa/list?";
    public static final String FEED_BASE_URL = SERVER_URL + "feed/";
    public static final String FEED_COLUMN_CHECK_NEED_GENE_URL = SERVER_URL + "feed/column/check/need/gene?";
    public static final String FEED_FIRST_PAGE_URL = WEB_BASE_URL + "feed/first/page";
    public static final String FEED_SERVER_URL = SERVER_URL + "feed/";
    public static final String FEED_VIDEO_LIST = SERVER_URL + "feed/video/list?";
    public static final String FEED_VIDEO_LIST_URL = SERVER_URL + "feed/video/list?";
    public static final String FIND_PAGE_URL = WEB_BASE_URL + "find/page";
    public static final String FONT_AUTHENTICATION_URL = SERVER_URL + "font/authentication?";
    public static final String FREE_BOOK_URL = SERVER_URL + "free/book?";
    public static final String KAPAI_DROP_URL = SERVER_URL + "kapai/drop?";
    public static final String LOGIN_BASE_URL = SERVER_URL + "login/";
    public static final String MEDIA_BOOK_INDEX_URL = SERVER_URL + "media/book/index?";
    public static final String MEDIA_BOOK_INFO_URL = SERVER_URL + "media/book/info?";
    public static final String NATIVE_PAGE_SERVER_URL = SERVER_URL + "native/page/";
    public static final String NATIVE_SERVER_URL = SERVER_URL + "native/";
    public static final String NEW_USER_BIND_PHONE_URL = SERVER_URL + "new/user/bind/phone?";
    public static final String NEW_USER_SERVER_URL = SERVER_URL + "new/user/";
    public static final String NOTICE_SERVER_URL = SERVER_URL + "notice/";
    public static final String OBTAIN_WELFARE_LIST = SERVER_URL + "obtain/welfare/list?";
    public static final String OPEN_VIP_TIP_URL = SERVER_URL + "open/vip/tip?";
    public static final String PACKET_PAY_URL = SERVER_URL + "packet/pay?";
    public static final String QQ_MONTH_VIP_LIST_URL = SERVER_URL + "qq/month/vip/list?";
    public static final String READER_CONFIG_URL = SERVER_URL + "reader/config";
    public static final String READER_PAGE_RECOMMEND_BOOK = WEB_BASE_URL + "reader/page/recommend/book?";
    public static final String READ_GENE_BASE_URL = SERVER_URL + "read/gene/";
    public static final String READ_TIME_URL = SERVER_URL + "read/time?";
    public static final String RECEIVE_ROOKIE_BENEFIT_URL = SERVER_URL + "receive/rookie/benefit?";
    public static final String REWARD_SERVER_URL = SERVER_URL + "reward/";
    public static final String REWARD_VIDEO_DELIVER_URL = SERVER_URL + "reward/video/deliver?";
    public static final String SEARCH_ASSOCIATE_URL = SERVER_URL + "search/associate?";
    public static final String SEARCH_CODE_GIFT_URL = SERVER_URL + "search/code/gift?";
    public static final String SEARCH_ROLE_DIRECT_URL = SERVER_URL + "search/role/direct?";
    public static final String SEARCH_SERVER_URL = SERVER_URL + "search/";
    /** Search: hot words; per search kind the associate (suggest) address and the search address. */
    public static final String U0 = SERVER_URL + "search/hotword?";
    /** A server key's value (vkey); the caller appends "key=". */
    public static final String Y2 = SERVER_URL + "common/vkey?";
    /**
     * From E2 to N2 each search kind has its own fixed path under search/associate/ or search/.
     * Every one of them ends in '?'.
     */
    public static final String E2 = SERVER_URL + "search/associate/bookbig?";
    /**
     * Holds the same string as SEARCH_ASSOCIATE_URL.
     */
    public static final String F2 = SEARCH_ASSOCIATE_URL;
    public static final String G2 = SERVER_URL + "search/associate/comic?";
    public static final String H2 = SERVER_URL + "search/associate/audio?";
    public static final String I2 = SERVER_URL + "search/associate/booklist?";
    public static final String K2 = SERVER_URL + "search/book?";
    public static final String L2 = SERVER_URL + "search/comic?";
    public static final String M2 = SERVER_URL + "search/audio?";
    public static final String N2 = SERVER_URL + "search/booklist?";
    public static final String SECOND_BASE_URL = SERVER_URL + "second/";
    public static final String SELECTED_TAG_URL = SERVER_URL + "selected/tag?";
    public static final String SKIN_LIST_URL = SERVER_URL + "skin/list?";
    public static final String SKIN_REPORT_URL = SERVER_URL + "skin/report?";
    public static final String SKIN_URL = SERVER_URL + "skin?";
    public static final String STORE_TAB_URL = SERVER_URL + "store/tab?";
    public static final String SURROUNDING_ALL_URL = SERVER_URL + "surrounding/all?";
    public static final String TAG_PAGE_URL = WEB_BASE_URL + "tag/page?";
    public static final String TICKET_URL = SERVER_URL + "ticket?";
    public static final String TTS_VIP_MESSAGE_URL = SERVER_URL + "tts/vip/message?";
    public static final String UPLOAD_USER_ICON = SERVER_URL + "upload/user/icon?";
    public static final String USER_CENTER_URL = SERVER_URL + "user/center?";
    public static final String USER_INFO_BASE_URL = SERVER_URL + "user/info/";
    public static final String USER_PRIVACY_STATE_URL = SERVER_URL + "user/privacy/state";
    public static final String USER_READ_GENE_URL = SERVER_URL + "user/read/gene";
    public static final String VIDEO_PRAISE_URL = SERVER_URL + "video/praise?";
    public static final String VIDEO_RECOMMEND_URL = SERVER_URL + "video/recommend?";
    public static final String VIDEO_SHARE_URL = WEB_BASE_URL + "video/share?";
    public static final String VIP_BASE_URL = SERVER_URL + "vip/";
    public static final String VIP_COLLECT_DISCOUNT_URL = SERVER_URL + "vip/collect/discount";
    public static final String VIP_GIFT_URL = SERVER_URL + "vip/gift";
    public static final String VOUCHER_SERVER_URL = SERVER_URL + "voucher/";
    public static final String apiBaseUrl = SERVER_URL + "api/";
    public static final String baseServerUrl = SERVER_URL + "";
    public static final String baseUrl = SERVER_URL + "";
    public static final String chapterBaseUrl = SERVER_URL + "chapter/";
    public static final String commitContactInfoUrl = SERVER_URL + "commit/contact/info?";
    public static final String defaultServerUrl = SERVER_URL + "";
    public static final String delAudioReplyUrl = SERVER_URL + "del/audio/reply";
    public static final String discoveryCommentZoneUrl = SERVER_URL + "discovery/comment/zone?";
    public static final String feedbackLogUrl = SERVER_URL + "feedback/log?";
    public static final String kapaiDeleteNewCornerSignUrl = SERVER_URL + "kapai/delete/new/corner/sign?";
    public static final String kapaiDrawUrl = SERVER_URL + "kapai/draw?";
    public static final String limitTimeBuyUrl = SERVER_URL + "limit/time/buy";
    public static final String luckyMoneyUrl = SERVER_URL + "lucky/money";
    public static final String monthVipExpUrl = SERVER_URL + "month/vip/exp?";
    public static final String monthVipGiftUrl = SERVER_URL + "month/vip/gift?";
    public static final String newBookAppointmentUrl = SERVER_URL + "new/book/appointment";
    /**
     * getOfflineResponse matches requests by this prefix, so changing it changes which requests
     * are answered from the offline cache. With no trailing '/', it also matches any address that
     * merely continues these characters.
     */
    public static final String offlineResourceUrl = SERVER_URL + "offline/resource";
    /**
     * A String.format pattern, not a prefix. Its five %s slots take bid, chapterid, type, start
     * and end, in that order. String.format(onlineChapterUrlFormat, "100", "5", "1", "0", "2048")
     * gives SERVER_URL + "online/chapter?bid=100&chapterid=5&type=1&start=0&end=2048". Fewer than
     * five arguments throws MissingFormatArgumentException.
     */
    public static final String onlineChapterUrlFormat = SERVER_URL + "online/chapter?bid=%s&chapterid=%s&type=%s&start=%s&end=%s";
    public static final String openCustomVipUrl = SERVER_URL + "open/custom/vip?";
    public static final String openMonthVipUrl = SERVER_URL + "open/month/vip?";
    public static final String openQQMonthVipUrl = SERVER_URL + "open/qq/month/vip?";
    public static final String pluginUrl = SERVER_URL + "plugin?";
    public static final String privilegeBaseUrl = SERVER_URL + "privilege/";
    public static final String serverBaseUrl = SERVER_URL + "";
    public static final String serverRootUrl = SERVER_URL + "";
    public static final String serverUrl = SERVER_URL + "";

    /**
     * Each nested class builds on the outer SERVER_URL or WEB_BASE_URL, so it carries the same
     * one-time host value. Here BASE_URL is the bare group prefix ending in '/'. The other two
     * fields spell out their full path rather than building on it.
     */
    public static class BookCommentSquareUrl {
        public static final String ACT_RANK_URL = SERVER_URL + "book/comment/square/act/rank?";
        public static final String BASE_URL = SERVER_URL + "book/comment/square/";
        public static final String DELETE_COMMENT_IMAGE = SERVER_URL + "book/comment/square/delete/comment/image?";
    }

    /**
     * BOOK_LIST_DETAIL and DETAIL_URL hold the same address. Like SQUARE_URL and the collect
     * addresses, neither ends in '?'.
     */
    public static class BookListUrl {
        public static final String ADD_BOOK_LIST_REPLY_URL = SERVER_URL + "book/list/add/book/list/reply?";
        public static final String AUTHOR_BOOK_LIST_URL = SERVER_URL + "book/list/author/book/list?";
        public static final String BOOK_LIST_DETAIL = SERVER_URL + "book/list/detail";
        public static final String CANCEL_COLLECT_URL = SERVER_URL + "book/list/cancel/collect";
        public static final String COLLECT_URL = SERVER_URL + "book/list/collect";
        public static final String COMMIT_URL = SERVER_URL + "book/list/commit?";
        public static final String DELETE_BOOK_LIST_URL = SERVER_URL + "book/list/delete/book/list?";
        public static final String DEL_REPLY_URL = SERVER_URL + "book/list/del/reply?";
        public static final String DETAIL_URL = SERVER_URL + "book/list/detail";
        public static final String GET_ID_URL = SERVER_URL + "book/list/get/id?";
        public static final String GET_REWARD_MSG_URL = SERVER_URL + "book/list/get/reward/msg?";
        public static final String INCLUDE_THIS_BOOK = SERVER_URL + "book/list/include/this/book?";
        public static final String MY_BOOK_LIST = SERVER_URL + "book/list/my/book/list?";
        public static final String REPORT_URL = SERVER_URL + "book/list/report?";
        public static final String REWARD_URL = SERVER_URL + "book/list/reward?";
        /** The web page a book list is shared as; tf, bsid and the app version are appended. */
        public static final String SHARE_URL = WEB_BASE_URL + "book/list/share?";
        public static final String SQUARE_URL = SERVER_URL + "book/list/square";
        public static final String TOPIC_LIST = SERVER_URL + "book/list/topic/list?";
        public static final String UN_COLLECT_BOOK_LIST_URL = SERVER_URL + "book/list/un/collect/book/list";
        public static final String USER_BOOK_LIST_URL = SERVER_URL + "book/list/user/book/list?";
    }

    /**
     * Only the record and task addresses here end in '?'. The other four need the caller to add
     * one before any parameter.
     */
    public static class FansClubUrl {
        public static final String FANS_RANK_URL = SERVER_URL + "fans/club/fans/rank";
        public static final String FANS_RECORD_URL = SERVER_URL + "fans/club/fans/record?";
        public static final String FANS_TASK_URL = SERVER_URL + "fans/club/fans/task?";
        public static final String FULL_ATTENDANCE_URL = SERVER_URL + "fans/club/full/attendance";
        public static final String TODAY_STATUS_URL = SERVER_URL + "fans/club/today/status";
        public static final String obtainBookMedalUrl = SERVER_URL + "fans/club/obtain/book/medal";
    }

    /**
     * All three addresses end in '?', ready for a query.
     */
    public static class FollowUrl {
        public static final String FOLLOW = SERVER_URL + "follow/follow?";
        public static final String UNFOLLOW = SERVER_URL + "follow/unfollow?";
        /** The follow list: type 1 the users a user follows, 2 the users who follow them. */
        public static final String LIST = SERVER_URL + "follow/list?";
    }

    /**
     * BASE_URL is the bare prefix. NICKNAME_HELP_URL repeats that path literally instead of
     * building on it.
     */
    public static class HelpDetail {
        public static final String BASE_URL = SERVER_URL + "help/detail/";
        public static final String NICKNAME_HELP_URL = SERVER_URL + "help/detail/nickname/help?";
    }

    /**
     * url is the bare medal/ prefix, the same path that MedalUrl's three addresses start with.
     */
    public static class MEDAL {
        public static final String url = SERVER_URL + "medal/";
    }

    /**
     * POPUP_MEDAL has no '?', while REPORT_POPUP_MEDAL_URL ends in one.
     */
    public static class MedalUrl {
        public static final String POPUP_MEDAL = SERVER_URL + "medal/popup/medal";
        public static final String REPORT_POPUP_MEDAL_URL = SERVER_URL + "medal/report/popup/medal?";
        /** The medal hall page of a user, shared as a QR code; the user id is appended. */
        public static final String c = SERVER_URL + "medal/hall?userId=";
    }

    /**
     * BASE_URL is the bare prefix. VIP_PAY_INFO_URL is the only full address in this group without
     * a trailing '?'.
     */
    public static class MonthAreaUrl {
        public static final String BASE_URL = SERVER_URL + "month/area/";
        public static final String CARD_FACE_DRESS_ON_URL = SERVER_URL + "month/area/card/face/dress/on?";
        public static final String MONTHLY_SAVE_SHARE_URL = SERVER_URL + "month/area/monthly/save/share?";
        public static final String VIP_PAY_INFO_URL = SERVER_URL + "month/area/vip/pay/info";
        public static final String openVipUrl = SERVER_URL + "month/area/open/vip?";
    }

    /**
     * All eight addresses end in '?' and sit under the para/comment/ path.
     */
    public static class ParaCommentUrl {
        public static final String BOOK_FOR_PARA_COMMENT_LIST_URL = SERVER_URL + "para/comment/book/for/para/comment/list?";
        public static final String CHAPTER_COMMENT_DETAIL_URL = SERVER_URL + "para/comment/chapter/comment/detail?";
        public static final String PARA_COMMENT_DETAIL = SERVER_URL + "para/comment/para/comment/detail?";
        public static final String fetchUrl = SERVER_URL + "para/comment/fetch?";
        public static final String praiseUrl = SERVER_URL + "para/comment/praise?";
        public static final String reportUrl = SERVER_URL + "para/comment/report?";
        public static final String secondPageReplyUrl = SERVER_URL + "para/comment/second/page/reply?";
        public static final String updateUrl = SERVER_URL + "para/comment/update?";
    }

    public static class RedPacketUrl {
        public static final String RED_PACKET_SQUARE_URL = SERVER_URL + "red/packet/red/packet/square";
    }

    /**
     * Every address in this group ends in '?' and starts with second/page/. PKModel and PK_REVIEW
     * differ only in the last segment.
     */
    public static class SecondPageUrl {
        public static final String DISCOUNT_BOOKS = SERVER_URL + "second/page/discount/books?";
        public static final String FINISHED_BOOKS = SERVER_URL + "second/page/finished/books?";
        public static final String GOOD_ZONE = SERVER_URL + "second/page/good/zone?";
        public static final String LIMIT_FREE = SERVER_URL + "second/page/limit/free?";
        public static final String PKModel = SERVER_URL + "second/page/pk/model?";
        public static final String PK_REVIEW = SERVER_URL + "second/page/pk/review?";
        public static final String QUALITY_BOOKS = SERVER_URL + "second/page/quality/books?";
        public static final String SPECIAL_COLUMN = SERVER_URL + "second/page/special/column?";
        public static final String URL_TOPICS = SERVER_URL + "second/page/topics?";
        public static final String WEEKLY_READING = SERVER_URL + "second/page/weekly/reading?";
        public static final String WIND_VANE = SERVER_URL + "second/page/wind/vane?";
    }

    /**
     * The four API addresses here have no '?', while the share page in e lives on the H5 host.
     */
    public static class TopicCommentUrl {
        public static final String ALL_TOPIC_LIST_URL = SERVER_URL + "topic/comment/all/topic/list";
        public static final String TOPIC_DETAIL_URL = SERVER_URL + "topic/comment/topic/detail";
        public static final String TOPIC_HOT_COMMENT_URL = SERVER_URL + "topic/comment/topic/hot/comment";
        public static final String TOPIC_LIST_URL = SERVER_URL + "topic/comment/topic/list";
        /** The web page a topic is shared as; "?topicId=", ctype and the app version are appended. */
        public static final String e = WEB_BASE_URL + "topic/comment/share";
    }

    /**
     * GROW_LEVEL_INFO is the only address in this group without a trailing '?'.
     */
    public static class UserGrowLevelUrl {
        public static final String GIFT_URL = SERVER_URL + "user/grow/level/gift?";
        public static final String GROW_LEVEL_INFO = SERVER_URL + "user/grow/level/grow/level/info";
        public static final String LEVEL_PAGE = SERVER_URL + "user/grow/level/level/page?";
        public static final String READ_STORY_URL = SERVER_URL + "user/grow/level/read/story?";
        public static final String RULE_URL = SERVER_URL + "user/grow/level/rule?";
    }
}

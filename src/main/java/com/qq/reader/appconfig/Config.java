/*
 * Stores the settings of the older app modules through KVStorage. Each nested group reads with
 * getPreferences and mostly writes with getEditor plus apply, using a file named after the group
 * in capitals; for example, BookStackConfig uses "BOOKSTACKCONFIG" and the top level uses
 * "CONFIG". A key that was never written reads as the default given in the call, usually 0, 0L,
 * false or "". Entries for one id join the base key and the ids with underscores, so
 * setLastCreateTime("42", t) writes "lastCreateTime_42". The public static fields, including those
 * of ServerConfig and PatchConfig, live only in memory and start over with every new process.
 */
package com.qq.reader.appconfig;

import android.content.Context;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * Settings of the older app modules, each group in its own preference file (named after the
 * group). Values keyed by a user, page or book id store one entry per id. The privacy gates
 * (ads, push, device info, statistics ...) all follow the user's agreement to the protocol.
 */
public class Config extends KVStorage {
    /**
     * These flags exist only in memory and are never written to a preference file. Each starts
     * false in a new process and keeps whatever value a caller last set.
     */
    public static boolean audioAdvShown;
    public static boolean autoPayEnabled;
    public static boolean channelAdvSpecialCheck;
    public static boolean commonAdvSpecialCheck;
    /**
     * Unlike the flags around it, this one starts true, so the update tip stays enabled until a
     * caller clears it.
     */
    public static boolean enableUpdateTip = true;
    public static boolean freePopShown;
    public static boolean mainTabPopSpecialCheck;
    public static boolean monthAreaPopShown;
    public static boolean qqLoginOnly;
    public static boolean showPluginRedPoint;
    public static boolean showSettingRedPoint;
    public static boolean showUpdateRedPoint;
    public static boolean showUpdateRedTip;

    /**
     * Writes the one flag that every gate below calls isProtocolAgreed for. None of those gates
     * caches the answer, so writing false closes them again on their next call.
     */
    public static void setProtocolAgreed(boolean agreed) {
        apply(getEditor("CONFIG").putBoolean("protocolAgreed", agreed));
    }

    public static class PatchConfig {
        /**
         * Held only in memory; null until some code assigns it.
         */
        public static String tinkerId;
    }

    /**
     * Returns isProtocolAgreed unchanged, like every gate down to isStatReportAllowed except the
     * inverted isMantleAdDisabled.
     */
    public static boolean agreeUserProtocol() {
        return isProtocolAgreed();
    }

    public static boolean canCollectDeviceInfo() {
        return isProtocolAgreed();
    }

    public static boolean isAbTestEnabled() {
        return isProtocolAgreed();
    }

    public static boolean isAdEnabled() {
        return isProtocolAgreed();
    }

    public static boolean isClipboardEnabled() {
        return isProtocolAgreed();
    }

    public static boolean isCookiesManagerEnabled() {
        return isProtocolAgreed();
    }

    public static boolean isDeviceInfoAccessAllowed() {
        return isProtocolAgreed();
    }

    /**
     * The one inverted gate: it is true, meaning mantle ads are off, until the protocol is agreed,
     * and false afterwards.
     */
    public static boolean isMantleAdDisabled() {
        return !isProtocolAgreed();
    }

    public static boolean isOnlineAgreementEnabled() {
        return isProtocolAgreed();
    }

    /**
     * Defaults to false, so a fresh install or cleared data reads as not agreed. Every gate built
     * on this then returns false, except isMantleAdDisabled, which returns true.
     */
    public static boolean isProtocolAgreed() {
        return getPreferences("CONFIG").getBoolean("protocolAgreed", false);
    }

    public static boolean isPushEnabled() {
        return isProtocolAgreed();
    }

    public static boolean isStatReportAllowed() {
        return isProtocolAgreed();
    }

    public static boolean isYoungerModeTimeLimitEnabled() {
        // Defaults to true, so the time limit applies until false is stored. It does not depend on
        // the protocol flag.
        return getPreferences("CONFIG").getBoolean("youngerModeTimeLimitEnabled", true);
    }

    public static class AudioAreaConfig {
        public static void setLastShowTime(long p0) {
            // Uses one key for the whole app, so each call replaces the previous time.
            apply(getEditor("AUDIOAREACONFIG").putLong("lastShowTime", p0));
        }

    }

    public static class BookShelfDisplayModeConfig {
        /**
         * Returns 0 when nothing was stored. The display mode and the sort mode are separate keys
         * in the same file.
         */
        public static int getDisplayMode() {
            return getPreferences("BOOKSHELFDISPLAYMODECONFIG").getInt("displayMode", 0);
        }

        public static int getSortMode() {
            return getPreferences("BOOKSHELFDISPLAYMODECONFIG").getInt("sortMode", 0);
        }

        public static boolean isBookshelfVersionUpdated() {
            // Stays false until setBookshelfVersionUpdated(true) is called; a later call with
            // false resets it.
            return getPreferences("BOOKSHELFDISPLAYMODECONFIG").getBoolean("bookshelfVersionUpdated", false);
        }

        public static void setBookshelfVersionUpdated(boolean p0) {
            apply(getEditor("BOOKSHELFDISPLAYMODECONFIG").putBoolean("bookshelfVersionUpdated", p0));
        }

        public static void setDisplayMode(int p0) {
            apply(getEditor("BOOKSHELFDISPLAYMODECONFIG").putInt("displayMode", p0));
        }

        public static void setSortMode(int p0) {
            apply(getEditor("BOOKSHELFDISPLAYMODECONFIG").putInt("sortMode", p0));
        }

    }

    public static class BookStackConfig {
        public static boolean isAlreadyShown() {
            // Reads the "guideShown" key that markGuideShown writes. It turns true after the first
            // markGuideShown call, and no method in this class sets it back to false.
            return getPreferences("BOOKSTACKCONFIG").getBoolean("guideShown", false);
        }

        public static void markGuideShown() {
            apply(getEditor("BOOKSTACKCONFIG").putBoolean("guideShown", true));
        }

    }

    public static class ChannelDirectQurlConfig {
        public static void setDestUrl(String p0) {
            // Overwrites the single "destUrl" entry; no key for each channel is used.
            apply(getEditor("CHANNELDIRECTQURLCONFIG").putString("destUrl", p0));
        }

        public static void setOpenJumpType(int p0) {
            apply(getEditor("CHANNELDIRECTQURLCONFIG").putInt("openJumpType", p0));
        }

    }

    public static class DecorationConfig {
        public static String getAvatarDeco(String p0) {
            // Stores one entry per user. For p0 "1001" the key is "avatarDeco_1001", the same key
            // setAvatarDeco("1001", ...) writes; the result is "" when nothing was stored.
            return getPreferences("DECORATIONCONFIG").getString("avatarDeco" + "_" + p0, "");
        }

        public static String getAvatarDecoUrl(String p0) {
            // Reads its own "avatarDecoUrl_" key, which is separate from the "avatarDeco_" entry
            // of the same id.
            return getPreferences("DECORATIONCONFIG").getString("avatarDecoUrl" + "_" + p0, "");
        }

        public static String getDecorationUrl(String p0) {
            return getPreferences("DECORATIONCONFIG").getString("decorationUrl" + "_" + p0, "");
        }

        public static void setAvatarDeco(String p0, String p1) {
            apply(getEditor("DECORATIONCONFIG").putString("avatarDeco" + "_" + p0, p1));
        }

    }

    public static class DumpConfig {
        public static void setXlogCosUrl(String p0) {
            // Uses a single entry, so each call replaces the stored URL.
            apply(getEditor("DUMPCONFIG").putString("xlogCosUrl", p0));
        }

    }

    public static class FeedFreeTabConfig {
        public static boolean isBottomRecEnabled() {
            // Stays false until true is stored under "bottomRecEnabled" in FEEDFREETABCONFIG.
            return getPreferences("FEEDFREETABCONFIG").getBoolean("bottomRecEnabled", false);
        }

        public static boolean isBottomRecShown() {
            // Paired with setBottomRecShown; the value is false until a call stores true.
            return getPreferences("FEEDFREETABCONFIG").getBoolean("bottomRecShown", false);
        }

        public static boolean isEnabled() {
            // Paired with setEnabled; the feed free tab is off until true is stored.
            return getPreferences("FEEDFREETABCONFIG").getBoolean("enabled", false);
        }

        public static void setBottomRecShown(boolean p0) {
            apply(getEditor("FEEDFREETABCONFIG").putBoolean("bottomRecShown", p0));
        }

        public static void setEnabled(boolean p0) {
            apply(getEditor("FEEDFREETABCONFIG").putBoolean("enabled", p0));
        }

    }

    public static class FeedRecommendConfig {
        /** Opens the feed recommend settings, so that later reads find them loaded. */
        public static void load() {
            getPreferences("FEEDRECOMMENDCONFIG");
        }

        public static String getBannerImageUrl(String p0, String p1) {
            // Builds a key from two parts: ("a", "b") reads "bannerImageUrl_a_b". The parts are
            // joined without escaping, so ("a_b", "") and ("a", "b_") both map to
            // "bannerImageUrl_a_b_".
            return getPreferences("FEEDRECOMMENDCONFIG").getString("bannerImageUrl" + "_" + p0 + "_" + p1, "");
        }

        public static String getBannerUrl(String p0, String p1) {
            // Uses the same two-part key scheme as getBannerImageUrl, with the prefix
            // "bannerUrl_".
            return getPreferences("FEEDRECOMMENDCONFIG").getString("bannerUrl" + "_" + p0 + "_" + p1, "");
        }

        public static int getFirstLoad() {
            // Reads the global "firstLoad" entry. The overload that takes an id reads a separate
            // "firstLoad_<id>" entry, so the two never share a value.
            return getPreferences("FEEDRECOMMENDCONFIG").getInt("firstLoad", 0);
        }

        public static int getFirstLoad(String p0) {
            return getPreferences("FEEDRECOMMENDCONFIG").getInt("firstLoad" + "_" + p0, 0);
        }

        public static int getForceRefreshFlag(String p0) {
            // Paired with setForceRefreshFlag under "forceRefreshFlag_<id>"; returns 0 for any id
            // that was never flagged.
            return getPreferences("FEEDRECOMMENDCONFIG").getInt("forceRefreshFlag" + "_" + p0, 0);
        }

        public static String getGiftBookId() {
            // Shares its key with setGiftBookId; "" means no id is stored.
            return getPreferences("FEEDRECOMMENDCONFIG").getString("giftBookId", "");
        }

        public static String getGuessLikeData(String p0) {
            // Reads the single-id entry that setGuessLikeData(p0, ...) writes. The two-id overload
            // below reads a different key.
            return getPreferences("FEEDRECOMMENDCONFIG").getString("guessLikeData" + "_" + p0, "");
        }

        /** The guess-you-like data a feed channel page saved for this user (saveGuessLikeData). */
        public static String getGuessLikeData(String uin, String pageId) {
            // For uin "7" and pageId "home" the key is "guessLikeData_7_home", the same key
            // saveGuessLikeData("7", "home", data) writes.
            return getPreferences("FEEDRECOMMENDCONFIG").getString("guessLikeData" + "_" + uin + "_" + pageId, "");
        }

        /** How long a feed channel's cached stream stays valid after the user entered the channel. */
        private static final long ENTER_TIME_VALID_MILLIS = 24 * 60 * 60 * 1000L;

        /**
         * Whether this user's cached stream of the channel page is still valid: the enter time
         * (setEnterRecommendTime) is set, not older than ENTER_TIME_VALID_MILLIS, and the page's
         * cache was reset at that enter time (resetCacheState).
         */
        public static boolean isEnterTimeValid(String uin, String pageId) {
            // The enter time is one value for the whole file, not one per user or page. 0 means
            // setEnterRecommendTime was never called.
            long enterTime = getPreferences("FEEDRECOMMENDCONFIG").getLong("enterRecommendTime", 0L);
            // Worked case: an entry 23 hours ago passes (82,800,000 ms is at most 86,400,000), and
            // one 25 hours ago fails (90,000,000 ms). If the stored time lies ahead of the clock,
            // the difference is negative, and that case also passes this check.
            if (enterTime <= 0 || System.currentTimeMillis() - enterTime > ENTER_TIME_VALID_MILLIS) {
                return false;
            }
            // The cache is valid only if the page's cacheState equals the current enter time.
            // After a new setEnterRecommendTime, every page reads false until its own
            // resetCacheState stores the new time.
            return getPreferences("FEEDRECOMMENDCONFIG").getLong("cacheState" + "_" + uin + "_" + pageId, 0L) == enterTime;
        }

        /** Marks this user's cache of the channel page as cleared at the current enter time. */
        public static void resetCacheState(String uin, String pageId) {
            // Copies whatever enter time is stored right now. Called before setEnterRecommendTime,
            // it stores the old time (or 0), which the next enter time no longer matches.
            long enterTime = getPreferences("FEEDRECOMMENDCONFIG").getLong("enterRecommendTime", 0L);
            apply(getEditor("FEEDRECOMMENDCONFIG").putLong("cacheState" + "_" + uin + "_" + pageId, enterTime));
        }

        public static long getLastRequestTime() {
            // Returns 0L when no request time was ever stored.
            return getPreferences("FEEDRECOMMENDCONFIG").getLong("lastRequestTime", 0L);
        }

        public static String getNuGiftBid() {
            return getPreferences("FEEDRECOMMENDCONFIG").getString("nuGiftBid", "");
        }

        public static String getOperationUrl() {
            return getPreferences("FEEDRECOMMENDCONFIG").getString("operationUrl", "");
        }

        public static int getPageRefreshFlag(String p0) {
            // The per-page counterpart of getRefreshFlag: it reads "pageRefreshFlag_<id>", while
            // getRefreshFlag reads the single "refreshFlag" key.
            return getPreferences("FEEDRECOMMENDCONFIG").getInt("pageRefreshFlag" + "_" + p0, 0);
        }

        public static int getPreferType() {
            // Returns 0 when no prefer type was stored; no setter for it appears in this group.
            return getPreferences("FEEDRECOMMENDCONFIG").getInt("preferType", 0);
        }

        public static int getRefreshFlag() {
            return getPreferences("FEEDRECOMMENDCONFIG").getInt("refreshFlag", 0);
        }

        public static String getRefreshTag() {
            // Returns "" when no refresh tag was stored.
            return getPreferences("FEEDRECOMMENDCONFIG").getString("refreshTag", "");
        }

        public static String getSelectBgpData(String p0) {
            // Stores one entry per id under "selectBgpData_<id>"; returns "" when that id has
            // none.
            return getPreferences("FEEDRECOMMENDCONFIG").getString("selectBgpData" + "_" + p0, "");
        }

        public static void saveGuessLikeData(String p0, String p1, String p2) {
            // Writes the key that getGuessLikeData(uin, pageId) reads: p0 and p1 form the two key
            // parts, and p2 is the stored text.
            apply(getEditor("FEEDRECOMMENDCONFIG").putString("guessLikeData" + "_" + p0 + "_" + p1, p2));
        }

        public static void saveTabAdPicQUrl(String p0, String p1, String p2) {
            // Each id pair has two separate entries, "tabAdPicQUrl_<p0>_<p1>" here and
            // "tabAdPicUrl_<p0>_<p1>" in saveTabAdPicUrl. Storing one leaves the other unchanged.
            apply(getEditor("FEEDRECOMMENDCONFIG").putString("tabAdPicQUrl" + "_" + p0 + "_" + p1, p2));
        }

        public static void saveTabAdPicUrl(String p0, String p1, String p2) {
            apply(getEditor("FEEDRECOMMENDCONFIG").putString("tabAdPicUrl" + "_" + p0 + "_" + p1, p2));
        }

        public static void setCacheInfo(String p0, String p1, String p2) {
            // p2 replaces any value stored earlier for the same p0 and p1 pair.
            apply(getEditor("FEEDRECOMMENDCONFIG").putString("cacheInfo" + "_" + p0 + "_" + p1, p2));
        }

        public static void setEnterRecommendTime(long p0) {
            // Changing this value makes isEnterTimeValid return false for every page until that
            // page calls resetCacheState again.
            apply(getEditor("FEEDRECOMMENDCONFIG").putLong("enterRecommendTime", p0));
        }

        public static void setForceRefreshFlag(String p0, int p1) {
            apply(getEditor("FEEDRECOMMENDCONFIG").putInt("forceRefreshFlag" + "_" + p0, p1));
        }

        public static void setGiftBookId(String p0) {
            apply(getEditor("FEEDRECOMMENDCONFIG").putString("giftBookId", p0));
        }

        public static void setGuessLikeCache(String p0, String p1) {
            // Uses the "guessLikeCache_" prefix, which is separate from the "guessLikeData_"
            // entries written by setGuessLikeData.
            apply(getEditor("FEEDRECOMMENDCONFIG").putString("guessLikeCache" + "_" + p0, p1));
        }

        public static void setGuessLikeData(String p0, String p1) {
            apply(getEditor("FEEDRECOMMENDCONFIG").putString("guessLikeData" + "_" + p0, p1));
        }

        public static void setLastRequestTime(long p0) {
            apply(getEditor("FEEDRECOMMENDCONFIG").putLong("lastRequestTime", p0));
        }

        public static void setOperationUrl(String p0) {
            apply(getEditor("FEEDRECOMMENDCONFIG").putString("operationUrl", p0));
        }

        public static void setOtherExtCache(String p0, String p1) {
            // Keeps one entry per id under "otherExtCache_<id>"; each call replaces that id's
            // text.
            apply(getEditor("FEEDRECOMMENDCONFIG").putString("otherExtCache" + "_" + p0, p1));
        }

        public static void setPageRefreshFlag(String p0, int p1) {
            apply(getEditor("FEEDRECOMMENDCONFIG").putInt("pageRefreshFlag" + "_" + p0, p1));
        }

        public static void setRefreshFlag(int p0) {
            // Paired with getRefreshFlag; the per-page flags of setPageRefreshFlag are left
            // unchanged.
            apply(getEditor("FEEDRECOMMENDCONFIG").putInt("refreshFlag", p0));
        }

        public static void setShowWomenPage(String p0, int p1) {
            // Stored as an int per id, not as a boolean.
            apply(getEditor("FEEDRECOMMENDCONFIG").putInt("showWomenPage" + "_" + p0, p1));
        }

    }

    public static class GDTSharedConfig {
        public static long getSplashLastShowTime() {
            // Returns 0L until a show time has been recorded under "splashLastShowTime".
            return getPreferences("GDTSHAREDCONFIG").getLong("splashLastShowTime", 0L);
        }

    }

    public static class GuiYinConfig {
        public static boolean isDeepLinkSaved() {
            // Stays false until setDeepLinkSaved is called. saveDeepLinkUrl stores the URL but
            // leaves this flag unchanged.
            return getPreferences("GUIYINCONFIG").getBoolean("deepLinkSaved", false);
        }

        public static void saveDeepLinkUrl(String p0) {
            apply(getEditor("GUIYINCONFIG").putString("deepLinkUrl", p0));
        }

        public static void setDeepLinkSaved() {
            // Only ever writes true, so once it is set nothing in this class clears it.
            apply(getEditor("GUIYINCONFIG").putBoolean("deepLinkSaved", true));
        }

    }

    public static class GuideConfig {
        public static void setShowTopicGuide(boolean p0) {
            // Replaces the single "showTopicGuide" value with p0.
            apply(getEditor("GUIDECONFIG").putBoolean("showTopicGuide", p0));
        }

    }

    public static class ImageWebp {
        public static boolean isEnabled() {
            // WebP loading stays off until true is stored under "enabled" in IMAGEWEBP.
            return getPreferences("IMAGEWEBP").getBoolean("enabled", false);
        }

    }

    public static class MonthAreaConfig {
        public static long getLastPopTime() {
            // Returns 0L when no popup time was stored; setLastPopTime overwrites it.
            return getPreferences("MONTHAREACONFIG").getLong("lastPopTime", 0L);
        }

        public static void setLastPopTime(long p0) {
            apply(getEditor("MONTHAREACONFIG").putLong("lastPopTime", p0));
        }

    }

    public static class MultiVideoVolumeConfig {
        public static boolean isFeedPubVolumeOn() {
            // The feed publishing volume and the general volume are separate keys, and both
            // default to off.
            return getPreferences("MULTIVIDEOVOLUMECONFIG").getBoolean("feedPubVolumeOn", false);
        }

        public static boolean isVolumeOn() {
            return getPreferences("MULTIVIDEOVOLUMECONFIG").getBoolean("volumeOn", false);
        }

        public static void setFeedPubVolumeOn(boolean p0) {
            apply(getEditor("MULTIVIDEOVOLUMECONFIG").putBoolean("feedPubVolumeOn", p0));
        }

        public static void setVolumeOn(boolean p0) {
            apply(getEditor("MULTIVIDEOVOLUMECONFIG").putBoolean("volumeOn", p0));
        }

        public static void setVolumeState(boolean p0) {
            // Writes "volumeState", a key separate from the "volumeOn" key that isVolumeOn reads.
            apply(getEditor("MULTIVIDEOVOLUMECONFIG").putBoolean("volumeState", p0));
        }

    }

    public static class PageCrashHandlerConfig {
        public static String getCrashMessage(String p0) {
            // Stores entries per page: page id "reader" uses "crashMessage_reader" and
            // "crashState_reader". The message reads "" and the state reads 0 until they are set.
            return getPreferences("PAGECRASHHANDLERCONFIG").getString("crashMessage" + "_" + p0, "");
        }

        public static int getCrashState(String p0) {
            return getPreferences("PAGECRASHHANDLERCONFIG").getInt("crashState" + "_" + p0, 0);
        }

        public static void setCrashMessage(String p0, String p1) {
            apply(getEditor("PAGECRASHHANDLERCONFIG").putString("crashMessage" + "_" + p0, p1));
        }

        public static void setCrashState(String p0, int p1) {
            apply(getEditor("PAGECRASHHANDLERCONFIG").putInt("crashState" + "_" + p0, p1));
        }

    }

    public static class ReadConfig {
        public static final String SYSTEM_FONT_ID = "0";

        public static int getAnimMode(Context p0) {
            // Shares the "ANIM_MODE" key with setPageTurnMode, so a mode written there is read
            // back here.
            return getPreferences("READCONFIG").getInt("ANIM_MODE", 0);
        }

        public static String getCurrentFontId(Context p0) {
            // Returns "" until setCurrentFontId stores an id. It is independent of the
            // "FONT_USED_ID" entry read by getFontUsedId.
            return getPreferences("READCONFIG").getString("currentFontId", "");
        }

        public static void setCurrentFontId(Context p0, String p1) {
            apply(getEditor("READCONFIG").putString("currentFontId", p1));
        }

        public static String getFontUsedId(Context p0) {
            // Defaults to "SystemFont" when no font has been recorded under "FONT_USED_ID".
            return getPreferences("READCONFIG").getString("FONT_USED_ID", "SystemFont");
        }

        public static int getFormatStyle(Context p0) {
            return getPreferences("READCONFIG").getInt("FORMAT_STYLE", 0);
        }

        public static int getHeartbeatShowTimes(String p0) {
            // Keeps one counter per id under "heartbeatShowTimes_<id>"; returns 0 for an id never
            // counted.
            return getPreferences("READCONFIG").getInt("heartbeatShowTimes" + "_" + p0, 0);
        }

        public static float getNewTextSize(Context p0) {
            // Returns 0f when no size was ever stored by setNewTextSize.
            return getPreferences("READCONFIG").getFloat("NEW_TEXT_SIZE", 0f);
        }

        public static void setNewTextSize(Context p0, float p1) {
            apply(getEditor("READCONFIG").putFloat("NEW_TEXT_SIZE", p1));
        }

        public static float getPlaySpeed(Context p0) {
            // Defaults to a factor of 1.0f until setPlaySpeed stores another value.
            return getPreferences("READCONFIG").getFloat("playSpeed", 1.0f);
        }

        public static void setPlaySpeed(Context p0, float p1) {
            apply(getEditor("READCONFIG").putFloat("playSpeed", p1));
        }

        public static int getReadFontSize(Context p0) {
            // The int "readFontSize" key is separate from the float "NEW_TEXT_SIZE" key of
            // getNewTextSize.
            return getPreferences("READCONFIG").getInt("readFontSize", 0);
        }

        public static android.content.SharedPreferences getReadPreferences() {
            // Exposes the whole READCONFIG file, so callers can read keys this class has no getter
            // for. Writes made through it skip the setters here.
            return getPreferences("READCONFIG");
        }

        public static String getReadSkin(Context p0) {
            return getPreferences("READCONFIG").getString("readSkin", "");
        }

        public static int getReadingStyle(Context p0) {
            // Reads from the separate "READCONFIG_STYLE" file, not from READCONFIG;
            // setReadingStyle writes to that same file.
            return getStylePreferences().getInt("READING_STYLE", 0);
        }

        public static long getRecentReadBid() {
            // Returns 0L when no recent book was recorded.
            return getPreferences("READCONFIG").getLong("recentReadBid", 0L);
        }

        public static android.content.SharedPreferences getStylePreferences() {
            return getPreferences("READCONFIG_STYLE");
        }

        public static boolean isFollowSystemBrightness(Context p0) {
            // Stays false until setFollowSystemBrightness(true) stores the flag.
            return getPreferences("READCONFIG").getBoolean("follow_system_brightness", false);
        }

        /** Whether the reader hides the status bar. */
        public static boolean isFullScreen(Context context) {
            // Reads the "fullScreen" key that setFullScreenMode writes; defaults to false.
            return getPreferences("READCONFIG").getBoolean("fullScreen", false);
        }

        public static void setFullScreenMode(Context context, boolean fullScreen) {
            apply(getEditor("READCONFIG").putBoolean("fullScreen", fullScreen));
        }

        /** True only on the reader's very first open; the flag is cleared as it is read. */
        public static boolean isFirstRead(Context context) {
            // Worked case: on a fresh install the first call reads the default true, writes false
            // and returns true. Every later call reads false and writes nothing.
            boolean first = getPreferences("READCONFIG").getBoolean("firstRead", true);
            if (first) {
                apply(getEditor("READCONFIG").putBoolean("firstRead", false));
            }
            return first;
        }

        /** Day (0) or night (1) display of the reader. */
        public static int getDisplayMode(Context context) {
            // This "displayMode" in READCONFIG is a different entry from the bookshelf's
            // "displayMode" in BOOKSHELFDISPLAYMODECONFIG, even though the keys share a name.
            return getPreferences("READCONFIG").getInt("displayMode", 0);
        }

        public static void setDisplayMode(Context context, int mode) {
            apply(getEditor("READCONFIG").putInt("displayMode", mode));
        }

        /** How the text is read: 0 page by page, 1 and 2 the other modes the menu offers. */
        public static int getReadMode(Context context) {
            return getPreferences("READCONFIG").getInt("readMode", 0);
        }

        public static void setReadMode(Context context, int mode) {
            apply(getEditor("READCONFIG").putInt("readMode", mode));
        }

        /** The page view follows the read mode. */
        public static int getViewMode(Context context) {
            // There is no separate view-mode key, so any change made through setReadMode changes
            // this result too.
            return getReadMode(context);
        }

        /** Page turn mode (the page turn animation). */
        public static void setPageTurnMode(Context context, int mode) {
            // Writes "ANIM_MODE", the key getAnimMode reads.
            apply(getEditor("READCONFIG").putInt("ANIM_MODE", mode));
        }

        public static boolean isAutoRead(Context context) {
            return getPreferences("READCONFIG").getBoolean("autoRead", false);
        }

        public static void setAutoRead(Context context, boolean autoRead) {
            apply(getEditor("READCONFIG").putBoolean("autoRead", autoRead));
        }

        public static void setPageMode(Context context, int mode) {
            // Writes "pageMode", a key separate from both "readMode" and "ANIM_MODE".
            apply(getEditor("READCONFIG").putInt("pageMode", mode));
        }

        public static void setPluginPrompted(Context context, boolean prompted) {
            apply(getEditor("READCONFIG").putBoolean("pluginPrompted", prompted));
        }

        public static void setReadingStyle(Context context, int style) {
            // Edits the READCONFIG_STYLE preferences directly, so the value lands in the file that
            // getReadingStyle reads.
            apply(getStylePreferences().edit().putInt("READING_STYLE", style));
        }

        public static void setFollowSystemBrightness(Context context, boolean follow) {
            apply(getEditor("READCONFIG").putBoolean("follow_system_brightness", follow));
        }

    }

    public static class ReaderPageScreenSizeConfig {
        public static int getScreenHeight() {
            // Returns 0 until setScreenHeight stores a size. Width and height are stored
            // independently, so either one can still be 0 while the other is set.
            return getPreferences("READERPAGESCREENSIZECONFIG").getInt("screenHeight", 0);
        }

        public static int getScreenWidth() {
            return getPreferences("READERPAGESCREENSIZECONFIG").getInt("screenWidth", 0);
        }

        public static void setScreenHeight(int p0) {
            apply(getEditor("READERPAGESCREENSIZECONFIG").putInt("screenHeight", p0));
        }

        public static void setScreenWidth(int p0) {
            apply(getEditor("READERPAGESCREENSIZECONFIG").putInt("screenWidth", p0));
        }

    }

    public static class RewardVideoConfig {
        public static void setChapterEndRewardDayLeft(String p0, int p1) {
            // Keeps one count per id under "chapterEndRewardDayLeft_<id>"; each call replaces that
            // id's value.
            apply(getEditor("REWARDVIDEOCONFIG").putInt("chapterEndRewardDayLeft" + "_" + p0, p1));
        }

    }

    public static class ServerConfig {
        /** Last answer of the update check, kept for the running process. */
        public static boolean checkFinished;
        /**
         * These fields are results of the update check held only for the running process.
         * saveCheckState persists just the check time and the version.
         */
        public static String downloadUrl;
        public static String intro;
        public static String newVersionName;
        public static int serverFlag;
        public static int updateType;
        public static String version;

        public static long getLastOfflineCheckTime(Context p0) {
            // Returns 0L when no offline check time has been stored.
            return getPreferences("SERVERCONFIG").getLong("lastOfflineCheckTime", 0L);
        }

        public static long getOfflineVersion(Context p0) {
            // Returns 0L when no offline version has been stored.
            return getPreferences("SERVERCONFIG").getLong("offlineVersion", 0L);
        }

        public static void setLastOfflineUpdateTime(Context p0, long p1) {
            apply(getEditor("SERVERCONFIG").putLong("lastOfflineUpdateTime", p1));
        }

        public static void setOfflineVersion(Context p0, long p1) {
            apply(getEditor("SERVERCONFIG").putLong("offlineVersion", p1));
        }

        /** Keeps the time and the found version of the last finished update check. */
        public static void saveCheckState(Context p0) {
            // Stores the current wall-clock time together with the in-memory version field. Set
            // version from the check's answer before calling this, or the stored version is
            // whatever the field held before.
            apply(getEditor("SERVERCONFIG").putLong("lastCheckUpdateTime", System.currentTimeMillis())
                    .putString("lastCheckVersion", version));
        }

    }

    public static class SysConfig {
        public static String getAbTestConfig(Context p0) {
            // Returns "" until setAbTestConfig stores a configuration.
            return getPreferences("SYSCONFIG").getString("abTestConfig", "");
        }

        public static String getAndroidId(Context p0, boolean p1) {
            // The boolean becomes part of the key: p1 true reads "androidId_true" and false reads
            // "androidId_false", which are two separate entries.
            return getPreferences("SYSCONFIG").getString("androidId" + "_" + p1, "");
        }

        public static String getDeviceId(Context p0, boolean p1) {
            // Uses the same boolean-suffixed keys as getAndroidId, here "deviceId_true" or
            // "deviceId_false".
            return getPreferences("SYSCONFIG").getString("deviceId" + "_" + p1, "");
        }

        public static String getImei(Context p0, boolean p1) {
            // Uses the same scheme: "imei_true" or "imei_false".
            return getPreferences("SYSCONFIG").getString("imei" + "_" + p1, "");
        }

        public static String getMac(Context p0, boolean p1) {
            // Uses the same scheme: "mac_true" or "mac_false".
            return getPreferences("SYSCONFIG").getString("mac" + "_" + p1, "");
        }

        public static String getOAID(Context p0) {
            // "oAID" and the "oaid" key of getOaid are distinct, since preference keys are
            // case-sensitive. Each reads "" until written.
            return getPreferences("SYSCONFIG").getString("oAID", "");
        }

        public static String getOaid(Context p0) {
            return getPreferences("SYSCONFIG").getString("oaid", "");
        }

        public static long getSid() {
            // Returns 0L when no sid has been stored.
            return getPreferences("SYSCONFIG").getLong("sid", 0L);
        }

        public static String getStatisticUuid() {
            // Paired with setStatisticUuid; returns "" until a value is stored.
            return getPreferences("SYSCONFIG").getString("statisticUuid", "");
        }

        public static String getTimi(Context p0) {
            return getPreferences("SYSCONFIG").getString("timi", "");
        }

        public static String getUserAgent() {
            return getPreferences("SYSCONFIG").getString("userAgent", "");
        }

        public static long getUserId() {
            // This is a long in SYSCONFIG, while UserConfig.getUserId reads a String "userId" from
            // USERCONFIG. The two do not share storage.
            return getPreferences("SYSCONFIG").getLong("userId", 0L);
        }

        public static String getUserKey(Context p0) {
            // SysConfig's "userKey" entry is separate from the one UserConfig.getUserKey reads in
            // USERCONFIG.
            return getPreferences("SYSCONFIG").getString("userKey", "");
        }

        public static String getWebUserAgent() {
            // Paired with setWebUserAgent; getUserAgent reads the separate "userAgent" key.
            return getPreferences("SYSCONFIG").getString("webUserAgent", "");
        }

        public static boolean isAboutRedPointShow(Context p0) {
            // Paired with setAboutRedPointShow; the value is false until it is set.
            return getPreferences("SYSCONFIG").getBoolean("aboutRedPointShow", false);
        }

        /** Records that the device's oaid was obtained (the attribution request found one to send). */
        public static void onOaidObtained(Context p0) {
            apply(getEditor("SYSCONFIG").putBoolean("oaidObtained", true));
        }

        public static void setAbTestConfig(Context p0, String p1) {
            apply(getEditor("SYSCONFIG").putString("abTestConfig", p1));
        }

        public static void setAboutRedPointShow(Context p0, boolean p1) {
            apply(getEditor("SYSCONFIG").putBoolean("aboutRedPointShow", p1));
        }

        public static void setStatisticUuid(String p0) {
            apply(getEditor("SYSCONFIG").putString("statisticUuid", p0));
        }

        public static void setWebUserAgent(String p0) {
            apply(getEditor("SYSCONFIG").putString("webUserAgent", p0));
        }

    }

    /** How many times a book list was collected on this device (the first collect shows how to find collections). */
    public static class CollectConfig {
        public static int getCollectAddTimes() {
            // Returns 0 on a device that never collected. This class only reads and writes the
            // number, so incrementing it is up to the caller.
            return getPreferences("COLLECTCONFIG").getInt("collectAddTimes", 0);
        }

        public static void setCollectAddTimes(int times) {
            apply(getEditor("COLLECTCONFIG").putInt("collectAddTimes", times));
        }
    }

    public static class UserConfig {
        /** The server keys (vkeys) fetched so far, key to value; an empty object when none. */
        public static org.json.JSONObject e0() {
            try {
                // The object is stored as JSON text; when nothing is stored, the default "{}"
                // parses to an empty object.
                return new org.json.JSONObject(getPreferences("USERCONFIG").getString("vkeyValues", "{}"));
            } catch (org.json.JSONException e) {
                // Stored text that is not valid JSON gives an empty object instead of an
                // exception. The stored text itself is left as it was.
                return new org.json.JSONObject();
            }
        }

        public static void y2(org.json.JSONObject values) {
            // Replaces the whole stored object with values.toString(), which e0 parses back. A
            // null argument throws NullPointerException.
            apply(getEditor("USERCONFIG").putString("vkeyValues", values.toString()));
        }

        /** Whether the reader shows the book and chapter title above the text. */
        public static boolean isShowHeader(Context context) {
            // Defaults to true, so the header shows until false is stored.
            return getPreferences("USERCONFIG").getBoolean("showHeader", true);
        }

        /** How often the reader's guide was shown. */
        public static int getGuideShowCount() {
            // Returns 0 when no count has been stored.
            return getPreferences("USERCONFIG").getInt("guideShowCount", 0);
        }

        public static void setImmersiveMode(Context context, boolean immersive) {
            apply(getEditor("USERCONFIG").putBoolean("immersiveMode", immersive));
        }

        /** The rank sort type the search result list was last shown with (0: none). */
        public static int Y(Context context) {
            return getPreferences("USERCONFIG").getInt("searchRankSortType", 0);
        }

        /** The last bookshelf recommend answer (and that of the alternative list), kept for the next start. */
        public static void setRecommendListJson(Context context, String json) {
            apply(getEditor("USERCONFIG").putString("recommendListJson", json));
        }

        public static void setRecommendListAltJson(Context context, String json) {
            apply(getEditor("USERCONFIG").putString("recommendListAltJson", json));
        }

        public static void clearHeaderConfig() {
            // Sets a separate "clearHeaderConfig" flag to true; the "headerConfig" text saved by
            // saveHeaderConfig stays stored.
            apply(getEditor("USERCONFIG").putBoolean("clearHeaderConfig", true));
        }

        public static void clearInternalBookIds() {
            // Removes the entry, so getInternalBookIds reads "" again until setInternalBookIds
            // writes a new list.
            apply(getEditor("USERCONFIG").remove("internalBookIds"));
        }

        public static long getBookshelfAdLastShowTime() {
            // Paired with setBookshelfAdLastShowTime; returns 0L when no time has been stored.
            return getPreferences("USERCONFIG").getLong("bookshelfAdLastShowTime", 0L);
        }

        public static long getBubbleHideTime() {
            // Paired with setBubbleHideTime; returns 0L when no time has been stored.
            return getPreferences("USERCONFIG").getLong("bubbleHideTime", 0L);
        }

        public static String getCommentLayerVotes() {
            return getPreferences("USERCONFIG").getString("commentLayerVotes", "");
        }

        public static String getCurrentSkinId(Context p0) {
            return getPreferences("USERCONFIG").getString("currentSkinId", "");
        }

        public static int getDefaultSex(Context p0) {
            // "defaultSex", "serverSex", "userSex" and "userPreferSex" are four separate entries,
            // and each reads 0 when unset.
            return getPreferences("USERCONFIG").getInt("defaultSex", 0);
        }

        public static int getFeaturedFeedCount() {
            return getPreferences("USERCONFIG").getInt("featuredFeedCount", 0);
        }

        public static void setFeaturedFeedCount(int count) {
            // The featured and free feed counts are separate keys; each getter returns 0 before
            // its first set.
            apply(getEditor("USERCONFIG").putInt("featuredFeedCount", count));
        }

        public static void setFreeFeedCount(int count) {
            apply(getEditor("USERCONFIG").putInt("freeFeedCount", count));
        }

        public static int getFeaturedFeedSwitch(Context p0) {
            return getPreferences("USERCONFIG").getInt("featuredFeedSwitch", 0);
        }

        public static int getFeedLoadMoreMode(Context p0) {
            return getPreferences("USERCONFIG").getInt("feedLoadMoreMode", 0);
        }

        public static int getFeedMode(Context p0) {
            // "feedMode", "feedLoadMoreMode" and "infoStreamLoadMode" are separate entries, each 0
            // until written.
            return getPreferences("USERCONFIG").getInt("feedMode", 0);
        }

        public static int getFeedSelectedType(Context p0) {
            // Paired with setFeedSelectedType; returns 0 when nothing has been selected yet.
            return getPreferences("USERCONFIG").getInt("feedSelectedType", 0);
        }

        public static int getFreeFeedCount() {
            return getPreferences("USERCONFIG").getInt("freeFeedCount", 0);
        }

        public static String getFreeTabCategory(Context p0) {
            return getPreferences("USERCONFIG").getString("freeTabCategory", "");
        }

        public static int getFreeTabId(Context p0) {
            return getPreferences("USERCONFIG").getInt("freeTabId", 0);
        }

        public static int getFreeTabPreference(Context p0) {
            return getPreferences("USERCONFIG").getInt("freeTabPreference", 0);
        }

        public static int getGSelect(Context p0) {
            // Reads "gselect", the key setGselect writes.
            return getPreferences("USERCONFIG").getInt("gselect", 0);
        }

        public static int getGender(Context p0) {
            return getPreferences("USERCONFIG").getInt("gender", 0);
        }

        public static String getGenderPreference(Context p0) {
            return getPreferences("USERCONFIG").getString("genderPreference", "");
        }

        public static int getGuestNewUserDays() {
            return getPreferences("USERCONFIG").getInt("guestNewUserDays", 0);
        }

        public static int getHotWordsLastIndex(com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection p0) {
            // Keeps one index per search type: a collection whose getSearchType() returns 2 uses
            // "hotWordsLastIndex_2". The argument must not be null, since getSearchType is called
            // on it.
            return getPreferences("USERCONFIG").getInt("hotWordsLastIndex" + "_" + p0.getSearchType(), 0);
        }

        public static String getInShelfBookIds() {
            return getPreferences("USERCONFIG").getString("inShelfBookIds", "");
        }

        public static int getInfoStreamLoadMode(Context p0) {
            return getPreferences("USERCONFIG").getInt("infoStreamLoadMode", 0);
        }

        public static int getInstallDayCount() {
            return getPreferences("USERCONFIG").getInt("installDayCount", 0);
        }

        public static int getInstallDays() {
            return getPreferences("USERCONFIG").getInt("installDays", 0);
        }

        public static String getInternalBookIds() {
            return getPreferences("USERCONFIG").getString("internalBookIds", "");
        }

        public static long getLastChargeClickTime() {
            return getPreferences("USERCONFIG").getLong("lastChargeClickTime", 0L);
        }

        public static long getLastCreateTime(String p0) {
            // Keeps one time per id under "lastCreateTime_<id>"; returns 0L for an id never
            // stored.
            return getPreferences("USERCONFIG").getLong("lastCreateTime" + "_" + p0, 0L);
        }

        public static int getLoadMoreSwitch(Context p0) {
            // Defaults to 1, unlike most int settings here, which default to 0.
            return getPreferences("USERCONFIG").getInt("loadMoreSwitch", 1);
        }

        public static int getLoginDayCount() {
            // "loginDayCount", "unloginDayCount" and "installDayCount" are separate counters, each
            // 0 until written.
            return getPreferences("USERCONFIG").getInt("loginDayCount", 0);
        }

        public static int getLoginNewUserDays() {
            return getPreferences("USERCONFIG").getInt("loginNewUserDays", 0);
        }

        public static int getLoginQuestionPollCount() {
            return getPreferences("USERCONFIG").getInt("loginQuestionPollCount", 0);
        }

        public static int getMainTabIndex(Context p0) {
            return getPreferences("USERCONFIG").getInt("mainTabIndex", 0);
        }

        public static int getMainTabType(Context p0) {
            return getPreferences("USERCONFIG").getInt("mainTabType", 0);
        }

        public static int getMonthTabPosition(Context p0) {
            return getPreferences("USERCONFIG").getInt("monthTabPosition", 0);
        }

        public static int getMonthlyTabIndex(Context p0) {
            return getPreferences("USERCONFIG").getInt("monthlyTabIndex", 0);
        }

        public static int getNewUserGiftDialogShowCount() {
            return getPreferences("USERCONFIG").getInt("newUserGiftDialogShowCount", 0);
        }

        public static String getNewUserStage() {
            // Returns "" when no stage has been stored.
            return getPreferences("USERCONFIG").getString("newUserStage", "");
        }

        public static int getNightMode(Context p0) {
            return getPreferences("USERCONFIG").getInt("nightMode", 0);
        }

        public static int getNoticeVersion() {
            return getPreferences("USERCONFIG").getInt("noticeVersion", 0);
        }

        public static int getOpenRecommend(Context p0) {
            // Reads the 1 or 0 that setOpenRecommend stores for true or false; returns 0 when it
            // was never set.
            return getPreferences("USERCONFIG").getInt("openRecommend", 0);
        }

        public static String getPersonalizePushDate(Context p0) {
            return getPreferences("USERCONFIG").getString("personalizePushDate", "");
        }

        public static int getPre(Context p0) {
            // "pre", "preference", "readPreference" and "userPreference" are four distinct keys,
            // each 0 when unset.
            return getPreferences("USERCONFIG").getInt("pre", 0);
        }

        public static int getPreference(Context p0) {
            return getPreferences("USERCONFIG").getInt("preference", 0);
        }

        public static int getPushPermissionShownDays(Context p0) {
            return getPreferences("USERCONFIG").getInt("pushPermissionShownDays", 0);
        }

        public static int getQuestionPollCount() {
            return getPreferences("USERCONFIG").getInt("questionPollCount", 0);
        }

        public static int getReadPreference(Context p0) {
            return getPreferences("USERCONFIG").getInt("readPreference", 0);
        }

        public static int getRecommendState(Context p0) {
            return getPreferences("USERCONFIG").getInt("recommendState", 0);
        }

        public static int getRecommendSwitch(Context p0) {
            return getPreferences("USERCONFIG").getInt("recommendSwitch", 0);
        }

        public static int getRegisterDays(Context p0) {
            return getPreferences("USERCONFIG").getInt("registerDays", 0);
        }

        public static int getServerSex(Context p0) {
            return getPreferences("USERCONFIG").getInt("serverSex", 0);
        }

        public static String getSkinId(Context p0) {
            // Reads "skinId", an entry separate from the "currentSkinId" entry of getCurrentSkinId
            // and setCurrentSkinId.
            return getPreferences("USERCONFIG").getString("skinId", "");
        }

        public static String getStackActionId() {
            return getPreferences("USERCONFIG").getString("stackActionId", "");
        }

        public static int getStackDefaultSubTabPosition(Context p0) {
            return getPreferences("USERCONFIG").getInt("stackDefaultSubTabPosition", 0);
        }

        public static String getStackRankCateId() {
            return getPreferences("USERCONFIG").getString("stackRankCateId", "");
        }

        public static int getStackSubTabIndex(Context p0) {
            return getPreferences("USERCONFIG").getInt("stackSubTabIndex", 0);
        }

        public static int getStackTabIndex(Context p0) {
            return getPreferences("USERCONFIG").getInt("stackTabIndex", 0);
        }

        /** The younger-mode status of the account with guid: 0 off, 1 or 2 on. */
        public static int getTeenagerStatus(Context p0, String guid) {
            // Uses one key per account: guid "g1" reads "teenagerStatus_g1". An account with
            // nothing stored reads 0.
            return getPreferences("USERCONFIG").getInt("teenagerStatus" + "_" + guid, 0);
        }

        public static int getThemeId(Context p0) {
            return getPreferences("USERCONFIG").getInt("themeId", 0);
        }

        public static String getUin(Context p0) {
            return getPreferences("USERCONFIG").getString("uin", "");
        }

        public static int getUnloginDayCount() {
            return getPreferences("USERCONFIG").getInt("unloginDayCount", 0);
        }

        public static int getUnloginQuestionPollCount() {
            return getPreferences("USERCONFIG").getInt("unloginQuestionPollCount", 0);
        }

        /** The user level of the upgrade push (UserUpgradeAction stores it with setUpgradeLevel). */
        public static int getUpgradeInfo() {
            return getPreferences("USERCONFIG").getInt("upgradeLevel", 0);
        }

        public static String getUpgradePackageUrl() {
            // Reads "upgradeUrl", the entry setUpgradeUrl writes.
            return getPreferences("USERCONFIG").getString("upgradeUrl", "");
        }

        public static String getUserId(Context p0) {
            // This is a String "userId" in USERCONFIG, distinct from SysConfig's long userId.
            return getPreferences("USERCONFIG").getString("userId", "");
        }

        public static int getUserInterest(Context p0) {
            return getPreferences("USERCONFIG").getInt("userInterest", 0);
        }

        public static String getUserKey() {
            return getPreferences("USERCONFIG").getString("userKey", "");
        }

        public static int getUserPreferSex(Context p0) {
            return getPreferences("USERCONFIG").getInt("userPreferSex", 0);
        }

        public static int getUserPreference(Context p0) {
            return getPreferences("USERCONFIG").getInt("userPreference", 0);
        }

        public static int getUserProperty(Context p0) {
            return getPreferences("USERCONFIG").getInt("userProperty", 0);
        }

        public static int getUserSex(Context p0) {
            return getPreferences("USERCONFIG").getInt("userSex", 0);
        }

        public static String getUserUpgradeImageUrl() {
            return getPreferences("USERCONFIG").getString("userUpgradeImageUrl", "");
        }

        public static int getVipPageIndex(Context p0) {
            return getPreferences("USERCONFIG").getInt("vipPageIndex", 0);
        }

        public static int getVipType(Context p0) {
            return getPreferences("USERCONFIG").getInt("vipType", 0);
        }

        public static long getYoungerModeLeftTime() {
            // Paired with setYoungerModeLeftTime; returns 0L when no left time has been stored.
            return getPreferences("USERCONFIG").getLong("youngerModeLeftTime", 0L);
        }

        public static long getYoungerModeLeftTimeSaveTime() {
            return getPreferences("USERCONFIG").getLong("youngerModeLeftTimeSaveTime", 0L);
        }

        public static long getYoungerModeTipLastShowTime() {
            return getPreferences("USERCONFIG").getLong("youngerModeTipLastShowTime", 0L);
        }

        public static long getYoungerModeUnlockTime() {
            return getPreferences("USERCONFIG").getLong("youngerModeUnlockTime", 0L);
        }

        public static boolean isBindPhoneTipShown() {
            return getPreferences("USERCONFIG").getBoolean("bindPhoneTipShown", false);
        }

        public static boolean isDialogAllowed(String p0) {
            // Uses a key per dialog, "dialogAllowed_<p0>"; any dialog id never stored reads false.
            return getPreferences("USERCONFIG").getBoolean("dialogAllowed" + "_" + p0, false);
        }

        public static boolean isForceRefreshFeed(Context p0) {
            return getPreferences("USERCONFIG").getBoolean("forceRefreshFeed", false);
        }

        public static boolean isHasHead(Context p0) {
            return getPreferences("USERCONFIG").getBoolean("hasHead", false);
        }

        public static boolean isInteractivePrivacyTipShown(Context p0) {
            return getPreferences("USERCONFIG").getBoolean("interactivePrivacyTipShown", false);
        }

        public static boolean isNotificationSwitchOn(Context p0) {
            return getPreferences("USERCONFIG").getBoolean("notificationSwitchOn", false);
        }

        public static boolean isPhoneBound() {
            return getPreferences("USERCONFIG").getBoolean("phoneBound", false);
        }

        public static boolean isSplashFetchRecorded(Context p0) {
            // Reads the key recordSplashFetch sets. This class only ever writes true there, so
            // once recorded it stays recorded.
            return getPreferences("USERCONFIG").getBoolean("recordSplashFetch", false);
        }

        public static boolean isTabDialogEnabled(String p0) {
            // Uses a key per tab, "tabDialogEnabled_<p0>"; it is false until written, and no
            // setter for it is in this group.
            return getPreferences("USERCONFIG").getBoolean("tabDialogEnabled" + "_" + p0, false);
        }

        public static boolean isYoungerModeChanged(Context p0) {
            return getPreferences("USERCONFIG").getBoolean("youngerModeChanged", false);
        }

        public static boolean needShowBookstorePop() {
            return getPreferences("USERCONFIG").getBoolean("needShowBookstorePop", false);
        }

        public static boolean needShowReadPrivateDialog(Context p0, String p1) {
            // Keyed by p1 alone; setNeedShowReadPrivateDialog writes the same
            // "needShowReadPrivateDialog_<p1>" key.
            return getPreferences("USERCONFIG").getBoolean("needShowReadPrivateDialog" + "_" + p1, false);
        }

        public static boolean needShowRedDot(Context p0, int p1) {
            // The int becomes part of the key: needShowRedDot(ctx, 3) reads "needShowRedDot_3". It
            // is false when unset.
            return getPreferences("USERCONFIG").getBoolean("needShowRedDot" + "_" + p1, false);
        }

        public static void recordSplashFetch(Context p0) {
            apply(getEditor("USERCONFIG").putBoolean("recordSplashFetch", true));
        }

        public static void saveHeaderConfig(String p0) {
            // Replaces the stored header config text in one entry.
            apply(getEditor("USERCONFIG").putString("headerConfig", p0));
        }

        public static void saveMessageType(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("messageType", p1));
        }

        /** Saves the user settings' pending changes (the shelf does it when it pauses). */
        public static void saveUserConfig(Context p0) {
            save(getEditor("USERCONFIG"));
        }

        /** Records that the shelf asked for a cloud update now ("requestCloudUpdateTime"). */
        public static void requestCloudUpdate(Context p0) {
            apply(getEditor("USERCONFIG").putLong("requestCloudUpdateTime", System.currentTimeMillis()));
        }

        public static void setBesterListRequestDay(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("besterListRequestDay", p1));
        }

        public static void setBindPhoneState(boolean p0) {
            apply(getEditor("USERCONFIG").putBoolean("bindPhoneState", p0));
        }

        /** The server's switch of phone binding (isPhoneBind: 1 on, 0 off, -1 not given). */
        public static void setPhoneBindSwitch(int state) {
            apply(getEditor("USERCONFIG").putInt("phoneBindSwitch", state));
        }

        /** Whether the user's phone is validated (isPhoneValidate: 1 yes, 0 no, -1 not given). */
        public static void setPhoneValidateState(int state) {
            apply(getEditor("USERCONFIG").putInt("phoneValidateState", state));
        }

        public static void setBookShelfNeedRefresh(Context p0, boolean p1) {
            // Each area's need-refresh flag has its own key (bookShelf, bookStore, category,
            // discover, profile), so setting one leaves the others unchanged.
            apply(getEditor("USERCONFIG").putBoolean("bookShelfNeedRefresh", p1));
        }

        public static void setBookStackRefreshFlag(Context p0, boolean p1) {
            apply(getEditor("USERCONFIG").putBoolean("bookStackRefreshFlag", p1));
        }

        public static void setBookStoreNeedRefresh(Context p0, boolean p1) {
            apply(getEditor("USERCONFIG").putBoolean("bookStoreNeedRefresh", p1));
        }

        public static void setBookshelfAdLastShowTime(long p0) {
            apply(getEditor("USERCONFIG").putLong("bookshelfAdLastShowTime", p0));
        }

        public static void setBookstorePopShown() {
            // Writes "bookstorePopShown"; needShowBookstorePop reads the separate
            // "needShowBookstorePop" key.
            apply(getEditor("USERCONFIG").putBoolean("bookstorePopShown", true));
        }

        public static void setBubbleHideTime(long p0) {
            apply(getEditor("USERCONFIG").putLong("bubbleHideTime", p0));
        }

        public static void setCategoryName(Context p0, String p1) {
            apply(getEditor("USERCONFIG").putString("categoryName", p1));
        }

        public static void setCategoryNeedRefresh(Context p0, boolean p1) {
            apply(getEditor("USERCONFIG").putBoolean("categoryNeedRefresh", p1));
        }

        public static void setCouponViewState(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("couponViewState", p1));
        }

        public static void setCurrentCategoryName(Context p0, String p1) {
            apply(getEditor("USERCONFIG").putString("currentCategoryName", p1));
        }

        public static void setCurrentSkinId(Context p0, String p1) {
            // Paired with getCurrentSkinId under "currentSkinId".
            apply(getEditor("USERCONFIG").putString("currentSkinId", p1));
        }

        /** How often the lapsed-vip detain popup was closed (reset to 0 once the user is a vip). */
        public static void setDetainLostVipCloseCount(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("detainLostVipCloseCount", p1));
        }

        /** When the lapsed-vip detain popup was last shown (reset to 0 once the user is a vip). */
        public static void setDetainLostVipShowTime(Context p0, long p1) {
            apply(getEditor("USERCONFIG").putLong("detainLostVipShowTime", p1));
        }

        public static void setDiscoverNeedRefresh(Context p0, boolean p1) {
            apply(getEditor("USERCONFIG").putBoolean("discoverNeedRefresh", p1));
        }

        public static void setFeedRedPointState(int p0) {
            apply(getEditor("USERCONFIG").putInt("feedRedPointState", p0));
        }

        public static void setFeedRefreshCount(int p0) {
            apply(getEditor("USERCONFIG").putInt("feedRefreshCount", p0));
        }

        public static void setFeedSelectedType(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("feedSelectedType", p1));
        }

        public static void setForceRefreshFeed(Context p0, boolean p1) {
            // Paired with isForceRefreshFeed; the flag stays as written until the next call.
            apply(getEditor("USERCONFIG").putBoolean("forceRefreshFeed", p1));
        }

        public static void setFreeTabCategory(Context p0, String p1) {
            apply(getEditor("USERCONFIG").putString("freeTabCategory", p1));
        }

        public static void setFreeTabs(Context p0, String p1) {
            apply(getEditor("USERCONFIG").putString("freeTabs", p1));
        }

        public static void setGselect(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("gselect", p1));
        }

        public static void setHotWordsLastIndex(int p0, com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection p1) {
            // The index comes first and the collection second; getHotWordsLastIndex takes only the
            // collection. The key is built the same way in both.
            apply(getEditor("USERCONFIG").putInt("hotWordsLastIndex" + "_" + p1.getSearchType(), p0));
        }

        public static void setInteractivePrivacyTipShown(Context p0, boolean p1) {
            apply(getEditor("USERCONFIG").putBoolean("interactivePrivacyTipShown", p1));
        }

        public static void setInternalBookIds(Context p0, String p1) {
            // Replaces the whole stored id list; clearInternalBookIds removes it.
            apply(getEditor("USERCONFIG").putString("internalBookIds", p1));
        }

        public static void setLastChapterUpdatePushTime(Context p0, long p1) {
            apply(getEditor("USERCONFIG").putLong("lastChapterUpdatePushTime", p1));
        }

        public static void setLastChargeClickTime(long p0) {
            apply(getEditor("USERCONFIG").putLong("lastChargeClickTime", p0));
        }

        public static void setLastCreateTime(String p0, long p1) {
            // Writes the per-id key that getLastCreateTime reads for the same p0.
            apply(getEditor("USERCONFIG").putLong("lastCreateTime" + "_" + p0, p1));
        }

        public static void setLastRefreshTime(Context p0, long p1) {
            apply(getEditor("USERCONFIG").putLong("lastRefreshTime", p1));
        }

        public static void setLatestMessageTimeTypeOne(String p0, long p1) {
            // The three message types each keep their own time per p0:
            // "latestMessageTimeTypeOne_<p0>", "...TypeTwo_<p0>" and "...TypeThree_<p0>".
            apply(getEditor("USERCONFIG").putLong("latestMessageTimeTypeOne" + "_" + p0, p1));
        }

        public static void setLatestMessageTimeTypeThree(String p0, long p1) {
            apply(getEditor("USERCONFIG").putLong("latestMessageTimeTypeThree" + "_" + p0, p1));
        }

        public static void setLatestMessageTimeTypeTwo(String p0, long p1) {
            apply(getEditor("USERCONFIG").putLong("latestMessageTimeTypeTwo" + "_" + p0, p1));
        }

        public static void setLoginFlag(boolean p0) {
            apply(getEditor("USERCONFIG").putBoolean("loginFlag", p0));
        }

        public static void setLoginState(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("loginState", p1));
        }

        public static void setNeedShowReadPrivateDialog(Context p0, String p1, boolean p2) {
            apply(getEditor("USERCONFIG").putBoolean("needShowReadPrivateDialog" + "_" + p1, p2));
        }

        public static void setNewUserGiftDialogShowCount(int p0) {
            // Paired with getNewUserGiftDialogShowCount. Counting is left to the caller, which
            // writes the new total.
            apply(getEditor("USERCONFIG").putInt("newUserGiftDialogShowCount", p0));
        }

        public static void setNotificationSwitchOn(Context p0, boolean p1) {
            // Paired with isNotificationSwitchOn; the value is false until true is stored.
            apply(getEditor("USERCONFIG").putBoolean("notificationSwitchOn", p1));
        }

        public static void setOfflineUpdated(Context p0, boolean p1) {
            apply(getEditor("USERCONFIG").putBoolean("offlineUpdated", p1));
        }

        public static void setOpenRecommend(Context p0, boolean p1) {
            // Stored as an int, with true as 1 and false as 0, because getOpenRecommend reads the
            // key with getInt.
            apply(getEditor("USERCONFIG").putInt("openRecommend", p1 ? 1 : 0));
        }

        public static void setPersonalizePushDate(Context p0, String p1) {
            apply(getEditor("USERCONFIG").putString("personalizePushDate", p1));
        }

        public static void setProfileNeedRefresh(Context p0, boolean p1) {
            apply(getEditor("USERCONFIG").putBoolean("profileNeedRefresh", p1));
        }

        public static void setProfileRequestTime(Context p0, long p1) {
            apply(getEditor("USERCONFIG").putLong("profileRequestTime", p1));
        }

        /** Records the install-day bucket the push permission dialog was shown for (getPushPermissionShownDays). */
        public static void setPushPermissionDialogSource(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("pushPermissionShownDays", p1));
        }

        public static void setQuestionResultSubmitted(boolean p0) {
            apply(getEditor("USERCONFIG").putBoolean("questionResultSubmitted", p0));
        }

        public static void setRemindOpenVipCloseCount(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("remindOpenVipCloseCount", p1));
        }

        public static void setRemindOpenVipShowTime(Context p0, long p1) {
            apply(getEditor("USERCONFIG").putLong("remindOpenVipShowTime", p1));
        }

        public static void setRookieRefreshFlag(int p0) {
            apply(getEditor("USERCONFIG").putInt("rookieRefreshFlag", p0));
        }

        public static void setSortedBookCount(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("sortedBookCount", p1));
        }

        public static void setStackActionId(String p0) {
            apply(getEditor("USERCONFIG").putString("stackActionId", p0));
        }

        public static void setStackRankCateId(String p0) {
            apply(getEditor("USERCONFIG").putString("stackRankCateId", p0));
        }

        public static void setStackSubTabIndex(Context p0, int p1) {
            // The sub-tab index and the tab index are separate keys, each read back by its own
            // getter.
            apply(getEditor("USERCONFIG").putInt("stackSubTabIndex", p1));
        }

        public static void setStackTabIndex(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("stackTabIndex", p1));
        }

        public static void setTeenagerStatus(Context p0, String guid, int p1) {
            // Writes the per-account key that getTeenagerStatus reads for the same guid.
            apply(getEditor("USERCONFIG").putInt("teenagerStatus" + "_" + guid, p1));
        }

        public static void setTrialState(int p0) {
            apply(getEditor("USERCONFIG").putInt("trialState", p0));
        }

        public static void setUpgradeLevel(int p0) {
            // Read back by getUpgradeInfo, which uses this same "upgradeLevel" key.
            apply(getEditor("USERCONFIG").putInt("upgradeLevel", p0));
        }

        public static void setUpgradeUrl(String p0) {
            apply(getEditor("USERCONFIG").putString("upgradeUrl", p0));
        }

        public static void setUserData(Context p0, String p1) {
            apply(getEditor("USERCONFIG").putString("userData", p1));
        }

        public static void setUserLikeType(Context p0, int p1) {
            apply(getEditor("USERCONFIG").putInt("userLikeType", p1));
        }

        public static void setUserUpgradeImageUrl(String p0) {
            // Paired with getUserUpgradeImageUrl, which returns "" until a URL is stored.
            apply(getEditor("USERCONFIG").putString("userUpgradeImageUrl", p0));
        }

        public static void setUserUpgradeState(int p0) {
            apply(getEditor("USERCONFIG").putInt("userUpgradeState", p0));
        }

        public static void setWebBookIdsOnShelf(Context p0, String p1) {
            apply(getEditor("USERCONFIG").putString("webBookIdsOnShelf", p1));
        }

        public static void setYoungerModeChanged(Context p0, boolean p1) {
            apply(getEditor("USERCONFIG").putBoolean("youngerModeChanged", p1));
        }

        public static void setYoungerModeConfigQueryTime(long p0) {
            apply(getEditor("USERCONFIG").putLong("youngerModeConfigQueryTime", p0));
        }

        public static void setYoungerModeLeftTime(long p0) {
            // Read back by getYoungerModeLeftTime.
            apply(getEditor("USERCONFIG").putLong("youngerModeLeftTime", p0));
        }

        public static void setYoungerModePasswordVerifyTime(long p0) {
            apply(getEditor("USERCONFIG").putLong("youngerModePasswordVerifyTime", p0));
        }

        public static void setYoungerModeTipShowTime(long p0) {
            apply(getEditor("USERCONFIG").putLong("youngerModeTipShowTime", p0));
        }

    }

    public static class VideoPariseConfig {
        public static boolean isShowPrompt() {
            // The prompt flag is false until setShowPrompt(true) is called.
            return getPreferences("VIDEOPARISECONFIG").getBoolean("showPrompt", false);
        }

        public static void setShowPrompt(boolean p0) {
            apply(getEditor("VIDEOPARISECONFIG").putBoolean("showPrompt", p0));
        }

    }

    public static class VipSelectConfig {
        public static int getSelectedIndex() {
            // Returns 0 when no index has been stored.
            return getPreferences("VIPSELECTCONFIG").getInt("selectedIndex", 0);
        }

    }

    public static class WriterThanksLetterConfig {
        public static long getLastShowTime(String p0) {
            // Stores entries per id: id "9" uses "lastShowTime_9" and "letterData_9". The time
            // reads 0L and the data "" until written.
            return getPreferences("WRITERTHANKSLETTERCONFIG").getLong("lastShowTime" + "_" + p0, 0L);
        }

        public static String getLetterData(String p0) {
            return getPreferences("WRITERTHANKSLETTERCONFIG").getString("letterData" + "_" + p0, "");
        }

        public static void setLastShowTime(String p0, long p1) {
            apply(getEditor("WRITERTHANKSLETTERCONFIG").putLong("lastShowTime" + "_" + p0, p1));
        }

        public static void setLetterData(String p0, String p1) {
            apply(getEditor("WRITERTHANKSLETTERCONFIG").putString("letterData" + "_" + p0, p1));
        }

    }
}

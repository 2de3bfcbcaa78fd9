package com.qq.reader.appconfig;

import android.content.Context;

import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.kvstorage.KVStorage;

import java.io.File;

/**
 * Settings that remember when, and how often, something last happened (dialogs shown, tips
 * seen, fetch times, cached codes), kept like {@link Config}: each group in its own preference
 * file named after the group. Values keyed by a book id store one entry per id.
 */
public class AppConfigTimestamp extends KVStorage {

    /** Paragraph comments: the time the user last opened a comment reply page. */
    public static class Comment {
        public static void record(Context context) {
            apply(getEditor("COMMENT").putLong("lastRecordTime", System.currentTimeMillis()));
        }
    }

    /** Listening page: the last audio (id and type) heard for a book, and the voice tip. */
    public static class AudioConfig {
        public static void saveAudioRecord(String bookId, String record) {
            apply(getEditor("AUDIOCONFIG").putString("audioRecord" + "_" + bookId, record));
        }

        public static String getAudioRecord(String bookId) {
            return getPreferences("AUDIOCONFIG").getString("audioRecord" + "_" + bookId, "");
        }

        public static boolean isVoiceTipShown() {
            return getPreferences("AUDIOCONFIG").getBoolean("voiceTipShown", false);
        }

        public static void markVoiceTipShown() {
            apply(getEditor("AUDIOCONFIG").putBoolean("voiceTipShown", true));
        }
    }

    /** The read page's open-VIP dialog: first and last time shown and how often. */
    public static class dialogRecord {
        public static long getFirstShowTime() {
            return getPreferences("DIALOGRECORD").getLong("firstShowTime", 0L);
        }

        public static void saveFirstShowTime() {
            apply(getEditor("DIALOGRECORD").putLong("firstShowTime", System.currentTimeMillis()));
        }

        public static long getLastShowTime() {
            return getPreferences("DIALOGRECORD").getLong("lastShowTime", 0L);
        }

        public static void saveLastShowTime() {
            apply(getEditor("DIALOGRECORD").putLong("lastShowTime", System.currentTimeMillis()));
        }

        public static int getShowCount() {
            return getPreferences("DIALOGRECORD").getInt("showCount", 0);
        }

        public static void setShowCount(int count) {
            apply(getEditor("DIALOGRECORD").putInt("showCount", count));
        }
    }

    /** The weekly world news: the time of the last fetch. */
    public static class WorldNews {
        public static long getLastTime() {
            return getPreferences("WORLDNEWS").getLong("lastTime", 0L);
        }
    }

    /** The speech engine's speed and chosen speaker. */
    public static class TtsSettings {
        public static int getSpeed(Context context) {
            return getPreferences("TTSSETTINGS").getInt("speed", 50);
        }

        public static String getSpeakerName(Context context) {
            return getPreferences("TTSSETTINGS").getString("speakerName", "xiaohou");
        }

        public static void setSpeakerName(Context context, String name) {
            apply(getEditor("TTSSETTINGS").putString("speakerName", name));
        }
    }

    /** Text files the speech settings keep beside the preferences (the voice list). */
    public static class FileAccess {
        public static String readString(File file) {
            String text = YWFileUtil.readFileToString(file == null ? null : file.getAbsolutePath());
            return text == null ? "" : text;
        }

        public static boolean writeString(String path, String content) {
            return YWFileUtil.writeStringToFile(new File(path), content);
        }
    }

    /** The web page's baby-Q configuration, stored as received. */
    public static class BabyQConfig {
        public static void setBabyQConfig(String config) {
            apply(getEditor("BABYQCONFIG").putString("babyQConfig", config));
        }
    }

    /** The user notice: the version agreed to and the day the notice advert was last checked. */
    public static class UserNotice {
        public static int getNoticeVersion() {
            return getPreferences("USERNOTICE").getInt("noticeVersion", 0);
        }

        public static void setNoticeVersion(int version) {
            apply(getEditor("USERNOTICE").putInt("noticeVersion", version));
        }

        public static String getAdvCheckDate() {
            return getPreferences("USERNOTICE").getString("advCheckDate", "");
        }

        public static void setAdvCheckDate(String date) {
            apply(getEditor("USERNOTICE").putString("advCheckDate", date));
        }
    }

    /** The WeChat speech authCode and the time it was saved. */
    public static class WxTts {
        public static String getAuthCode() {
            return getPreferences("WXTTS").getString("authCode", "");
        }

        public static void setAuthCode(String authCode) {
            // The save time dates a fetched code; an empty code is not a fresh one.
            apply(getEditor("WXTTS").putString("authCode", authCode)
                    .putLong("authCodeSaveTime", authCode == null || authCode.isEmpty() ? 0L : System.currentTimeMillis()));
        }

        public static long getAuthCodeSaveTime() {
            return getPreferences("WXTTS").getLong("authCodeSaveTime", 0L);
        }
    }

    /** Game page: the last fetched top banners, as the server's JSON array. */
    public static class GameConfig {
        public static void saveBanners(Context context, java.util.List<com.qq.reader.module.game.data.GameTopBannerData> banners) {
            org.json.JSONArray array = new org.json.JSONArray();
            if (banners != null) {
                for (com.qq.reader.module.game.data.GameTopBannerData banner : banners) {
                    array.put(banner.toJson());
                }
            }
            apply(getEditor("GAMECONFIG").putString("topBanners", array.toString()));
        }
    }

    /*
     * The older read page's settings. Modes that AppConfig keeps as well (display, view and
     * page-turn mode, style, text size, brightness) are read and written through AppConfig and
     * Config, so both names see one value.
     */

    /** The orientation the read page asks for (an ActivityInfo orientation). */
    public static int screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /** The brightness mode last applied to the read page (0: the system's, 1: its own). */
    public static int brightnessMode;

    /** Display and orientation flags of the read page. */
    public static class ReadConfig {
        public static boolean isFullScreen(Context context) {
            return getPreferences("READERCONFIG").getBoolean("fullScreen", true);
        }

        public static void setFullScreenMode(Context context, boolean fullScreen) {
            apply(getEditor("READERCONFIG").putBoolean("fullScreen", fullScreen));
        }

        /** True on the first read after install; the flag is cleared by this call. */
        public static boolean isFirstRead(Context context) {
            boolean first = getPreferences("READERCONFIG").getBoolean("firstRead", true);
            if (first) {
                apply(getEditor("READERCONFIG").putBoolean("firstRead", false));
            }
            return first;
        }

        public static int getDisplayMode(Context context) {
            return AppConfig.ReaderConfig.getDisplayMode(context);
        }

        public static int getViewMode(Context context) {
            return AppConfig.ReaderConfig.getViewMode(context);
        }

        public static void setAutoRead(Context context, boolean autoRead) {
            apply(getEditor("READERCONFIG").putBoolean("autoRead", autoRead));
        }

        public static void setPageMode(Context context, int pageMode) {
            apply(getEditor("READERCONFIG").putInt("pageMode", pageMode));
        }

        public static void setReadMode(Context context, int readMode) {
            ReadSettingConfig.setReadMode(context, readMode);
        }

        public static void setPluginPrompted(Context context, boolean prompted) {
            apply(getEditor("READERCONFIG").putBoolean("pluginPrompted", prompted));
        }
    }

    /** Reading settings asked for by mode: page turn, read mode and full screen. */
    public static class ReadSettingConfig {
        public static int getPageTurnMode(Context context) {
            return AppConfig.ReaderConfig.getPageTurnMode(context);
        }

        public static void setPageTurnMode(Context context, int mode) {
            AppConfig.ReaderConfig.setPageTurnMode(context, mode);
        }

        public static int getReadMode(Context context) {
            return getPreferences("READERCONFIG").getInt("readMode", 0);
        }

        public static void setReadMode(Context context, int readMode) {
            ReadSettings.readMode = readMode;
            apply(getEditor("READERCONFIG").putInt("readMode", readMode));
        }

        public static boolean isFullScreen(Context context) {
            return ReadConfig.isFullScreen(context);
        }
    }

    /** The reader's page settings: page turn, text, colours, brightness, auto scroll and font. */
    public static class settings {
        /** The page's background and text colour last applied. */
        public static int bgColor;
        public static int textColor;

        public static int getPageTurnMode(Context context) {
            return AppConfig.ReaderConfig.getPageTurnMode(context);
        }

        /** The text size in pixels (18sp until one was chosen). */
        public static float getTextSize(Context context) {
            float size = Config.ReadConfig.getNewTextSize(context);
            return size > 0 ? size : 18f * context.getResources().getDisplayMetrics().scaledDensity;
        }

        public static int getBgColor(Context context) {
            return getPreferences("READERCONFIG").getInt("bgColor", 0xFFF5F1E8);
        }

        public static int getTextColor(Context context) {
            return getPreferences("READERCONFIG").getInt("textColor", 0xFF333333);
        }

        /** 0 while the page follows the system brightness, 1 with its own. */
        public static int getBrightnessMode(Context context) {
            return Config.ReadConfig.isFollowSystemBrightness(context) ? 0 : 1;
        }

        public static boolean isAutoScroll(Context context) {
            return getPreferences("READERCONFIG").getBoolean("autoRead", false);
        }

        public static String getFontFamily(Context context) {
            return Config.ReadConfig.getFontUsedId(context);
        }
    }

    /** Settings of the read page's screen. */
    public static class ReadSettings {
        /** The display and read mode in use, saved when the page pauses. */
        public static int displayMode;
        public static int readMode;

        public static void saveDisplayMode(Context context, int mode) {
            if (mode > 0) {
                AppConfig.Settings.setDisplayMode(context, mode);
            }
        }

        public static void saveReadMode(Context context, int mode) {
            apply(getEditor("READERCONFIG").putInt("readMode", mode));
        }

        public static boolean isOrientationFixed(Context context) {
            return getPreferences("READERCONFIG").getBoolean("orientationFixed", false);
        }

        public static boolean isVolumeKeyTurnPage(Context context) {
            return getPreferences("READERCONFIG").getBoolean("volumeKeyTurnPage", true);
        }

        public static int getReadStyle(Context context) {
            return Config.ReadConfig.getReadingStyle(context);
        }
    }

    /** The read page's style and night mode switches. */
    public static class ReadSetting {
        /** True while the page's layers are to be refreshed on resume. */
        public static boolean isEnabled() {
            return getPreferences("READSETTING").getBoolean("enabled", true);
        }

        /** True when night mode may follow the light around (at night). */
        public static boolean isNightModeAllowed(Context context) {
            return getPreferences("READSETTING").getBoolean("nightModeAllowed", true);
        }

        /** The background style chosen through the style plugin. */
        public static void setBackgroundStyle(Context context, int style) {
            apply(getEditor("READSETTING").putInt("backgroundStyle", style));
        }
    }

    /** The reader's state kept across launches: style, orientation, the last day it was used. */
    public static class ReaderConfig {
        /**
         * Loads the stored orientation into {@link AppConfigTimestamp#screenOrientation} and the
         * stored modes into {@link ReadSettings}.
         */
        public static void init(Context context) {
            screenOrientation = getPreferences("READERCONFIG").getInt("orientation",
                    android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ReadSettings.readMode = getPreferences("READERCONFIG").getInt("readMode", 0);
            ReadSettings.displayMode = AppConfig.ReaderConfig.getDisplayMode(context);
        }

        public static int getDisplayMode(Context context) {
            return AppConfig.ReaderConfig.getDisplayMode(context);
        }

        public static int getViewMode(Context context) {
            return AppConfig.ReaderConfig.getViewMode(context);
        }

        /** The day of the year the reader was last used (0: never). */
        public static int getLastDay(Context context) {
            return getPreferences("READERCONFIG").getInt("lastDay", 0);
        }

        public static void saveToday(Context context) {
            int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR);
            apply(getEditor("READERCONFIG").putInt("lastDay", today));
        }

        /** @param orientation an ActivityInfo orientation */
        public static void setOrientation(Context context, int orientation) {
            screenOrientation = orientation;
            apply(getEditor("READERCONFIG").putInt("orientation", orientation));
        }

        public static void setReadStyle(Context context, int style) {
            apply(Config.ReadConfig.getStylePreferences().edit().putInt("READING_STYLE", style));
        }
    }

    /** Flags of the read page's user. */
    public static class UserConfig {
        public static boolean isShowHeader(Context context) {
            return getPreferences("USERCONFIG_READPAGE").getBoolean("showHeader", true);
        }

        /** How often the read page's guide has been shown. */
        public static int getGuideShowCount() {
            return getPreferences("USERCONFIG_READPAGE").getInt("guideShowCount", 0);
        }

        public static void setImmersiveMode(Context context, boolean immersive) {
            apply(getEditor("USERCONFIG_READPAGE").putBoolean("immersiveMode", immersive));
        }

        /** The signed-in user's id ("0" when none). */
        public static String getUserId(Context context) {
            return String.valueOf(Config.SysConfig.getUserId());
        }
    }

    /** The read page's gift tip: its days and whether it was shown. */
    public static class ReadPageConfig {
        public static int getGiftCountdownDays() {
            return getPreferences("READPAGECONFIG").getInt("giftCountdownDays", 0);
        }

        public static int getGiftIntervalDays() {
            return getPreferences("READPAGECONFIG").getInt("giftIntervalDays", 0);
        }

        public static int getGiftDefaultDays() {
            return getPreferences("READPAGECONFIG").getInt("giftDefaultDays", 0);
        }

        public static void setGiftTipShown(boolean shown) {
            apply(getEditor("READPAGECONFIG").putBoolean("giftTipShown", shown));
        }

        public static boolean isHideNavigationBar(Context context) {
            return getPreferences("READPAGECONFIG").getBoolean("hideNavigationBar", false);
        }
    }

    /** The read page's screen size as stored. */
    public static class ScreenConfig {
        public static int getScreenHeight() {
            return Config.ReaderPageScreenSizeConfig.getScreenHeight();
        }
    }

    /** The listening tip next to the menu's jump button, shown once. */
    public static class TtsTip {
        public static boolean isShown() {
            return getPreferences("TTSTIP").getBoolean("shown", false);
        }

        public static void markShown() {
            apply(getEditor("TTSTIP").putBoolean("shown", true));
        }
    }

    /** The feed offered from the read page: whether it was opened once. */
    public static class Feed {
        public static boolean isFirstOpen() {
            return getPreferences("FEED_READPAGE").getBoolean("firstOpen", false);
        }

        public static void setFirstOpen(boolean opened) {
            apply(getEditor("FEED_READPAGE").putBoolean("firstOpen", opened));
        }
    }

    /** The switch of the config refresh on resume. */
    public static class ConfigSwitch {
        public static void setEnabled(boolean enabled) {
            apply(getEditor("CONFIGSWITCH").putBoolean("enabled", enabled));
        }
    }

    /** What was read last: the book as JSON, and the last book added to the shelf from history. */
    public static class ReadHistory {
        public static void saveLatestRead(String json) {
            apply(getEditor("READHISTORY").putString("latestRead", json));
        }

        public static void saveLastShelfBook(Context context, String bookId) {
            apply(getEditor("READHISTORY").putString("lastShelfBook", bookId));
        }
    }

    /** The pay tip after a purchase by ad: shown until its end time. */
    public static class adPayTip {
        public static boolean isExpired() {
            return System.currentTimeMillis() > getPreferences("ADPAYTIP").getLong("expireTime", 0L);
        }
    }

    /** Local books already reported, by the digest of their file (-1: not yet). */
    public static class localBookRecords {
        public static int getRecord(String digest) {
            return getPreferences("LOCALBOOKRECORDS").getInt(digest, -1);
        }

        public static void setRecord(String digest, int record) {
            apply(getEditor("LOCALBOOKRECORDS").putInt(digest, record));
        }
    }

    /** The device's navigation: gestures or buttons, and whether the bar is hidden. */
    public static class screenSettings {
        /** 0 with gesture navigation, 1 with the button bar. */
        public static int getNavigationMode(Context context) {
            int mode = android.provider.Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
            return mode == 2 ? 0 : 1;
        }

        public static boolean isNavigationBarHidden(Context context) {
            return getPreferences("SCREENSETTINGS").getBoolean("navigationBarHidden", false);
        }
    }

    /** The read guide dialog: when it was last shown. */
    public static class ReadGuide {
        public static long getLastShowTime() {
            return getPreferences("READGUIDE").getLong("lastShowTime", 0L);
        }

        public static void setLastShowTime(long time) {
            apply(getEditor("READGUIDE").putLong("lastShowTime", time));
        }
    }

    /** Paragraph notes: the mark switch (1 on, 2 off) and the explicit switch. */
    public static class NoteSwitch {
        /** Whether the switches were reported in this process. */
        public static boolean reported;

        public static int getMarkSwitch(int defaultValue) {
            return getPreferences("NOTESWITCH").getInt("markSwitch", defaultValue);
        }

        public static int getExplicitSwitch(int defaultValue) {
            return getPreferences("NOTESWITCH").getInt("explicitSwitch", defaultValue);
        }

        public static void setExplicitSwitch(int value) {
            apply(getEditor("NOTESWITCH").putInt("explicitSwitch", value));
        }
    }

    /** Ad-free time: earned by a reward video, or given with VIP (end times in ms). */
    public static class AdFree {
        public static long getAdFreeEndTime() {
            return getPreferences("ADFREE").getLong("adFreeEndTime", 0L);
        }

        public static void setAdFreeEndTime(long time) {
            apply(getEditor("ADFREE").putLong("adFreeEndTime", time));
        }

        public static long getVipNoAdEndTime() {
            return getPreferences("ADFREE").getLong("vipNoAdEndTime", 0L);
        }
    }
}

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

    /** The reading page's settings (navigation bar, reading gift tip), kept by the reading page's config. */
    public static class ReadPageConfig extends com.qq.reader.module.readpage.ReadPageConfig {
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

    /** The orientation the reader screen last asked for (ActivityInfo.SCREEN_ORIENTATION_*). */
    public static int screenOrientation = -1;
    /** The reader's brightness mode as last applied: 0 follows the system, 1 the reader's own. */
    public static int brightnessMode;

    /** The reader's page settings as the old setting panels name them; kept in Config.ReadConfig's file. */
    public static class ReadSettingConfig {
        public static int getPageTurnMode(Context context) {
            return Config.ReadConfig.getAnimMode(context);
        }

        public static void setPageTurnMode(Context context, int mode) {
            Config.ReadConfig.setPageTurnMode(context, mode);
        }

        public static int getReadMode(Context context) {
            return Config.ReadConfig.getReadMode(context);
        }

        public static void setReadMode(Context context, int mode) {
            Config.ReadConfig.setReadMode(context, mode);
        }

        public static boolean isFullScreen(Context context) {
            return Config.ReadConfig.isFullScreen(context);
        }
    }

    /** Display and read mode of the open reader, saved when it pauses. */
    public static class ReadSettings {
        public static int displayMode;
        public static int readMode;

        public static void saveDisplayMode(Context context, int mode) {
            Config.ReadConfig.setDisplayMode(context, mode);
        }

        public static void saveReadMode(Context context, int mode) {
            Config.ReadConfig.setReadMode(context, mode);
        }

        /** The user fixed the screen orientation in the reader. */
        public static boolean isOrientationFixed(Context context) {
            return getPreferences("READERCONFIG").contains("orientation");
        }

        public static boolean isVolumeKeyTurnPage(Context context) {
            return getPreferences("READSETTINGS").getBoolean("volumeKeyTurnPage", true);
        }

        public static int getReadStyle(Context context) {
            return Config.ReadConfig.getReadingStyle(context);
        }
    }

    /** Reader state kept across opens: day of the last daily report, orientation, style. */
    public static class ReaderConfig {
        /** Loads the stored display and read mode into ReadSettings. */
        public static void init(Context context) {
            ReadSettings.displayMode = Config.ReadConfig.getDisplayMode(context);
            ReadSettings.readMode = Config.ReadConfig.getReadMode(context);
        }

        public static int getLastDay(Context context) {
            return getPreferences("READERCONFIG").getInt("lastDay", 0);
        }

        /** Stores today's day of the year. */
        public static void saveToday(Context context) {
            apply(getEditor("READERCONFIG").putInt("lastDay",
                    java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR)));
        }

        public static void setOrientation(Context context, int orientation) {
            apply(getEditor("READERCONFIG").putInt("orientation", orientation));
        }

        public static void setReadStyle(Context context, int style) {
            Config.ReadConfig.setReadingStyle(context, style);
        }

        public static int getDisplayMode(Context context) {
            return Config.ReadConfig.getDisplayMode(context);
        }

        public static int getViewMode(Context context) {
            return Config.ReadConfig.getViewMode(context);
        }
    }

    /** The reader's look: page turn mode, text size, colours, brightness, font, auto scroll. */
    public static class settings {
        /** Colours as last applied to the page. */
        public static int bgColor;
        public static int textColor;

        public static int getPageTurnMode(Context context) {
            return Config.ReadConfig.getAnimMode(context);
        }

        /** The text size in pixels: the stored one, else 18sp. */
        public static float getTextSize(Context context) {
            float size = Config.ReadConfig.getNewTextSize(context);
            if (size > 0) {
                return size;
            }
            return 18 * context.getResources().getDisplayMetrics().scaledDensity;
        }

        public static int getBgColor(Context context) {
            return getPreferences("READSETTINGS").getInt("bgColor", 0xFFF6F1E7);
        }

        public static int getTextColor(Context context) {
            return getPreferences("READSETTINGS").getInt("textColor", 0xFF333333);
        }

        /** 0: follow the system brightness, 1: the reader's own. */
        public static int getBrightnessMode(Context context) {
            return Config.ReadConfig.isFollowSystemBrightness(context) ? 0 : 1;
        }

        public static String getFontFamily(Context context) {
            return Config.ReadConfig.getCurrentFontId(context);
        }

        public static boolean isAutoScroll(Context context) {
            return Config.ReadConfig.isAutoRead(context);
        }
    }

    /** Switches of the reader's setting panel. */
    public static class ReadSetting {
        /** The setting panel changed the page so the page layers redraw on return. */
        public static boolean isEnabled() {
            return getPreferences("READSETTING").getBoolean("enabled", false);
        }

        /** Night mode may follow the ambient light at night. */
        public static boolean isNightModeAllowed(Context context) {
            return getPreferences("READSETTING").getBoolean("nightModeAllowed", false);
        }

        public static void setBackgroundStyle(Context context, int style) {
            Config.ReadConfig.setReadingStyle(context, style);
        }
    }

    /** A switch the reader turns off when it comes to the front. */
    public static class ConfigSwitch {
        public static void setEnabled(boolean enabled) {
            apply(getEditor("CONFIGSWITCH").putBoolean("enabled", enabled));
        }
    }

    /** The system's navigation (buttons or gestures) and whether the reader hides its bar. */
    public static class screenSettings {
        /** Settings.Secure navigation_mode: 0 three buttons, 1 two buttons, 2 gestures. */
        public static int getNavigationMode(Context context) {
            try {
                return android.provider.Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
            } catch (Exception e) {
                return 0;
            }
        }

        public static boolean isNavigationBarHidden(Context context) {
            return ReadPageConfig.isHideNavigationBar(context);
        }
    }

    /** The TTS tip in the reader menu, shown once. */
    public static class TtsTip {
        public static boolean isShown() {
            return getPreferences("TTSTIP").getBoolean("shown", false);
        }

        public static void markShown() {
            apply(getEditor("TTSTIP").putBoolean("shown", true));
        }
    }

    /** The feed opened for the first time from the reader. */
    public static class Feed {
        public static boolean isFirstOpen() {
            return getPreferences("FEED").getBoolean("firstOpen", false);
        }

        public static void setFirstOpen(boolean firstOpen) {
            apply(getEditor("FEED").putBoolean("firstOpen", firstOpen));
        }
    }

    /** The last book read (JSON of id, name, progress) and the last online book put on the shelf. */
    public static class ReadHistory {
        public static void saveLatestRead(String latestRead) {
            apply(getEditor("READHISTORY").putString("latestRead", latestRead));
        }

        public static void saveLastShelfBook(Context context, String bookId) {
            apply(getEditor("READHISTORY").putString("lastShelfBook", bookId));
        }
    }

    /** Per local book (by the digest of its path): a record the reader keeps. */
    public static class localBookRecords {
        public static int getRecord(String digest) {
            return getPreferences("LOCALBOOKRECORDS").getInt(digest, 0);
        }

        public static void setRecord(String digest, int record) {
            apply(getEditor("LOCALBOOKRECORDS").putInt(digest, record));
        }
    }

    /** The tip after an ad-free purchase; it expires at the stored time. */
    public static class adPayTip {
        public static boolean isExpired() {
            long expire = getPreferences("ADPAYTIP").getLong("expireTime", 0L);
            return expire > 0 && System.currentTimeMillis() > expire;
        }
    }

    /** The reader's guide: when it was last shown. */
    public static class ReadGuide {
        public static long getLastShowTime() {
            return getPreferences("READGUIDE").getLong("lastShowTime", 0L);
        }

        public static void setLastShowTime(long time) {
            apply(getEditor("READGUIDE").putLong("lastShowTime", time));
        }
    }

    /** Switches of the notes (chapter ticket marks, explicit notes); reported once a run. */
    public static class NoteSwitch {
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

    /** End times (ms) of the ad-free time won by a video and of a VIP's ad-free time. */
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

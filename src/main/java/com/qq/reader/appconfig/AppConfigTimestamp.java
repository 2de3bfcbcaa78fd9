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
}

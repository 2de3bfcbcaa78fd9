package com.qq.reader.appconfig;

import android.content.Context;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * Settings of the older read page, kept like {@link Config}: each group in its own preference
 * file named after the group. The reader's page modes use these codes: view mode 1 is the
 * scrolling (continuous) view, 2 the paged view and 3 the listening view (TTS); page-turn mode 1
 * is the scroll turn and 2 the slide turn.
 */
public class AppConfig extends KVStorage {

    /** Key of the settings entry that holds the time of the last config fetch. */
    public static final String timestampKey = "configTimestamp";

    /** The reader's own settings: view and page-turn modes, taps and brightness. */
    public static class ReaderConfig {
        private static final String NAME = "READERCONFIG";

        /** View setting flags of the page (0 by default: nothing customised). */
        public static int getViewSetting(Context context) {
            return getPreferences(NAME).getInt("viewSetting", 0);
        }

        /** The view mode the page is shown in; the paged view unless another was chosen. */
        public static int getViewMode(Context context) {
            return getPreferences(NAME).getInt("viewMode", 2);
        }

        /** True when a tap on the left third turns to the next page instead of the previous one. */
        public static boolean isLeftTapTurnsForward(Context context) {
            return getPreferences(NAME).getBoolean("leftTapTurnsForward", false);
        }

        public static void setLeftTapTurnsForward(Context context, boolean forward) {
            apply(getEditor(NAME).putBoolean("leftTapTurnsForward", forward));
        }

        /** True when the text may run into the screen's cutout area. */
        public static boolean isCutoutUsed(Context context) {
            return getPreferences(NAME).getBoolean("cutoutUsed", false);
        }

        public static void setCutoutUsed(Context context, boolean used) {
            apply(getEditor(NAME).putBoolean("cutoutUsed", used));
        }

        /** True when the screen follows the system brightness. */
        public static boolean isAutoBrightness(Context context) {
            return getPreferences(NAME).getBoolean("autoBrightness", true);
        }

        public static int getPageTurnMode(Context context) {
            return getPreferences(NAME).getInt("pageTurnMode", 2);
        }

        public static void setPageTurnMode(Context context, int mode) {
            apply(getEditor(NAME).putInt("pageTurnMode", mode));
        }

        /** The display mode as last stored by {@link Settings#setDisplayMode}. */
        public static int getDisplayMode(Context context) {
            return Settings.getScreenMode(context);
        }

        /**
         * Loads the reader's preference file into memory, so the reads that follow while the
         * book opens find it already loaded.
         */
        public static void load(Context context) {
            getPreferences(NAME).getAll();
        }
    }

    /** Hints on the read page that are shown once. */
    public static class ReadTipConfig {
        public static void setActiveTextShown(Context context) {
            apply(getEditor("READTIPCONFIG").putBoolean("activeTextShown", true));
        }
    }

    /** Paragraph comments on the read page. */
    public static class ParagraphConfig {
        /** The state of paragraph comments: 1 on, 2 off. */
        public static void setCommentState(int state) {
            apply(getEditor("PARAGRAPHCONFIG").putInt("commentState", state));
        }
    }

    /** The read page's offer to turn push notifications on. */
    public static class PushSetting {
        public static void setRefused(boolean refused) {
            apply(getEditor("PUSHSETTING").putBoolean("refused", refused));
        }
    }

    /** General reader settings: display mode, voice and stored keys. */
    public static class Settings {
        private static final String NAME = "SETTINGS";

        public static void clearKey(Context context, String key) {
            apply(getEditor(NAME).remove(key));
        }

        public static void setTtsVoice(Context context, String voice) {
            apply(getEditor(NAME).putString("ttsVoice", voice));
        }

        /** Stores the display mode; the view mode follows it. */
        public static void setDisplayMode(Context context, int mode) {
            apply(getEditor(NAME).putInt("displayMode", mode));
            apply(getEditor(ReaderConfig.NAME).putInt("viewMode", mode));
        }

        public static int getScreenMode(Context context) {
            return getPreferences(NAME).getInt("displayMode", ReaderConfig.getViewMode(context));
        }

        public static int getViewMode(Context context) {
            return ReaderConfig.getViewMode(context);
        }
    }

    /** The VIP tip of the read page: when it was last shown. */
    public static class VipTip {
        public static long getLastTipTime() {
            return getPreferences("VIPTIP").getLong("lastTipTime", 0L);
        }

        public static void setLastTipTime(long time) {
            apply(getEditor("VIPTIP").putLong("lastTipTime", time));
        }
    }
}

/*
 * Keeps the app's persisted settings in named preference groups obtained from KVStorage's
 * getPreferences and getEditor, with each nested class covering one area: user and ad state,
 * system and usage counters, bookshelf display mode and WebP support. Every write here goes
 * through applyEditor, so values are saved asynchronously and the calling thread is never blocked.
 * Getters supply their own default when a key was never written, so callers must treat those
 * defaults as "unset". onAccountSwitched is the one method that chains several writes and
 * notifications, and its order matters.
 */
package com.xx.reader.appconfig;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.login.client.api.LoginClientConstant;
import com.qq.reader.login.client.api.define.LoginManager;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.appconfig.account.AccountSwitchHandler;
import com.ixlefen.component.kvstorage.KVStorage;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.Calendar;

public class Config extends KVStorage {

    /**
     * Cache of the last value getWebUserLikeRecord read. It is -1 when nothing is stored and is
     * overwritten on every call, so it is only current right after that call.
     */
    public static int webUserLikeRecord = -1;

    /**
     * Passing false makes every write in this class an asynchronous apply. The in-memory
     * preferences update at once, and the disk write finishes later in the background.
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        applyOrCommit(editor, false);
    }

    /**
     * With sync true, commit blocks until the write is on disk and returns a success flag, which
     * is discarded here. With false, apply returns immediately and reports no failure.
     */
    protected static void applyOrCommit(SharedPreferences.Editor editor, boolean sync) {
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static class UserConfig {
        /**
         * 最近一次广告页出现的时间
         */
        private static String adPositionShowDateKey = "bookshelf_ad_position_show_date";

        public static void setAdStyleDay(int day) {
            applyEditor(getEditor("BIZ_CONFIG").putInt("adStyleDay", day));
        }

        /**
         * Returns 0 when no day was ever stored.
         */
        public static int getAdStyleDay() {
            return getPreferences("BIZ_CONFIG").getInt("adStyleDay", 0);
        }

        public static void setAdStyleDayThreshold(int dayThreshold) {
            applyEditor(getEditor("BIZ_CONFIG").putInt("adStyleDayThreshold", dayThreshold));
        }

        public static int getAdStyleDayThreshold() {
            // Defaults to 5 when no threshold was ever stored.
            return getPreferences("BIZ_CONFIG").getInt("adStyleDayThreshold", 5);
        }

        public static void setAdStyleTime(long adStyleTime) {
            applyEditor(getEditor("BIZ_CONFIG").putLong("adStyleTime", adStyleTime));
        }

        public static long getAdStyleTime() {
            // Returns 0 when never saved. The unit is whatever the caller passed to
            // setAdStyleTime.
            return getPreferences("BIZ_CONFIG").getLong("adStyleTime", 0);
        }

        /**
         * save adPosition showed date
         */
        public static void setAdPositionShowDate(final long adPositionShowDate) {
            applyEditor(getEditor("BIZ_CONFIG").putLong(adPositionShowDateKey, adPositionShowDate));
        }

        /**
         * Get saved adPosition showed date
         */
        public static long getAdPositionShowDate() {
            return getPreferences("BIZ_CONFIG").getLong(adPositionShowDateKey, 0);
        }

        @Deprecated
        public static String getLoginUserId(Context context) {
            // The context argument is unused. The result comes only from LoginManager's current
            // login user.
            return LoginManager.getLoginUser().getUserId();
        }

        public static void onAccountSwitched(Context context, String userOpenId) {
            // The new id is stored under SYS_CONFIG first and then, in the next line, as
            // DEFAULT_ACC_INDEX in BIZ_CONFIG, so both groups hold it before anyone is notified.
            SysConfig.saveServerMixQqNum(context, userOpenId);
            applyEditor(getEditor("BIZ_CONFIG", 0).putString("DEFAULT_ACC_INDEX", userOpenId));

            AccountSwitchHandler.saveCurrentAccount(userOpenId);

            // Both login flags are raised before notifyAccountChanged and the broadcast, so
            // listeners reacting to either one already see them set.
            LoginClientConstant.isLoggingOut = true;

            LoginClientConstant.isRefreshing = true;

            // In-process listeners are notified first, and the system broadcast carrying
            // ACCOUNT_SWITCH_ACTION is sent afterwards.
            AccountSwitchHandler.getInstance().notifyAccountChanged();

            Intent intent = new Intent();
            intent.setAction(CommonConstant.ACCOUNT_SWITCH_ACTION);
            RelationBootMonitor.sendBroadcast(context, intent);
            // Clears the rookie flag last, so after any account switch IS_ROOKIE reads false.
            setRookie(context, false);
        }

        public static boolean isSavedBookMark() {
            // Defaults to false. Only setSavedBookMark writes this key, and only ever true, so
            // nothing here clears it once set.
            return getPreferences("BIZ_CONFIG").getBoolean("isSavedBookMark", false);
        }

        public static void setSavedBookMark() {
            applyEditor(getEditor("BIZ_CONFIG").putBoolean("isSavedBookMark", true));
        }

        public static boolean isSavedMark() {
            // Same one-way flag as isSavedBookMark, under its own key. setSavedMark can only turn
            // it on.
            return getPreferences("BIZ_CONFIG").getBoolean("isSavedMark", false);
        }

        public static void setSavedMark() {
            applyEditor(getEditor("BIZ_CONFIG").putBoolean("isSavedMark", true));
        }

        public static void setInternalBookJson(String jsonStr) {
            applyEditor(getEditor("BIZ_CONFIG").putString("INTERNAL_BOOK_JSON", jsonStr));
        }

        public static String getInternalBooksId() {
            // Reads INTERNAL_BOOKS_ID from BIZ_CONFIG and returns an empty string when that key is
            // absent.
            return getPreferences("BIZ_CONFIG", 0).getString("INTERNAL_BOOKS_ID", "");
        }

        public static void setRookie(Context context, boolean isRookie) {
            // The context argument is unused. This class only writes IS_ROOKIE and never reads it
            // back.
            applyEditor(getEditor("BIZ_CONFIG").putBoolean("IS_ROOKIE", isRookie));
        }

        public static void setOpenBestsellDate(int date) {
            applyEditor(getEditor("BIZ_CONFIG").putInt("OPEN_BESTSELL_DATE", date));
        }

        public static int getOpenBestsellDate() {
            // Returns 0 when no date was stored. The date is kept in whatever int form the caller
            // supplied.
            return getPreferences("BIZ_CONFIG").getInt("OPEN_BESTSELL_DATE", 0);
        }

        public static int getWebUserLikeRecord(Context context) {
            // Also refreshes the static cache as a side effect. Example: a stored -1 or a missing
            // key sets the field to -1 and returns 0, while a stored 7 sets the field to 7 and
            // returns 7.
            webUserLikeRecord = getPreferences("BIZ_CONFIG")
                    .getInt("WEB_USER_LIKE_RECORD", -1);
            return webUserLikeRecord == -1 ? 0 : webUserLikeRecord;
        }

    }

    public static class SysConfig {
        /**
         * Only resetLastTime in this class writes it, and it sets it back to 0.
         */
        public static long lastResetTime = 0;

        public static void resetLastTime() {
            lastResetTime = 0;
        }

        public static void resetStartOverTime(Context context) {
            // Resets the counter to 1, not 0, matching the default StartOverTimeTask reads. The
            // next task run then makes it 2.
            applyEditor(getEditor("SYS_CONFIG", 0).putInt("APP_STARTOVER_TIME", 1));
        }

        public static void resetUninterruptedTime(Context context) {
            // Sets the uninterrupted-days streak back to 0. incrementUninterruptedTime then counts
            // up from there.
            applyEditor(getEditor("REPORT").putInt("BACKUP_STORE_UNINTERRUPED_TIME", 0));
        }

        /**
         * 累加进入商城未中断的使用天数
         */
        public static void incrementUninterruptedTime(Context context) {
            // This is a read-modify-write on the REPORT group. Example: a stored 3 becomes 4. A
            // missing key counts as 0, so the first increment stores 1.
            int uninterruptedTime = getUninterruptedTime(context);
            uninterruptedTime++;
            applyEditor(getEditor("REPORT")
                    .putInt("BACKUP_STORE_UNINTERRUPED_TIME", uninterruptedTime));
        }

        /**
         * 存用来多久未进入商城的时间
         */
        public static int getStoreShelfTime(Context context) {
            // Holds a day-of-year value from saveStoreShelfDay, from 1 to 366, or 0 if it was
            // never saved.
            return getPreferences("REPORT").getInt(
                    "BACKUP_TIME_STORE_SHELF", 0);
        }

        public static void saveStoreShelfDay(Context context) {
            // DAY_OF_YEAR restarts each year, so the stored value drops at New Year. For example,
            // 365 on the last day of a non-leap year becomes 1 the next day.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            applyEditor(getEditor("REPORT").putInt("BACKUP_TIME_STORE_SHELF", today));
        }

        public static int getUninterruptedTime(Context context) {
            return getPreferences("REPORT")
                    .getInt("BACKUP_STORE_UNINTERRUPED_TIME", 0);
        }

        public static boolean isBookMarkDbMoved(Context ctx) {
            // The flag is stored as an int. Only 1 counts as moved, and a missing key reads as 0,
            // which is false.
            return getPreferences("SETTING").getInt("BOOK_MARK_DB_MOVED", 0) == 1;
        }

        public static void saveUseNum(Context context, int useNum) {
            applyEditor(getEditor("SYS_CONFIG").putInt("USE_NUM", useNum));
        }

        public static int getUseNum(Context context) {
            return getPreferences("SYS_CONFIG").getInt("USE_NUM", 0);
        }

        public static long getUploadTime(Context context) {
            // Long.MIN_VALUE is the default when the key was never stored, so "never uploaded" can
            // be told apart from a stored 0.
            return getPreferences("SYS_CONFIG").getLong("UPLOAD_TIME",
                    Long.MIN_VALUE);
        }

        public static void saveServerMixQqNum(final Context context, final String serverQQNum) {
            applyEditor(getEditor("SYS_CONFIG", 4).putString("SERVER_MIX_QQ_NUM", serverQQNum));
        }

        /**
         * Counts app starts. Each run reads APP_STARTOVER_TIME, which defaults to 1, adds one and
         * writes it back. Example: a missing key or a stored 1 becomes 2.
         */
        static final class StartOverTimeTask extends ReaderShortTask {

            @Override
            public void run() {
                super.run();
                SharedPreferences storage = Config.getPreferences("SYS_CONFIG", 0);
                int count = storage.getInt("APP_STARTOVER_TIME", 1);
                count++;

                // Edits the same preferences instance that was just read, so the increment lands
                // under the key it came from.
                Config.applyEditor(storage.edit().putInt("APP_STARTOVER_TIME", count));
            }

        }
    }

    public static class BookShelfDisplayModeConfig {
        public static void setDisplayMode(int mode) {
            applyEditor(
                    getEditor("NAME_BOOKSHELF_DISPLAY_MODE_CONFIG")
                            .putInt("BOOKSHELF_DISPLAY_MODE", mode)
            );
        }

        public static int getDisplayMode() {
            // Defaults to display mode 1 when the user never chose one.
            return getPreferences("NAME_BOOKSHELF_DISPLAY_MODE_CONFIG")
                    .getInt("BOOKSHELF_DISPLAY_MODE", 1);
        }
    }

    public static class ImageWebp {
        public static boolean supportsWebp() {
            // Returns false when the key was never written. Nothing in this class writes it.
            return getPreferences("WEBP_CONFIG").getBoolean("support_webp", false);
        }
    }
}

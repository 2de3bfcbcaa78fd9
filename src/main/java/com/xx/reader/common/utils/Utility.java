/*
 * Helpers for file names, file access and date text. removeInvalidChars edits its StringBuffer in
 * place; the file helpers build File objects and create them or queue their deletion. The date
 * helpers use the default time zone, and formatRelativeTime combines getDayDiff and isSameYear to
 * choose a label.
 */
package com.xx.reader.common.utils;

import android.util.Log;

import com.qq.reader.common.utils.ReaderFileUtils;
import com.xx.reader.appconfig.Config;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility {

    //文件名包含如下字符是无效的："/\:*?"<>|
    private static final char INVALID_FILE_CHARS[] = {'/', ':', '?', '*', '|', '<', '>', '\\', '"'};

    /**
     * Deletes every listed character from the caller's buffer, which is changed as well as
     * returned. After a deletion i steps back so the character that slid into place is checked
     * too: "a/:b" drops '/' at index 1, then ':' now at index 1, giving "ab".
     */
    public static String removeInvalidChars(StringBuffer name) {
        int i = 0, len;
        char ch ;
        while (i < name.length()) {
            ch = name.charAt(i);
            len = INVALID_FILE_CHARS.length;
            for (int j = 0; j < len; j++) {
                if (ch == INVALID_FILE_CHARS[j]) {
                    name.deleteCharAt(i);
                    i--;
                    break;
                }
            }
            i++;
        }
        return name.toString();
    }

    /**
     * Returns at once; the delete runs only when ReaderTaskHandler executes the queued task, so
     * the file may still exist right after this call.
     */
    public static void deleteFileAsync(final File file){
        ReaderIOTask task = new ReaderIOTask(){
            @Override
            public void run() {
                super.run();
                YWFileUtil.deleteFile(file);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Returns null only when createNewFile throws. If the parent directory cannot be made, the
     * File is still returned but does not exist, so callers must check exists(), as readStoredLong
     * does.
     */
    public static File getOrCreateFile(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (ReaderFileUtils.ensureDirExists(parent)) {
                    file.createNewFile();
                }
            }
            return file;
        } catch (IOException ex) {
            Log.e("Utility getAccessFile", ex.toString());
        }
        return null;
    }

    public static File getExistingFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * @return 返回当前的日期，比如：2012-08-21
     */
    public static String getCurrentDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date());
    }

    /**
     * @return 返回当前的日期和时间戳，比如：2012-08-21 15:35:21
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone to epoch milliseconds; null or
     * unparsable input yields the current time instead, so the result is never null.
     */
    public static Long parseDateTime(String dateTimeStr) {
        long date = System.currentTimeMillis();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(dateTimeStr);
            date = d.getTime();
        } catch (Exception ex) {

        }
        return date;
    }

    /**
     * 将时间转换为相对时间
     * 例如：1分钟内显示 刚刚，1小时内显示 XX分钟前，今天显示：今天13:22，昨天显示：昨天13:22，前天显示：前天13:11，今年内 显示：03-09 21:30，往年 显示2018-03-09
     *
     * @param time 毫秒时间戳
     */
    public static String formatRelativeTime(long time) {
        // Up to one minute old, including any future time, gives the first label; under an hour
        // gives whole minutes, e.g. 150000 ms gives "2分钟前"; otherwise getDayDiff values 0, -1 and
        // -2 get a day word plus HH:mm, and older times show month-day-time this year or the bare
        // date for earlier years.
        long current = System.currentTimeMillis();
        long space = current - time;
        String tempData;
        long i = 60L * 1000L; // 1分钟
        int day = getDayDiff(time);
        Log.d("day", "isToday " + day + "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E").format(time));
        if (space <= i) {
            return "刚刚";
        } else if (space < 60 * i) { // 1小时
            tempData = space / i + "分钟前";
        } else if (day <= 0 && day >= -2) { // 今天、昨天、前天
            long hour = space/(60*i);
            String preString = null;

            switch (day){
                case 0:{
                    preString = "今天";
                }
                break;
                case -1:{
                    preString = "昨天";
                }
                break;
                case -2:{
                    preString = "前天";
                }
                break;
            }
            if(preString != null){
                tempData = preString + new SimpleDateFormat("HH:mm").format(time);
            }else{
                tempData = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
            }
        } else {
            if(isSameYear(time)){
                tempData = new SimpleDateFormat("MM-dd HH:mm").format(time);
            }else{
                tempData = new SimpleDateFormat("yyyy-MM-dd").format(time);
            }
        }
        return tempData;
    }

    /**
     * True when no date is stored (0) or the stored day-of-year differs from today's, e.g. stored
     * 45 and today 46 gives true; only the day-of-year number is compared.
     */
    public static boolean isNewDay() {
        int openDay = Config.UserConfig.getOpenBestsellDate();
        return openDay == 0 || openDay != Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 返回给定时间是否与当前时间在同一年
     */
    public static boolean isSameYear(long time) {
        Calendar.getInstance().clear();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int daySrc = calendar.get(Calendar.YEAR);

        Calendar.getInstance().clear();
        Calendar calendarTarget = Calendar.getInstance();
        calendarTarget.setTimeInMillis(System.currentTimeMillis());
        int dayTarget = calendarTarget.get(Calendar.YEAR);
        Calendar.getInstance().clear();
        if (daySrc - dayTarget == 0) {
            return true;
        } else {
            return false;
        }

    }

    // 返回time与当前时间的天数差
    public static int getDayDiff(long time) {
        // Returns a signed calendar-day difference, negative when time lies in the past.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int daySrc = calendar.get(Calendar.DAY_OF_MONTH);
        int monthSrc = calendar.get(Calendar.MONTH);
        int yearSrc = calendar.get(Calendar.YEAR);

        Log.d("day", "time " + calendar.toString());
        Calendar calendarTarget = Calendar.getInstance();
        calendarTarget.setTimeInMillis(System.currentTimeMillis());
        Log.d("day", "currenttime " + calendarTarget.toString());
        int dayTarget = calendarTarget.get(Calendar.DAY_OF_MONTH);
        int monthTarget = calendarTarget.get(Calendar.MONTH);
        int yearTarget = calendarTarget.get(Calendar.YEAR);

        // Across months, also across a year end, both dates are set to midnight and the
        // millisecond gap is rounded to days, which absorbs a daylight-saving hour and the
        // milliseconds that set() leaves unchanged; Dec 31 against Jan 1 gives -1.
        if (monthSrc != monthTarget) {
            calendar.set(yearSrc, monthSrc, daySrc, 0, 0, 0);
            calendarTarget.set(yearTarget, monthTarget, dayTarget, 0, 0, 0);
            return (int) Math.round((calendar.getTimeInMillis() - calendarTarget.getTimeInMillis()) / 86400000.0);
        }

        // Same month in different years gives a positive multiple of 365 even for a past time,
        // e.g. a time one year and two days back gives 365.
        if (yearTarget != yearSrc) {
            return Math.abs(yearTarget - yearSrc) * 365;
        }

        return daySrc - dayTarget;
    }
}

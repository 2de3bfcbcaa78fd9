/*
 * Time helpers for millisecond timestamps: parsing and formatting with Chinese-locale patterns,
 * relative and countdown labels, reading-duration text, and same-day, same-hour, same-week,
 * same-month and same-year tests. formatRelativeTime picks its label from the elapsed time, and
 * within four days it uses getDayOffset and formatDate. getCalendarField and the isSame* Date
 * methods all set and read one static Calendar, and each call sets it before every read.
 * getDayOffset and isThisYear create their own Calendar instances instead.
 */
package com.ixlefen.baseutil;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class YWTimeUtil {
    /**
     * Shared by getCalendarField and the isSame* Date comparisons; each of them sets its time
     * before reading a field, so no earlier value carries over.
     */
    private static final Calendar calendar = Calendar.getInstance();

    /**
     * 两个时间是否在 多少小时以内
     *
     * @param diff 小时差值
     */
    public static boolean isWithinHours(int diff, long one, long another) {
        // Integer division drops the partial hour, so a gap of 5 h 59 min counts as 5 hours and
        // passes for diff 5.
        return Math.abs(one - another) / (60 * 60 * 1000) <= diff;
    }

    /**
     * 解析时间，按照指定的格式从String类型的日期中解析出毫秒时间，解析失败返回0
     *
     * @param strTime "yyyy-MM-dd HH:mm:ss"
     */
    public static Long parseDateTime(String strTime) {
        // A new formatter is built on each call. A ParseException is printed and gives 0L, as does
        // a null parse result.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date;
        try {
            date = format.parse(strTime);
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * 根据传入的时间来展示不同文本格式的日期
     *
     * @param startTime 以ms为单位的时间
     * @return 返回的字符串的样式具体规则如下：
     * 1.在1分钟以内，显示：刚刚
     * 2.在一小时以内，显示：*分钟前：（1分钟前，2分钟前……59分钟前）
     * 3.在四天以内，显示：今天/昨天/前天 + HH:mm（昨天10:00， 前天10:00），否则显示 MM-dd HH:mm
     * 4.大于4天且在当年以内，显示：MM-dd HH:mm （ 04-03 22:00）
     * 5.大于当年，显示：yyyy-MM-dd （2016-06-06）
     */
    public static String formatRelativeTime(long startTime) {
        // A negative difference, meaning a future start, also falls under the first branch. 125
        // 000 ms gives minute 2 and "2分钟前".
        long time = System.currentTimeMillis() - startTime;
        if (time <= 60 * 1000L) {
            return "刚刚";
        } else if (time < 60 * 60 * 1000L) {
            // 显示n分钟前
            int minute = (int) (time / (60 * 1000L));
            return minute + "分钟前";
        } else if (time < 4 * 24 * 60 * 60 * 1000L) {
            // 显示时间戳日期在四天以内的文字
            String prefixDateStr;
            // Offsets other than 0, -1 and -2 fall to MM-dd HH:mm.
            int offset = getDayOffset(startTime);
            // Only offsets 0, -1 and -2 get a day word prefixed to HH:mm.
            switch (offset) {
                case 0:
                    prefixDateStr = "今天";
                    break;
                case -1:
                    prefixDateStr = "昨天";
                    break;
                case -2:
                    prefixDateStr = "前天";
                    break;
                default:
                    prefixDateStr = null;
            }
            if (prefixDateStr != null) {
                return prefixDateStr + formatDate(startTime, "HH:mm");
            } else {
                return formatDate(startTime, "MM-dd HH:mm");
            }
        } else if (isThisYear(startTime)) {
            return formatDate(startTime, "MM-dd HH:mm");
        } else {
            return formatDate(startTime, "yyyy-MM-dd");
        }
    }

    /**
     * 计算时间戳相对于今天的天数差
     *
     * @return -2代表前天
     */
    public static int getDayOffset(long startTime) {
        // Both times are moved to the start of their day and whole days between them are counted,
        // so a start on the 30th of a 30-day month seen on the 1st of the next month gives -1.
        Calendar starTime = Calendar.getInstance();
        starTime.setTimeInMillis(startTime);
        starTime.set(Calendar.HOUR_OF_DAY, 0);
        starTime.set(Calendar.MINUTE, 0);
        starTime.set(Calendar.SECOND, 0);
        starTime.set(Calendar.MILLISECOND, 0);
        Calendar currenTime = Calendar.getInstance();
        currenTime.setTimeInMillis(System.currentTimeMillis());
        currenTime.set(Calendar.HOUR_OF_DAY, 0);
        currenTime.set(Calendar.MINUTE, 0);
        currenTime.set(Calendar.SECOND, 0);
        currenTime.set(Calendar.MILLISECOND, 0);
        // Rounding rather than truncating keeps the count whole when a day between the two
        // midnights is 23 or 25 hours long; a day offset by one hour still rounds to a full day.
        return (int) Math.round((starTime.getTimeInMillis() - currenTime.getTimeInMillis())
                / (24d * 60 * 60 * 1000));
    }


    /**
     * 将时间格式化为指定格式的文字
     */
    public static String formatDate(long timeInMillis, String pattern) {
        // Formats in the default time zone, with a new formatter on each call.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        Date date = new Date(timeInMillis);
        return sdf.format(date);
    }

    /**
     * 根据时间域获取时间
     */
    public static int getCalendarField(long timeInMillis, int field) {
        // Reads the field in the shared Calendar's default time zone.
        calendar.setTimeInMillis(timeInMillis);
        return calendar.get(field);
    }


    /**
     * @param targetTime 需要计算的时间
     * @return 格式化之后的时间
     * 格式化时间长度为离现在的时间间隔，倒计时格式。如：
     * 1.如果还有大于24小时的，显示天数，如，1天;
     * 2.如果间隔在1天以内，而且大于1小时的，显示n小时；
     * 3.如果间隔在1小时以内，而且大于1分钟，表示，显示n分钟，其中不足的部分忽略
     */
    public static String formatCountdown(long targetTime) {
        // An interval of zero or less gives "已结束".
        long timeInterval = targetTime - System.currentTimeMillis();
        if (timeInterval <= 0) {
            return "已结束";
        }
        long minuteInMillis = 60L * 1000L;//1分钟
        long hourInMillis = 60L * minuteInMillis;//1小时
        long dayInMillis = 24L * hourInMillis;//1日
        // Only the largest non-zero unit is shown. 90 061 000 ms is 1 day, 1 h, 1 min and 1 s, and
        // gives "1天".
        final int day = (int) (timeInterval / dayInMillis);
        timeInterval %= dayInMillis;
        final int hour = (int) (timeInterval / hourInMillis);
        timeInterval %= hourInMillis;
        final int minute = (int) (timeInterval / minuteInMillis);
        if (day > 0) {
            return String.valueOf(day) + "天";
        } else if (hour > 0) {
            return String.valueOf(hour) + "小时";
        } else if (minute > 0) {
            return String.valueOf(minute) + "分钟";
        }
        // Under one minute remaining, every unit is zero and the result is empty.
        return "";
    }

    /**
     * 阅读时长
     * 1.时长少于1万小时，显示**时**分；
     * 2.大于1万小时，小于10万小时，显示**时；
     * 3.大于10万小时，显示10万＋时
     *
     * @param duration 秒为单位的时间值
     */
    public static String formatReadingDuration(long duration) {
        // The input is in seconds, not milliseconds.
        if (duration <= 0) {
            //阅读时长为0，显示0时0分
            return "阅读时长 0 时 0 分";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("阅读时长 ");

        // 60*60*10*1000 is 36 000 000 s, which is 10 000 hours. 3725 s gives hour 1 and minutes 2,
        // so "阅读时长 1 时 2 分".
        if (duration < 60 * 60 * 10 * 1000) {
            //1万个小时
            long hour = duration / 3600;
            long minutes = (duration - hour * 3600) / 60;
            builder.append(hour).append(" 时 ").append(minutes).append(" 分");
        } else if (duration < 60 * 60 * 1000 * 100) {
            //10万个小时
            builder.append(duration / 3600).append(" 时");
        } else {
            //10W+小时
            builder.append("10 万+ 时");
        }
        return builder.toString();
    }

    /**
     * 将毫秒级时间转为年月日比较是否在同一天[(yyyyMMdd)]
     *
     * @param oneTime     时间一
     * @param anotherTime 时间二
     * @return boolean 是否在同一天
     */
    public static boolean isSameDayMillis(long oneTime, long anotherTime) {
        // Wraps both millisecond values in Dates and compares them in the default time zone.
        return isSameDay(new Date(oneTime), new Date(anotherTime));
    }

    /**
     * 将时间比较是否在同一天[(yyyyMMdd)]
     *
     * @param one     时间一
     * @param another 时间二
     * @return boolean 是否在同一天
     */
    public static boolean isSameDay(@NonNull Date one, @NonNull Date another) {
        int oneYear, oneDay;
        int anotherYear, anotherDay;
        // YEAR and DAY_OF_YEAR are read from one Date before the shared Calendar is set to the
        // other.
        calendar.setTime(one);
        oneYear = calendar.get(Calendar.YEAR);
        oneDay = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTime(another);
        anotherYear = calendar.get(Calendar.YEAR);
        anotherDay = calendar.get(Calendar.DAY_OF_YEAR);

        return oneYear == anotherYear && oneDay == anotherDay;
    }

    /**
     * 将毫秒级时间转为比较年月日小时是否在同一小时【(yyyyMMddHH)】
     *
     * @param oneTime     时间一
     * @param anotherTime 时间二
     * @return boolean 是否在同一小时
     */
    public static boolean isSameHourMillis(long oneTime, long anotherTime) {
        return isSameHour(new Date(oneTime), new Date(anotherTime));
    }

    /**
     * 将时间比较是否在同一小时【(yyyyMMddHH)】
     *
     * @param one     日期一
     * @param another 日期二
     * @return boolean 是否在同一小时
     */
    public static boolean isSameHour(@NonNull Date one, @NonNull Date another) {
        int oneYear, oneMonth, oneDay, oneHour;
        int anotherYear, anotherMonth, anotherDay, anotherHour;
        // The match needs equal year, month, day of year and hour of day, so equal hours on
        // different days do not match.
        calendar.setTime(one);
        oneYear = calendar.get(Calendar.YEAR);
        oneMonth = calendar.get(Calendar.MONTH);
        oneDay = calendar.get(Calendar.DAY_OF_YEAR);
        oneHour = calendar.get(Calendar.HOUR_OF_DAY);

        calendar.setTime(another);
        anotherYear = calendar.get(Calendar.YEAR);
        anotherMonth = calendar.get(Calendar.MONTH);
        anotherDay = calendar.get(Calendar.DAY_OF_YEAR);
        anotherHour = calendar.get(Calendar.HOUR_OF_DAY);

        return oneYear == anotherYear && oneMonth == anotherMonth && oneDay == anotherDay && oneHour == anotherHour;
    }

    /**
     * 将毫秒级时间转为比较年月是否在同一月【(yyyyMM)】
     *
     * @param oneTime     时间一
     * @param anotherTime 时间二
     * @return boolean 是否在同一月
     */
    public static boolean isSameMonthMillis(long oneTime, long anotherTime) {
        return isSameMonth(new Date(oneTime), new Date(anotherTime));
    }

    /**
     * 将时间比较是否在同一月【(yyyyMM)】
     *
     * @param one     日期一
     * @param another 日期二
     * @return boolean 是否在同一月
     */
    public static boolean isSameMonth(@NonNull Date one, @NonNull Date another) {
        int oneYear, oneMonth;
        int anotherYear, anotherMonth;
        calendar.setTime(one);
        oneYear = calendar.get(Calendar.YEAR);
        oneMonth = calendar.get(Calendar.MONTH);

        calendar.setTime(another);
        anotherYear = calendar.get(Calendar.YEAR);
        anotherMonth = calendar.get(Calendar.MONTH);

        return oneYear == anotherYear && oneMonth == anotherMonth;
    }

    /**
     * 将毫秒级时间转为比较年周是否在同一周【(yyyyww)】
     *
     * @param oneTime     时间一
     * @param anotherTime 时间二
     * @return boolean 是否在同一周
     */
    public static boolean isSameWeekMillis(long oneTime, long anotherTime) {
        return isSameWeek(new Date(oneTime), new Date(anotherTime));
    }

    /**
     * 将时间比较是否在同一周【(yyyyww)】
     *
     * @param one     日期一
     * @param another 日期二
     * @return boolean 是否在同一周
     */
    public static boolean isSameWeek(@NonNull Date one, @NonNull Date another) {
        int oneYear, oneWeek;
        int anotherYear, anotherWeek;
        // WEEK_OF_YEAR follows the default locale's first day of week, and is paired here with the
        // calendar YEAR field.
        calendar.setTime(one);
        oneYear = calendar.get(Calendar.YEAR);
        oneWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        calendar.setTime(another);
        anotherYear = calendar.get(Calendar.YEAR);
        anotherWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        return oneYear == anotherYear && oneWeek == anotherWeek;
    }

    /**
     * 将毫秒级时间转为比较年是否在同一年 【(yyyy)】
     *
     * @param oneTime     时间一
     * @param anotherTime 时间二
     * @return boolean 是否在同一年
     */
    public static boolean isSameYearMillis(long oneTime, long anotherTime) {
        return isSameYear(new Date(oneTime), new Date(anotherTime));
    }

    /**
     * 将时间比较是否在同一年【(yyyy)】
     *
     * @param one     日期一
     * @param another 日期二
     * @return boolean 是否在同一年
     */
    public static boolean isSameYear(@NonNull Date one, @NonNull Date another) {
        int oneYear;
        int anotherYear;
        calendar.setTime(one);
        oneYear = calendar.get(Calendar.YEAR);

        calendar.setTime(another);
        anotherYear = calendar.get(Calendar.YEAR);

        return (oneYear == anotherYear);
    }


    /**
     * 判定一个时间是否在今年
     */
    public static boolean isThisYear(long timeInMillis) {
        // A fresh Calendar is used here instead of the shared one. Its year is compared with the
        // year of the current time, both in the default time zone.
        Calendar yearCalendar = Calendar.getInstance();
        yearCalendar.setTimeInMillis(timeInMillis);
        int oneYear = yearCalendar.get(Calendar.YEAR);
        yearCalendar.clear();
        yearCalendar.setTimeInMillis(System.currentTimeMillis());
        int anotherYear = yearCalendar.get(Calendar.YEAR);
        yearCalendar.clear();
        return (oneYear - anotherYear) == 0;
    }
}

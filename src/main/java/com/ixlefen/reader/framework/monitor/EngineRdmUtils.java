/*
 * Builds YWLogMessage events for typesetting, parsing, rendering and book opening, and sends each
 * one through the EngineLogReport singleton. Event names join a prefix with the Online/Local and
 * Txt/Epub tags from EngineRdmCst. Each elapsed time is SystemClock.currentThreadTimeMillis()
 * minus the caller's startTimeMs. That clock measures CPU time of the calling thread, so start
 * times are only meaningful when read from the same clock on the same thread. TXT timings are
 * scaled per 1000 characters and skipped for short content. Render events also pass a random
 * sample and a static quota of 10.
 */
package com.ixlefen.reader.framework.monitor;

import android.os.SystemClock;

import com.ixlefen.logreporter.YWLogMessage;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.txt.book.TxtChapter;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineRdmUtils {

    /**
     * Counts render events that trySampleRender has let through. It stops at 10, so the byte never
     * nears its limit. Being static, the quota lasts as long as the loaded class.
     */
    private static byte renderLogCount = 0;

    /**
     * Returns true about rate percent of the time. Math.random() * 100 + 1 lies in [1, 101), and
     * the cast gives a whole number from 1 to 100. For example, rate 5 hits on 1 to 5, which is 5
     * of the 100 values.
     */
    public static boolean randomHit(int rate) {
        if (rate <= 0) {
            return false;
        }
        if (rate >= 100) {
            return true;
        }
        int rand = (int) (Math.random() * 100 + 1);
        boolean rateHit = rand <= rate;
        return rateHit;
    }

    /**
     * Only hits use up the quota, so misses never count. After 10 hits every later call returns
     * false without drawing a random number.
     */
    public static boolean trySampleRender(int rate) {
        if (renderLogCount >= 10) {
            return false;
        }
        boolean hit = randomHit(rate);
        if (hit) {
            renderLogCount++;
        }
        return hit;
    }

    /**
     * The reported value is elapsed milliseconds per 1000 characters, truncated by integer
     * division. For example, 50 ms over 20000 characters gives 50 * 1000 / 20000 = 2. Content that
     * is null or shorter than minTextLength (1000) sends nothing, which also keeps the divisor
     * nonzero.
     */
    public static void reportLocalTxtBuild(String content, long startTimeMs, String tag) {
        if (content != null && content.length() >= EngineRdmCst.minTextLength) {
            long currTimeMs = SystemClock.currentThreadTimeMillis();
            YWLogMessage message = new YWLogMessage();
            message.customNumberValue = (currTimeMs - startTimeMs) * 1000 / content.length();
            message.eventName = "YWReaderTypeSettingTimeEventKey" + EngineRdmCst.localTag + EngineRdmCst.txtTag;
            message.customContent = tag;
            //采样
            message.samplingRate = 5;
            message.params = new JSONObject();
            EngineLogReport.getInstance().report2(message);
            Logger.debug("EngineRdmUtils","rdmLogBuildLocalTxtPage: " + startTimeMs+ " "+tag );
        }
    }

    /**
     * Uses the same per-1000-character scaling, taken from the chapter's format info content. A
     * null chapter, null format info, null content or content under 1000 characters skips the
     * report silently.
     */
    public static void reportOnlineChapterTxtBuild(TxtChapter txtChapter, long startTimeMs, String tag, long chapterId) {
        if (txtChapter != null && txtChapter.chapterFormatInfo != null && txtChapter.chapterFormatInfo.getContent() != null && txtChapter.chapterFormatInfo.getContent().length() >= EngineRdmCst.minTextLength) {
            long currTimeMs = SystemClock.currentThreadTimeMillis();
            YWLogMessage message = new YWLogMessage();
            message.customNumberValue = (currTimeMs - startTimeMs) * 1000 / txtChapter.chapterFormatInfo.getContent().length();
            message.eventName = "YWReaderTypeSettingTimeEventKey" + EngineRdmCst.onlineTag + EngineRdmCst.txtTag;
            message.customContent = tag;
            //采样
            message.samplingRate = 5;
            message.params = new JSONObject();
            // A JSONException is only printed, and the message is still reported without the
            // chapterid parameter.
            try {
                message.params.put("chapterid", chapterId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EngineLogReport.getInstance().report2(message);
            Logger.debug("EngineRdmUtils","rdmLogBuildOnlineChapterTxtPage: " + tag+ " "+chapterId );
        }
    }

    /**
     * Unlike the TXT reports, this sends raw elapsed milliseconds. It has no length filter, so
     * every call sends a message.
     */
    public static void reportEpubPageBuild(long startTimeMs, long chapterId, boolean isOnline, String tag) {
        long currTimeMs = SystemClock.currentThreadTimeMillis();
        String type = isOnline ? EngineRdmCst.onlineTag : EngineRdmCst.localTag;
        YWLogMessage message = new YWLogMessage();
        message.eventName = "YWReaderTypeSettingTimeEventKey" + type + EngineRdmCst.epubTag;
        message.customNumberValue = currTimeMs - startTimeMs;
        message.customContent = tag;
        //采样
        message.samplingRate = 5;
        message.params = new JSONObject();
        try {
            message.params.put("chapterid", chapterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EngineLogReport.getInstance().report2(message);
        Logger.debug("EngineRdmUtils","rdmLogBuildPageEpub: " + tag+ " "+chapterId+ " "+ isOnline );
    }

    /**
     * Same scaling and 1000-character filter as reportLocalTxtBuild, but under the parse-time
     * event prefix.
     */
    public static void reportLocalTxtParse(String content, long startTimeMs, String tag) {
        if (content != null && content.length() >= EngineRdmCst.minTextLength) {
            long currTimeMs = SystemClock.currentThreadTimeMillis();
            YWLogMessage message = new YWLogMessage();
            message.customNumberValue = (currTimeMs - startTimeMs) * 1000 / content.length();
            message.eventName = "YWReaderParseTimeEventKey" + EngineRdmCst.localTag + EngineRdmCst.txtTag;
            message.customContent = tag;
            //采样
            message.samplingRate = 5;
            message.params = new JSONObject();
            EngineLogReport.getInstance().report2(message);
            Logger.debug("EngineRdmUtils","rdmLogParseLocalTxtPage: " + startTimeMs+ " "+tag);
        }
    }

    /**
     * Reports raw elapsed milliseconds for opening an EPUB chapter, under the parse-time prefix,
     * on every call.
     */
    public static void reportEpubChapterOpen(long chapterId, long startTimeMs, boolean isOnline, String tag) {
        long currTimeMs = SystemClock.currentThreadTimeMillis();
        String type = isOnline ? EngineRdmCst.onlineTag : EngineRdmCst.localTag;
        YWLogMessage message = new YWLogMessage();
        //显示的内容，用于区分事件
        message.customContent = tag;
        message.eventName = "YWReaderParseTimeEventKey" + type + EngineRdmCst.epubTag;
        message.samplingRate = 5;
        //耗时
        message.customNumberValue = currTimeMs - startTimeMs;
        message.params = new JSONObject();
        try {
            message.params.put("chapterid", chapterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EngineLogReport.getInstance().report2(message);
        Logger.debug("EngineRdmUtils","rdmOpenChapterTimeEpub: " + tag+ " "+chapterId+ " "+ isOnline );
    }

    /**
     * The renderSampling > 0 test runs first and short-circuits, so a zero or negative rate never
     * touches the quota. The bookType string is appended to the event name as given.
     */
    public static void reportRender(long startTimeMs, boolean isOnline, String tag, long chapterId, String bookType, int renderSampling) {
        if (renderSampling > 0 && trySampleRender(renderSampling)) {
            String type = isOnline ? EngineRdmCst.onlineTag : EngineRdmCst.localTag;
            YWLogMessage message = new YWLogMessage();
            //显示的内容，用于区分事件
            message.customContent = tag;
            //耗时
            message.customNumberValue = SystemClock.currentThreadTimeMillis() - startTimeMs;
            //自定义参数
            message.params = new JSONObject();
            try {
                message.params.put("chapterid", chapterId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.eventName = "YWReaderRenderTimeEventKey" + type + bookType;
            // This message uses samplingRate 100 instead of the 5 used elsewhere; the local draw
            // and quota above already decide whether it is sent.
            message.samplingRate = 100;
            EngineLogReport.getInstance().report2(message);
        }
        // This debug line runs whether or not a message was sent.
        Logger.debug("EngineRdmUtils","rdmRenderLog: " + tag+ " "+chapterId+ " "+ isOnline );
    }

    /**
     * A plain open-book event carries an empty turnType.
     */
    public static void reportOpenBook(boolean isTxt, boolean isOnline, boolean success, String bookId, String bookName) {
        reportBookEvent("YWReaderOpenBookEventKey", isTxt, isOnline, success, bookId, bookName,"");
    }

    /**
     * Book events set no timing value. The book type goes into customContent, and the online
     * status, ids and turnType go into params. With org.json, putting a null bookId or bookName
     * leaves that key out.
     */
    private static void reportBookEvent(String eventId, boolean isTxt, boolean isOnline, boolean success, String bookId, String bookName,String turnType) {
        String bookType = isTxt ? EngineRdmCst.txtTag : EngineRdmCst.epubTag;
        String status = isOnline ? EngineRdmCst.onlineTag : EngineRdmCst.localTag;
        YWLogMessage message = new YWLogMessage();
        message.eventName = eventId;
        message.customContent = bookType;
        //成功
        message.success = success;
        message.params = new JSONObject();
        try {
            message.params.put("bookId", bookId);
            message.params.put("bookName", bookName);
            message.params.put("status", status);
            message.params.put("turnType", turnType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EngineLogReport.getInstance().report2(message);
    }

    /**
     * Same payload as reportOpenBook under its own event key, carrying the caller's turnType.
     */
    public static void reportOpenBookWithFlipMode(boolean isTxt, boolean isOnline, boolean success, String bookId, String bookName,String turnType) {
        reportBookEvent("YWReaderOpenBookWithFlipModeEventKey", isTxt, isOnline, success, bookId, bookName,turnType);
    }



}

/*
 * Builds click and exposure statistics for search result views and hands them to StatisticsBinder.
 * Each public stat method picks a report type (x2) and a result type (dt) and passes them to
 * sendStat, which wraps the key as {"key":"..."}, or to sendStatRaw, which writes the key as
 * given; the two helpers otherwise write the same fields. Every call binds a lambda that fills the
 * view's data set: pdid, x2 and dt always, key, cl and did only when non-empty, and a param string
 * whose JSON gets cl added as origin. Callers reach one shared instance through getInstance.
 */
package com.xx.reader.search.handler;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.statistics.StatisticsBinder;

import org.json.JSONObject;

public class SearchStatistics {

    /**
     * Holder idiom: the JVM initializes Inner, and so creates INSTANCE, once, on the first
     * getInstance call.
     */
    private static class Inner {
        @SuppressLint("StaticFieldLeak")
        private static final SearchStatistics INSTANCE = new SearchStatistics();
    }

    public static SearchStatistics getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * 上报搜索自定义页面结果统计的方法，key 以 {"key":"..."} 的形式写入 x5
     *
     * @param x2   上报类型
     * @param pdid "pdid"
     * @param cl   "cl"，同时写入 param 的 origin
     * @param dt   对应搜索的结果类型
     * @param did  "did"
     */
    private void sendStat(View rootView, String x2, String key, String pdid, String cl, String dt, String did, String param, boolean b) {
        // The lambda captures the arguments and writes them into the data set the binder supplies.
        // The final flag is passed through unchanged: statButtonClick passes false and every other
        // caller passes true.
        StatisticsBinder.bindStatisticalWithTrack(rootView, (dataSet) -> {
            dataSet.put("pdid", pdid);
            dataSet.put("x2", x2);
            dataSet.put("dt", dt);
            // Example: key "abc" yields x5 = {"key":"abc"}, while sendStatRaw would write plain
            // abc.
            if (!TextUtils.isEmpty(key))
                dataSet.put("x5", "{\"key\":\"" + key + "\"}");
            if (!TextUtils.isEmpty(cl))
                dataSet.put("cl", cl);
            if (!TextUtils.isEmpty(did))
                dataSet.put("did", did);
            JSONObject paramObj = null;
            try {
                if (!TextUtils.isEmpty(param))
                    paramObj = new JSONObject(param);
                else
                    paramObj = new JSONObject();
                // With Android's org.json, a null cl removes origin instead of storing a null
                // value.
                paramObj.put("origin", cl);
            } catch (Exception e) {
                // param 不是合法 json 时按原样上报
            }
            // Examples with cl "5": param {"a":1} gives stat_params={"a":1,"origin":"5"}; an empty
            // or null param gives stat_params={"origin":"5"}; param xyz fails to parse, so
            // paramObj stays null and stat_params=xyz is sent.
            dataSet.put("param", paramObj != null ? "stat_params=" + paramObj.toString() : "stat_params=" + param);
        }, b);
    }

    /**
     * 不带 key 的数据
     */
    private void sendStatWithoutKey(View rootView, String x2, String pdid, String cl, String dt, String did, String param, boolean b) {
        // Passing a null key means x5 is never written on this path.
        sendStat(rootView, x2, null, pdid, cl, dt, did, param, b);
    }

    /**
     * 上报搜索自定义页面结果统计的方法，key 原样写入 x5
     *
     * @param x2   上报类型
     * @param pdid "pdid"
     * @param cl   "cl"，同时写入 param 的 origin
     * @param dt   对应搜索的结果类型
     * @param did  "did"
     */
    private void sendStatRaw(View rootView, String x2, String key, String pdid, String cl, String dt, String did, String param, boolean b) {
        StatisticsBinder.bindStatisticalWithTrack(rootView, (dataSet) -> {
            dataSet.put("pdid", pdid);
            dataSet.put("x2", x2);
            dataSet.put("dt", dt);
            if (!TextUtils.isEmpty(key))
                dataSet.put("x5", key);
            if (!TextUtils.isEmpty(cl))
                dataSet.put("cl", cl);
            if (!TextUtils.isEmpty(did))
                dataSet.put("did", did);
            JSONObject paramObj = null;
            try {
                if (!TextUtils.isEmpty(param))
                    paramObj = new JSONObject(param);
                else
                    paramObj = new JSONObject();
                paramObj.put("origin", cl);
            } catch (Exception e) {
                // param 不是合法 json 时按原样上报
            }
            dataSet.put("param", paramObj != null ? "stat_params=" + paramObj.toString() : "stat_params=" + param);
        }, b);
    }

    /**
     * 上报自定义页面
     */
    public void statAuthorClick(View rootView, String key, String pdid, String cl, String did, String param) {
        // Author clicks use x2 "3", dt "author_id" and the unwrapped key.
        sendStatRaw(rootView, "3", key, pdid, cl, "author_id", did, param, true);
    }

    /**
     * 上报自定义页面结果统计的方法
     *
     * @param pdid "pdid"
     * @param cl   "cl"
     * @param did  "did"
     */
    public void statBookClick(View rootView, String key, String pdid, String cl, String did, String param) {
        sendStat(rootView, "2", key, pdid, cl, "bid", did, param, true);
    }


    /**
     * 上报自定义页面结果统计的方法
     *
     * @param pdid "pdid"
     * @param cl   "cl"
     * @param did  "did"
     */
    public void statBookShow(View rootView, String key, String pdid, String cl, String did, String param) {
        // Uses the same x2 and dt as statBookClick, but the key goes into x5 unwrapped.
        sendStatRaw(rootView, "2", key, pdid, cl, "bid", did, param, true);
    }

    /**
     * 上报自定义页面
     */
    public void statButtonClick(View rootView, String key, String pdid, String cl, String did, String param) {
        // This is the only caller that passes false as the binder flag.
        sendStat(rootView, "3", key, pdid, cl, "button", did, param, false);
    }

    public void statPage(View rootView, String pdid) {
        StatisticsBinder.bindPageStatistical(rootView, new AppStaticPageStat(pdid));
    }

    public void statPageAndExpose(View rootView, String pdid) {
        StatisticsBinder.bindPageStatistical(rootView, new AppStaticPageStat(pdid));
        // Besides binding the page, this collects the view's event targets.
        StatisticsBinder.collectEventTarget(rootView);
    }

    /**
     * 上报 text 类型的统计（不带 key）
     */
    public void statTextWithKey(View rootView, String pdid, String cl, String did, String param) {
        // Takes no key, so x5 is left out; the other fields match statText.
        sendStatWithoutKey(rootView, "3", pdid, cl, "text", did, param, true);
    }

    /**
     * 上报 text 类型的统计
     *
     * @param pdid "pdid"
     * @param cl   "cl"
     * @param did  "did"
     */
    public void statText(View rootView, String key, String pdid, String cl, String did, String param) {
        sendStat(rootView, "3", key, pdid, cl, "text", did, param, true);
    }


}

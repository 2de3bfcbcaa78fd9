/*
 * Sends statistics events through a replaceable reporter, which by default forwards to the shared
 * LogReporter. After reporting, any event whose action contains ad_internal is checked for its
 * required keys, and an error is logged when one is missing or empty.
 */
package com.ixlefen.cooperate.adsdk.stat;

import android.text.TextUtils;

import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.reporter.LogReporter;

import java.util.Map;

public class AdStat {

    private static AdStatImp statImp = new AdStatImp() {
        @Override
        public void report(String action, Map<String, String> map) {
            LogReporter.getInstance().reportEvent(action, map);
        }
    };

    public static void setStatImp(AdStatImp impl) {
        statImp = impl;
    }

    public static void reportStat(String action, Map<String, String> map) {
        // If the implementation was set to null, nothing is reported or checked.
        if (null != statImp) {
            statImp.report(action, map);
            // 内部统计点必须带有非空的 ywad_id、ywad_platform、ywad_category
            if (action.contains("ad_internal") && null != map) {
                // The check only logs; the event has already been reported unchanged. For example,
                // a map with ywad_id and ywad_platform but an empty ywad_category triggers the
                // error log.
                if (!map.containsKey("ywad_id") ||
                        !map.containsKey("ywad_platform") ||
                        !map.containsKey("ywad_category") ||
                        TextUtils.isEmpty(map.get("ywad_id")) ||
                        TextUtils.isEmpty(map.get("ywad_platform")) ||
                        TextUtils.isEmpty(map.get("ywad_category"))
                ) {
                    AdLog.error("YWAD.AdStat", "埋点出现异常情形：" + map.toString());
                }
            }
        }
    }

    public interface AdStatImp {
        void report(String action, Map<String, String> map);
    }

}

package com.qq.reader.common.monitor.debug;

import android.view.View;

import com.qq.reader.component.logger.Logger;

import org.json.JSONObject;

/**
 * Debug record of the clicks and touches the debug listeners see: each one is written to the log.
 */
public class LocalStatisicManager {
    private static final String TAG = "LocalStatistic";
    private static final LocalStatisicManager INSTANCE = new LocalStatisicManager();

    public static LocalStatisicManager getInstance() {
        return INSTANCE;
    }

    /**
     * page: the page the view belongs to, null when unknown; info: what happened on the view.
     */
    public void report(View view, String page, JSONObject info) {
        if (info == null) {
            return;
        }
        try {
            JSONObject record = new JSONObject(info.toString());
            if (page != null) {
                record.put("page", page);
            }
            record.put("time", System.currentTimeMillis());
            Logger.d(TAG, record.toString());
        } catch (Exception e) {
            Logger.e(TAG, "report " + e.getMessage());
        }
    }
}

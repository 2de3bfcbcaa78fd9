/*
 * Both public methods pass a fixed event name to one private helper, which builds a one-entry
 * parameter map and hands it to RDM.stat with the application instance.
 */
package com.qq.reader.module.feed.util;

import android.text.TextUtils;

import com.ixlefen.component.rdm.RDM;
import com.xx.reader.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Click and exposure reports of the feed's operation columns, keyed by the column's positionId.
 */
public class FeedOperationStatisticsUtil {

    public static void statClick(String positionId) {
        stat("event_feed_operation_click", positionId);
    }

    public static void statExposure(String positionId) {
        stat("event_feed_operation_exposure", positionId);
    }

    private static void stat(String event, String positionId) {
        // A null or empty positionId sends no event at all, so callers need no check of their own.
        if (TextUtils.isEmpty(positionId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("positionId", positionId);
        RDM.stat(event, map, ReaderApplication.getApplicationImp());
    }
}

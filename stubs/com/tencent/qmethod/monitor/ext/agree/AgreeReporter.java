// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): the report of user agreements and
// account events to the regulator's platform. That platform can't be had here: nothing is sent, each report says so in a
// log line.
package com.tencent.qmethod.monitor.ext.agree;

import com.tencent.qmethod.pandoraex.core.PLog;

public class AgreeReporter {
    private static final String TAG = "AgreeReporter";

    public static void reportAgreeRecord(AgreeRecord record) {
        PLog.i(TAG, "no regulator platform here, agreement not sent: " + record);
    }

    /** event: 1 the account was unregistered, 2 the account runs a new app version. */
    public static void reportAgreeEvent(String accountId, int event) {
        PLog.i(TAG, "no regulator platform here, event " + event + " of account " + accountId + " not sent");
    }
}

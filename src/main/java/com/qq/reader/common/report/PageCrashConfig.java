/*
 * Holds the fully qualified activity class names whose crashes are tracked; until
 * initMonitoredPages runs, the set is empty and every activity is ignored.
 */
package com.qq.reader.common.report;

import java.util.HashSet;
import java.util.Set;

public class PageCrashConfig {
    public static final Set<String> monitoredPages = new HashSet<>();

    public static Set<String> getMonitoredPages() {
        return monitoredPages;
    }

    public static void initMonitoredPages() {
        // Calling this again adds nothing new, since the set drops duplicates.
        monitoredPages.add("com.qq.reader.activity.ReaderPageActivity");
        monitoredPages.add("com.qq.reader.module.bookstore.charge.NativeBookStoreChargeAcitivty");
        monitoredPages.add("com.qq.reader.module.bookstore.charge.NativeBookStoreMonthlyChargeAcitivty");
        monitoredPages.add("com.qq.reader.common.charge.PayBridgeActivity");
    }
}

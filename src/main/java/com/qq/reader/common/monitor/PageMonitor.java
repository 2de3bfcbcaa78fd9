package com.qq.reader.common.monitor;

import android.app.Activity;
import android.content.Context;

/**
 * Watches the screens going away: a destroyed screen has the references that would keep it in
 * memory dropped (see {@link ActivityLeakSolution}).
 */
public final class PageMonitor {

    private PageMonitor() {
    }

    public static void onPageDestroy(Context context) {
        if (context instanceof Activity) {
            ActivityLeakSolution.fixActivityLeak((Activity) context);
        }
    }
}

package com.qq.reader.pageframe.define;

import android.os.Bundle;

/**
 * The bundle a page frame hands its ViewModel for one load: the signal (init, refresh or more),
 * the caller's extras under LOAD_INFO and the page arguments under PAGE_INFO.
 */
public class LoadSignal {
    public static final int LOAD_SIGNAL_INIT = 0;
    public static final int LOAD_SIGNAL_REFRESH = 1;
    public static final int LOAD_SIGNAL_MORE = 2;

    public static final String KEY_SIGNAL = "LOAD_SIGNAL";
    public static final String KEY_LOAD_INFO = "LOAD_INFO";
    public static final String KEY_PAGE_INFO = "PAGE_INFO";

    public static Bundle createSignal(int signal) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SIGNAL, signal);
        return bundle;
    }

    public static int getSignal(Bundle bundle) {
        return bundle == null ? LOAD_SIGNAL_INIT : bundle.getInt(KEY_SIGNAL, LOAD_SIGNAL_INIT);
    }

    /** The caller's extras of this load; empty when there were none. */
    public static Bundle getLoadInfo(Bundle bundle) {
        Bundle b = bundle == null ? null : bundle.getBundle(KEY_LOAD_INFO);
        return b == null ? new Bundle() : b;
    }

    /** The arguments the page was opened with; empty when there were none. */
    public static Bundle getPageInfo(Bundle bundle) {
        Bundle b = bundle == null ? null : bundle.getBundle(KEY_PAGE_INFO);
        return b == null ? new Bundle() : b;
    }
}

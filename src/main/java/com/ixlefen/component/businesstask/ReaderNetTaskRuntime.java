package com.ixlefen.component.businesstask;

import java.util.HashMap;

/** Holds the header provider the app registers at start; protocol tasks fill their headers from it. */
public class ReaderNetTaskRuntime {
    private static final ReaderNetTaskRuntime sInstance = new ReaderNetTaskRuntime();
    private volatile IReqHeaderProvider mHeaderProvider;

    public static ReaderNetTaskRuntime getInstance() {
        return sInstance;
    }

    public void setHeaderProvider(IReqHeaderProvider provider) {
        mHeaderProvider = provider;
    }

    public IReqHeaderProvider getHeaderProvider() {
        return mHeaderProvider;
    }

    public void fillHeaders(HashMap<String, String> headers) {
        IReqHeaderProvider provider = mHeaderProvider;
        if (provider != null && headers != null) {
            provider.addBasicHeader(headers);
        }
    }
}

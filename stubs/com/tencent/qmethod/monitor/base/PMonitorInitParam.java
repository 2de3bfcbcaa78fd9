// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): the settings the host starts it with.
package com.tencent.qmethod.monitor.base;

import android.app.Application;

public class PMonitorInitParam {
    /** The host's properties that reports carry. */
    public enum Property {
        APP_VERSION,
        APP_UNIQUE_ID
    }

    public final String appId;
    public final String appKey;
    public final Application context;
    public final boolean isOpenApiInvokeAnalyse;
    public final boolean isOpenNetworkCapture;

    private PMonitorInitParam(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        context = builder.context;
        isOpenApiInvokeAnalyse = builder.isOpenApiInvokeAnalyse;
        isOpenNetworkCapture = builder.isOpenNetworkCapture;
    }

    public static class Builder {
        private final String appId;
        private final String appKey;
        private final Application context;
        private boolean isOpenApiInvokeAnalyse;
        private boolean isOpenNetworkCapture;

        public Builder(String appId, String appKey, Application context) {
            this.appId = appId;
            this.appKey = appKey;
            this.context = context;
        }

        public Builder setIsOpenApiInvokeAnalyse(boolean open) {
            isOpenApiInvokeAnalyse = open;
            return this;
        }

        public Builder setIsOpenNetworkCapture(boolean open) {
            isOpenNetworkCapture = open;
            return this;
        }

        public PMonitorInitParam build() {
            return new PMonitorInitParam(this);
        }
    }
}

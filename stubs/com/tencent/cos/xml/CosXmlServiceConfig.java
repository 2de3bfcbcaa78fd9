// Stand-in for Tencent Cloud COS (object storage, com.tencent.cos / com.tencent.qcloud.core): uploads are stored under the app's own files (files/cos/<bucket>/<key>).
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region;
    private final boolean https;
    private final boolean debuggable;
    private final int connectionTimeout, socketTimeout;

    /**
     * Values are only stored; unlike the COS SDK, which builds its endpoint from region and
     * scheme, nothing here reads them.
     */
    private CosXmlServiceConfig(Builder b) {
        region = b.region; https = b.https; debuggable = b.debuggable;
        connectionTimeout = b.connectionTimeout; socketTimeout = b.socketTimeout;
    }

    public static class Builder {
        private String region;
        private boolean https = true;
        private boolean debuggable;
        private int connectionTimeout = 15000, socketTimeout = 30000;

        public Builder setRegion(String region) { this.region = region; return this; }
        public Builder isHttps(boolean https) { this.https = https; return this; }
        public Builder setDebuggable(boolean debuggable) { this.debuggable = debuggable; return this; }
        public Builder setConnectionTimeout(int ms) { connectionTimeout = ms; return this; }
        public Builder setSocketTimeout(int ms) { socketTimeout = ms; return this; }
        public CosXmlServiceConfig builder() { return new CosXmlServiceConfig(this); }
    }
}

/*
 * An immutable report configuration. It can only be created through Builder, which takes the
 * server URL in its constructor.
 */
package com.ixlefen.push.event.report;

/** 事件上报的配置：上报地址。 */
public class YWReportConfig {

    private final String serverUrl;

    /**
     * The constructor is private, so Builder.build is the only way to create a config.
     */
    private YWReportConfig(Builder builder) {
        this.serverUrl = builder.serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public static class Builder {
        private final String serverUrl;

        public Builder(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public YWReportConfig build() {
            return new YWReportConfig(this);
        }
    }
}

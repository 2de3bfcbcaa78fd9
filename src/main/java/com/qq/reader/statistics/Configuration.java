/*
 * Settings for the statistics module, set by chained calls. Most setters only store a value or
 * flag in package-visible fields for other classes here to read. setAppId also copies the id to
 * Constants.b, and registerFormatter links a formatter to its reporter and adds it to the wrapper.
 * Defaults are a batch size of 200, a sample rate of 0.75, auto report on, and debug mode, logging
 * and all three tracking flags off.
 */
package com.qq.reader.statistics;

import com.qq.reader.statistics.format.ISpiderOutputFormatter;
import com.qq.reader.statistics.hook.HookViewBuilder;

public class Configuration {
    /**
     * Static, so one builder is shared by every Configuration; EventCollector's inflater factory
     * creates views through it.
     */
    public static final HookViewBuilder hookViewBuilder = new HookViewBuilder();
    EventReporterProxiedWrapper reporterWrapper = new EventReporterProxiedWrapper();
    String appId;

    boolean logEnabled;

    int batchSize = 200;
    float sampleRate = 0.75f;

    boolean autoReport = true;
    boolean debugMode = false;
    String endpoint;
    boolean exposureTracking;
    boolean viewTracking;
    boolean clickTracking;

    public Configuration setAppId(String id) {
        appId = id;
        // Also written to the static Constants.b, so that field holds the id most recently set on
        // any Configuration.
        Constants.b = id;
        return this;
    }

    public Configuration setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        return this;
    }

    public <T> Configuration registerFormatter(ISpiderOutputFormatter<T> formatter, IEventReporter<T> reporter) {
        // The reporter is set before the formatter joins the wrapper. The shared type T lets a
        // formatter take only a reporter of its own output type.
        formatter.setReporter(reporter);
        reporterWrapper.addFormatter(formatter);
        return this;
    }

    /**
     * The enable methods only turn flags on; no method in this class turns one back off.
     */
    public Configuration enableExposureTracking() {
        exposureTracking = true;
        return this;
    }

    public Configuration enableViewTracking() {
        viewTracking = true;
        return this;
    }

    public Configuration enableClickTracking() {
        clickTracking = true;
        return this;
    }

    public Configuration setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }
}

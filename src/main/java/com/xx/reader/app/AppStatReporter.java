/*
 * One instance takes three roles at once. formatEvents turns engine events into JSON and passes
 * each to the reporter that the engine installs through setReporter. report and upload push every
 * record into the data reporter's queue. reportData is called back with a stored batch, posts it
 * and settles that batch's key by the server's answer.
 */
package com.xx.reader.app;

import android.app.Application;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.dataReporter.YWDataReporter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.statistics.Configuration;
import com.qq.reader.statistics.Event;
import com.qq.reader.statistics.IEventReporter;
import com.qq.reader.statistics.format.ISpiderOutputFormatter;
import com.xx.reader.appconfig.ServerUrl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The statistics' way to the app's server: the statistics engine's events (clicks, exposures) and the common
 * statistics' records become JSON records that the data reporter keeps under its uuid and hands back in batches;
 * a batch is posted as {"rc":[record, ...]} to the log url, done when the server answers code 0, else tried again.
 */
public class AppStatReporter extends YWDataReporter.IReportCallback
        implements ISpiderOutputFormatter<String>, IEventReporter<String>, StatisticsManager.Uploader {

    /**
     * register and report both use this value, tying each pushed record to the queue configured in
     * register.
     */
    static final String UUID = "xx_stat";

    /**
     * Set by the statistics engine through setReporter; formatEvents reports through it, so
     * setReporter has to come before the first formatEvents.
     */
    private IEventReporter<String> reporter;

    /** Registers the reporter with the data reporter, the statistics engine and the common statistics. */
    public static void register(Application application) {
        AppStatReporter stat = new AppStatReporter();
        // Pending records are cached in a "stat" folder under the app's files directory.
        YWDataReporter.getInstance().report(new YWDataReporter.YWDataReporterConfig().setUuid(UUID)
                .setCachePath(new File(application.getFilesDir(), "stat").getPath()), stat);
        // The same object is passed both as the formatter and as its reporter.
        com.qq.reader.statistics.StatisticsManager.getInstance().init(application, new Configuration().registerFormatter(stat, stat));
        StatisticsManager.setUploader(stat);
    }

    @Override
    public void setReporter(IEventReporter<String> reporter) {
        this.reporter = reporter;
    }

    @Override
    public void formatEvents(Event... events) {
        for (Event event : events) {
            JSONObject json = new JSONObject();
            try {
                // "time" is the moment of formatting, and "data" copies the event's data set into
                // a nested JSON object.
                json.put("action", event.getAction()).put("page", event.getDigestPagePath())
                        .put("view", event.getDigestViewPath()).put("owner", event.getOwnerName())
                        .put("index", event.getIndexInParent()).put("version", event.getVersion())
                        .put("time", System.currentTimeMillis()).put("data", new JSONObject(event.getDataSet().getData()));
            } catch (Exception e) {
                // An event that fails to go into JSON is skipped, and the rest of the events still
                // go out.
                continue;
            }
            reporter.report(json.toString());
        }
    }

    @Override
    public void report(String data) {
        YWDataReporter.pushData(data, UUID);
    }

    @Override
    public void upload(List<JSONObject> records) {
        for (JSONObject record : records) {
            report(record.toString());
        }
    }

    @Override
    public void reportData(String uuid, long key, String type, byte[][] datas) {
        // Each stored record is decoded as UTF-8 and parsed; one that fails to parse is left out
        // of the batch instead of failing it.
        JSONArray rc = new JSONArray();
        for (byte[] data : datas) {
            try {
                rc.put(new JSONObject(new String(data, StandardCharsets.UTF_8)));
            } catch (Exception ignored) {
            }
        }
        // Example: the records {"a":1} and {"b":2} give {"rc":[{"a":1},{"b":2}]}, and a batch with
        // no readable record sends {"rc":[]}.
        final String body = "{\"rc\":" + rc + "}";
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long contentLength) {
                boolean taken;
                try {
                    // Any answer whose code isn't 0 counts as not taken, including text that
                    // doesn't parse and an answer with no code, which optInt reads as -1.
                    taken = new JSONObject(str).optInt("code", -1) == 0;
                } catch (Exception e) {
                    taken = false;
                }
                if (taken) {
                    // key is captured from reportData, so each answer settles the batch it was
                    // built from.
                    uploadSuccess(key);
                } else {
                    // The flag is false here, for an answer the server gave, and true in
                    // onConnectionError, where no answer came.
                    uploadFailed(key, false);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                uploadFailed(key, true);
            }
        }) {
            // These overrides make the task a POST of the JSON body built above.
            @Override
            protected String getRequestContent() {
                return body;
            }

            @Override
            public String getRequestMethod() {
                return "POST";
            }

            @Override
            protected String getContentType() {
                return "application/json";
            }
        };
        task.setUrl(ServerUrl.logUrl);
        ReaderTaskHandler.getInstance().addTask(task);
    }
}

/*
 * Process-wide singleton that queues issues into a DataReporter and relays upload outcomes back to
 * it. init must come first. It posts the reporter setup to the main looper, and report,
 * onUploadSuccess, onUploadFailed and flushPending also post their work there, so every
 * DataReporter call runs on the main thread, after setup, in posting order. DefaultReportImp is
 * handed to the reporter as its IReport, and its send results return through onUploadSuccess and
 * onUploadFailed with the batch key.
 */
package com.qq.reader.apm.datareporter;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.iget.datareporter.DataReporter;
import com.qq.reader.apm.log.YAPMLog;
import com.qq.reader.apm.model.ResultIssue;
import com.ixlefen.baseutil.YWProcessUtil;

import java.io.File;

public class DataReportHandler {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private boolean initialized = false;
    private DataReporter dataReporter;
    /**
     * volatile, so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DataReportHandler instance = null;
    private DefaultReportImp reportImp;
    private static String reportDir;

    private DataReportHandler() {

    }

    public static DataReportHandler getInstance() {
        if (instance == null) {
            synchronized (DataReportHandler.class) {
                if (instance == null) {
                    instance = new DataReportHandler();
                }
            }
        }
        return instance;
    }

    public void init(final Application application) {
        // initialized is set on the calling thread as soon as setup is posted, so a second init
        // only logs, even before the first setup has run.
        if (!initialized) {
            this.application = application;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String name = buildReporterName();
                    // The storage directory is per process, because the reporter name includes the
                    // process name.
                    reportDir = application.getFilesDir() + File.separator + "datareport" + File.separator + name;
                    dataReporter = DataReporter.makeDataReporter(name, reportDir, "ENCRYPT_KEY_PLACEHOLDER",
                            getReportImp());
                    dataReporter.setReportCount(15);
                    dataReporter.setExpiredTime(172800L);
                    dataReporter.setReportingInterval(5000L);
                    dataReporter.start();
                }
            });
            initialized = true;
        } else {
            YAPMLog.debug("YAPM.DataReportHandler", "DataReportHandler has already initalized.");
        }
    }

    private String buildReporterName() {
        // Colons are replaced so the name works as a directory name. Example: process com.app:push
        // gives uuid_apm_com.app_push.
        return "uuid_apm_" + YWProcessUtil.getCurrentProcessName(application.getApplicationContext()).replaceAll(":", "_");
    }

    /**
     * Creates the single DefaultReportImp lazily. Both callers run inside main-looper runnables,
     * so creation happens on one thread.
     */
    private DefaultReportImp getReportImp() {
        if (reportImp == null) {
            reportImp = new DefaultReportImp(application.getApplicationContext());
        }
        return reportImp;
    }

    /**
     * A null issue is dropped at once, with nothing posted.
     */
    public void report(final ResultIssue issue) {
        if (issue == null) {
            return;
        }

        if (shouldReport(issue)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    YAPMLog.debug("YAPM.DataReportHandler", "report");
                    // The issue is pushed as JSON bytes in Android's default charset, UTF-8.
                    // DefaultReportImp later turns them back into text with the same charset.
                    dataReporter.push(issue.toJsonString().getBytes());
                }
            });
        }
    }

    public void onUploadSuccess(final long key) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dataReporter.uploadSucess(key);
            }
        });
    }

    public void onUploadFailed(final long key) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dataReporter.uploadFailed(key);
            }
        });
    }

    /**
     * Opens the report gate in DefaultReportImp and resends the batch it held while the gate was
     * closed.
     */
    public void flushPending() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getReportImp().enableAndFlush();
            }
        });
    }

    /**
     * Returns true for every issue, so each non-null issue passed to report is pushed.
     */
    private boolean shouldReport(ResultIssue issue) {
        //adjudge whether issue should be reported
        return true;
    }
}

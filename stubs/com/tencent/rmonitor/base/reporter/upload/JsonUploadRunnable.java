// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): the report upload; it posts to the given address with HttpURLConnection.
package com.tencent.rmonitor.base.reporter.upload;

import com.tencent.rmonitor.base.reporter.IReporter;
import com.tencent.rmonitor.base.reporter.data.ReportData;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts the report's params as JSON; request() runs on a thread of its own. */
public class JsonUploadRunnable implements Runnable {
    protected final URL url;
    protected final ReportData reportData;
    protected final IReporter.ReportCallback callback;

    public JsonUploadRunnable(URL url, ReportData reportData, IReporter.ReportCallback callback) {
        this.url = url;
        this.reportData = reportData;
        this.callback = callback;
    }

    public void request() { new Thread(this, "rmonitor-upload").start(); }

    protected String contentType() { return "application/json; charset=utf-8"; }

    protected void writeBody(OutputStream out) throws IOException {
        out.write(reportData.getParams().toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", contentType());
            try (OutputStream out = conn.getOutputStream()) { writeBody(out); }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) callback.onSuccess(0);
            else callback.onFailure(code, conn.getResponseMessage(), 0);
        } catch (IOException e) {
            callback.onFailure(-1, String.valueOf(e.getMessage()), 0);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}

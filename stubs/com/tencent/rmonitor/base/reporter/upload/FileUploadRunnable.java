// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): the report upload; it posts to the given address with HttpURLConnection.
package com.tencent.rmonitor.base.reporter.upload;

import com.tencent.rmonitor.base.reporter.IReporter;
import com.tencent.rmonitor.base.reporter.data.ReportData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Posts the report's file as the request body. */
public class FileUploadRunnable extends JsonUploadRunnable {
    public FileUploadRunnable(URL url, ReportData reportData, IReporter.ReportCallback callback) {
        super(url, reportData, callback);
    }

    @Override
    protected String contentType() { return "application/octet-stream"; }

    @Override
    protected void writeBody(OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(reportData.getUploadFilePath())) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }
}

// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): not rebuilt; no monitor runs and nothing is reported.
package com.tencent.rmonitor.base.reporter.data;

import org.json.JSONObject;

public class ReportData {
    private int reportType;
    private JSONObject params = new JSONObject();
    private String uploadFilePath = "";
    private boolean deleteFileAfterUpload;

    public int getReportType() { return reportType; }
    public JSONObject getParams() { return params; }
    public String getUploadFilePath() { return uploadFilePath; }
    public boolean isDeleteFileAfterUpload() { return deleteFileAfterUpload; }

    /** MD5 (hex) of the params' JSON text. */
    public String getParamsMD5() {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] d = md.digest(params.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** Attaches a file to upload (the last one wins); an empty path attaches nothing. */
    public void addFile(String path, boolean deleteAfterUpload, boolean replace) {
        if (path == null || path.isEmpty()) return;
        uploadFilePath = path;
        deleteFileAfterUpload = deleteAfterUpload;
    }
}

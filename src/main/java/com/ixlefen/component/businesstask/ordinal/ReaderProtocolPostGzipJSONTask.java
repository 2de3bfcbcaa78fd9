package com.ixlefen.component.businesstask.ordinal;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/** A JSON task that POSTs its body gzip-compressed. */
public class ReaderProtocolPostGzipJSONTask extends ReaderProtocolJSONTask {
    public ReaderProtocolPostGzipJSONTask() {
    }

    public ReaderProtocolPostGzipJSONTask(NetTaskListener listener) {
        super(listener);
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getContentType() {
        return "application/json";
    }

    @Override
    protected void refreshHeader(HashMap<String, String> headers) {
        super.refreshHeader(headers);
        headers.put("Content-Encoding", "gzip");
    }

    @Override
    protected byte[] getRequestBytes() {
        byte[] raw = super.getRequestBytes();
        if (raw == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(raw);
        } catch (Exception e) {
            return raw;
        }
        return out.toByteArray();
    }
}

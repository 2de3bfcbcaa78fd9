package com.yw.game.sdk.login.util.network;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

public class ResponseBody implements Closeable {
    /**
     * 响应数据的类型
     */
    private final String contentType;
    /**
     * 响应数据的长度
     */
    private final long contentLength;
    /**
     * 响应数据输入流
     */
    private final BufferedInputStream inputStream;
    /**
     * if access response data stream, then connection must not be null
     */
    private HttpURLConnection connection;

    public ResponseBody(String contentType, long contentLength, BufferedInputStream inputStream, HttpURLConnection connection) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.inputStream = inputStream;
        this.connection = connection;
    }

    /**
     * Reads the whole remaining stream into memory in 1 KB chunks and then closes this body, even
     * when reading fails, so a body can be read only once.
     */
    public byte[] readBytes() throws IOException {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {

            byte[] buffer = new byte[1024];

            int len1;
            // read returns -1 only at end of stream; each pass copies only the len1 bytes actually
            // filled, which can be fewer than 1024.
            while (-1 != (len1 = inputStream.read(buffer))) {
                byteArrayOutputStream.write(buffer, 0, len1);
            }

            return byteArrayOutputStream.toByteArray();
        } finally {
            HttpUtils.closeQuietly(byteArrayOutputStream);
            HttpUtils.closeQuietly(this);
        }
    }

    public final String readString() throws IOException {

        String bodyString = null;
        try {
            byte[] bytes = readBytes();
            // Always decodes as UTF-8, whatever contentType says.
            bodyString = new String(bytes, "UTF-8");
        } catch (IOException e) {
            throw e;
        }

        return bodyString;
    }

    @Override
    public void close() throws IOException {
        // The stream is closed before the connection is disconnected; connection is null after the
        // first close, so a later close only closes the stream again.
        inputStream.close();
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}

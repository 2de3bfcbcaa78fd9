/*
 * Wraps another request body to report upload progress. Length and media type come from the
 * wrapped body. writeTo sends its bytes through a forwarding sink that adds up the bytes written
 * and passes the running total to the listener.
 */
package com.xx.reader.virtualcharacter.ui.transfer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 请求体，封装requestBody实现上传进度监听
 */
public class ProgressRequestBody extends RequestBody {

    private RequestBody requestBody;

    private BufferedSink sink;

    private UpLoadProgressListener listener;

    public ProgressRequestBody(RequestBody requestBody, UpLoadProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    private Sink wrapSink(Sink sink) {

        return new ForwardingSink(sink) {

            // The counters live in the wrapping sink, so they persist for as long as that sink is
            // reused.
            long bytesWritten = 0;

            long totalLength = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read on the first write. If the length is 0 it stays 0 and is read
                // again on each write.
                if (totalLength == 0) {
                    //获得总大小
                    totalLength = contentLength();
                }
                bytesWritten += byteCount;
                if (listener != null) {
                    // Done is true only when the count equals the total, so a body of unknown
                    // length (-1) never reports done.
                    listener.onProgress(bytesWritten, totalLength, bytesWritten == totalLength);
                }
            }
        };

    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The wrapping sink is built only on the first call and reused afterwards, along with its
        // byte counters.
        if (this.sink == null){
            this.sink = Okio.buffer(wrapSink(sink));
        }
        requestBody.writeTo(this.sink);

        // 将缓冲的数据写出
        this.sink.flush();
    }

}

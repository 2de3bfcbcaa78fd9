package com.xx.reader.common;

import static org.junit.Assert.assertEquals;

import okhttp3.ResponseBody;

import org.junit.Test;

/** A progress-reporting body around a response that names no Content-Type can still be read. */
public class NoCacheOkHttpProgressResponseBodyTest {

    @Test
    public void aBodyWithoutContentTypeIsReadToItsEnd() throws Exception {
        ResponseBody plain = ResponseBody.create("cover", null);
        NoCacheOkHttpProgressResponseBody body = new NoCacheOkHttpProgressResponseBody(
                "https://example.invalid/cover.jpg", plain, (url, bytesRead, contentLength) -> { });
        assertEquals("cover", body.string());
    }
}

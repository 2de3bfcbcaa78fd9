/*
 * Registers a progress listener for one URL on a StandIn server and downloads that URL through the
 * OkHttp client from NoCacheYwDispatchingProgressHelper. It reads the body to the end and checks
 * that the listener heard exactly one report: finished, at 100 percent.
 */
package com.xx.reader.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** A download through the progress client reports its progress to the listener registered for its URL. */
@RunWith(RobolectricTestRunner.class)
public class NoCacheDispatchingProgressHelperTest {

    @Test
    public void aRegisteredListenerHearsItsDownloadFinish() throws Exception {
        try (StandIn server = new StandIn()) {
            String url = server.server.address() + "/cover.jpg";
            List<String> heard = new ArrayList<>();
            NoCacheDispatchingProgressHelper.Companion.registerListener(url,
                    (finished, percent, bytesRead, totalBytes) -> heard.add(finished + " " + percent));
            try (Response response = NoCacheYwDispatchingProgressHelper.getOkHttpClient(null)
                    .newCall(new Request.Builder().url(url).build()).execute()) {
                // Reading the whole body drives the progress reporting to its end.
                // try-with-resources then closes the response.
                response.body().string();
            }
            // Idling the main looper runs any report queued there before the list is read.
            ShadowLooper.idleMainLooper();
            // The expected list holds exactly one entry, so any intermediate report added to it
            // would fail this check.
            assertEquals("[true 100]", heard.toString());
        }
    }
}

/*
 * Checks that a download whose segment request fails tells its listener of the failure and never
 * also reports that segment, or the whole download, as finished. A loopback HTTP server answers
 * the request without a Range header with ten bytes and an Accept-Ranges header. It closes every
 * ranged request unanswered. The dispatcher runs on the test thread, and the listener records each
 * callback in order.
 */
package com.qq.reader.plugin.audiobook.download;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The audio download: what its listener hears of a segment. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskDispatcherTest {

    @Test
    public void aSegmentThatFailsIsNotAlsoReportedFinished() throws Exception {
        // Port 0 lets the system choose a free loopback port, and a backlog of 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the range-less request gets headers and a ten-byte zero body; a ranged request
            // falls straight through to close.
            if (exchange.getRequestHeaders().getFirst("Range") == null) {
                exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
                exchange.sendResponseHeaders(200, 10);
                exchange.getResponseBody().write(new byte[10]);
            }
            // The segment's request: the connection closes before any answer.
            exchange.close();
        });
        server.start();
        try {
            File file = new File(Files.createTempDirectory("audio").toFile(), "1.mp3");
            // The URL is built from the port the server was actually given, since it is chosen at
            // bind time.
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/1.mp3";
            DownloadTaskDispatcher dispatcher = new DownloadTaskDispatcher(new DownloadParams(url, file.getPath(), false, "1", "1"));
            List<String> heard = new ArrayList<>();
            dispatcher.setDownloadListener(new DownloadTaskDispatcher.DownloadListener() {
                @Override
                public void onDownloadReady(DownloadInfo downloadInfo, DownloadSegment[] segments) {
                    heard.add("ready");
                }

                @Override
                public void onSegmentFinished(DownloadSegment segment) {
                    heard.add("finished");
                }

                @Override
                public void onAllFinished() {
                    heard.add("all finished");
                }

                @Override
                public void onSegmentFailed(DownloadSegment segment, String msg) {
                    heard.add("failed");
                }
            });

            // run() is called directly rather than on another thread, so every callback has
            // happened before the assertion.
            dispatcher.run();

            // Ready must come first and failed second, with neither finished nor all finished
            // anywhere in the list.
            assertEquals("[ready, failed]", heard.toString());
        } finally {
            // Stopped with no delay inside finally, so the port is released even when the
            // assertion fails.
            server.stop(0);
        }
    }
}

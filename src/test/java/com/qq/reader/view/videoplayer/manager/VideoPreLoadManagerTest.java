/*
 * Serves a 16 MiB video from a local HTTP server and preloads it through the video cache proxy,
 * then reads it whole through the proxy URL. The preload alone must not complete the cache. The
 * full read must return the exact bytes, after which the proxy reports the video cached and hands
 * out a file URL. The server records each Range header, so the test can check that playback
 * resumed past the preloaded bytes.
 */
package com.qq.reader.view.videoplayer.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.reader.androidvideocache.HttpProxyCacheServer;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Video cache: a preload fills the start of a video's cache, playing goes on from there and caches it whole. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreLoadManagerTest {

    @Test
    public void preloadThenPlayCachesTheVideo() throws Exception {
        byte[] video = new byte[16 * 1024 * 1024];
        // A fixed seed makes the content the same on every run.
        new Random(7).nextBytes(video);
        List<String> ranges = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Stripping non-digits reads the start of an open range, so bytes=524288- gives
            // 524288; no header means starting from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            // A positive start is answered with 206 and the remaining length, a start of 0 with
            // 200 and the full length.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, video.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video, from, video.length - from);
            } catch (Exception closedByProxy) {
                // the preload stops early
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
            HttpProxyCacheServer cacheServer = HttpProxyCacheServerManager.getProxyCacheServer();
            VideoPreLoadManager manager = VideoPreLoadManager.getInstance();
            manager.preload(cacheServer, url);
            // shutdown lets the queued preload finish, and awaitTermination waits up to 20 s for
            // it.
            manager.executor.shutdown();
            assertTrue(manager.executor.awaitTermination(20, TimeUnit.SECONDS));
            assertFalse(cacheServer.isCached(url));

            byte[] played;
            try (InputStream in = new URL(cacheServer.getProxyUrl(url)).openStream()) {
                played = in.readAllBytes();
            }
            assertArrayEquals(video, played);
            // the proxy renames its partial file once the last bytes are out: wait for it
            for (int i = 0; i < 200 && !cacheServer.isCached(url); i++) {
                // 200 rounds of 25 ms give the rename up to about 5 s.
                Thread.sleep(25);
            }
            assertTrue(cacheServer.isCached(url));
            assertTrue(cacheServer.getProxyUrl(url).startsWith("file:"));
            assertEquals("null", ranges.get(0));
            // The second request must start at a positive offset, so playback picked up after the
            // cached start instead of fetching again from byte 0.
            assertTrue(ranges.get(1), ranges.get(1).matches("bytes=[1-9]\\d*-"));
        } finally {
            server.stop(0);
        }
    }
}

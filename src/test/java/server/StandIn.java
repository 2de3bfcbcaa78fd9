package server;

import com.ixlefen.networking.http.ServerSetting;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: starts the servers' stand-in (stubs/server, answering from stubs/server/data) on a free port and
 * turns the app's server setting on for the test; close() turns it off again.
 */
public class StandIn implements AutoCloseable {
    public final StandInServer server;
    public final List<String> requests;
    public final List<String> bodies;
    public final List<com.sun.net.httpserver.Headers> headers;

    public StandIn() throws Exception {
        this("stubs/server/data");
    }

    /**
     * The stand-in on another data folder: src/test/server-data holds the answers that a test needs where the
     * app's data answers otherwise and the request names no item.
     */
    public StandIn(String data) throws Exception {
        server = new StandInServer(0, new File(data));
        requests = server.requests;
        bodies = server.bodies;
        headers = server.headers;
        serve();
    }

    /** Points the app's server setting at the stand-in (as the constructor does). */
    public void serve() {
        System.setProperty(ServerSetting.PROPERTY, server.address());
    }

    /** Points the setting at a closed port: the app's requests fail to connect until serve(). */
    public void refuse() throws IOException {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty(ServerSetting.PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
    }

    /** The first request whose text holds part, waiting for it as {@link #await} does; null if none came. */
    public String request(String part) throws InterruptedException {
        await(() -> requests.stream().anyMatch(r -> r.contains(part)));
        return requests.stream().filter(r -> r.contains(part)).findFirst().orElse(null);
    }

    /** Runs the main looper until check answers true (tasks run on the app's executors). */
    public static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 800 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Override
    public void close() {
        System.clearProperty(ServerSetting.PROPERTY);
        server.close();
    }
}

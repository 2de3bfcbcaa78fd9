package com.ixlefen.component.task.ordinal;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: a local HTTP server that the app's network tasks talk to in place of their own hosts
 * (the tasks' OkHttp client sends every request there, path and query unchanged).
 */
public class LocalServer implements AutoCloseable {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    public volatile String answer = "{}";
    public volatile int status = 200;
    private final HttpServer server;
    private final OkHttpClient previous;

    public LocalServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream body = exchange.getRequestBody()) {
                body.transferTo(in);
            }
            bodies.add(in.toString("UTF-8"));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        final int port = server.getAddress().getPort();
        previous = ReaderNetListenerTask.getClient();
        setClient(previous.newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build());
    }

    private static void setClient(OkHttpClient client) throws Exception {
        Field f = ReaderNetListenerTask.class.getDeclaredField("sClient");
        f.setAccessible(true);
        f.set(null, client);
    }

    /** Runs the main looper until check answers true (tasks run on the app's executors). */
    public static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 800 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Override
    public void close() throws Exception {
        setClient(previous);
        server.stop(0);
    }
}

/*
 * OkHttp interceptor that imitates a poor network while the simulator is enabled. In mode 1 it
 * fails a request with an IOException at the loss rate in percent. In mode 2 it delays before
 * sending, then delays again by the body's transfer time at the set bandwidth. Other modes, and a
 * disabled simulator, pass the request through unchanged.
 */
package com.ixlefen.networking.http.simulator;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Applies the WeakNetworkSimulator's settings to each request while it is enabled.
 */
public class WeakNetworkInterceptor implements Interceptor {

    private final Random random = new Random();

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        WeakNetworkSimulator simulator = WeakNetworkSimulator.getInstance();
        if (!simulator.isEnabled()) {
            return chain.proceed(chain.request());
        }
        // nextInt(100) gives 0 to 99, so a lossRate of 30 fails about 30 in 100 requests; 0 never
        // fails and 100 or more always fails.
        if (simulator.getMode() == 1 && random.nextInt(100) < simulator.getLossRate()) {
            throw new IOException("weak network simulator: request lost");
        }
        if (simulator.getMode() == 2) {
            sleep(simulator.getLatency());
            Response response = chain.proceed(chain.request());
            long bandwidth = simulator.getBandwidth();
            long length = response.body() == null ? -1 : response.body().contentLength();
            if (bandwidth > 0 && length > 0) {
                try {
                    // Bytes divided by bytes per second, in ms: 50,000 bytes at 10,000 B/s sleeps
                    // 5,000 ms.
                    sleep(length * 1000 / bandwidth);
                } catch (IOException e) {
                    response.close();
                    throw e;
                }
            }
            return response;
        }
        return chain.proceed(chain.request());
    }

    private static void sleep(long ms) throws IOException {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }
}

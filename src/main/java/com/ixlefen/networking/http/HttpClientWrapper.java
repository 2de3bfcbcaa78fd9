/*
 * Holds the process-wide OkHttp setup in one volatile instance: the shared client, the logging
 * settings, a client dispatcher and the weak-network simulation options. The static initializer
 * builds a default instance. newBuilder copies the current instance into a Builder, and
 * Builder.build creates a fresh instance, configures the global HttpLog and WeakNetworkSimulator,
 * attaches the new client to the dispatcher and then swaps the static reference. Callers read
 * through getClient and dispatchClient, so a rebuild affects only calls made after the swap.
 */
package com.ixlefen.networking.http;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qmethod.pandoraex.monitor.NetOkHttpMonitor;
import com.ixlefen.networking.http.dispatcher.HttpClientDefaultDispatcher;
import com.ixlefen.networking.http.simulator.WeakNetworkInterceptor;
import com.ixlefen.networking.http.simulator.WeakNetworkSimulator;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientWrapper {

    private OkHttpClient client;
    private int logLevel = Log.WARN;
    @Nullable
    private HttpLog.ILog logger;

    private IClientDispatcher dispatcher;

    private boolean weakNetworkEnabled = false;
    private int weakNetworkType;
    private long weakNetworkLatency;
    private long weakNetworkBandwidth;
    private long weakNetworkLossRate;
    private WeakNetworkInterceptor weakNetworkInterceptor;

    @NonNull
    public static OkHttpClient getClient() {
        // Returns the shared client itself, not the one the dispatcher might pick for a particular
        // request.
        return instance.client;
    }

    @NonNull
    public static OkHttpClient dispatchClient(Request request) {
        return instance.dispatcher.selectClient(request);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder(instance);
    }

    /**
     * Because this extends Call.Factory, a dispatcher can also create calls. attachClient is
     * called on every build with the new shared client, and reset follows it only for a dispatcher
     * carried over from an earlier instance.
     */
    public interface IClientDispatcher extends Call.Factory {
        OkHttpClient selectClient(@NonNull Request request);

        void attachClient(@NonNull OkHttpClient client);

        /**
         * clean dispatcher state
         */
        void reset();
    }

    public static final class Builder {
        private OkHttpClient.Builder clientBuilder;
        private int logLevel = Log.WARN;
        @Nullable
        private HttpLog.ILog logger;
        @Nullable
        private IClientDispatcher dispatcher;
        private long connectTimeout = 20000;
        private long readTimeout = 25000;
        private boolean weakNetworkEnabled = false;
        private int weakNetworkType;
        private long weakNetworkLatency;
        private long weakNetworkBandwidth;
        private long weakNetworkLossRate;
        private WeakNetworkInterceptor weakNetworkInterceptor;

        /**
         * Copies every setting of the current instance and reads the timeouts back from the live
         * client. clientBuilder starts from that client, so interceptors added by earlier builds
         * carry over.
         */
        Builder(HttpClientWrapper instance) {
            clientBuilder = instance.client.newBuilder();
            logLevel = instance.logLevel;
            logger = instance.logger;
            dispatcher = instance.dispatcher;
            connectTimeout = instance.client.connectTimeoutMillis();
            readTimeout = instance.client.readTimeoutMillis();
            weakNetworkEnabled = instance.weakNetworkEnabled;
            weakNetworkType = instance.weakNetworkType;
            weakNetworkLatency = instance.weakNetworkLatency;
            weakNetworkBandwidth = instance.weakNetworkBandwidth;
            weakNetworkLossRate = instance.weakNetworkLossRate;
            weakNetworkInterceptor = instance.weakNetworkInterceptor;
        }

        /**
         * Leaves clientBuilder and dispatcher null, so build creates both from scratch.
         */
        Builder() {
        }

        public void build() {
            if (clientBuilder == null) {
                clientBuilder = new OkHttpClient.Builder().addInterceptor(ServerSetting.INTERCEPTOR);
            }

            // These timeouts replace any that were set on a builder passed to setClientBuilder.
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).readTimeout(readTimeout, TimeUnit.MILLISECONDS);

            HttpLog.setLogLevel(logLevel);
            HttpLog.setLogger(logger);

            if (weakNetworkEnabled) {
                WeakNetworkSimulator.getInstance().setEnabled(true);
                // mode 1: packet loss, mode 2: delay / speed limit, otherwise off
                switch (weakNetworkType) {
                    case 1:
                        WeakNetworkSimulator.getInstance().setMode(1);
                        WeakNetworkSimulator.getInstance().setParams(weakNetworkLossRate, 0, 0);
                        break;

                    case 2:
                        WeakNetworkSimulator.getInstance().setMode(2);
                        WeakNetworkSimulator.getInstance().setParams(0, weakNetworkLatency, weakNetworkBandwidth);
                        break;

                    default:
                        WeakNetworkSimulator.getInstance().setMode(0);
                        break;
                }

                // The interceptor is added only when none was carried over, so repeated rebuilds
                // from newBuilder do not stack copies on the inherited client builder.
                if (weakNetworkInterceptor == null) {
                    weakNetworkInterceptor = new WeakNetworkInterceptor();
                    clientBuilder.addNetworkInterceptor(weakNetworkInterceptor);
                }
            } else {
                WeakNetworkSimulator.getInstance().setEnabled(false);
            }

            // The new instance is fully filled in before the volatile assignment at the end, so
            // readers never see a partly built wrapper.
            HttpClientWrapper instance = new HttpClientWrapper();
            instance.client = NetOkHttpMonitor.inspectOkHttp(clientBuilder);
            instance.logLevel = logLevel;
            instance.logger = logger;
            instance.weakNetworkEnabled = weakNetworkEnabled;
            instance.weakNetworkType = weakNetworkType;
            instance.weakNetworkLatency = weakNetworkLatency;
            instance.weakNetworkBandwidth = weakNetworkBandwidth;
            instance.weakNetworkLossRate = weakNetworkLossRate;
            instance.weakNetworkInterceptor = weakNetworkInterceptor;

            // A carried-over dispatcher is pointed at the new client and then reset, which clears
            // the state it held.
            if (dispatcher == null) {
                dispatcher = new HttpClientDefaultDispatcher();
                dispatcher.attachClient(instance.client);
            } else {
                dispatcher.attachClient(instance.client);
                dispatcher.reset();
            }
            instance.dispatcher = dispatcher;

            HttpClientWrapper.instance = instance;
        }



        public Builder setLogger(HttpLog.ILog logger) {
            this.logger = logger;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setClientBuilder(OkHttpClient.Builder builder) {
            this.clientBuilder = builder;
            return this;
        }

    }

    /**
     * Has no initializer, so the value that build sets in the static block below is not
     * overwritten during class initialization.
     */
    private static volatile HttpClientWrapper instance;

    static {
        // Runs once when the class loads, so getClient and dispatchClient work before any explicit
        // configuration.
        new Builder().build();
    }

    private HttpClientWrapper() {
    }
}

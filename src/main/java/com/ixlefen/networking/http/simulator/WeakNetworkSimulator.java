package com.ixlefen.networking.http.simulator;

/**
 * Settings of the weak network simulation (a debug aid): mode 1 drops requests at lossRate
 * percent, mode 2 adds latency (ms) and limits the bandwidth (bytes per second), 0 is off.
 */
public class WeakNetworkSimulator {

    private static final WeakNetworkSimulator INSTANCE = new WeakNetworkSimulator();

    private volatile boolean enabled;
    private volatile int mode;
    private volatile long lossRate;
    private volatile long latency;
    private volatile long bandwidth;

    public static WeakNetworkSimulator getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setParams(long lossRate, long latency, long bandwidth) {
        this.lossRate = lossRate;
        this.latency = latency;
        this.bandwidth = bandwidth;
    }

    public long getLossRate() {
        return lossRate;
    }

    public long getLatency() {
        return latency;
    }

    public long getBandwidth() {
        return bandwidth;
    }
}

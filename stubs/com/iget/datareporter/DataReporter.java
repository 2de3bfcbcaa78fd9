// Stand-in for the iget data reporter (com.iget.datareporter): a queue of records handed in batches to an IReport
// every interval (kept in memory; records older than the expiry time are dropped).
package com.iget.datareporter;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Records wait in memory until a timer on the reporter's own handler thread drops expired ones and
 * hands up to reportCount of them to the IReport under a new key. A failed key puts its batch back
 * at the front of the queue.
 */
public class DataReporter {
    private static final class Item {
        final byte[] data;
        final long time = System.currentTimeMillis();
        Item(byte[] data) { this.data = data; }
    }

    private final IReport report;
    private final LinkedList<Item> queue = new LinkedList<>();
    private final Map<Long, List<Item>> inFlight = new HashMap<>();
    private int reportCount = 10;
    private long expiredTimeSec = 0;
    private long intervalMs = 10000;
    private long nextKey = 1;
    private HandlerThread thread;
    private Handler handler;
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            uploadBatch();
            if (handler != null) handler.postDelayed(this, intervalMs);
        }
    };

    private DataReporter(IReport report) { this.report = report; }

    public static DataReporter makeDataReporter(String name, String cachePath, String encryptKey, IReport report) {
        // name, cachePath and encryptKey are ignored, so records are neither stored nor encrypted.
        return new DataReporter(report);
    }

    public static void releaseDataReporter(DataReporter reporter) {
        if (reporter != null) reporter.stop();
    }

    public void setReportCount(int count) { reportCount = Math.max(1, count); }
    public void setExpiredTime(long seconds) { expiredTimeSec = seconds; }
    public void setReportingInterval(long ms) { intervalMs = Math.max(1, ms); }

    public synchronized void start() {
        if (thread != null) return;
        thread = new HandlerThread("DataReporter");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.postDelayed(tick, intervalMs);
    }

    private synchronized void stop() {
        if (thread == null) return;
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        thread = null;
        handler = null;
    }

    public synchronized void push(byte[] data) { queue.add(new Item(data)); }

    /** Uploads now instead of at the next interval. */
    public synchronized void reaWaken() {
        if (handler != null) handler.post(this::uploadBatch);
    }

    public synchronized void uploadSucess(long key) { inFlight.remove(key); }

    public synchronized void uploadFailed(long key) {
        List<Item> items = inFlight.remove(key);
        if (items != null) queue.addAll(0, items);
    }

    private void uploadBatch() {
        long key;
        List<Item> batch = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (expiredTimeSec > 0) queue.removeIf(i -> now - i.time > expiredTimeSec * 1000);
            while (!queue.isEmpty() && batch.size() < reportCount) batch.add(queue.removeFirst());
            if (batch.isEmpty()) return;
            key = nextKey++;
            inFlight.put(key, batch);
        }
        byte[][] data = new byte[batch.size()][];
        for (int i = 0; i < data.length; i++) data[i] = batch.get(i).data;
        report.upload(key, data);
    }
}

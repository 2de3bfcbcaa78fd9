/*
 * Builds statistics records through a chained builder and collects them on one queue shared across
 * the process. Each getInstance call returns a fresh builder with its own fields. commit and the
 * event methods turn those fields into a JSON record, add it to the queue and empty the fields.
 * flush hands the whole queue to the installed Uploader in one batch, and UploadStatisticTask
 * feeds ready-made records into the same queue. All access to the queue, the uploader and the
 * current page is guarded by the class lock. The queue holds at most MAX_QUEUE records, dropping
 * the oldest first.
 */
package com.qq.reader.common.stat.commstat;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The old common statistics: each {@link #getInstance()} starts one record (an event or a stat
 * with its fields); committing it puts it on a shared queue, which {@link #flush()} hands to the
 * uploader that the app installs with {@link #setUploader(Uploader)}.
 */
public class StatisticsManager {

    private static final String TAG = "CommStat";
    /**
     * Cap of the shared queue: at 500 records, each new one removes index 0 first, so the size
     * stays 500.
     */
    private static final int MAX_QUEUE = 500;

    /** Sends a batch of records (JSON objects) to the statistics server. */
    public interface Uploader {
        void upload(List<JSONObject> records);
    }

    /**
     * Shared by every instance; guarded by the StatisticsManager.class lock.
     */
    private static final List<JSONObject> queue = new ArrayList<>();
    private static Uploader uploader;
    /**
     * The page last named through setPageName on any instance; onPageResume stamps it on its
     * record.
     */
    private static String currentPage;

    /**
     * Fields of this builder's record in insertion order; they are emptied after each enqueue,
     * while statId and statLevel are not.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private int statId;
    private int statLevel;

    /**
     * A new builder each call, so fields set on one never leak into another.
     */
    public static StatisticsManager getInstance() {
        return new StatisticsManager();
    }

    public static StatisticsManager A() {
        return getInstance();
    }

    public static synchronized void setUploader(Uploader u) {
        uploader = u;
    }

    // ---------------------------------------------------------------- record fields

    public StatisticsManager put(String key, Object value) {
        // Null keys and null values are dropped silently, and a repeated key overwrites the
        // earlier value.
        if (key != null && value != null) {
            fields.put(key, value);
        }
        return this;
    }

    /** A field of the record, as put. */
    public StatisticsManager putParam(String key, Object value) {
        return put(key, value);
    }

    /** The report's name. */
    public StatisticsManager setName(String name) {
        return put("name", name);
    }

    public StatisticsManager putAll(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public StatisticsManager setStatId(int statId) {
        this.statId = statId;
        return this;
    }

    public StatisticsManager setType(int statId) {
        return setStatId(statId);
    }

    public StatisticsManager setStatLevel(int level) {
        this.statLevel = level;
        return this;
    }

    public StatisticsManager setBookId(String bookId) {
        return put("bid", bookId);
    }

    public StatisticsManager setBookId(long bookId) {
        return put("bid", String.valueOf(bookId));
    }

    /** Where the book of the record came from. */
    public StatisticsManager setOrigin(String origin) {
        return put("origin", origin);
    }

    public StatisticsManager addParam(String key, Object value) {
        return put(key, value);
    }

    public StatisticsManager setStatParams(String statParams) {
        return put("stat_params", statParams);
    }

    public StatisticsManager setAction(int action) {
        return put("action", action);
    }

    public StatisticsManager setQurl(String qurl) {
        return put("qurl", qurl);
    }

    public StatisticsManager setFromType(int fromType) {
        return put("fromType", fromType);
    }

    public StatisticsManager setBundle(Bundle bundle) {
        if (bundle != null) {
            for (String k : bundle.keySet()) {
                put(k, bundle.get(k));
            }
        }
        return this;
    }

    /**
     * Also makes this the process-wide current page that later onPageResume records pick up.
     */
    public StatisticsManager setPageName(String pageName) {
        synchronized (StatisticsManager.class) {
            currentPage = pageName;
        }
        return put("pn", pageName);
    }

    public StatisticsManager setCurrentPage(String pageName) {
        return setPageName(pageName);
    }

    /**
     * Records a "page_resume" event with the last page named anywhere, overriding a "pn" already
     * put on this builder.
     */
    public void onPageResume() {
        synchronized (StatisticsManager.class) {
            if (currentPage != null) {
                fields.put("pn", currentPage);
            }
        }
        fields.put("event", "page_resume");
        enqueue();
    }

    // ---------------------------------------------------------------- commit

    public void commit() {
        enqueue();
    }

    /**
     * With realTime, the flush right after sends everything queued, not just this record.
     */
    public void commit(boolean realTime) {
        enqueue();
        if (realTime) {
            flush();
        }
    }

    public void report(boolean realTime) {
        commit(realTime);
    }

    /** Records an event with its parameters (a map, or one value stored as "param"). */
    public void onEvent(String eventId, Object params) {
        event(eventId, params, 0, false);
    }

    public void M(String eventId, Object params) {
        onEvent(eventId, params);
    }

    public void commit(String eventId, Object params) {
        onEvent(eventId, params);
    }

    public void commitEvent(String eventId, Object params) {
        onEvent(eventId, params);
    }

    public void report(String eventId, Object params) {
        onEvent(eventId, params);
    }

    public void reportEvent(String eventId, Object params) {
        onEvent(eventId, params);
    }

    public void statEvent(String eventId, Object params) {
        onEvent(eventId, params);
    }

    public void stat(String eventId, Object params) {
        onEvent(eventId, params);
    }

    public void reportEvent(String eventId, Object params, int statId, boolean realTime) {
        event(eventId, params, statId, realTime);
    }

    public void statEvent(String eventId, Object params, int statId, boolean realTime) {
        event(eventId, params, statId, realTime);
    }

    public void recordEvent(String eventId, Object params, int statId, boolean realTime) {
        event(eventId, params, statId, realTime);
    }

    /**
     * Shared by all the event aliases: for a Map, each entry goes in through put (null keys and
     * values skipped); for any other non-null value, its string goes in as "param". A non-zero id
     * replaces statId, while 0 keeps the one already set.
     */
    private void event(String eventId, Object params, int id, boolean realTime) {
        fields.put("event", eventId);
        if (params instanceof Map) {
            putAll((Map<String, ?>) params);
        } else if (params != null) {
            fields.put("param", String.valueOf(params));
        }
        if (id != 0) {
            statId = id;
        }
        commit(realTime);
    }

    /**
     * If JSONObject rejects a field, copying stops there and the record is queued with what it has
     * so far, possibly without "time".
     */
    private void enqueue() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            // statId and statLevel of 0 mean "not set" and are left out of the record.
            if (statId != 0) {
                json.put("statId", statId);
            }
            if (statLevel != 0) {
                json.put("level", statLevel);
            }
            json.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            Log.w(TAG, "bad field", e);
        }
        // Cleared even when building the JSON failed, so the builder can start its next record
        // empty.
        fields.clear();
        synchronized (StatisticsManager.class) {
            if (queue.size() >= MAX_QUEUE) {
                queue.remove(0);
            }
            queue.add(json);
        }
    }

    /** Hands the queued records to the uploader; they stay queued while none is installed. */
    public void flush() {
        List<JSONObject> batch;
        Uploader u;
        // The uploader and the queue are read together under the lock, so a batch is never cleared
        // without an uploader to take it.
        synchronized (StatisticsManager.class) {
            u = uploader;
            if (u == null || queue.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock; records committed during the upload go into the
            // next batch.
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        // Called outside the lock, so a slow uploader does not block commits; records it fails to
        // send are not put back.
        u.upload(batch);
    }

    /**
     * Uploads one batch given as {"rc":[record, ...]}, on the stat executor: each record goes on
     * the queue, which is then handed to the uploader (no reply comes back, so the listener is
     * only kept).
     */
    public static class UploadStatisticTask extends com.ixlefen.component.task.ordinal.ReaderStatTask {
        private final com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener listener;
        private final JSONObject json;

        public UploadStatisticTask(com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener listener, JSONObject json) {
            this.listener = listener;
            this.json = json;
        }

        @Override
        public void run() {
            // A null json or a missing "rc" array just flushes the queue; entries of "rc" that are
            // not objects are skipped.
            org.json.JSONArray rc = json == null ? null : json.optJSONArray("rc");
            if (rc != null) {
                synchronized (StatisticsManager.class) {
                    for (int i = 0; i < rc.length(); i++) {
                        JSONObject record = rc.optJSONObject(i);
                        if (record != null) {
                            // The same 500 cap as enqueue, applied per record, so a large batch
                            // pushes out the oldest queued records.
                            if (queue.size() >= MAX_QUEUE) {
                                queue.remove(0);
                            }
                            queue.add(record);
                        }
                    }
                }
            }
            // flush works only on the shared static state, so a fresh instance serves here.
            getInstance().flush();
        }
    }
}

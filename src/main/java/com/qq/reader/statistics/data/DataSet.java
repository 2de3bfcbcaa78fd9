package com.qq.reader.statistics.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** The key/value pairs of one statistics event, filled by IStatistical collectors. */
public class DataSet {
    private final Map<String, String> mData = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null) {
            mData.put(key, value);
        }
    }

    /** Same as put. */
    public void setData(String key, String value) {
        put(key, value);
    }

    /** Same as put; Kotlin callers write it dataSet[key] = value. */
    public void set(String key, String value) {
        put(key, value);
    }

    public void remove(String key) {
        mData.remove(key);
    }

    public String get(String key) {
        return mData.get(key);
    }

    public Map<String, String> getData() {
        return mData;
    }

    @Override
    public String toString() {
        return mData.toString();
    }
}

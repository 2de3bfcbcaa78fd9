package com.qq.reader.statistics;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Where the audio player page's sound comes from (StoreTts: a store book read aloud, ImportTts: an
 * imported book read aloud, StoreReal: a recording, Unknown), kept for the page so that its page
 * statistics carry it as "source" (see PageStatProvider).
 */
public class AudioPageStat {

    private static final Map<Activity, String> sources = new WeakHashMap<>();

    public static synchronized void setSource(Activity activity, String source) {
        sources.put(activity, source);
    }

    static synchronized String getSource(Activity activity) {
        return sources.get(activity);
    }
}

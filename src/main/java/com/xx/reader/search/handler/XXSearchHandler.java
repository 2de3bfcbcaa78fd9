/*
 * Stores the history as one JSON array string under "history" in a private preferences file, and
 * each entry holds key, time and type. Every change reads the whole list, edits it and writes all
 * of it back. The public methods are synchronized on the handler, so the read-edit-write cycles of
 * one instance do not interleave. Each path ends by posting to historyData, so observers get the
 * result on the main thread.
 */
package com.xx.reader.search.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.search.SearchHistory;
import com.xx.reader.search.XXSearchViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's history: past keys, newest first, kept in preferences; every change is posted
 * to the page's view model (historyData), which the default page shows.
 */
public class XXSearchHandler {

    private static final String STORE = "xx_search_history";
    private static final String KEY_HISTORY = "history";
    private static final int MAX_HISTORY = 20;

    private final SharedPreferences preferences;

    public XXSearchHandler(Context context) {
        preferences = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Puts key first (an older entry of the same key is dropped) and shows the new list. */
    public synchronized void addHistory(XXSearchViewModel viewModel, String key, int type) {
        // Empty and whitespace-only keys are dropped. A kept key keeps its spaces, so "abc" and
        // "abc " stay two entries.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
            return;
        }
        List<SearchHistory> histories = read();
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = histories.size() - 1; i >= 0; i--) {
            if (key.equals(histories.get(i).getKeyWord())) {
                histories.remove(i);
            }
        }
        // With 20 entries stored, a new key makes 21 and the loop drops the last, oldest one.
        // Repeating a stored key keeps the count at 20, because its old entry was removed above.
        histories.add(0, new SearchHistory(System.currentTimeMillis(), key, type));
        while (histories.size() > MAX_HISTORY) {
            histories.remove(histories.size() - 1);
        }
        write(histories);
        viewModel.getHistoryData().postValue(histories);
    }

    public synchronized void loadHistory(XXSearchViewModel viewModel) {
        viewModel.getHistoryData().postValue(read());
    }

    public synchronized void clearHistory(XXSearchViewModel viewModel) {
        preferences.edit().remove(KEY_HISTORY).apply();
        // Posts null rather than an empty list, so observers must handle null.
        viewModel.getHistoryData().postValue(null);
    }

    private List<SearchHistory> read() {
        List<SearchHistory> histories = new ArrayList<>();
        String saved = preferences.getString(KEY_HISTORY, null);
        if (TextUtils.isEmpty(saved)) {
            return histories;
        }
        // A malformed entry stops the parsing. Entries read before it are returned, the rest are
        // lost, and the next write stores only those.
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                histories.add(new SearchHistory(item.optLong("time"), item.optString("key"), item.optInt("type")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return histories;
    }

    private void write(List<SearchHistory> histories) {
        JSONArray array = new JSONArray();
        try {
            for (SearchHistory history : histories) {
                JSONObject item = new JSONObject();
                item.put("key", history.getKeyWord());
                item.put("time", history.getTime());
                item.put("type", history.getType());
                array.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes to disk later, but the in-memory preferences already hold the new string,
        // so a read that follows sees it.
        preferences.edit().putString(KEY_HISTORY, array.toString()).apply();
    }
}

/*
 * Loads the user's new-user state and the gift list, using a static loading flag to refuse a
 * second load while one is pending. A generation counter is taken when a load starts, and
 * release() bumps it so a late answer or error from an earlier load is ignored. Call release()
 * when the reading page closes; a later load() starts fresh.
 */
package com.qq.reader.module.rookie.dataloader;

import android.app.Activity;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

/**
 * Loads the user's new-user state (read days, features, guides, slots, popups) into
 * {@link RookiePresenter}, and the gift list into {@link RookieGiftHelper}. One load runs at a
 * time, for a screen that is not finishing; an answer arriving after release() is dropped.
 */
public class RookieDataLoader {

    private static final String TAG = "RookieDataLoader";

    private static boolean loading;
    /**
     * Counts release() calls; each load compares the value it started with against this.
     */
    private static int generation;

    public static synchronized void load(Activity activity) {
        if (loading || (activity != null && activity.isFinishing())) {
            return;
        }
        loading = true;
        // Example: a load starts at 0 and release() makes it 1, so that load's answer sees 0 != 1
        // and is dropped without parsing.
        final int myGeneration = generation;
        // The gift list loads alongside the state request; the generation check below does not
        // cover it.
        RookieGiftHelper.getInstance().loadGifts();
        ReaderTaskHandler.getInstance().addTask(new RookieStateTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                synchronized (RookieDataLoader.class) {
                    // Checked under the class lock, so release() cannot run between the check and
                    // clearing loading.
                    if (myGeneration != generation) {
                        return;
                    }
                    loading = false;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing code reads as -1, so only an explicit 0 is parsed.
                    if (json.optInt("code", -1) == 0) {
                        RookiePresenter.getInstance().parse(json.optJSONObject("data"));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "parse rookie state: " + e.getMessage());
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                synchronized (RookieDataLoader.class) {
                    // A stale error leaves loading alone, since a newer load may own it.
                    if (myGeneration == generation) {
                        loading = false;
                    }
                }
                Logger.e(TAG, "load rookie state: " + e.getMessage());
            }
        }));
    }

    /** The reading page closed: a load still running no longer updates the state. */
    public static synchronized void release() {
        generation++;
        loading = false;
    }

    private static class RookieStateTask extends ReaderProtocolJSONTask {
        RookieStateTask(ReaderJSONNetTaskListener listener) {
            super(listener);
            mUrl = OldServerUrl.NEW_USER_SERVER_URL + "common/newUser/state";
        }
    }
}

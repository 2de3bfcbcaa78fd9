package com.qq.reader.common.mission.readtime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qq.reader.common.mission.MissionChangeListener;
import com.qq.reader.common.mission.MissionInfo;
import com.qq.reader.common.mission.OnRequestMissionListener;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <h1>阅读时长任务</h1>
 * Keeps the read-time missions of the signed-in user: loads them from the server
 * ({@link RequestReadTimeMissionTask}), counts the time the reading page is open on a book
 * (started, resumed and paused by the page) onto the running missions, and tells the server when
 * finished missions were shown ({@link NotifyShowMissionCompleteTask}). A mission that gets
 * finished by the local count sets the pending restart, so the page loads the list again.
 */
public final class ReadTimeMissionManager {

    private static final String TAG = "ReadTimeMission";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final List<ReadTimeMission> missions = new ArrayList<>();

    /** The views that show the mission; held weakly, a view that went away drops out. */
    private static final List<WeakReference<MissionChangeListener>> listeners = new ArrayList<>();

    private static boolean loaded = false;
    private static boolean readerOpen = false;
    private static long readingBookId = 0L;
    private static boolean reading = false;
    private static volatile boolean pendingRestart = false;

    /** The book whose read time is being counted, and since when (0 when the count is paused). */
    private static long countingBookId = 0L;
    private static long countingSince = 0L;

    private ReadTimeMissionManager() {
    }

    // ------------------------------------------------------------------ state of the reader

    public static synchronized void setReaderOpen(boolean open) {
        readerOpen = open;
        if (!open) {
            countingSince = 0L;
        }
    }

    public static synchronized void setReadingBook(long bookId, boolean isReading) {
        readingBookId = bookId;
        reading = isReading;
    }

    /** True while the loaded mission list has a mission (the read-time mission is on). */
    public static synchronized boolean isMissionOpen() {
        return !missions.isEmpty();
    }

    /** The first mission of the list that is not finished yet, or null when there is none. */
    public static synchronized MissionInfo getCurrentMission() {
        for (ReadTimeMission mission : missions) {
            if (mission.getStatus() != MissionInfo.STATUS_FINISHED) {
                return mission;
            }
        }
        return null;
    }

    public static boolean isPendingRestart() {
        return pendingRestart;
    }

    public static void setPendingRestart(boolean pending) {
        pendingRestart = pending;
    }

    // ------------------------------------------------------------------ read time

    /** Starts counting the read time of the book (the page became visible on it). */
    public static synchronized void startMission(long bookId) {
        countingBookId = bookId;
        if (readerOpen && countingSince == 0L) {
            countingSince = System.currentTimeMillis();
        }
    }

    /**
     * Goes on counting for the book; with restart the time counted so far and not yet paused is
     * dropped and the count starts now.
     */
    public static synchronized void resumeMission(long bookId, boolean restart) {
        if (countingBookId != bookId) {
            countingBookId = bookId;
            countingSince = 0L;
        }
        if (!readerOpen) {
            return;
        }
        if (restart || countingSince == 0L) {
            countingSince = System.currentTimeMillis();
        }
    }

    /**
     * Ends the running count of the book at pauseTime and adds the time read to the running
     * missions. A pause time before the start of the count adds nothing.
     */
    public static synchronized void onReadPause(long pauseTime, long bookId) {
        if (countingSince == 0L || countingBookId != bookId) {
            return;
        }
        long read = pauseTime - countingSince;
        countingSince = 0L;
        if (read <= 0) {
            return;
        }
        ReadTimeMission finishedNow = null;
        for (ReadTimeMission mission : missions) {
            boolean wasFinished = mission.getStatus() == MissionInfo.STATUS_FINISHED;
            mission.addReadTime(read);
            if (!wasFinished && mission.getStatus() == MissionInfo.STATUS_FINISHED && finishedNow == null) {
                finishedNow = mission;
            }
        }
        if (finishedNow != null) {
            Logger.i(TAG, "onReadPause | mission finished, bid = " + bookId);
            pendingRestart = true;
            notifyChanged(MissionChangeListener.TYPE_FINISHED, finishedNow);
        } else if (!missions.isEmpty()) {
            notifyChanged(MissionChangeListener.TYPE_PROGRESS, getCurrentMission());
        }
    }

    // ------------------------------------------------------------------ mission list

    /** Loads the mission list after delayMillis; the listener gets it on the main thread. */
    public static void requestMissions(long delayMillis, OnRequestMissionListener listener) {
        load(delayMillis, listener);
    }

    /** Loads the missions with the read time the server counted so far. */
    public static void queryReadTime(long delayMillis, OnRequestMissionListener listener) {
        load(delayMillis, listener);
    }

    /** Starts the count of the current book anew and loads the missions again. */
    public static void restart(long delayMillis, OnRequestMissionListener listener) {
        synchronized (ReadTimeMissionManager.class) {
            countingSince = readerOpen ? System.currentTimeMillis() : 0L;
        }
        load(delayMillis, listener);
    }

    static synchronized boolean isLoaded() {
        return loaded;
    }

    private static void load(long delayMillis, final OnRequestMissionListener listener) {
        RequestReadTimeMissionTask task = new RequestReadTimeMissionTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long contentLength) {
                final List<MissionInfo> result;
                try {
                    result = parse(data);
                } catch (final Exception e) {
                    MAIN.post(() -> {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    });
                    return;
                }
                MAIN.post(() -> {
                    if (listener != null) {
                        listener.onMissionsLoaded(result);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, final Exception e) {
                MAIN.post(() -> {
                    if (listener != null) {
                        listener.onError(e);
                    }
                });
            }
        });
        if (delayMillis > 0) {
            ReaderTaskHandler.getInstance().addTask(task, delayMillis);
        } else {
            ReaderTaskHandler.getInstance().addTask(task);
        }
    }

    /**
     * Reads {"code":0,"data":{"list":[{"id","status","targetTime","currentTime"}, ...]}} (the
     * list may also stand as "data" itself) and keeps it as the current missions.
     */
    static List<MissionInfo> parse(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        int code = json.optInt("code", 0);
        if (code != 0) {
            throw new IllegalStateException("read time missions: code " + code + " " + json.optString("msg"));
        }
        JSONArray list = json.optJSONArray("data");
        if (list == null) {
            JSONObject body = json.optJSONObject("data");
            list = body != null ? body.optJSONArray("list") : null;
        }
        List<ReadTimeMission> parsed = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String id = item.optString("id", item.optString("type", ""));
                parsed.add(new ReadTimeMission(id, item.optInt("status"),
                        item.optInt("targetTime"), item.optInt("currentTime")));
            }
        }
        synchronized (ReadTimeMissionManager.class) {
            missions.clear();
            missions.addAll(parsed);
            loaded = true;
        }
        notifyChanged(parsed.isEmpty() ? MissionChangeListener.TYPE_CLEARED : MissionChangeListener.TYPE_LOADED,
                getCurrentMission());
        return Collections.unmodifiableList(new ArrayList<MissionInfo>(parsed));
    }

    // ------------------------------------------------------------------ finished missions

    /**
     * Shows the user the finished missions and tells the server they were shown, so it does not
     * return them as waiting again.
     */
    public static void showMissions(Activity activity, MissionInfo... finished) {
        if (activity == null || activity.isFinishing() || finished == null || finished.length == 0) {
            return;
        }
        List<MissionInfo> shown = new ArrayList<>();
        for (MissionInfo info : finished) {
            if (info != null && !TextUtils.isEmpty(info.getId())) {
                shown.add(info);
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        ReaderToast.makeText(activity.getApplicationContext(),
                activity.getString(com.xx.reader.R.string.read_time_mission_finished, shown.size()),
                Toast.LENGTH_SHORT).show();
        NotifyShowMissionCompleteTask task = new NotifyShowMissionCompleteTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long contentLength) {
                Logger.i(TAG, "showMissions | notified: " + data);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                Logger.w(TAG, "showMissions | notify failed: " + e);
            }
        }, shown.toArray(new MissionInfo[0]));
        ReaderTaskHandler.getInstance().addTask(task);
    }

    // ------------------------------------------------------------------ the mission view

    public static void addMissionChangeListener(MissionChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /** Tells the listeners on the main thread. */
    private static void notifyChanged(final int type, final MissionInfo mission) {
        final List<MissionChangeListener> targets = new ArrayList<>();
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                MissionChangeListener l = listeners.get(i).get();
                if (l == null) {
                    listeners.remove(i);
                } else {
                    targets.add(0, l);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        MAIN.post(() -> {
            for (MissionChangeListener l : targets) {
                l.onMissionChanged(type, mission);
            }
        });
    }

    public static boolean isMissionFinished(MissionInfo mission) {
        return mission != null && mission.getStatus() == MissionInfo.STATUS_FINISHED;
    }

    /**
     * The mission the view showed got finished while reading: the page loads the list again (and
     * shows the finished mission) at its next chance.
     */
    public static void onMissionFinished(Context context) {
        pendingRestart = true;
        RDM.stat("event_read_time_mission_finished", null,
                context == null ? null : context.getApplicationContext());
    }

    /** A tap on the mission view: tells how far the current mission is. */
    public static void onMissionClick(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ReaderToast.makeText(activity.getApplicationContext(), describe(activity, getCurrentMission()),
                Toast.LENGTH_SHORT).show();
    }

    private static String describe(Context context, MissionInfo mission) {
        if (mission == null) {
            return context.getString(com.xx.reader.R.string.read_time_mission_none);
        }
        int readMinutes = mission.getCurrentTime() / 60000;
        int targetMinutes = mission.getTargetTime() / 60000;
        return context.getString(com.xx.reader.R.string.read_time_mission_progress, readMinutes, targetMinutes);
    }

    /** Draws the current mission's progress at the view's left, and keeps where it was drawn. */
    public static void drawMission(View view, ViewParam param) {
        Canvas canvas = param.canvas;
        param.touchRect.setEmpty();
        if (canvas == null || !isMissionOpen()) {
            return;
        }
        MissionInfo mission = getCurrentMission();
        if (mission == null) {
            return;
        }
        String text = describe(view.getContext(), mission);
        Paint.FontMetrics fm = param.paint.getFontMetrics();
        float baseline = (view.getHeight() - fm.bottom - fm.top) / 2f;
        float left = param.offset;
        canvas.drawText(text, left, baseline, param.paint);
        param.touchRect.set(left, 0, left + param.paint.measureText(text), view.getHeight());
    }

    /** What the mission view draws with: its paint, the canvas and left offset of this draw. */
    public static class ViewParam {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** Where the mission was drawn; a touch outside it is not the mission view's. */
        public final RectF touchRect = new RectF();
        Canvas canvas;
        int offset;

        public ViewParam(Context context) {
            paint.setColor(Color.GRAY);
        }

        public void prepare(Canvas canvas, int offset) {
            this.canvas = canvas;
            this.offset = offset;
        }
    }
}

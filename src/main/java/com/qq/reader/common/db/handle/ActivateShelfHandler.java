package com.qq.reader.common.db.handle;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.module.bookshelf.ActivateShelfShower;
import com.xx.reader.ReaderApplication;

/**
 * The shelf's activation shower (an operating window with a shelf id, start and end time and its
 * texts), kept in the "activate_shelf" preferences. refreshShower reads it again and keeps it only
 * while now lies in its window; getShower is the one in force, or null.
 */
public class ActivateShelfHandler {

    private static final String PREF = "activate_shelf";
    private static volatile ActivateShelfHandler instance;

    private ActivateShelfShower shower;

    private ActivateShelfHandler() {
    }

    public static ActivateShelfHandler getInstance() {
        if (instance == null) {
            synchronized (ActivateShelfHandler.class) {
                if (instance == null) {
                    instance = new ActivateShelfHandler();
                }
            }
        }
        return instance;
    }

    /** Reads the stored shower; one whose window is over is removed. */
    public synchronized void refreshShower() {
        SharedPreferences sp = ReaderApplication.getApplicationImp().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        long start = sp.getLong("startTime", 0);
        long end = sp.getLong("endTime", 0);
        long now = System.currentTimeMillis();
        if (!sp.contains("shelfId") || end < now) {
            if (sp.contains("shelfId")) {
                sp.edit().clear().apply();
            }
            shower = null;
            return;
        }
        ActivateShelfShower s = new ActivateShelfShower(start, end, sp.getLong("shelfId", 0));
        s.setTitle(sp.getString("title", ""));
        s.setSubtitle(sp.getString("subtitle", ""));
        s.setDesc(sp.getString("desc", ""));
        s.setLevel(sp.getInt("level", 0));
        shower = start <= now ? s : null;
    }

    public synchronized ActivateShelfShower getShower() {
        return shower;
    }
}

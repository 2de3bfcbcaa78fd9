package com.ixlefen.component.businesstask;

import android.content.Context;

import com.ixlefen.component.task.ReaderTask;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps tasks that finally failed so the user can see and resend them. Tasks that ask for it are
 * also written to files/failedtasks and read back on the next start.
 */
public class ReaderTaskFailedManager {
    private static final String TAG = "ReaderTaskFailedManager";
    private static ReaderTaskFailedManager sInstance;
    private final ArrayList<ReaderTask> mFailedTasks = new ArrayList<>();

    public static synchronized ReaderTaskFailedManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderTaskFailedManager();
            sInstance.load();
        }
        return sInstance;
    }

    private static File file() {
        Context context = BaseApplication.getInstance();
        return context == null ? null : new File(context.getFilesDir(), "failedtasks");
    }

    public synchronized void addFailedTask(ReaderTask task) {
        if (task == null) {
            return;
        }
        removeTask(task);
        mFailedTasks.add(task);
        if (task.needSaveFailedTaskToDisk()) {
            save();
        }
    }

    /** Failed tasks of the same kind as the given one. */
    public synchronized ArrayList<ReaderTask> getFailedTasks(ReaderTask kind) {
        ArrayList<ReaderTask> list = new ArrayList<>();
        for (ReaderTask t : mFailedTasks) {
            if (kind == null || kind.isSameKindofTask(t)) {
                list.add(t);
            }
        }
        return list;
    }

    public synchronized ReaderTask getTaskByKey(String key) {
        for (ReaderTask t : mFailedTasks) {
            if (t.getTaskKey().equals(key)) {
                return t;
            }
        }
        return null;
    }

    public synchronized void removeFailedTask(ReaderTask task) {
        removeTask(task);
    }

    public synchronized void removeTask(ReaderTask task) {
        if (task == null) {
            return;
        }
        boolean removed = false;
        for (int i = mFailedTasks.size() - 1; i >= 0; i--) {
            ReaderTask t = mFailedTasks.get(i);
            if (t == task || t.getTaskKey().equals(task.getTaskKey())) {
                mFailedTasks.remove(i);
                removed |= t.needSaveFailedTaskToDisk();
            }
        }
        if (removed) {
            save();
        }
    }

    /** Drops the tasks held in memory; the saved ones stay on disk for the next start. */
    public synchronized void release() {
        mFailedTasks.clear();
        sInstance = null;
    }

    private void save() {
        File f = file();
        if (f == null) {
            return;
        }
        ArrayList<ReaderTask> keep = new ArrayList<>();
        for (ReaderTask t : mFailedTasks) {
            if (t.needSaveFailedTaskToDisk()) {
                keep.add(t);
            }
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(keep);
        } catch (Exception e) {
            Logger.e(TAG, "save failed: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        File f = file();
        if (f == null || !f.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            mFailedTasks.addAll((ArrayList<ReaderTask>) in.readObject());
        } catch (Exception e) {
            Logger.e(TAG, "load failed: " + e);
        }
    }
}

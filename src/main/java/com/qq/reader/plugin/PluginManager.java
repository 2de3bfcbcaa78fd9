package com.qq.reader.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the plugins hold for the reader screen while it is open: the plugin tasks that run for it
 * (PluginTask) and the decoration background of PluginHelper. The screen releases them when it
 * closes.
 */
public class PluginManager {

    private static final Set<PluginTask> RUNNING = new HashSet<>();

    static void add(PluginTask task) {
        synchronized (RUNNING) {
            RUNNING.add(task);
        }
    }

    static void remove(PluginTask task) {
        synchronized (RUNNING) {
            RUNNING.remove(task);
        }
    }

    /** Cancels the running plugin tasks (their answers reach no handler) and drops PluginHelper's resources. */
    public static void release() {
        List<PluginTask> tasks;
        synchronized (RUNNING) {
            tasks = new ArrayList<>(RUNNING);
            RUNNING.clear();
        }
        for (PluginTask task : tasks) {
            task.cancel();
        }
        PluginHelper.releaseInstance();
    }
}

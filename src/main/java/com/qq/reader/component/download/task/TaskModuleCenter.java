/*
 * Keeps three per-module registries keyed by the module's class: task managers, delegates and
 * string tag sets. Delegates, data providers, workers and thread limits all come from the plugin
 * that QRDownloadPluginManager returns for a module type. Delegates and managers are built on
 * first request and then served from the maps. releaseDelegates drops each module whose delegate
 * reports releasable, together with its manager and tag set, so the next request rebuilds them.
 * The methods that touch the maps are synchronized on the class.
 */
package com.qq.reader.component.download.task;

import android.content.Context;

import com.qq.reader.component.download.sdk.QRDownloadPluginManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 管理器中心，管理各模块的任务管理器
 *
 */
public class TaskModuleCenter {
    // 任务管理器组
    public static Map<Class<? extends TaskModuleType>, TaskManager>
        managers = new HashMap<Class<? extends TaskModuleType>, TaskManager>();
    // 分发器组
    private static Map<Class<? extends TaskModuleType>, ITaskManagerDelegate>
        delegates = new HashMap<Class<? extends TaskModuleType>, ITaskManagerDelegate>();

    /**
     * Wrapped in a synchronized map, unlike the other two; in the code here it is only read,
     * cleared and removed inside releaseDelegates.
     */
    private static Map<Class<? extends TaskModuleType>, Set<String>>
            tagSets = Collections.synchronizedMap(new HashMap<Class<? extends TaskModuleType>, Set<String>>());

    /**
     * Builds a new TaskList on every call; the argument does not affect the result.
     */
    public static TaskList getTaskList(Class<? extends TaskModuleType> moduleType) {
        TaskList list = new TaskList();
        return list;
    }

    /**
     * Cache first, then the plugin. If the plugin lookup or its getDelegate throws, the trace is
     * printed, null is returned and nothing is stored, so the next call tries again.
     */
    public synchronized static ITaskManagerDelegate getDelegate(Class<? extends TaskModuleType> moduleType) {
        ITaskManagerDelegate delegate = null;
        if (delegates.containsKey(moduleType)) {
            delegate = delegates.get(moduleType);
        } else {
            try {
                delegate = QRDownloadPluginManager.getInstance().getPlugin(moduleType).getDelegate(moduleType);
                // A null delegate from the plugin is stored too; containsKey then holds, so later
                // calls return that null without asking the plugin again.
                delegates.put(moduleType, delegate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return delegate;
    }

    /**
     * Not cached and not guarded: a failing plugin lookup throws straight to the caller, here
     * obtainManager.
     */
    private static synchronized ITaskDataProvider getDataProvider(Class<? extends TaskModuleType> moduleType) {
        return QRDownloadPluginManager.getInstance().getPlugin(moduleType).getDataProvider(moduleType);
    }

    /**
     * The plugin is chosen by the task's own type, not by the manager; thread and context are
     * passed through unchanged.
     */
    public synchronized static TaskWorker createWorker(TaskManager manager, Task task, Thread thread, Context context) {
        return QRDownloadPluginManager.getInstance().getPlugin(task.getTaskType()).createWorker(task.getTaskType(), manager, task, thread, context);
    }

    /**
     * Any null from the map, whether the key is missing or holds null, falls through to
     * getDelegate.
     */
    public synchronized static ITaskManagerDelegate obtainDelegate(Class<? extends TaskModuleType> moduleType) {
        ITaskManagerDelegate delegate = delegates.get(moduleType);
        if (delegate == null) {
            delegate = getDelegate(moduleType);
        }
        return delegate;
    }
    
    /**
     * On the first call for a type, the manager is sized by the plugin's thread limit, so a limit
     * of 3 gives new TaskManager(3), and later calls return that same instance. A plugin exception
     * propagates and caches nothing.
     */
    static synchronized TaskManager obtainManager(Class<? extends TaskModuleType> moduleType) {
        TaskManager manager;
        if (!managers.containsKey(moduleType)) {
            int maxThreadCount = QRDownloadPluginManager.getInstance().getPlugin(moduleType).getMaxThreadCount();
            manager = new TaskManager(maxThreadCount);
            ITaskDataProvider provider = getDataProvider(moduleType);
            //设置下载DataProvider
            manager.setDataProvider(provider);
            // Stored only after the provider is set, so a manager built here is never handed out
            // without one.
            managers.put(moduleType, manager);
        } else {
            manager = managers.get(moduleType);
        }
        return manager;
    }

    public synchronized static void releaseDelegates(){
        // Removes through the iterator so entries can be dropped while the loop walks the map.
        Iterator<Map.Entry<Class<? extends TaskModuleType>, ITaskManagerDelegate>> iter = delegates.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Class<? extends TaskModuleType>, ITaskManagerDelegate> entry = iter.next();
            Class<? extends TaskModuleType> key = entry.getKey();
            ITaskManagerDelegate value = entry.getValue();
            // Null delegates are never released, so their managers and tag sets stay.
            if (value!=null && value.isReleasable()) {
                iter.remove();
                managers.remove(key);
                try {
                    Set<String> set =tagSets.get(key);
                    if (set!=null) {
                        set.clear();
                    }
                    tagSets.remove(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

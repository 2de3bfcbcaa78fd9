/*
 * Process-wide registry of download modules, keyed by their TaskModuleType class, plus the log,
 * toast, image loader and context the app supplies. getInstance(Context) must run once before
 * getInstance() or get(), which throw without it. Each registration wraps the module in a Plugin,
 * which reads the module's factory once and hands out its delegate, data provider and workers by
 * type. A NetStatusManager instance holds each task's network rule by task id. Registry lookups
 * and rule changes go through synchronized methods.
 */
package com.qq.reader.component.download.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qq.reader.component.download.custom.IBitmapLoader;
import com.qq.reader.component.download.custom.ILog;
import com.qq.reader.component.download.custom.IToast;
import com.qq.reader.component.download.netstatus.ContinueType;
import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskManager;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.component.download.task.TaskWorker;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the download modules (one plugin per module type) and of what the app supplies: context,
 * log, toast, image loader, and the network rule of each task (continue on Wi-Fi only or on mobile data).
 */
public class QRDownloadPluginManager {
    /**
     * Returned by every Plugin as its thread count, whatever the module.
     */
    private static final int DEFAULT_MAX_THREADS = 2;
    /**
     * volatile so the double-checked creation in getInstance(Context) publishes a fully built
     * instance.
     */
    private static volatile QRDownloadPluginManager instance;
    /**
     * Static so LogImpl can read it through getLog() without an instance; it is still set through
     * the instance method setLog.
     */
    private static volatile ILog log;

    private final Context context;
    private final Map<Class<? extends TaskModuleType>, Plugin> plugins = new HashMap<>();
    private final NetStatusManager netStatusManager = new NetStatusManager();
    private IToast toast;
    private IBitmapLoader bitmapLoader;

    private QRDownloadPluginManager(Context context) {
        // Only the application context is kept, so no Activity is held; a null context stays null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * The first call creates the manager with its context; later calls ignore the argument and
     * return the same instance.
     */
    public static QRDownloadPluginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (QRDownloadPluginManager.class) {
                if (instance == null) {
                    instance = new QRDownloadPluginManager(context);
                }
            }
        }
        return instance;
    }

    /** The manager set up by getInstance(Context); throws when the app has not set it up. */
    public static QRDownloadPluginManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("QRDownloadPluginManager.getInstance(Context) was not called");
        }
        return instance;
    }

    public static QRDownloadPluginManager get() {
        return getInstance();
    }

    public static ILog getLog() {
        return log;
    }

    public void setLog(ILog l) {
        log = l;
    }

    public IToast getToast() {
        return toast;
    }

    public void setToast(IToast toast) {
        this.toast = toast;
    }

    public IBitmapLoader getBitmapLoader() {
        return bitmapLoader;
    }

    public void setBitmapLoader(IBitmapLoader bitmapLoader) {
        this.bitmapLoader = bitmapLoader;
    }

    public Context getContext() {
        return context;
    }

    /** Shows the string resId as a toast, on the main thread. */
    public void showToast(Context context, int resId, int duration) {
        // The string is resolved on the calling thread, so context must not be null.
        showToast(context, context.getString(resId), duration);
    }

    /** Shows text as a toast, on the main thread. */
    public void showToast(final Context context, final String text, final int duration) {
        // Posting to the main looper lets download threads ask for toasts; the toast appears
        // later, not before this returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public NetStatusManager getNetStatusManager() {
        return netStatusManager;
    }

    /**
     * One plugin per type: registering a type again replaces the earlier plugin, and a null plugin
     * or type is ignored.
     */
    public synchronized void registerPlugin(IQRDownloadBusinessPlugin plugin) {
        if (plugin != null && plugin.getType() != null) {
            plugins.put(plugin.getType(), new Plugin(plugin));
        }
    }

    /** The registered module of this type, or null. */
    public synchronized Plugin getPlugin(Class<? extends TaskModuleType> type) {
        return plugins.get(type);
    }

    /** A registered module, seen through its factory. */
    public static class Plugin {
        private final IQRDownloadBusinessPlugin plugin;
        private final IDownloadModuleFactory factory;

        Plugin(IQRDownloadBusinessPlugin plugin) {
            this.plugin = plugin;
            // The factory is read once here, so later changes to what getModuleFactory returns are
            // not seen.
            this.factory = plugin.getModuleFactory();
        }

        public IQRDownloadBusinessPlugin getBusinessPlugin() {
            return plugin;
        }

        /**
         * The type is passed through, so one factory can serve several module types.
         */
        public ITaskManagerDelegate getDelegate(Class<? extends TaskModuleType> type) {
            return factory.getDelegate(type);
        }

        public ITaskDataProvider getDataProvider(Class<? extends TaskModuleType> type) {
            return factory.getDataProvider(type);
        }

        public TaskWorker createWorker(Class<? extends TaskModuleType> type, TaskManager manager, Task task, Thread thread,
                                       Context context) {
            return factory.createWorker(type, manager, task, thread, context);
        }

        public int getMaxThreadCount() {
            return DEFAULT_MAX_THREADS;
        }

        public IQRDownloadNotificationConfig getNotificationConfig() {
            return plugin.getNotificationConfig();
        }
    }

    /** The network rule of each task, by task id. */
    public static class NetStatusManager {
        /**
         * Rules are keyed by task id, so two Task objects with the same id share a rule.
         */
        private final Map<Long, ContinueType> types = new HashMap<>();

        public synchronized ContinueType getContinueType(Task task) {
            ContinueType type = types.get(task.getId());
            // A task with no rule gets ON_4G, so it may continue on any network; only an explicit
            // ON_WIFI stops it off Wi-Fi.
            return type == null ? ContinueType.ON_4G : type;
        }

        public synchronized void setContinueType(Task task, ContinueType type) {
            // Replaces any earlier rule for the same id.
            types.put(task.getId(), type);
        }

        public synchronized void clearContinueType(Task task) {
            // After clearing, the task falls back to the ON_4G default.
            types.remove(task.getId());
        }
    }
}

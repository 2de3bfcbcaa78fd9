/*
 * Keeps one DataReporter per uuid, feeds records to it and carries each upload outcome back
 * through IReportCallback. Every map access here runs in a task posted to one main-looper Handler:
 * report posts a MakeReporterTask, pushData a push, wakeUpReporters a wake-up and release a
 * ReleaseReportersTask, so they run one at a time in posting order. initWithDebug registers a
 * connectivity receiver that release later removes. reportDataWrapper starts a five-minute timeout
 * before calling reportData, and the subclass answers each batch with uploadSuccess or
 * uploadFailed, which cancel that timeout and post the outcome to the DataReporter.
 */
package com.ixlefen.dataReporter;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.iget.datareporter.DataReporter;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.ixlefen.dataReporter.log.YWReporterLog;
import com.ixlefen.dataReporter.receiver.NetworkChangeReceiver;
import com.ixlefen.dataReporter.runnable.TimeOutRunnable;

import java.util.HashMap;
import java.util.Set;

public class YWDataReporter {
    Context context;
    private boolean debugMode = false;

    /**
     * Only cachePath and uuid are checked, rejecting null or empty values with
     * IllegalArgumentException; the other setters take any number, including zero or negatives.
     */
    public static class YWDataReporterConfig {
        int mode;
        String cacheName;
        String cachePath;
        String key = "testKey";
        String uuid = "test";
        int batchSize = 10;
        int timeout = 10 * 1000;
        int maxFileSize = 20 * 1024;
        int retryCount = 5;

        public YWDataReporterConfig setCachePath(@NonNull String cachePath) {
            if (TextUtils.isEmpty(cachePath)) {
                throw new IllegalArgumentException("cachePath is empty!");
            }
            this.cachePath = cachePath;
            return this;
        }


        public YWDataReporterConfig setUuid(@NonNull String uuid) {
            if (TextUtils.isEmpty(uuid)) {
                throw new IllegalArgumentException("uuid is empty!");
            }
            this.uuid = uuid;
            return this;
        }

        public YWDataReporterConfig setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public YWDataReporterConfig setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public YWDataReporterConfig setBatchSize(int batchSize) {
            this.batchSize = batchSize;
            return this;
        }

        public YWDataReporterConfig setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public YWDataReporterConfig setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }
    }


    /**
     * setHandler must be called: with no handler, reportDataWrapper sets no timeout and
     * uploadSuccess and uploadFailed do nothing, so the DataReporter never hears the outcome.
     */
    public static abstract class IReportCallback {
        private DataReporter mDataReporter;
        /**
         * Batch last given to reportData; passed to exception after repeated failures and cleared
         * on success.
         */
        private byte[][] currentData;
        private String uuid;
        private TimeOutRunnable timeOutRunnable = new TimeOutRunnable(this);
        /**
         * Failures in a row not flagged as connection errors; reset to 0 by the task that
         * uploadSuccess posts.
         */
        private int continuousFailedCount = 0;

        final void reportDataWrapper(String uuid, long key, String type, byte[][] datas) {
            currentData = datas;
            if (innerHandler != null) {
                timeOutRunnable.setKey(key);
                // 5*60*1000 = 300000 ms, so the timeout runs after five minutes unless
                // uploadSuccess or uploadFailed removes it first.
                innerHandler.postDelayed(timeOutRunnable, (5 * 60 * 1000L));
            }
            reportData(uuid, key, type, datas);
        }

        public abstract void reportData(String uuid, long key, String type, byte[][] datas);

        final void setDataReporter(DataReporter dataReporter) {
            this.mDataReporter = dataReporter;
        }

        final void setUuid(String uuid) {
            this.uuid = uuid;
        }


        /**
         * Called once a batch has failed five times in a row without a connection error; the
         * default only logs, and the batch is then reported as a success.
         */
        protected void exception(String uuid, long k, byte[][] datas) {
            YWReporterLog.error("YWDataReporter", "exception ,key:" + k);
        }


        public boolean hasReporterInstance() {
            return mDataReporter != null;
        }

        private Handler innerHandler;

        public void setHandler(Handler h) {
            this.innerHandler = h;
        }

        /**
         * Passes true, so the failure counts as a connection error and never toward the
         * five-failure limit.
         */
        @Deprecated
        public void uploadFailed(final long key) {
            uploadFailed(key, true);
        }

        /**
         * When isRealFailed is true the DataReporter just gets uploadFailed. When false the
         * counter rises: failures one to four also call uploadFailed, and the fifth calls
         * exception and then uploadSuccess, which reports the batch as a success and resets the
         * counter.
         */
        public void uploadFailed(final long key, boolean isRealFailed) {
            final boolean connectionError = isRealFailed;
            if (null != innerHandler) {
                innerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDataReporter != null) {
                            if (!connectionError) {
                                continuousFailedCount++;
                                YWReporterLog.warn("YWDataReporter", "uploadFailed key:" + key + ",count:" + continuousFailedCount);
                                if (continuousFailedCount >= 5) {
                                    exception(uuid, key, currentData);
                                    // uploadSuccess posts another task, so the counter reset and
                                    // the clearing of currentData happen after this one returns.
                                    uploadSuccess(key);
                                    return;
                                }
                                mDataReporter.uploadFailed(key);

                            } else {
                                mDataReporter.uploadFailed(key);
                                YWReporterLog.warn("YWDataReporter", "uploadFailed because of ConnectionError, key:" + key);
                            }
                        }
                    }
                });
                // The timeout is cancelled at once on the calling thread, while the outcome above
                // is applied later on the handler thread.
                YWReporterLog.info("YWDataReporter", "uploadFailed,removeCallbacks key:" + key);
                timeOutRunnable.clear();
                innerHandler.removeCallbacks(timeOutRunnable);
            }
        }

        public void uploadSuccess(final long key) {
            if (null != innerHandler) {
                innerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDataReporter != null) {
                            mDataReporter.uploadSucess(key);
                        }
                        currentData = null;
                        YWReporterLog.info("YWDataReporter", "uploadSuccess,key:" + key);
                        continuousFailedCount = 0;
                    }
                });
                YWReporterLog.info("YWDataReporter", "uploadSuccess,removeCallbacks key:" + key);
                timeOutRunnable.clear();
                innerHandler.removeCallbacks(timeOutRunnable);
            }
        }
    }


    /**
     * Maps uuid to its DataReporter; the tasks in this file touch it only on the handler thread.
     */
    HashMap<String, DataReporter> reporters = new HashMap<>();

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, under class
     * initialization locking.
     */
    private static class YWDataReporterHolder {
        private static YWDataReporter instance = new YWDataReporter();
    }

    public static YWDataReporter getInstance() {
        return YWDataReporterHolder.instance;
    }

    public static void pushData(String data, String uuid) {
        YWDataReporter.getInstance().pushInternal(data, uuid);
    }

    /**
     * Data for a uuid with no map entry is dropped without a log, while a uuid mapped to null logs
     * a warning. The string becomes bytes in the platform default charset.
     */
    private void pushInternal(final String data, final String uuid) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (reporters.containsKey(uuid)) {
                        DataReporter mDataReporter = reporters.get(uuid);
                        if (null == mDataReporter) {
                            YWReporterLog.warn("YWDataReporter", "mDataReporter = null");
                            return;
                        }
                        mDataReporter.push(data.getBytes());
                    }
                }
            });
        }
    }


    Handler handler;
    NetworkChangeReceiver networkReceiver;
    private IntentFilter intentFilter;

    private YWDataReporter() {
        // Main looper, so every task posted below runs on the UI thread in posting order.
        handler = new Handler(Looper.getMainLooper());
    }

    public void init(Context context) {
        initWithDebug(context, false);
    }

    /**
     * The network receiver is registered on the first call and again after release(). Other
     * calls only replace the context and the debug flag.
     */
    public void initWithDebug(Context context, boolean isDebugMode) {
        this.context = context;
        this.debugMode = isDebugMode;
        if (intentFilter == null || networkReceiver == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new NetworkChangeReceiver();
            ReceiverMonitor.registerReceiver(context, networkReceiver, intentFilter);
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Only posts; the reporter is built later on the main thread, so it isn't ready when this
     * returns.
     */
    public void report(@NonNull YWDataReporterConfig config, @NonNull IReportCallback callback) {
        if (null != handler) {
            handler.post(new MakeReporterTask(this, callback, config));
        }
    }

    /**
     * Iterates on the handler thread, so the other tasks posted here can't change the map during
     * the loop.
     */
    public void wakeUpReporters() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Set<String> keys = reporters.keySet();
                    for (String key : keys) {
                        DataReporter reporter = reporters.get(key);
                        if (reporter != null) {
                            reporter.reaWaken();
                        }
                    }
                }
            });

        }
    }

    /**
     * Unregisters the network receiver and releases every reporter, later on the main-thread handler.
     */
    public void release() {
        // If initWithDebug runs before this task does, it still sees the old receiver and
        // registers none, and the task then removes that receiver, leaving none registered.
        if (null != handler) {
            ReleaseReportersTask releaseTask = new ReleaseReportersTask();
            releaseTask.dataReporter = this;
            handler.post(releaseTask);
        }
    }

    /**
     * The logger is static in YWReporterLog, so it affects every caller of that class, not only
     * this instance.
     */
    public void setLogger(YWReporterLog.YWReporterLogImp imp) {
        YWReporterLog.setLogImp(imp);
    }

}

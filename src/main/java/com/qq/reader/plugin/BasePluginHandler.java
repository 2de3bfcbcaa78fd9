package com.qq.reader.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.reader.component.logger.Logger;

/**
 * Downloads, installs and removes one plugin ({@link PluginData}) and keeps its state. The download runs
 * on a thread of its own ({@link #downloadPlugin}, written by each kind of plugin); it reports through
 * {@link #handler} on the main thread:
 * 6104 total size (arg1), 6105 bytes downloaded (arg1), 6108 installed, 6109 failed (obj: the message),
 * 6110 uninstalled, 6115 install failed. Each report sets the plugin's state and tells the listener.
 */
public abstract class BasePluginHandler {

    private static final String TAG = "BasePluginHandler";

    protected final Context context;
    protected final PluginData pluginData;
    protected final IStoreValueControler valueControler;
    protected IPluginCallBack listener;
    /** The version being downloaded and installed. */
    protected String pluginVersion;
    protected String pluginUrl;
    /** Where the downloaded file is kept ({@link #buildZipPath}). */
    protected String pluginFilePath;
    protected volatile boolean isUninstalling = false;

    private volatile boolean canceled = false;
    private volatile boolean downloading = false;
    private volatile boolean suspendStarted = false;
    private long totalSize = 0;
    private long downloadedSize = 0;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6104:
                    totalSize = msg.arg1;
                    break;
                case 6105:
                    downloadedSize = msg.arg1;
                    notifyChanged();
                    break;
                case 6108:
                    pluginData.setState(4);
                    notifyChanged();
                    break;
                case 6109:
                case 6115:
                    pluginData.setState(8);
                    if (listener != null) {
                        listener.onErrorMsg(String.valueOf(msg.what), msg.obj instanceof String ? (String) msg.obj : null);
                    }
                    notifyChanged();
                    break;
                case 6110:
                    pluginData.setState(1);
                    notifyChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public BasePluginHandler(Context context, PluginData data, IStoreValueControler valueControler) {
        this.context = context;
        this.pluginData = data;
        this.valueControler = valueControler;
        this.pluginUrl = data.getDownloadUrl();
        this.pluginVersion = data.getLatestVersion();
        this.pluginFilePath = buildZipPath(data);
    }

    /** The path of the plugin's downloaded file. */
    protected abstract String buildZipPath(PluginData data);

    /** Downloads the file at downloadUrl to {@link #pluginFilePath} and installs it; runs off the main thread. */
    protected abstract void downloadPlugin(String downloadUrl, Context context);

    protected abstract void onError(String msg);

    /** A result the plugin hands back as a bundle. */
    protected abstract void onBundleReceived(Bundle bundle);

    /** A result the plugin hands back as a string. */
    protected abstract void onStringReceived(String result);

    public abstract boolean uninstall();

    public abstract boolean isInstalled();

    public abstract boolean isReady();

    public void setListener(IPluginCallBack listener) {
        this.listener = listener;
    }

    /** Starts (or resumes) the download, unless one runs. */
    public synchronized void start() {
        if (downloading) {
            return;
        }
        canceled = false;
        suspendStarted = false;
        downloading = true;
        pluginData.setState(2);
        notifyChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadPlugin(pluginUrl, context);
                } catch (Exception e) {
                    Logger.e(TAG, "download " + pluginData.getId() + " " + e);
                    onError(e.toString());
                } finally {
                    downloading = false;
                }
            }
        }, "plugin-" + pluginData.getId()).start();
    }

    /** Stops the download where it is; {@link #start} goes on from there. */
    public synchronized void pause() {
        canceled = true;
        suspendStarted = true;
        pluginData.setState(3);
        notifyChanged();
    }

    /** Stops the download; notify: tell the listener. */
    public synchronized void cancel(boolean notify) {
        canceled = true;
        suspendStarted = false;
        pluginData.setState(1);
        if (notify) {
            notifyChanged();
        }
    }

    public int getState() {
        return pluginData.getStatus();
    }

    public String getPluginId() {
        return pluginData.getId();
    }

    /** True once a started download was paused. */
    public boolean isSuspendStarted() {
        return suspendStarted;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    protected boolean isCanceled() {
        return canceled;
    }

    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    protected void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.refurbish(pluginData.getId(), false);
        }
    }
}

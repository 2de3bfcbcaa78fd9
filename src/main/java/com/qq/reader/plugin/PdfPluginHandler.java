/*
 * Manages the PDF plugin's lifecycle on top of the Shadow plugin host: downloading its zip with
 * resumable ranged requests, installing it through the PluginManager, uninstalling it, and
 * checking for a newer version. Install and uninstall first obtain a PluginManager, either at once
 * or through checkPluginManager's callback, then run doInstall or doUninstall. The installed
 * plugin is tracked by a UUID stored under "plugin_name_pdf" in ShadowPluginDBHelper, which
 * isInstalled, doInstall and doUninstall all read or replace. Progress and outcomes reach the UI
 * only as numbered messages posted to the inherited handler.
 */
package com.qq.reader.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.common.define.Constant;
import com.qq.reader.common.readertask.protocol.PluginNetTask;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.cydanex.db.ShadowPluginDBHelper;
import com.cydanex.model.PluginInfo;
import com.cydanex.pluginmanager.ShadowPluginManangerHandler;
import com.tencent.shadow.dynamic.host.PluginInstallCallback;
import com.tencent.shadow.dynamic.host.PluginManager;
import com.tencent.shadow.dynamic.host.PluginUninstallCallback;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.networking.http.Http;
import com.ixlefen.networking.http.exception.HttpRangeNotSatisfiableException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

import okhttp3.Response;

/**
 * PDF插件管理器
 */
public class PdfPluginHandler extends BasePluginHandler {

    @Override
    protected String buildZipPath(PluginData data) {
        String id = data.getId();
        return Constant.plugInDir + id + "/" + id + ".zip";
    }

    public PdfPluginHandler(Context context, PluginData data, IStoreValueControler valueControler) {
        super(context, data, valueControler);
    }

    @Override
    public synchronized void pause() {
        deletePluginFile();
        super.pause();
    }

    @Override
    public synchronized void cancel(boolean b) {
        deletePluginFile();
        super.cancel(b);
    }

    @Override
    public boolean uninstall() {
        Logger.i("testdl", "DefaultPluginHandler uninstall in ");
        deletePluginFile();
        if (isUninstalling) {
            return false;
        }
        isUninstalling = true;
        final PluginManager manager = ShadowPluginManangerHandler.getInstance().getPluginManager();
        if (manager != null) {
            doUninstall(manager);
        } else {
            ShadowPluginManangerHandler.getInstance().checkPluginManager(new ShadowPluginManangerHandler.PluginManagerCallback() {
                @Override
                public void onSuccess(PluginManager pluginManager) {
                    doUninstall(pluginManager);
                }

                @Override
                public void onFailure(String message) {
                    isUninstalling = false;
                    handler.sendEmptyMessage(6110);
                }
            });
        }
        return true;
    }

    @Override
    public synchronized boolean isInstalled() {
        String uuid = ShadowPluginDBHelper.getInstance().getPluginUUID2("plugin_name_pdf");
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        PluginManager pluginManager = ShadowPluginManangerHandler.getInstance().getPluginManager();
        if (pluginManager == null) {
            return false;
        }
        return pluginManager.isPluginExist(ReaderApplication.getApplicationImp(), uuid);
    }

    @Override
    public boolean isReady() {
        return isInstalled();
    }

    /**
     * Installs from pluginFilePath, waiting for checkPluginManager when no manager is available
     * yet; a failure to get a manager goes to onInstallFail, and a null callback simply receives
     * nothing.
     */
    public void install(PdfPluginInstallCallback pdfCallback) {
        final PdfPluginInstallCallback callback = pdfCallback;
        final PluginManager manager = ShadowPluginManangerHandler.getInstance().getPluginManager();
        if (manager != null) {
            doInstall(manager, callback);
        } else {
            ShadowPluginManangerHandler.getInstance().checkPluginManager(new ShadowPluginManangerHandler.PluginManagerCallback() {
                @Override
                public void onSuccess(PluginManager pluginManager) {
                    doInstall(pluginManager, callback);
                }

                @Override
                public void onFailure(String message) {
                    if (callback != null) {
                        callback.onInstallFail(message);
                    }
                }
            });
        }
    }

    /**
     * Both outcomes delete the zip; on success the new UUID replaces the stored one, and an older,
     * different UUID is uninstalled without waiting for or checking its result.
     */
    private void doInstall(final PluginManager manager, final PdfPluginInstallCallback callback) {
        if (manager == null) {
            if (callback != null) {
                callback.onInstallFail("PluginManager 为空");
            }
            return;
        }
        try {
            // Logging only; wrapped so an error while building the message or reading the file
            // size cannot stop the install.
            Logger.d("PdfPluginHandler","PdfPluginHandler.doInstallPlugin() pdf插件版本为：" + this.pluginVersion + "，插件大小：" + Utility.formatFileSize(new File(pluginFilePath).length()));
            Logger.d("PdfPluginHandler","PdfPluginHandler.doInstallPlugin() pdf插件url：" + pluginUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.installPlugin(ReaderApplication.getApplicationImp(), pluginFilePath, null, true, new PluginInstallCallback() {
            @Override
            public void onSuccess(String uuid) {
                String oldUUID = ShadowPluginDBHelper.getInstance().getPluginUUID2("plugin_name_pdf");
                if (!TextUtils.isEmpty(oldUUID) && !oldUUID.equals(uuid)) {
                    manager.uninstallPlugin(ReaderApplication.getApplicationImp(), oldUUID, new PluginUninstallCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail(String errorMsg) {
                        }
                    });
                }

                // Saved under the same key that isInstalled and doUninstall look up, overwriting
                // the previous record.
                PluginInfo pluginInfo = new PluginInfo("plugin_name_pdf", uuid, "-1", null);
                ShadowPluginDBHelper.getInstance().savePluginInfo(pluginInfo);
                deletePluginFile();
                if (callback != null) {
                    callback.onInstallSuccess();
                }
            }

            @Override
            public void onFail(String errorMsg) {
                deletePluginFile();
                if (callback != null) {
                    callback.onInstallFail(errorMsg);
                }
            }
        });
    }

    /**
     * Asks the server for the PDF plugin's latest version; a newer one than the installed one marks the
     * plugin as updatable (state 7) and redraws it on the activity.
     */
    public void checkUpdate(Activity activity) {
        PdfPluginVersionListener listener = new PdfPluginVersionListener();
        listener.activity = activity;
        listener.pluginHandler = this;
        ReaderTaskHandler.getInstance().addTask(new PluginNetTask(listener, pluginData.getId(), pluginData.getVersion()));
    }

    public void deletePluginFile() {
        // Errors are printed and swallowed so pause, cancel, uninstall and the install callbacks
        // always carry on after calling this.
        try {
            File file = new File(buildZipPath(pluginData));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the shared executor and deletes the stored record before asking the host to
     * uninstall, so isInstalled turns false at once even if the host uninstall later fails.
     */
    private void doUninstall(final PluginManager manager) {
        deletePluginFile();
        if (manager == null) {
            isUninstalling = false;
            handler.sendEmptyMessage(6110);
            return;
        }
        try {
            ShadowPluginManangerHandler.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    String uuid = ShadowPluginDBHelper.getInstance().getPluginUUID2("plugin_name_pdf");

                    ShadowPluginDBHelper.getInstance().deletePluginInfo("plugin_name_pdf");

                    // With no stored UUID there is nothing for the host to remove, but 6110 still
                    // goes out and the flag is still cleared.
                    if (!TextUtils.isEmpty(uuid)) {
                        manager.uninstallPlugin(ReaderApplication.getApplicationImp(), uuid, new PluginUninstallCallback() {
                            @Override
                            public void onSuccess() {
                                isUninstalling = false;
                                handler.sendEmptyMessage(6110);
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                isUninstalling = false;
                                handler.sendEmptyMessage(6110);
                            }
                        });
                    } else {
                        isUninstalling = false;
                        handler.sendEmptyMessage(6110);
                    }
                }
            });
        } catch (Exception e) {
            isUninstalling = false;
            handler.sendEmptyMessage(6110);
            Log.e("PdfPluginHandler", "uninstall mPluginId = " + pluginData.getId() + "  " + e.toString());
        }
    }

    @Override
    protected void downloadPlugin(String downloadUrl, Context context) {
        InputStream inputStream = null;
        RandomAccessFile raf = null;
        try {
            final String cachePath = pluginFilePath;
            Utility.ensureFileExists(cachePath);
            raf = new RandomAccessFile(cachePath, "rw");
            // Resume point: a file already holding 1000 bytes sends "Range: bytes=1000-" and
            // writes from offset 1000.
            long downPosition = raf.length();
            raf.seek(downPosition);
            byte[] buf = new byte[5 * 1024];
            try {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Range", "bytes=" + String.valueOf(downPosition) + "-");
                Response response = null;
                try {
                    response = Http.getResponseWithHeaders(downloadUrl, "GET", headers);
                } catch (HttpRangeNotSatisfiableException e) {
                    // 本地文件长度已经大于等于请求长度，说明下载已经完成
                    if (downPosition > 0) {
                        // Treated as already complete only when something is on disk; the install
                        // starts directly and the stream is skipped.
                        install(new PdfPluginInstallCallback() {
                            @Override
                            public void onInstallSuccess() {
                                handler.sendEmptyMessage(6108);
                                saveInstalledInfo();
                            }

                            @Override
                            public void onInstallFail(String msg) {
                                handler.sendEmptyMessage(6115);
                            }
                        });
                        return;
                    }
                }
                // contentLength covers only the requested remainder, so the full size is
                // downPosition + totalBytes.
                final long totalBytes = response.body().contentLength();
                // An empty remainder after a non-empty file is likewise taken as a finished
                // download.
                if (downPosition > 0 && totalBytes == 0) {
                    install(new PdfPluginInstallCallback() {
                        @Override
                        public void onInstallSuccess() {
                            handler.sendEmptyMessage(6108);
                            saveInstalledInfo();
                        }

                        @Override
                        public void onInstallFail(String msg) {
                            handler.sendEmptyMessage(6115);
                        }
                    });
                    return;
                }
                inputStream = response.body().byteStream();
                Message msg = handler.obtainMessage();
                msg.what = 6104;
                // Total size for the progress display: 1000 bytes on disk plus a 4000-byte
                // remainder gives 5000.
                msg.arg1 = (int) (downPosition + totalBytes);
                handler.sendMessage(msg);
                int count = 0;
                int percent = 0;
                // isCanceled is checked before each read, so a cancel takes effect between chunks
                // of at most 5120 bytes.
                while (!isCanceled()) {
                    int read = inputStream.read(buf);
                    if (read == -1) {
                        break;
                    }
                    raf.write(buf, 0, read);

                    long downloaded = raf.length();
                    // Progress is throttled: a message goes out on every 21st read or when the
                    // file reaches the expected full size, so with 5120-byte reads at most 107520
                    // bytes pass between updates.
                    if (count != 20 && downloaded != totalBytes + downPosition) {
                        count++;
                        continue;
                    }
                    int current = (int) (downloaded);
                    // arg1 of 6105 is the byte count on disk, not a percentage, and only increases
                    // are sent.
                    if (percent < current) {
                        Message msgData = handler.obtainMessage();
                        msgData.arg1 = current;
                        msgData.what = 6105;
                        handler.sendMessage(msgData);
                        percent = current;
                    }
                    count = 0;
                }

                // A canceled run skips the install and leaves the partial file as written.
                if (!isCanceled()) {
                    install(new PdfPluginInstallCallback() {
                        @Override
                        public void onInstallSuccess() {
                            handler.sendEmptyMessage(6108);
                            saveInstalledInfo();
                        }

                        @Override
                        public void onInstallFail(String msg) {
                            handler.sendEmptyMessage(6115);
                        }
                    });

                }
            } catch (Exception e) {
                // Any failure during the request, the copy or the install call is reported through
                // onError.
                onError("网络连接失败，请稍后再试。");
            } finally {
                // Runs on every outcome, early returns included: clears the downloading flag,
                // closes the stream and resets the cancel flag so a later download is not stopped
                // at once.
                setDownloading(false);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                try {
                    if (isCanceled())
                        setCanceled(false);
                } catch (Exception e) {
                }
            }
        } catch (IOException e) {
            // Reached when the cache file cannot be created, opened, sized or positioned, before
            // any request is sent.
            setDownloading(false);
            onError("网络连接失败，请稍后再试。");
            return;
        } finally {
            // The file is closed last, after the inner finally, on every path.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void saveInstalledInfo() {
        // Records pluginVersion as both installed and latest, in memory and in
        // PlugInDatebaseHandle.
        pluginData.setInstalledVersion(pluginVersion);
        pluginData.setLatestVersion(pluginVersion);
        PlugInDatebaseHandle.getInstance().updatePluginVersion(pluginData.getId(), pluginVersion, pluginVersion, null);
    }


    @Override
    protected void onError(String msg) {
        // The message text travels as the obj of message 6109.
        this.handler.obtainMessage(6109, msg).sendToTarget();
    }

    @Override
    protected void onBundleReceived(Bundle bundle) {

    }

    @Override
    protected void onStringReceived(String result) {

    }


    /**
     * Receives the outcome of install; install also accepts null, in which case no outcome is
     * reported.
     */
    public interface PdfPluginInstallCallback {
        void onInstallSuccess();

        void onInstallFail(String errorMsg);
    }
}

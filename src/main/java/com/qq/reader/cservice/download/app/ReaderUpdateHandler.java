/*
 * Fetches the update apk over HTTP on a thread of its own. startDownload sets the static
 * downloading flag, and the worker streams the body into a .tmp file beside the target, renames it
 * to reader_<version>.apk and clears the flag. isApkDownloaded and tryDownloadSilently check that
 * same file name, so an apk already fetched for the current version is used again instead of
 * downloaded. Progress and the final 100 are posted to the main looper, and the installer opens
 * only when callbacks were given.
 */
package com.qq.reader.cservice.download.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app version found by the update check (Config.ServerConfig.downloadUrl and
 * version) into the app's files and opens the system installer for it. One download runs at a time;
 * the callbacks get the start and the progress (100 = finished) on the main thread.
 */
public class ReaderUpdateHandler {

    public interface Callbacks {
        void onDownloadStart();

        void onDownloadProgress(int progress);
    }

    /**
     * Static, so every instance shares it and sees a download another one started; volatile
     * because the worker thread clears it while the main thread reads it.
     */
    private static volatile boolean downloading = false;

    private final Context context;
    /**
     * Bound to the main looper, so callbacks and the installer run on the main thread even though
     * download runs on the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ReaderUpdateHandler(Context context) {
        // The application context is kept instead of the one passed in, so the handler does not
        // hold on to the caller's screen.
        this.context = context.getApplicationContext();
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, so the internal files
     * dir is used instead.
     */
    private File getApkFile() {
        File dir = context.getExternalFilesDir("update");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        // The version is part of the name, so each new version gets its own file and
        // isApkDownloaded stays false until that version's file exists.
        return new File(dir, "reader_" + Config.ServerConfig.version + ".apk");
    }

    /** A check started by the user is not run while the new version is downloading. */
    public boolean canCheckUpdate() {
        return !downloading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isApkDownloaded() {
        // Without a version string no file counts as downloaded.
        return !TextUtils.isEmpty(Config.ServerConfig.version) && getApkFile().exists();
    }

    public void installApk(Context context) {
        Utility.AppSystem.installApk(context, getApkFile());
    }

    /**
     * Downloads the new version in the background without callbacks; true when the apk is already
     * there or its download runs.
     */
    public boolean tryDownloadSilently(Context context) {
        // Returns true at once when the current version's file exists or a download runs; in
        // neither case does a new one start.
        if (isApkDownloaded() || downloading) {
            return true;
        }
        if (TextUtils.isEmpty(Config.ServerConfig.downloadUrl)) {
            return false;
        }
        // With null callbacks no progress is posted and the installer is not opened when the
        // download ends.
        startDownload(context, false, null);
        return true;
    }

    public void startDownload(Context context, boolean userInitiated, final Callbacks callbacks) {
        final String url = Config.ServerConfig.downloadUrl;
        // Returns silently when no url is known or a download already runs, so the caller gets no
        // sign of either case.
        if (TextUtils.isEmpty(url) || downloading) {
            return;
        }
        // Set before the thread starts, so a second call made right after this one already sees
        // it.
        downloading = true;
        final File apk = getApkFile();
        if (callbacks != null) {
            callbacks.onDownloadStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = download(url, apk, callbacks);
                // Cleared whatever the outcome, so after a failure the next call can start again.
                downloading = false;
                Logger.i("ReaderUpdateHandler", "download finished: " + done);
                if (done && callbacks != null) {
                    // The finished apk is offered to the installer when someone waits for it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            installApk(ReaderUpdateHandler.this.context);
                        }
                    });
                }
            }
        }, "ReaderUpdateDownload").start();
    }

    private boolean download(String url, File apk, final Callbacks callbacks) {
        // The body goes to a .tmp file and reaches the apk's path only through the rename after
        // the whole stream was read, so isApkDownloaded never sees a partial apk.
        File temp = new File(apk.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            File dir = apk.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // getContentLength gives -1 when the length is unknown; total > 0 is then false, and
            // no progress is posted until the final 100.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0 && callbacks != null) {
                        // Capped at 99 so that 100 comes only after the rename. For example,
                        // 4,500,000 of 9,000,000 bytes gives 50, and only changed values are
                        // posted.
                        final int progress = (int) Math.min(99, read * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callbacks.onDownloadProgress(progress);
                                }
                            });
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A failed rename returns false and no install is offered.
            if (!temp.renameTo(apk)) {
                return false;
            }
            if (callbacks != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onDownloadProgress(100);
                    }
                });
            }
            return true;
        } catch (Exception e) {
            Logger.e("ReaderUpdateHandler", "download failed: " + e);
            // The partial file is removed, so the next attempt starts from zero.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

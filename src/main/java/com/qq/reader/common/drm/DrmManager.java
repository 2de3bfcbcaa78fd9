package com.qq.reader.common.drm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.component.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The licence check of a DRM-protected local book. The book's DRM files lie beside it (Drm): its
 * DRM data (path + ".drm") and its licence (path + ".drminfo": the line "expire=<milliseconds>",
 * 0 for no end). checkLicense answers 0 when the book may be read (a book without DRM data is a
 * plain file), 1 when it has no licence yet, -2 when the licence has expired, -3 when the licence
 * is unreadable, and 2 when the user has to log in first. requestLicense tells the listener the outcome; a book
 * whose licence is not on the device stays closed.
 */
public class DrmManager {
    private static final String TAG = "DrmManager";

    private final Activity activity;
    private final String bookPath;
    private DrmHelper.DrmCallback listener;

    public DrmManager(Activity activity, String bookPath) {
        this.activity = activity;
        this.bookPath = bookPath;
    }

    public static String getDrmPath(String bookPath) {
        return Drm.getDrmFilePath(bookPath);
    }

    public static String getKeyPath(String bookPath) {
        return Drm.getDrmInfoFilePath(bookPath);
    }

    public void setListener(DrmHelper.DrmCallback listener) {
        this.listener = listener;
    }

    public int checkLicense() {
        if (bookPath == null) {
            return -3;
        }
        if (!new File(getDrmPath(bookPath)).exists()) {
            // no DRM data beside the book: a plain file, nothing to license
            return 0;
        }
        if (!LoginManager.isLoggedIn()) {
            return 2;
        }
        File key = new File(getKeyPath(bookPath));
        if (!key.exists() || key.length() == 0) {
            return 1;
        }
        long expire;
        try {
            expire = readExpire(key);
        } catch (IOException | NumberFormatException e) {
            Logger.e(TAG, "licence unreadable: " + e);
            return -3;
        }
        if (expire > 0 && expire < System.currentTimeMillis()) {
            return -2;
        }
        return 0;
    }

    private static long readExpire(File key) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(key));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("expire=")) {
                    return Long.parseLong(line.substring("expire=".length()));
                }
            }
        } finally {
            reader.close();
        }
        throw new IOException("no expire line");
    }

    /**
     * Identifies the book's licence again (after the user logged in or a licence was placed beside
     * the book) and tells the listener on the main thread: success only for a valid licence.
     */
    public void requestLicense(String bookId, boolean isQRBook, boolean isQRBookPath) {
        final int code = checkLicense();
        Logger.i(TAG, "requestLicense " + bookId + " qrbook " + isQRBook + "/" + isQRBookPath + ": " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || activity.isFinishing()) {
                    return;
                }
                if (code == 0) {
                    listener.onIdentifySuccess();
                } else if (code == 1) {
                    // no licence on the device and no licence service to ask
                    listener.onIdentifyError(-1);
                } else {
                    listener.onIdentifyError(code);
                }
            }
        });
    }
}

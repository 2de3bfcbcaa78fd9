package com.qq.reader.common.drm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.component.logger.Logger;

import java.io.File;

/**
 * The licence check of a DRM-protected local book. The book's DRM data lies beside it (Drm: the
 * book's path + ".drm"); a book without it is a plain file and opens. A licence for a book with DRM
 * data comes only from the licence service, which can't be reached here: no file on the device
 * counts as one (the ".drminfo" beside the book is none). checkLicense answers 0 when the book may
 * be read (no DRM data), 1 when it has no licence, -3 without a path, and 2 when the user has to
 * log in first. requestLicense always ends in the listener's error: the book stays closed.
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
        return 1;
    }

    /**
     * Asks for the book's licence and tells the listener on the main thread: with no licence
     * service to ask, the answer is always -1 (no licence could be obtained).
     */
    public void requestLicense(String bookId, boolean isQRBook, boolean isQRBookPath) {
        Logger.i(TAG, "requestLicense " + bookId + " qrbook " + isQRBook + "/" + isQRBookPath + ": no licence service");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || activity.isFinishing()) {
                    return;
                }
                listener.onIdentifyError(-1);
            }
        });
    }
}

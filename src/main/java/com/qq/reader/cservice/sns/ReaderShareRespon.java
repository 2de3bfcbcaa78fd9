/*
 * Hands out listeners for the QQ share SDK: each one logs the outcome with the shared url and,
 * when given a ShareListener, reports completion as success and both error and cancel as failure.
 * The single instance holds no state; all state lives in each listener, whose fields are fixed at
 * construction.
 */
package com.qq.reader.cservice.sns;

import android.app.Activity;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.share.ShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Turns the QQ / QZone share SDK's answer into the app's share result.
 */
public class ReaderShareRespon {

    private static final ReaderShareRespon INSTANCE = new ReaderShareRespon();

    public static ReaderShareRespon getInstance() {
        return INSTANCE;
    }

    /** A listener that hands the outcome of the share to listener. */
    public QQQZoneUIListener createShareUIListener(Activity activity, String url, ShareListener listener, boolean autoDismiss) {
        return new QQQZoneUIListener(activity, url, listener, autoDismiss);
    }

    /** A listener that only logs the outcome of the share. */
    public QQQZoneUIListener createDefaultUIListener(Activity activity, String url, boolean autoDismiss) {
        return new QQQZoneUIListener(activity, url, null, autoDismiss);
    }

    /**
     * The constructor is package-private, so listeners outside this package come from the two
     * factory methods above.
     */
    public static class QQQZoneUIListener implements IUiListener {
        private final Activity activity;
        private final String url;
        private final ShareListener listener;
        private final boolean autoDismiss;

        QQQZoneUIListener(Activity activity, String url, ShareListener listener, boolean autoDismiss) {
            this.activity = activity;
            this.url = url;
            this.listener = listener;
            this.autoDismiss = autoDismiss;
        }

        public boolean isAutoDismiss() {
            return autoDismiss;
        }

        @Override
        public void onComplete(Object response) {
            // The response object is not inspected; any completion counts as success.
            Logger.i("ReaderShareRespon", "qq share done: " + url);
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onError(UiError error) {
            Logger.w("ReaderShareRespon", "qq share failed: " + url);
            if (listener != null) {
                listener.onFailure();
            }
        }

        @Override
        public void onCancel() {
            // A cancel reaches the listener the same way as an error, so a ShareListener cannot
            // tell the two apart; only the log line differs.
            Logger.i("ReaderShareRespon", "qq share cancelled: " + url);
            if (listener != null) {
                listener.onFailure();
            }
        }
    }
}

/*
 * Handles a jump request from the H5 page shown in a dialog. It closes the dialog, reports the
 * action, and then opens the given path in WebBrowserForContents.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.common.stat.ServerLog;

public class JSSwitchBrowser extends JsBridge.JsHandler {
    private Activity activity;

    private BaseDialog dialog;

    public JSSwitchBrowser(Activity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * 跳转到指定页
     *
     * @param jumpUrl 页面地址
     */
    public void jumpTo(String jumpUrl) {
        if (activity == null)
            return;

        // The dialog is cancelled before the action is reported and before the new page starts.
        dialog.cancel();

        ServerLog.reportAction(19, 1);

		Intent intent = new Intent();
		// jumpUrl is appended directly to OldServerUrl.BASE_WEB_URL, so it must be a path relative
		// to that base and not a full address.
		intent.putExtra("com.xx.reader.WebContent", OldServerUrl.BASE_WEB_URL + jumpUrl);
        intent.setClass(activity, WebBrowserForContents.class);
        // FLAG_ACTIVITY_CLEAR_TOP means that if a WebBrowserForContents is already in the task,
        // the activities above it are closed instead of another copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

    }

}

/*
 * Shows a short native toast with text sent by the H5 page.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.widget.Toast;

import com.qq.reader.component.offlinewebview.web.core.JsBridge;
import com.qq.reader.view.ReaderToast;

public class JSToast extends JsBridge.JsHandler {
    private Activity activity;

    public JSToast(Activity activity) {
        this.activity = activity;
    }

    public void showToast(String content) {

        // Calls that arrive after the host activity is gone or finishing are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The toast is built on the application context and not on the activity itself.
        ReaderToast.makeText(activity.getApplicationContext(), content,
                Toast.LENGTH_SHORT).show();
    }

}

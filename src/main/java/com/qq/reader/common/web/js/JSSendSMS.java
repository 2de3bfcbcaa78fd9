package com.qq.reader.common.web.js;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qq.reader.component.offlinewebview.web.core.JsBridge;

/**
 * The VIP page's "sendvip" bridge: the page asks to send a text message (the number and the text
 * it names); the user's messaging app opens with both filled in, and the user sends it there.
 */
public class JSSendSMS extends JsBridge.JsHandler {
    private final Activity activity;

    public JSSendSMS(Activity activity) {
        this.activity = activity;
    }

    /** Opens the messaging app on a message to number with content; false when there is no app or no number. */
    public boolean sendSMS(String number, String content) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(number)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", content == null ? "" : content);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

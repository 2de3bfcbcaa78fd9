package com.qq.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;

/**
 * The screen a push notification or an outside link opens: it runs the qurl that the intent
 * carries as its data (the page it names is started from here) and closes. When it is the only
 * screen of its task, the jump says so (JumpActivityParameter.isActivityTaskEmpty).
 */
public class TypeContext extends ReaderBaseActivity {

    private static final String TAG = "TypeContext";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return;
        }
        String qurl = data.toString();
        JumpActivityParameter parameter = new JumpActivityParameter()
                .setQurl(qurl)
                .setActivityTaskEmpty(isTaskRoot());
        try {
            URLCenter.excuteURL(this, qurl, parameter);
        } catch (Exception e) {
            Logger.e(TAG, "excuteURL " + qurl + ": " + e.getMessage());
        }
    }
}

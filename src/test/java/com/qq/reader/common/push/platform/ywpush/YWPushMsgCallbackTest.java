/*
 * Checks how the push SDK's message callback behaves for two kinds of message, each built by a
 * shared helper. After callback c gets a message, the next started activity must be TypeContext,
 * with the message's qurl as its data. After callback a gets a personalized message, exactly one
 * notification must be shown. The same message given again that day, after the first notification
 * is cancelled, must show none.
 */
package com.qq.reader.common.push.platform.ywpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixlefen.push.message.YWPushMessage;
import com.qq.reader.TypeContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push from the app's push SDK: a click opens its qurl, a pass-through shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class YWPushMsgCallbackTest {
    private static final String QURL = "unitexxreader://nativepage/client/main?tabIndex=2";

    /**
     * Builds a message whose extra is JSON with a rawContent string and a message id of 7.
     * rawContent is itself JSON holding the qurl action, the qurl, a title, a message text and the
     * personalize flag.
     */
    private static YWPushMessage push(int personalize) throws Exception {
        YWPushMessage message = new YWPushMessage();
        JSONObject raw = new JSONObject().put("qqaction", "qurl").put("qurl", QURL).put("title", "t")
                .put("message", "m").put("personalize", personalize);
        message.setExtra(new JSONObject().put("rawContent", raw.toString()).put("mc_msgid", "7").toString());
        return message;
    }

    @Test
    public void clickedPushOpensItsQurlThroughTypeContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new YWPushMsgCallback().c(app, push(0));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TypeContext.class.getName(), next.getComponent().getClassName());
        assertEquals(QURL, next.getDataString());
    }

    @Test
    public void personalizedPassThroughIsShownOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        YWPushMsgCallback callback = new YWPushMsgCallback();
        callback.a(app, push(1));
        assertEquals(1, shadowOf(manager).size());
        // All notifications are cleared, so a count of zero below means the second call showed
        // nothing new.
        manager.cancelAll();
        callback.a(app, push(1));
        assertEquals(0, shadowOf(manager).size());
    }
}

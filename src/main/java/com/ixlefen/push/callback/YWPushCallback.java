package com.ixlefen.push.callback;

import android.content.Context;

import com.ixlefen.push.message.YWPushMessage;

/**
 * Told of the push messages: a pass-through message, a notification shown, a notification clicked.
 */
public interface YWPushCallback {
    /** A pass-through message arrived. */
    void a(Context context, YWPushMessage message);

    /** A notification was shown. */
    void b(Context context, YWPushMessage message);

    /** A notification was clicked. */
    void c(Context context, YWPushMessage message);
}

// Stand-in for vivo push (com.vivo.push): not rebuilt; turning push on fails, no registration id.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;

public class PushClient {
    /** vivo's code for "push not supported on this system". */
    public static final int STATE_NOT_SUPPORT = 101;

    public static PushClient getInstance(Context context) { return new PushClient(); }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(STATE_NOT_SUPPORT);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (listener != null) listener.onFail(STATE_NOT_SUPPORT);
    }
}

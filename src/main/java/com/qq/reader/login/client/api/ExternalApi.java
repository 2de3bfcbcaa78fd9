/*
 * Trial-mode hook given to the login client through setExternalApi; startTrailMode reports its
 * outcome through the callback.
 */
package com.qq.reader.login.client.api;

import android.content.Context;

public interface ExternalApi {

    interface TrailModeCallback {
        void onResult(boolean result);
    }

    boolean isTrailMode();

    void startTrailMode(Context context, TrailModeCallback trailModeCallback);
}

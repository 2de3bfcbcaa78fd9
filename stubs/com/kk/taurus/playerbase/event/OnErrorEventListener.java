// Stand-in for PlayerBase (com.kk.taurus.playerbase): an audio/video player that hands on to android.media.MediaPlayer.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    int ERROR_EVENT_DATA_PROVIDER_ERROR = -88000;
    int ERROR_EVENT_COMMON = -88011;
    void onErrorEvent(int eventCode, Bundle bundle);

    /** The library's obfuscated name of onErrorEvent. */
    default void a(int eventCode, Bundle bundle) { onErrorEvent(eventCode, bundle); }
}

// Stand-in for PlayerBase (com.kk.taurus.playerbase): an audio/video player that hands on to android.media.MediaPlayer.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnPlayerEventListener {
    int PLAYER_EVENT_ON_DATA_SOURCE_SET = -99001;
    int PLAYER_EVENT_ON_START = -99004;
    int PLAYER_EVENT_ON_PAUSE = -99005;
    int PLAYER_EVENT_ON_RESUME = -99006;
    int PLAYER_EVENT_ON_STOP = -99007;
    int PLAYER_EVENT_ON_RESET = -99008;
    int PLAYER_EVENT_ON_BUFFERING_START = -99010;
    int PLAYER_EVENT_ON_BUFFERING_END = -99011;
    int PLAYER_EVENT_ON_PLAY_COMPLETE = -99016;
    int PLAYER_EVENT_ON_PREPARED = -99018;
    int PLAYER_EVENT_ON_TIMER_UPDATE = -99019;

    void onPlayerEvent(int eventCode, Bundle bundle);

    /** The library's obfuscated name of onPlayerEvent. */
    default void b(int eventCode, Bundle bundle) { onPlayerEvent(eventCode, bundle); }
}

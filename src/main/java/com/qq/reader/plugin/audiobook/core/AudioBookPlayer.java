package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.content.Intent;

/**
 * The audio book that plays now, as the reading page sees it: its song while the audio book player
 * plays one (set by the player, null otherwise), and a stop command to the player.
 */
public class AudioBookPlayer {

    /** The song the audio book player plays; null when none plays. */
    public static volatile SongInfo playingInfo;

    /** Tells the audio book player to stop (the command broadcast of BroadcastAction). */
    public static void stop(Context context) {
        if (context == null || playingInfo == null) {
            return;
        }
        Intent intent = new Intent(BroadcastAction.actionCmd);
        intent.setPackage(context.getPackageName());
        intent.putExtra(BroadcastAction.actionServiceCmdName, BroadcastAction.actionServiceCmdStop);
        context.sendBroadcast(intent);
        playingInfo = null;
    }
}

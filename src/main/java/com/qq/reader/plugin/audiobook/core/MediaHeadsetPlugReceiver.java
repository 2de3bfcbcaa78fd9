/*
 * Turns an unplugged headset into a pause command broadcast for AudioBookService.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headset plug receiver of the audio-book player: pulling the headset out pauses playback.
 */
public class MediaHeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The last plug state, delivered at once on registration, is skipped, so registering
        // without a headset does not pause right away.
        if (intent == null || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        // A state of 0 means unplugged, and a missing extra counts as unplugged too.
        if (intent.getIntExtra("state", 0) == 0) {
            Intent cmdIntent = new Intent(BroadcastAction.actionCmd);
            cmdIntent.setPackage(context.getPackageName());
            cmdIntent.putExtra(BroadcastAction.actionServiceCmdName, BroadcastAction.actionServiceCmdPause);
            context.sendBroadcast(cmdIntent);
        }
    }
}

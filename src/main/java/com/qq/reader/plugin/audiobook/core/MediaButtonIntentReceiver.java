/*
 * Listens for ACTION_MEDIA_BUTTON and turns one key press into a package-local command broadcast,
 * which AudioBookService's receiver passes to handleCommand; keys it does not map are ignored and
 * left to other receivers.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media-button receiver of the audio-book player: each key press becomes an actionCmd broadcast
 * naming the command (toggle pause, pause, stop, previous, next).
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first down event counts, so one press gives one command and holding the key
        // does not repeat it.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        String cmd;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Play maps to toggle too, so a play key pressed while a chapter plays pauses it.
                cmd = BroadcastAction.actionServiceCmdTogglePause;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                cmd = BroadcastAction.actionServiceCmdPause;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                cmd = BroadcastAction.actionServiceCmdStop;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                cmd = BroadcastAction.actionServiceCmdNext;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                cmd = BroadcastAction.actionServiceCmdPrevious;
                break;
            default:
                return;
        }
        Intent cmdIntent = new Intent(BroadcastAction.actionCmd);
        cmdIntent.setPackage(context.getPackageName());
        cmdIntent.putExtra(BroadcastAction.actionServiceCmdName, cmd);
        context.sendBroadcast(cmdIntent);
        // Only an ordered broadcast can be aborted; aborting it keeps lower-priority receivers
        // from acting on the same key.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}

/*
 * Registers the TTS media-button receiver with AudioManager and the becoming-noisy receiver
 * together, and removes both again. Both methods build the same ComponentName from this app's
 * package and XXTtsMediaButtonReceiver, so the unregister call targets the component that was
 * registered. AudioManager errors are logged and never thrown, so a failed media-button step does
 * not stop the noisy-receiver step that follows it.
 */
package com.xx.reader.ttsplay.media;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.qq.reader.component.logger.Logger;

public class XXMediaButtonHelper {
    private final String packageName;
    private AudioManager audioManager;

    public XXMediaButtonHelper(Context context) {
        // Resolved once in the constructor; the package name is also kept for building the
        // component on each call.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        packageName = context.getPackageName();
    }

    public void registerReceiver() {
        Logger.i("MediaButtonHelper", "registerTTSReceiver");
        registerMediaButton();
        XXBecomingNoisyReceiver.register(0);
    }

    public void unregisterReceiver() {
        Logger.i("MediaButtonHelper", "unRegisterTTSReceiver");
        unregisterMediaButton();
        XXBecomingNoisyReceiver.unregister();
    }

    private void registerMediaButton() {
        try {
            ComponentName componentName = new ComponentName(packageName,
                    XXTtsMediaButtonReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(componentName);
        } catch (Exception e) {
            Logger.e("MediaButtonHelper", "registerTtsMediaButtonReceiver - error: " + e);
        }
    }

    private void unregisterMediaButton() {
        try {
            ComponentName componentName = new ComponentName(packageName,
                    XXTtsMediaButtonReceiver.class.getName()) ;
            audioManager.unregisterMediaButtonEventReceiver(componentName);
        } catch (Exception e) {
            Logger.e("MediaButtonHelper", "unregisterTtsMediaButtonReceiver - error: " + e);
        }
    }
}

/*
 * Registers and unregisters two audio inputs. A MediaHeadsetPlugReceiver listens for headset plug
 * broadcasts on the application object, and MediaButtonIntentReceiver is set as the media button
 * receiver through AudioManager. Each register method has a matching unregister method. Every step
 * catches its own exceptions, so a failure is printed or dropped and never reaches the caller.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;

public class MediaButtonHelper {

    private static String TAG = "MediaButtonHelper";
    private final String packageName;
    private AudioManager audioManager;
    private MediaHeadsetPlugReceiver headsetReceiver = null;

    /**
     * Only the AudioManager and the package name are kept from the context.
     */
    public MediaButtonHelper(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        packageName = context.getPackageName();
    }

    public void registerHeadsetReceiver() {
        Logger.d(TAG, "registerHeadsetPlugReceiver");
        try {
            // An earlier receiver is unregistered first, so calling this twice replaces the
            // receiver instead of stacking a second one.
            if (headsetReceiver != null) {
                unregisterHeadsetReceiver();
            }
            headsetReceiver = new MediaHeadsetPlugReceiver();
            IntentFilter receiverFilter = new IntentFilter();
            receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // Registered on the application object rather than the constructor's context, so
            // unregistering must use that same object, as unregisterHeadsetReceiver does.
            ReaderApplication.getApplicationImp().registerReceiver(headsetReceiver, receiverFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerMediaButtonReceiver() {
        try {
            Logger.d(TAG, "registerMediaButtonEventReceiver");
            // The receiver is named by a component built from this app's package, and the same
            // ComponentName is rebuilt when unregistering.
            ComponentName mediaBtnReceiver = new ComponentName(packageName, MediaButtonIntentReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(mediaBtnReceiver);
        } catch (Exception e) {

        }
    }

    public void unregisterHeadsetReceiver() {
        Logger.d(TAG, "unregisterHeadsetPlugReceiver");
        try {
            if (headsetReceiver != null) {
                ReaderApplication.getApplicationImp().unregisterReceiver(headsetReceiver);
                // Cleared only after a successful unregister; if unregistering throws, the field
                // keeps the receiver.
                headsetReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterMediaButtonReceiver() {
        try {
            Logger.d(TAG, "unregisterMediaButtonEventReceiver");
            ComponentName mediaBtnReceiver = new ComponentName(packageName, MediaButtonIntentReceiver.class.getName());
            audioManager.unregisterMediaButtonEventReceiver(mediaBtnReceiver);
        } catch (Exception e) {
        }
    }

}

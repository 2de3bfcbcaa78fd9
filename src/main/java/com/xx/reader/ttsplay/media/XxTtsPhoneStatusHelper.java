/*
 * Watches the phone's call state so that TTS playback pauses when a call rings. startMonitor
 * creates a listener and subscribes it for call-state events, and stopMonitor unsubscribes it with
 * LISTEN_NONE. The listener and the pausedByCall flag are shared by the ringing and idle cases.
 * Ringing pauses playback once, and idle clears the flag.
 */
package com.xx.reader.ttsplay.media;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.xx.reader.ttsplay.XxTtsPlayManager;

public class XxTtsPhoneStatusHelper {
    private final String tag = "XxTtsPhoneCallHelper";
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Set on the first ringing event and cleared when the call goes idle, so repeated ringing
     * callbacks for the same call pause playback only once.
     */
    private boolean pausedByCall = false;

    class XxPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 电话铃响,暂停播放
                    Logger.i(tag, "电话响铃");
                    if(!pausedByCall) {
                        pausedByCall = true;
                        XxTtsPlayManager.INSTANCE.pause();
                    }
                    break;
                // Off-hook is logged only; playback was already paused during ringing, if it rang.
                case TelephonyManager.CALL_STATE_OFFHOOK: // 有来电电话进来或者去电
                    Logger.i(tag, "正在通话...");
                    break;
                case TelephonyManager.CALL_STATE_IDLE: // 电话挂断
                    Logger.i(tag, "电话挂断...");
                    if (pausedByCall) {
                        pausedByCall = false;
                    }
                    break;
            }
        }
    }

    public void startMonitor() {
        telephonyManager = (TelephonyManager) ReaderApplication.getApplicationImp()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // On devices without a telephony service this may be null, and then no monitoring starts.
        if (telephonyManager == null) {
            return;
        }
        try {
            // A listen failure is only logged, and the listener reference stays set even though it
            // is not subscribed.
            phoneStateListener = new XxPhoneStateListener();
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            Logger.i(tag, "startMonitor error " + e.getMessage());
        }
    }

    public void stopMonitor() {
        try{
            // If startMonitor never subscribed, or stopMonitor already ran and cleared
            // telephonyManager, this branch is skipped and nothing happens.
            if (telephonyManager != null && phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                telephonyManager = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}

package com.xx.reader.ugc.role

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

/**
 * Call-state listener of the role page's voice player: tells its callback when a call rings.
 */
class MyPhoneCallListener : PhoneStateListener() {

    interface PhoneCallListenerCallBack {
        fun incomingCall()
    }

    private var callBack: PhoneCallListenerCallBack? = null

    fun setCallBack(callBack: PhoneCallListenerCallBack?) {
        this.callBack = callBack
    }

    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        super.onCallStateChanged(state, phoneNumber)
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            callBack?.incomingCall()
        }
    }
}

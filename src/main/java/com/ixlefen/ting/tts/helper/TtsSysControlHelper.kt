/*
 * Pauses playback while a phone call is ringing or active, and resumes it when the call state
 * returns to idle if this helper did the pausing. initTelephony must run first to get the
 * TelephonyManager. startListenPhoneCall stores the play manager and registers for call-state
 * changes through LocationMonitor.listen. stopListenPhoneCall and release register LISTEN_NONE.
 * The pausedByCall flag links the pause to the later resume.
 */
package com.ixlefen.ting.tts.helper

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.tencent.qmethod.pandoraex.monitor.LocationMonitor
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.Releasable
import com.ixlefen.ting.tts.play.PlayManager
import java.io.PrintWriter
import java.io.StringWriter

class TtsSysControlHelper : Releasable {

    private var telephonyManager: TelephonyManager? = null

    private var playManager: PlayManager? = null

    private var pausedByCall = false

    @SuppressLint("WrongConstant")
    fun initTelephony(context: Context) {
        try {
            // If this fails, the error is only logged and telephonyManager stays null, so starting
            // and stopping to listen do nothing.
            telephonyManager = context.applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            Logger.debug("ReaderTts", "register phone state success")
        } catch (e: Exception) {
            try {
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                Logger.debug("ReaderTts", "register phone state fail $sw")
            } catch (ee: Exception) {
                ee.printStackTrace()
            }
        }
    }

    fun startListenPhoneCall(playManager: PlayManager) {
        Logger.debug(TAG, "startListenPhoneCall")
        // Unregisters the shared listener first, so a repeated start leaves only one registration.
        stopListenPhoneCall()
        this.playManager = playManager
        telephonyManager?.run {
            LocationMonitor.listen(this, phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    fun stopListenPhoneCall() {
        Logger.debug(TAG, "stopListenPhoneCall")
        telephonyManager?.run {
            LocationMonitor.listen(this, phoneStateListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    override fun release() {
        stopListenPhoneCall()
    }

    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    Logger.debug(TAG, "CALL_STATE_IDLE resume ? ${playManager?.playState} $pausedByCall")
                    // Only a pause made by this listener is undone, so playback paused some other
                    // way stays paused after the call.
                    if (pausedByCall) {
                        playManager?.resume()
                        pausedByCall = false
                    }
                }
                TelephonyManager.CALL_STATE_RINGING,
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    Logger.debug(TAG, "CALL_STATE_RINGING|CALL_STATE_OFFHOOK=$state pause ? ${playManager?.playState}")
                    // 2: playing
                    if (playManager?.playState == 2) {
                        playManager?.pause()
                        pausedByCall = true
                    }
                }
                else -> {}
            }
        }
    }

    companion object {
        private const val TAG = "TtsSysControlHelper"
    }
}

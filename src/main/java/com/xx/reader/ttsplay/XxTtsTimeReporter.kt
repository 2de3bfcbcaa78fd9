/*
 * Measures TTS listening time and reports it as a statistics event. startRecord sets the start
 * timestamp. report sends the span since that start when it is at least two seconds, then restarts
 * the clock. isListenTimeout tells whether three minutes have passed since the start. A start of
 * zero means nothing is being recorded: report then only starts the clock, and a system time
 * change puts the start back to zero through the registered receiver. stop clears the start and
 * unregisters the receiver, so time changes after it are no longer observed.
 */
package com.xx.reader.ttsplay

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.qq.reader.common.stat.commstat.StatisticsManager
import com.qq.reader.component.logger.Logger
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.reader.ReaderApplication
import com.ixlefen.baseutil.YWNetUtil
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class XxTtsTimeReporter(application: Application?) {


    private val application: Application? = application
    /**
     * Registered in init only when application is non-null, and unregistered in stop.
     */
    private val timeChangeReceiver: BroadcastReceiver

    // last record started
    private var startRecordTime: Long = 0

    /**
     * Used only to log the start time in a readable form.
     */
    private var dateFormat: DateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    init {
        timeChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Only ACTION_TIME_CHANGED resets the start. A timezone change is received but
                // ignored, since currentTimeMillis does not depend on the zone.
                if (Intent.ACTION_TIME_CHANGED == intent?.action) {
                    startRecordTime = 0L
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        application?.let {
            ReceiverMonitor.
            registerReceiver(it, timeChangeReceiver, filter)
        }
        Logger.e("XxTtsTimeReporter", "构造函数")
    }

    /**
     * Returns false while nothing is recorded. For example, with a start at 1,000,000 ms, it
     * returns true from 1,180,000 ms on, once 180,000 ms have elapsed.
     */
    fun isListenTimeout(): Boolean {
        if (startRecordTime <= 0) {
            return false
        }
        val endTime = System.currentTimeMillis()
        return endTime - startRecordTime >= timeoutThresholdMs
    }

    /**
     * 上报播放时长
     * @param ccid 章节id
     */
    fun report(bookId: String, ccid: String, speaker: String, speedOption: String) {
        Logger.i(
            "XxTtsTimeReporter",
            "report invoked. bookId=$bookId ccid=$ccid startRecordTime=$startRecordTime",
            true
        )
        // The first report after a reset only starts the clock, so time before it is not counted.
        if (startRecordTime <= 0) {
            startRecordTime = System.currentTimeMillis()
            Logger.e("XxTtsTimeReporter", "report startRecordTime <= 0L , 不上报", true)
            return
        }
        val endTime = System.currentTimeMillis()
        val listenTime = endTime - startRecordTime
        // Spans under 2,000 ms are dropped and the clock restarts; for example, 1,500 ms is
        // discarded rather than carried into the next report.
        if (listenTime < minListenTimeMs) {
            startRecordTime = System.currentTimeMillis()
            Logger.e(
                "XxTtsTimeReporter",
                "report listenTime $listenTime < $minListenTimeMs 不上报", true
            )
            return
        }
        // isOnline uses 1 or 0, while isForeground uses 1 or 2, so the codes differ between
        // fields.
        val isOnline = if (YWNetUtil.isNetworkAvailable(application)) 1 else 0
        val isForeground = if (ReaderApplication.isForeground()) 1 else 2
        val sT = System.currentTimeMillis()

        StatisticsManager.getInstance()
            .put("listenTime", listenTime)
            .put("bookId", bookId)
            .put("ccid", ccid)
            .put("speaker", speaker)
            .put("speedOption", speedOption)
            .put("sdkVersion", "2.1.0-SNAPSHOT")
            .put("isOnline", isOnline)
            .put("isForeground", isForeground)
            .put("isReadpage", 0)
            .put("startTime", startRecordTime)
            .put("endTime", endTime)
            .put("reportTime", sT)
            .put("type", 121)
            .report(true)
        // Restarting here makes consecutive reports cover back-to-back spans; startTime above
        // still holds the old start.
        startRecordTime = System.currentTimeMillis()
        Logger.i("XxTtsTimeReporter", "report end 耗时：$listenTime", true)
    }

    fun startRecord() {
        startRecordTime = System.currentTimeMillis()
        Logger.e(
            "XxTtsTimeReporter", "开始记录的时间点 startRecordTime =  " +
                    dateFormat.format(startRecordTime), true
        )
    }

    /**
     * Any exception from unregistering is caught and logged, so stop does not throw from it.
     */
    fun stop() {
        startRecordTime = 0L
        try {
            if (application != null) {
                ReceiverMonitor.
                unregisterReceiver(application, timeChangeReceiver)
            }
        } catch (e: Exception) {
            Logger.e("XxTtsTimeReporter", "stop  exception：${e.message}")
        }


    }

    /**
     * minListenTimeMs is two seconds; timeoutThresholdMs is 3 × 60 × 1,000 = 180,000 ms, or three
     * minutes.
     */
    companion object {

        private const val minListenTimeMs = 2000L
        private const val timeoutThresholdMs = 3 * 60 * 1_000L
    }
}

/*
 * Enforces a youth-mode daily reading allowance and an allowed time-of-day window. start() fetches
 * a config over the network, and parseConfig() stores the remaining time through Config.UserConfig
 * and then restarts the timers. startTimerTask() queues three main-looper messages: an immediate
 * full-screen check, a small-dialog check that fires when the stored remaining time runs out, and
 * a window-boundary message that calls start() again, so the cycle repeats every day.
 * onActivityResume() records currentActivity, which hosts every dialog the handler shows. Callers
 * reach the class only through instance, so all this state is shared process-wide.
 */
package com.qq.reader.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.SplashBaseActivity
import com.qq.reader.appconfig.Config
import com.qq.reader.common.readertask.protocol.YoungerModeLimitTimeConfigTask
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.impl.XXLoginActivity
import com.qq.reader.view.BaseDialog
import com.qq.reader.view.YoungerModeTimeLimitDialog
import com.qq.reader.view.videoplayer.utils.VolumeUtils
import com.tencent.util.WeakReferenceHandler
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs
import org.json.JSONObject

/**
 * 青少年模式时长限制控制类，负责弹出和中断限制时间弹窗.
 */
public class YoungerModeTimeLimitController private constructor() : Handler.Callback {
    /** 当前activity.  */
    private var currentActivity: Activity? = null

    /** 小窗弹窗.  */
    private var normalDialog: YoungerModeTimeLimitDialog? = null

    /** 全屏弹窗.  */
    private var fullDialog: YoungerModeTimeLimitDialog? = null

    /**
     * Parses today's date joined with startTime or endTime, so those strings must be in HH:mm:ss
     * form; otherwise parseTimeMillis returns 0.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    @SuppressLint("SimpleDateFormat")
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Bound to the main looper, so handleMessage, and every dialog shown or dismissed from it,
     * runs on the UI thread.
     */
    private val handler: Handler = WeakReferenceHandler(Looper.getMainLooper(), this)

    /**
     * The allowed window: use is permitted from startTime (inclusive) to endTime (exclusive) each
     * day, and isMeetLimitTimeScope is true outside it. Server values replace these defaults only
     * when they are non-empty.
     */
    private var startTime: String = "08:00:00"
    private var endTime: String = "22:00:00"
    /**
     * Used to refill the remaining time on a new day when no server value is available; 40 minutes
     * refills 2,400,000 ms.
     */
    private var dailyLimitMinutes: Long = 40
    private var dailyLimitMillis = 40 * 60 * 1000L

    /**
     * 查询青少年模式时长限制配置.
     */
    public fun start() {
        if (!YoungerModeUtil.isYoungerModeOn()) {
            return
        }

        Logger.d(TAG, "start()", true)

        // Unlike start(), queryConfig() also requires the feature flag, and returns without
        // restarting the timers when either check fails.
        queryConfig()
    }

    /**
     * 查询青少年模式时长限制配置.
     */
    private fun queryConfig() {
        if (!YoungerModeUtil.isYoungerModeOn()) {
            return
        }
        if (!Config.isYoungerModeTimeLimitEnabled()) {
            return
        }

        val task: ReaderNetTask = YoungerModeLimitTimeConfigTask(
            object : ReaderJSONNetTaskListener {
                // A failed request still goes through parseConfig(null), so the day rollover
                // refill and the timer restart happen with the current values.
                override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                    Logger.d(TAG, "queryConfig()$e")
                    //默认青少年模式的配置
                    parseConfig(null)
                }

                override fun onConnectionRecieveData(task: ReaderProtocolTask?, reponse: String?, totalTimeOnServer: Long) {
                    parseConfig(reponse)
                }
            }
        )
        Logger.d(TAG, "queryConfig() url : ${task.url}")
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 解析配置.
     */
    private fun parseConfig(reponse: String?) {
        Logger.d(TAG, "parseConfig() \n $reponse", true)
        //先按默认时长重置今日剩余时长（不是同一天时）
        setLeftTimeToday(-1L, false)

        // A null response keeps the previous window and limit; only the rollover reset above takes
        // effect.
        if (reponse != null) {
            try {
                val json = JSONObject(reponse)
                // A non-zero code ignores the data object entirely.
                if (json.optInt("code") == 0) {
                    //正常获取青少年模式时长限制配置
                    val serverData = json.optJSONObject("data")
                    // The setters skip empty strings, so a missing start or end key keeps the
                    // previous value.
                    setStartTime(serverData.optString("start"))
                    setEndTime(serverData.optString("end"))
                    // totalTime is read as seconds because setDailyLimitMinutes divides by 60; for
                    // example, 2400 becomes 40 minutes.
                    val dailyLimitMinutes = serverData.optLong("totalTime")
                    setDailyLimitMinutes(dailyLimitMinutes)
                    // timeLeft arrives in seconds and is stored in milliseconds; for example, 600
                    // is stored as 600000, which the small-dialog timer later uses as its delay.
                    setLeftTimeToday(serverData.optLong("timeLeft", -1L) * 1000, true)
                }
            } catch (e: Exception) {
                // Any parse failure, including a missing data object, leaves in place the values
                // the setters have already applied.
                e.printStackTrace()
            }
        }

        //保存请求配置接口的时间
        Config.UserConfig.setYoungerModeConfigQueryTime(System.currentTimeMillis())

        // Clearing first matters because startTimerTask skips message types that are already
        // queued; without it, the old delays would remain.
        stopTimerTask()
        startTimerTask()
    }

    /**
     * 重置今日剩余时长.
     */
    private fun setLeftTimeToday(time: Long, fromNet: Boolean) {
        Logger.d(TAG, "======== setYoungerModeLeftTimeToday() START time : $time  | fromNet : $fromNet========")

        // Server values are stored as given. A negative local value only triggers a refill to the
        // full daily limit, and only when the last save falls on a different calendar day. Any
        // other local value is stored directly.
        if (fromNet) {
            //单位毫秒
            Config.UserConfig.setYoungerModeLeftTime(time)
        } else if (time < 0) {
            //没有取到配置，就用默认值处理
            val timeInTV0 = Config.UserConfig.getYoungerModeLeftTimeSaveTime()
            // For example, if the last save was yesterday and the limit is 40 minutes, the
            // remaining time is reset to 2,400,000 ms; if it was today, nothing changes.
            if (!YWTimeUtil.isSameDayMillis(timeInTV0, System.currentTimeMillis())) {
                Logger.d(TAG, "setYoungerModeLeftTimeToday() is not SameDay")
                Config.UserConfig.setYoungerModeLeftTime(dailyLimitMinutes * 60 * 1000L)
            }
        } else {
            Config.UserConfig.setYoungerModeLeftTime(time)
        }

        Logger.d(TAG, "======== setYoungerModeLeftTimeToday() END ========")
    }

    /**
     * 重置下次开始时间.
     */
    private fun setStartTime(time: String) {
        if (time.isNotEmpty()) {
            startTime = time
        }
    }

    /**
     * 重置下次结束时间.
     */
    private fun setEndTime(time: String) {
        if (time.isNotEmpty()) {
            endTime = time
        }
    }

    /** 消息类型 : 时间范围改变  */
    private val MSG_TYPE_TIME_SCOPE_CHANGE = 1000

    /** 消息类型 : 尝试展示限制时间弹窗（小窗口）  */
    private val MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_NORMAL = 1001

    /** 消息类型 : 尝试展示限制时间弹窗（全屏窗口）  */
    private val MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_FULL = 1002

    /**
     * 开启定时任务
     *
     * 这里分两种情况，
     * 1）在非限制时间时，会按照每日的可使时间进行循环
     * 2）在限制时间内时，也会按照每一日进行循环
     * 两种情况虽然循环长度一致，但是判断当前是否处在限制时间内的标准是不一样的
     *
     */
    public fun startTimerTask() {
        if (!YoungerModeUtil.isYoungerModeOn()) {
            return
        }
        Logger.d(TAG, "======== startTimerTask() START========")

        //全局弹窗判断
        if (!handler.hasMessages(MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_FULL)) {
            Logger.d(TAG, "startTimerTask() MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_FULL -> delay : 0")
            // Runs at once and shows the full dialog only when the current time is outside the
            // allowed window; otherwise it dismisses a stale full dialog.
            handler.sendEmptyMessage(MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_FULL)
        }

        //精细显示判断
        if (!handler.hasMessages(MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_NORMAL)) {
            // The delay is the stored remaining milliseconds, so 0 fires immediately and 600000
            // fires after ten minutes. Time used in between is deducted only through
            // updateLeftTime.
            val delay = getLeftTimeToday()
            Logger.d(TAG, "startTimerTask() MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_NORMAL ->  delay : $delay")
            handler.sendEmptyMessageDelayed(MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_NORMAL, delay)
        }

        //时间范围判断
        if (!handler.hasMessages(MSG_TYPE_TIME_SCOPE_CHANGE)) {
            // Fires at the next window start or end; handling it calls start(), which re-queries
            // the config and reschedules everything.
            val delayTime = getDelayTime()
            Logger.d(TAG, "startTimerTask() MSG_TYPE_TIME_SCOPE_CHANGE -> delay : $delayTime")
            handler.sendEmptyMessageDelayed(MSG_TYPE_TIME_SCOPE_CHANGE, delayTime)
        }
        Logger.d(TAG, "======== startTimerTask() END========")
    }

    /**
     * 停止定时任务.
     */
    public fun stopTimerTask() {
        if (!YoungerModeUtil.isYoungerModeOn()) {
            return
        }
        Logger.d(TAG, "======== stopTimerTask()")
        // A null token removes all pending messages of every type, including the window-boundary
        // loop, until startTimerTask runs again.
        handler.removeCallbacksAndMessages(null)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_NORMAL -> {
                // If no activity has been resumed yet, the message is dropped and is not
                // rescheduled.
                if (currentActivity != null) {
                    showLimitDialog(currentActivity!!, DIALOG_TYPE_NORMAL)
                }
            }

            MSG_TYPE_TRY_SHOW_LIMIT_TIME_DIALOG_FULL -> {
                if (currentActivity != null) {
                    showLimitDialog(currentActivity!!, DIALOG_TYPE_FULL)
                }
            }

            MSG_TYPE_TIME_SCOPE_CHANGE -> {
                start()
            }

            else -> {
                return false
            }
        }
        return true
    }

    /**
     * 从阅读页返回或在书城、书架上使用阅读时长，都需要更新剩余时间.
     */
    public fun updateLeftTime(readingTime: Long) {
        if (!YoungerModeUtil.isYoungerModeOn()) {
            return
        }

        // 过期不修改
        if (isMeetLimitTimeScope()) {
            return
        }

        Logger.d(TAG, "updateLeftTime() useTime: $readingTime")
        var leftTime = Config.UserConfig.getYoungerModeLeftTime() - readingTime
        // Clamped at 0 so a long session never stores a negative value, which setLeftTimeToday
        // would treat as a rollover request.
        if (leftTime < 0) {
            leftTime = 0L
        }

        setLeftTimeToday(leftTime, false)
    }

    /**
     * 获取剩余时间（小窗展示）.
     */
    private fun getLeftTimeToday(): Long {
        //今日可使时长
        return Config.UserConfig.getYoungerModeLeftTime()
    }

    /**
     * 获取下次时间范围切换的时候延时，每天重复执行.
     */
    private fun getDelayTime(): Long {
        //今天的开始时间，已过今天的结束时间时改为明天的开始时间
        var startTimeMillis: Long = getStartTimeMillis()
        //今天的结束时间
        val endTimeMillis: Long = getEndTimeMillis()

        val now = System.currentTimeMillis()

        Logger.d(
            TAG,
            ("getDelayTime() : " + startTimeMillis + "(start)" +
                    YWTimeUtil.getCalendarField(startTimeMillis, Calendar.HOUR_OF_DAY) + "点" +
                    " , " + endTimeMillis + "(end)" +
                    YWTimeUtil.getCalendarField(endTimeMillis, Calendar.HOUR_OF_DAY) + "点" +
                    ", " + now + "(now)" +
                    YWTimeUtil.getCalendarField(now, Calendar.HOUR_OF_DAY) + "点")
        )

        var delayTime: Long
        // With the window 08:00–22:00: at 07:00 the delay is 1 h, at 12:00 it is 10 h, and at
        // 23:00 it is 9 h, reaching tomorrow's 08:00.
        if (now < startTimeMillis) {
            //在今天的开始时间之前：延时到今天的开始时间
            delayTime = startTimeMillis - now
        } else if (now <= endTimeMillis) {
            //在今天的开始、结束时间之间：延时到今天的结束时间
            delayTime = endTimeMillis - now
        } else {
            //在今天的结束时间之后：延时到明天的开始时间
            startTimeMillis = startTimeMillis + 24 * 60 * 60 * 1000
            delayTime = startTimeMillis - now
        }

        // Taking the magnitude keeps the value passed to sendEmptyMessageDelayed non-negative.
        delayTime = abs(delayTime)

        Logger.d(TAG, "getDelayTime() : $delayTime(delayTime)")
        return delayTime
    }

    /**
     * 是否处在限制时间范围内.
     */
    private fun isMeetLimitTimeScope(): Boolean {
        //当前时间
        val now = System.currentTimeMillis()

        Logger.d(TAG, "isMeetLimitTimeScope() : " + getStartTimeMillis() + "(start) , " + getEndTimeMillis() + "(end) , " + now + "(now)")

        // A failed parse yields 0, so the limit is never applied in that case. With 08:00–22:00,
        // 21:59 gives false, 22:00 gives true because the end is exclusive, and 07:59 gives true.
        val isMeetLimitTimeScope = if (getStartTimeMillis() > 0 && getEndTimeMillis() > 0) {
            //开始、结束时间都存在时，不在开始、结束时间之间即处在限制时间内
            !(now < getEndTimeMillis() && getStartTimeMillis() <= now)
        } else {
            //一般只在没有解析出开始、结束时间时出现
            false
        }

        Logger.d(TAG, "isMeetLimitTimeScope() : $isMeetLimitTimeScope")
        return isMeetLimitTimeScope
    }

    /**
     * 展示限制对话框.
     * @param dialogType  DIALOG_TYPE_NORMAL(小窗)
     * DIALOG_TYPE_FULL(全屏)
     */
    private fun showLimitDialog(act: Activity, dialogType: Int) {
        if (!YoungerModeUtil.isYoungerModeOn()) {
            return
        }
        // Dialogs are suppressed on splash, login and non-ReaderBaseActivity screens; the message
        // is consumed without a retry.
        if (needIntercept(act)) {
            Logger.d(TAG, "======== showYoungerModeTimeLimitDialog($dialogType)  CANCEL")
            return
        }

        when (dialogType) {
            DIALOG_TYPE_NORMAL -> {
                Logger.d(TAG, "======== showYoungerModeTimeLimitDialog() START | curAct: " + act.javaClass.name + " | dialogType : normal========")
                //今日已展示过、处在限制时间内（优先展示全屏）或小窗已在展示时，不展示小窗
                if (!isUnlockTimeLimitToday() && !isMeetLimitTimeScope()
                    && !isLimitDialogShowing(normalDialog)) {
                    // Shown only if not unlocked today, inside the allowed window (outside it the
                    // full dialog takes priority), and not already showing on the current
                    // activity.
                    normalDialog = YoungerModeTimeLimitDialog(act, dialogType)
                    normalDialog!!.show()
                    // Pauses audio so playback stops behind the dialog.
                    blockOperation()

                    //每次重走弹窗的时候，将剩余时间重置为0
                    setLeftTimeToday(0, false)

                    Logger.d(TAG, "showYoungerModeTimeLimitDialog() dialogType : normal")
                }
            }

            DIALOG_TYPE_FULL -> {
                Logger.d(TAG, "======== showYoungerModeTimeLimitDialog() START | curAct: " + act.javaClass.name + " | dialogType : full========")
                //如果处在限制时长内，弹出全屏dialog
                //如果不在限制时长内，不展示
                if (isMeetLimitTimeScope()) {
                    //到了限制时间，展示全屏提示
                    if (!isLimitDialogShowing(fullDialog)) {
                        //关闭小窗
                        hideLimitDialog(DIALOG_TYPE_NORMAL)
                        //关闭全屏
                        hideLimitDialog(DIALOG_TYPE_FULL)
                        // Both existing dialogs are dismissed first, so at most one limit dialog
                        // stays open.
                        fullDialog = YoungerModeTimeLimitDialog(act, dialogType)
                        fullDialog!!.show()

                        blockOperation()
                        Logger.d(TAG, "showYoungerModeTimeLimitDialog() dialogType : full")
                    }
                } else {
                    // Back inside the window, a leftover full dialog is closed.
                    if (isLimitDialogShowing(fullDialog)) {
                        hideLimitDialog(DIALOG_TYPE_FULL)
                    }
                }
            }
        }

        Logger.d(TAG, "======== showYoungerModeTimeLimitDialog() END ========")
    }

    /**
     * 阻止用户操作.
     */
    private fun blockOperation() {
        Logger.d(TAG, "blockOperation()")
        VolumeUtils.pauseAudio()
    }

    /**
     * 隐藏限制对话框.
     *
     */
    private fun hideLimitDialog(dialogType: Int) {
        Logger.d(TAG, "hideYoungerModeTimeLimitDialog() dialogType $dialogType")
        when (dialogType) {
            DIALOG_TYPE_NORMAL -> {
                if (normalDialog != null) {
                    // Clearing the reference lets later isLimitDialogShowing calls report it as
                    // not shown.
                    normalDialog!!.dismiss()
                    normalDialog = null
                }
            }

            DIALOG_TYPE_FULL -> {
                if (fullDialog != null) {
                    fullDialog!!.dismiss()
                    fullDialog = null
                }
            }
        }
    }

    /**
     * 今日是否展示过限制弹窗.
     */
    private fun isUnlockTimeLimitToday(): Boolean {
        // True when the stored unlock time falls on the same calendar day as now, which blocks the
        // small dialog for the rest of that day.
        val time = Config.UserConfig.getYoungerModeUnlockTime()
        val now = System.currentTimeMillis()
        Logger.d(TAG, "isUnlockTimeLimitToday() : $time(lastShowTime) , $now(now) ")
        val isUnlockTimeLimitToday = YWTimeUtil.isSameDayMillis(time, now)
        Logger.d(TAG, "isUnlockTimeLimitToday() :  $isUnlockTimeLimitToday ")
        return isUnlockTimeLimitToday
    }

    /**
     * 当前限制弹窗是否在展示.
     */
    private fun isLimitDialogShowing(dialog: BaseDialog?): Boolean {
        var shown = false
        if (dialog != null) {
            //这里为了避免因为快速切换activity，导致的dialog没有及时关闭
            //而产生的阻止限制弹窗弹出
            val dialogActivity = dialog.activity
            // This check has a side effect: a dialog hosted by another activity, or one no longer
            // showing, is dismissed and reported as not shown, so a new one can open on the
            // current activity.
            shown = if (dialogActivity == currentActivity && dialog.isShowing) {
                //只有当Dialog的宿主Activity和当前Activity为同一个，且dialog在show的时候，
                //dialog才会被认作是真实喷出
                true
            } else {
                //其余的情况下将dialog关闭（防止在某些页面下出现，但该页面却被关闭）
                dialog.dismiss()
                false
            }
        }
        Logger.d(TAG, "limitDialogShowing(): $shown")
        return shown
    }

    /**
     * 拦截弹窗.
     */
    private fun needIntercept(act: Activity): Boolean {
        // Only ReaderBaseActivity subclasses that are neither splash nor login screens pass; every
        // other activity is intercepted.
        if (act !is SplashBaseActivity
            && act !is XXLoginActivity
            && (ReaderBaseActivity::class.java.isAssignableFrom(act.javaClass))) {
            return false
        }
        Logger.d(TAG, "======== needIntercept curAct: " + act.javaClass.name, true)
        return true
    }

    /**
     * 应用进入后台.
     */
    public fun onBackground(act: Activity) {
        Logger.d(TAG, "onBackground()  act: " + act.javaClass.name)
        //在播放音频或视频，不停止计时
        if (VolumeUtils.isTtsPlaying() || VolumeUtils.isQQPlayerPlaying()) {
            return
        }
        stopTimerTask()
    }

    /**
     * 应用进入前台.
     */
    public fun onForeground(act: Activity) {
        Logger.d(TAG, "onForeground()  act: " + act.javaClass.name)
    }

    /**
     * 当前活动的Activity变化，重新开始计时.
     */
    public fun onActivityResume(act: Activity) {
        Logger.d(TAG, "onActivityResume()  act: " + act.javaClass.name
                + " ｜ " + "curAct: " + if (currentActivity != null) currentActivity!!.javaClass.name else "null")

        // Recorded before the intercept check, so later handler messages use this activity;
        // showLimitDialog then intercepts them again if the activity is excluded.
        this.currentActivity = act
        if (needIntercept(act)) {
            return
        }
        startTimerTask()
    }

    /**
     * 获取每日总使用时长（单位分钟）.
     */
    public fun getDailyLimitMinutes(): Long {
        return dailyLimitMinutes
    }

    /**
     * 记录每日限定时长.
     */
    public fun setDailyLimitMinutes(minutes: Long) {
        // Zero or negative input is ignored. Integer division truncates, so 90 becomes 1.
        if (minutes > 0) {
            dailyLimitMinutes = minutes / 60
        }
    }

    /**
     * 开始时间的毫秒数，
     */
    private fun getStartTimeMillis(): Long {
        // Rebuilt from today's date on every call, so the window always refers to the current day;
        // the next day's start is added explicitly in getDelayTime.
        return parseTimeMillis(buildStartTimeString())
    }

    /**
     * 开始时间的String.
     */
    private fun buildStartTimeString(): String {
        //这里会拼出今天的开始时间字符串，
        return formatDate(System.currentTimeMillis()) + " " + startTime
    }

    /**
     * 结束时间的毫秒数.
     */
    private fun getEndTimeMillis(): Long {
        return parseTimeMillis(buildEndTimeString())
    }

    /**
     * 结束时间的String.
     */
    private fun buildEndTimeString(): String {
        //这里会拼出今天的结束时间字符串
        return (formatDate(System.currentTimeMillis()) + " " + endTime)
    }

    /**
     * 根据毫秒数，取出字符串时间.
     */
    private fun formatDate(time: Long): String {
        return dateFormat.format(time)
    }

    /**
     * 根据String，返回毫秒.
     */
    private fun parseTimeMillis(time: String): Long {
        // Stays 0 on any parse failure, which isMeetLimitTimeScope treats as no window.
        var millis: Long = 0
        try {
            millis = dateTimeFormat.parse(time).getTime()
        } catch (_: Throwable) {
        }
        return millis
    }

    /**
     * 单例对象.
     */
    public companion object {
        /** log tag.  */
        private val TAG = "YoungerModeTimeLimitController"

        /** 弹窗类型 : 全屏.  */
        private const val DIALOG_TYPE_FULL = 1

        /** 弹窗类型 : 小窗.  */
        private const val DIALOG_TYPE_NORMAL = 2

        /** 单例模式.  */
        public val instance: YoungerModeTimeLimitController by lazy { YoungerModeTimeLimitController() }
    }
}

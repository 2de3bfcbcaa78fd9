/*
 * Shows a per-second "还需浏览N秒" countdown in an inflated layout and, when it runs out, reports a
 * browse task to the server. startCountdown keeps the host activity and posts message 1. The
 * main-thread handler then redraws the text, decrements remainingSeconds and reposts itself every
 * second. After the count passes zero, it hides the view, stores today's start time, clears
 * pending messages and calls sendRequest, whose reply sets the new-user countdown flag.
 */
package com.xx.reader.newuser.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.appconfig.XXAllFreeConfig
import com.xx.reader.net.NetReq
import kotlinx.coroutines.launch
import org.json.JSONObject

class XXNewUserBookTimeView : HookConstraintLayout {

    private var timerView: TextView? = null
    /**
     * Counts down to 0 inclusive: starting at 30, the ticks show 30 through 0 (31 updates), and
     * the 32nd tick, about 32 seconds after startCountdown, ends the countdown.
     */
    private var remainingSeconds = 30 // 剩余倒计时时间（秒）
    /**
     * Set only by startCountdown; if it is null when time runs out, no report is sent.
     */
    private var activity: ComponentActivity? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    // 倒计时处理器，消息ID为1
    private val handler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                if (remainingSeconds >= 0) {
                    // 更新倒计时显示
                    timerView?.text = "还需浏览${remainingSeconds}秒"
                    remainingSeconds--
                    // 安排下一次消息
                    scheduleTick()
                }else{
                    timerView?.visibility = View.GONE
                    // This runs before the request, so the time is stored even if the report
                    // fails.
                    XXAllFreeConfig.setNewUserTimerShowTime(XXAllFreeConfig.getTodayStartTime())
                    stopCountdown()
                    activity?.apply {
                        // The request runs in the activity's lifecycleScope, so it is cancelled if
                        // that activity is destroyed.
                        sendRequest(lifecycleScope, context)
                    }
                }
            }
        }
    }

    // 用于定时发送消息的辅助方法
    fun scheduleTick() {
        handler.sendEmptyMessageDelayed(1, 1000)
    }


    // 移除自身的方法
    fun removeFromParent() {
        (this.parent as? ViewGroup)?.removeView(this)
    }

    fun initView() {
        LayoutInflater.from(context)
            .inflate(R.layout.bookstore_new_user_countdown_view, this, true)
        timerView = findViewById(R.id.xx_new_user_book_store_timer)
    }

    fun sendRequest(lifecycleScope: LifecycleCoroutineScope, context: Context) {
        lifecycleScope.launch {
            val data = NetReq(JSONObject::class.java)
                .setUrl(
                    ServerUrl.NewUserExclusivePage.browseTaskReportUrl +
                            "?type=1001&duration=30"
                )
                .loadWithCoroutine()
            val jsonData = data.data
            // Only a reply with code 0 shows the toast and updates the flags; any other code, or a
            // null body, changes nothing.
            if (jsonData?.optInt("code") == 0) {
                ReaderToast.makeTextWithMessage(context, jsonData.optString("msg"), 0).show()
                val json = jsonData.optJSONObject("data")
                // A status of 1 turns the new-user countdown flag off; any other or missing status
                // turns it on.
                if (json?.optInt("status") == 1) {
                    XXAllFreeConfig.setNewUserCountDown(false)
                } else {
                    XXAllFreeConfig.setNewUserCountDown(true)
                }
                XXAllFreeConfig.setNewUserTimerShowTime(XXAllFreeConfig.getTodayStartTime())
            }
        }
    }

    fun startCountdown(activity: ComponentActivity) {
        // 开始定时发送消息
        this@XXNewUserBookTimeView.activity = activity
        handler.sendEmptyMessageDelayed(1, 1000)
    }

    fun stopCountdown(){
        // A null token removes every pending message and callback on this handler, which ends the
        // tick chain.
        handler.removeCallbacksAndMessages(null)
    }
}

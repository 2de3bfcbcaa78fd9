/*
 * Builds one of two non-cancelable teen-mode dialogs, chosen by dialogType. One is a full-screen
 * limit screen whose close button turns teen mode off; the other is a password screen whose
 * confirm button checks the entered code. The init block inflates the matching layout and binds
 * only that variant's views, so the other variant's fields stay null. Every click first needs a
 * logged-in user; without one, the click only starts login and is tracked. In the password
 * variant, the PwdEditTextView listener keeps password and the confirm button's enabled state in
 * step, and a successful check stores the verify time and closes the dialog.
 */
package com.qq.reader.view

import android.app.Activity
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.appconfig.Config
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.utils.YoungerModeUtil
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback
import com.ixlefen.ywlogin.model.YWTeenagerStatusModel

/**
 * dialogType is compared only with Type.Limit, so any other value, including Type.Password, builds
 * the password variant.
 */
class YoungerModeTimeLimitDialog(act: Activity, dialogType: Int) : BaseDialog(),
    View.OnClickListener {
    private var confirmButton: TextView? = null
    private var closeButton: TextView? = null
    private var resetButton: TextView? = null
    private var tipView: TextView? = null
    private var pwdInput: PwdEditTextView? = null
    private var hostActivity: Activity = act
    private var rootView: View? = null
    private var dialogType = 0
    /**
     * Holds the last finished code from onInputFinished and stays empty until a code is finished.
     */
    private var password: String = ""

    /**
     * 青少年模式限制弹窗
     * @param act 宿主页面
     * @param dialogType 弹窗类型，见 [Type]
     */
    init {
        this.dialogType = dialogType
        // All setup is skipped when the base already holds a dialog.
        if (dialog == null) {
            initDialog(
                act,
                null,
                if (dialogType == Type.Limit) {
                    R.layout.younger_mode_layout_time_limit_full_dialog
                } else {
                    R.layout.younger_mode_layout_time_limit_dialog
                },
                15,
                true
            )
            // Back presses cannot close it, so only the dismiss calls in onClick do.
            setEnableNightMask(true)
            dialog.setCancelable(false)
            // Looked up for both variants, but only bindFullScreenView uses it, for the page stat.
            rootView = dialog.findViewById(R.id.rootView)
            if (this.dialogType == Type.Limit) {
                bindFullScreenView()
            } else {
                bindPasswordView()
            }
        }
    }

    /** 设置确认按钮的背景与文字颜色 */
    private fun applyButtonStyle() {
        // Builds a StateListDrawable whose red pill applies while the button is enabled; the gray
        // one has an empty state set, so it matches every state the first entry misses. The text
        // color is set once here from the current enabled flag, and later changes go through
        // setConfirmEnabled.
        var color = context.resources.getColor(com.xx.pay.R.color.keep_red500)
        val drawable1 = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(20f))
            .setStrokeColor(ColorDrawableUtils.applyAlpha(color, 1f))
            .setSolidColor(ColorDrawableUtils.applyAlpha(color, 1f))
            .setStrokeWidth(YWCommonUtil.dpToPx(1f)).build()
        color = context.resources.getColor(com.xx.pay.R.color.keep_gray50)
        val drawable2 = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(20f))
            .setStrokeColor(ColorDrawableUtils.applyAlpha(color, 1f))
            .setSolidColor(ColorDrawableUtils.applyAlpha(color, 1f))
            .setStrokeWidth(YWCommonUtil.dpToPx(1f)).build()

        val bg = StateListDrawable()
        bg.addState(intArrayOf(android.R.attr.state_enabled), drawable1)
        bg.addState(intArrayOf(), drawable2)
        confirmButton?.apply {
            if (isEnabled) {
                setTextColor(this@YoungerModeTimeLimitDialog.context.resources.getColor(com.xx.pay.R.color.keep_gray1))
            } else {
                setTextColor(this@YoungerModeTimeLimitDialog.context.resources.getColor(com.xx.pay.R.color.keep_gray300))
            }
            background = bg
        }
    }

    private fun showError(msg: String?) {
        tipView?.apply {
            // Falls back to a fixed message when msg is null.
            text = msg ?: "密码错误，请稍后重试"
            visibility = View.VISIBLE
        }
    }

    /**
     * 打开登录页
     *
     * @return true-未登录并已打开登录页，false-账号已登录时返回
     */
    private fun ensureLoggedIn(): Boolean {
        // When not logged in, this registers a follow-up that only logs a result of 1, starts
        // login and returns true. The clicked action is not replayed after login, so the user has
        // to click again.
        if (!LoginManager.isLogin()) {
            val activity = hostActivity as ReaderBaseActivity
            activity.apply {
                setLoginNextTask { result ->
                    if (result == 1) {
                        Logger.d(TAG, "ILoginNextTask.TYPE_SUCCESS", true)
                    }
                }
                startLogin()
            }
            return true
        }
        return false
    }

    /** 儿童模式限制弹窗 */
    fun bindFullScreenView() {
        closeButton = dialog.findViewById(R.id.tv_close)
        closeButton?.setOnClickListener(this@YoungerModeTimeLimitDialog)
        // 埋点
        StatisticsBinder.bindStatistical(rootView, AppStaticPageStat("teen_mode_prohibition"))
        StatisticsBinder.bindStatistical(closeButton, AppStaticButtonStat("close_teen_mode"))
    }

    /** 密码输入弹窗 */
    fun bindPasswordView() {
        // Keeps the keyboard shown and pans the window instead of resizing it, so the focused code
        // field stays in view.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        confirmButton = dialog.findViewById(R.id.tv_confirm)
        confirmButton?.setOnClickListener(this@YoungerModeTimeLimitDialog)
        // Confirm starts disabled until a complete code is entered, so applyButtonStyle picks the
        // disabled text color.
        confirmButton?.isEnabled = false
        applyButtonStyle()

        tipView = dialog.findViewById(R.id.tv_tip_password)
        resetButton = dialog.findViewById(R.id.tv_reset)
        resetButton?.setOnClickListener(this@YoungerModeTimeLimitDialog)
        resetButton?.apply {
            val text = "忘记密码？申述重置"
            val builder = SpannableStringBuilder(text)
            // Colors only the trailing phrase: start is its index in text and end adds its length.
            // For example, a 4-character phrase found at index 5 covers indices 5 to 8.
            val start: Int = text.indexOf("申述重置")
            val end = start + "申述重置".length
            builder.setSpan(
                ForegroundColorSpan(activity.resources.getColor(com.xx.pay.R.color.common_color_blue500)),
                start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            resetButton?.text = builder
        }
        pwdInput = dialog.findViewById(R.id.et_input)
        pwdInput?.apply {
            setOnInputListener(object : PwdEditTextView.OnInputListener {
                // Any edit disables confirm again, so only a finished code can be submitted.
                override fun onInputChanged(code: String?) {
                    setConfirmEnabled(false)
                }

                override fun onInputFinished(code: String?) {
                    // A null code leaves both password and the button unchanged.
                    code?.let {
                        password = it
                        setConfirmEnabled(true)
                    }
                }
            })
        }
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // The login check runs before the id switch, so every button, including close, needs a
        // logged-in account.
        if (ensureLoggedIn()) {
            EventTrackAgent.onClick(v)
            return
        }
        when (v?.id) {
            R.id.tv_confirm -> {
                // On error the message shows in tipView and the dialog stays open. On a teenager
                // status result, whatever its status value, the tip is hidden, the current time is
                // saved as the verify time and the dialog closes.
                YoungerModeUtil.checkTeenagerPassword(password, object : DefaultYWCallback() {
                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                        Logger.d(TAG, "onError : $msg  $code", true)
                        showError(msg)
                    }

                    override fun onTeenagerStatus(status: YWTeenagerStatusModel?) {
                        super.onTeenagerStatus(status)
                        Logger.d(TAG, "onTeenagerStatus : ${status?.status}", true)
                        // 隐藏提示
                        tipView?.visibility = View.INVISIBLE
                        // 更新时间戳
                        Config.UserConfig.setYoungerModePasswordVerifyTime(System.currentTimeMillis())
                        // 关闭密码输入弹窗
                        dismiss()
                    }
                })
            }
            R.id.tv_close -> {
                // Closes only when the callback reports 0; any other result leaves this
                // non-cancelable dialog open.
                YoungerModeUtil.closeYoungerMode(activity) {
                    if (it == 0) {
                        dismiss()
                    }
                }
            }
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * 设置可点击状态
     * @param enable true-可点击，false-不可点击
     */
    fun setConfirmEnabled(enable: Boolean) {
        // Uses the same text colors as applyButtonStyle; the background follows isEnabled through
        // its state list without being set again.
        confirmButton?.apply {
            if (enable) {
                setTextColor(context.resources.getColor(com.xx.pay.R.color.keep_gray1))
            } else {
                setTextColor(context.resources.getColor(com.xx.pay.R.color.keep_gray300))
            }
            isEnabled = enable
        }
    }

    companion object {
        private const val TAG = "YoungerModeTimeLimitController"
    }

    /**
     * Holds the two dialogType constants: Limit selects the full-screen variant and Password the
     * input variant.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object {
            /** 密码输入弹窗 */
            const val Password = 0

            /** 儿童模式限制弹窗 */
            const val Limit = 1
        }
    }
}

/*
 * Collects a new password twice, keeps only allowed ASCII characters in both fields, and hands the
 * matching value to an observer set through start. Text changes update the eye icons' opacity and
 * whether the submit button is enabled. A submit click rechecks equality and minimum length before
 * calling the observer, whose callback either finishes the screen or shows its message. A back
 * press and the header back button both go through an exit dialog that reports an empty password
 * before leaving. The observer lives in the companion and is cleared once the activity finishes.
 */
package com.qq.reader.login.client.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.StringRes
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.ixlefen.ywlogin.ui.utils.ToastUtils
import com.xx.reader.R

class PhonePasswordActivity : ReaderBaseActivity() {

    private val tag = "PhonePasswordActivity"

    /** 第一次密码输入 */
    private val inputText by lazy { findViewById<EditText>(R.id.et_input) }

    /** 第二次密码输入 */
    private val submitText by lazy { findViewById<EditText>(R.id.et_submit) }

    /** 提交按钮：登录 */
    private val loginBtn by lazy { findViewById<View>(R.id.tv_submit) }

    /** 显示第一次密码开关 */
    private val eyeBtn1 by lazy { findViewById<ImageView>(R.id.input_eye) }

    /** 显示第二次密码开关 */
    private val eyeBtn2 by lazy { findViewById<ImageView>(R.id.submit_eye) }

    /** 回退按钮 */
    private val backBtn by lazy { findViewById<View>(R.id.profile_header_left_back) }

    /**
     * start must run before this activity launches: it stores the observer in the companion,
     * shared by every instance, and opens the screen with request code 1001.
     */
    companion object {
        private var passwordObserver: OnPasswordObserver? = null
        fun start(activity: Activity, passwordObserver: OnPasswordObserver) {
            this.passwordObserver = passwordObserver
            activity.startActivityForResult(Intent(activity, PhonePasswordActivity::class.java), 1001)
        }
    }

    /**
     * Implementations receive the chosen password, or an empty string when the user quits, and
     * answer through resultCallback; success true finishes the screen, false shows msg as a toast.
     */
    interface OnPasswordObserver {
        fun onPasswordSubmit(password: String, resultCallback: (success: Boolean, msg: String) -> Unit)
    }

    /**
     * Letters, digits and the listed punctuation; spaces, other whitespace and any non-ASCII
     * character are not in the set.
     */
    private val allowedChars =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-~@#\$%^&*()!+=.?/\\|{}[]<>:;\"',"

    // 用于过滤特殊字符
    private val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (source.isNullOrEmpty()) {
            // Deletions arrive with an empty source; returning empty keeps them as plain
            // deletions.
            return@InputFilter ""
        }
        val result = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            // 检查是否在允许的字符集中
            if (allowedChars.contains(c)) {
                result.append(c)
            }
        }
        result
    }

    override fun showProgress(@StringRes title: Int) {
        ProgressDialogHelper.show(this, title)
    }

    override fun onBackPressed() {
        showExitDialog { super.onBackPressed() }
    }

    /**
     * The cancel button is the one labelled as exit: it tells the observer with an empty password,
     * ignores its result, then runs exitCallback. The sure button runs no code of its own, so the
     * user stays on the screen.
     */
    private fun showExitDialog(exitCallback: (() -> Unit)) {
        PasswordConfirmDialog(this).run{
            setTitle("确定退出吗？")
            setMessage("设置密码即可登录成功")
            setSureText("继续设置")
            setCancelText("确定退出")
            setOnClickEvent(object : PasswordConfirmDialog.OnClickEvent {
                override fun onCancel() {
                    passwordObserver?.onPasswordSubmit("") { _, _ -> }
                    exitCallback.invoke()
                }

                override fun onSure() {

                }

            })
            this
        }.show()
    }

    /**
     * The click is tracked right away, before the user answers the dialog.
     */
    private fun onBackClicked(v: View) {
        showExitDialog {
            this.finish()
        }
        EventTrackAgent.onClick(v)
    }

    private fun initView() {

        backBtn.setOnClickListener { onBackClicked(it) }

        inputText.filters = arrayOf(this.inputFilter)
        inputText.addTextChangedListener(object : TextWatcher {
            // Dims the eye icon while the field is empty, matching the click handler below, which
            // ignores taps on an empty field.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    eyeBtn1.alpha = 0.5f
                } else {
                    eyeBtn1.alpha = 1f
                }
                // The submit state is recomputed on every change, including when the field is empty.
                updateSubmitEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        submitText.filters = arrayOf(this.inputFilter)
        submitText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    eyeBtn2.alpha = 0.5f
                } else {
                    eyeBtn2.alpha = 1f
                }
                updateSubmitEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Taps on an empty field are tracked but leave the mask state unchanged.
        eyeBtn1.setOnClickListener {
            if (inputText.text.isNullOrEmpty()) {
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }

            togglePasswordVisibility(inputText, eyeBtn1)
            EventTrackAgent.onClick(it)
        }
        eyeBtn2.setOnClickListener {
            if (submitText.text.isNullOrEmpty()) {
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }

            togglePasswordVisibility(submitText, eyeBtn2)
            EventTrackAgent.onClick(it)
        }

        loginBtn.setOnClickListener { onSubmitClicked(it) }

        // Each field's mode is flipped once at setup, so the starting mask and icon follow from
        // whatever transformation the layout gives the field. The button starts disabled until
        // both fields qualify.
        togglePasswordVisibility(inputText, eyeBtn1)
        togglePasswordVisibility(submitText, eyeBtn2)
        updateSubmitEnabled()
    }

    /**
     * Equality is checked before length, so "abc" versus "abd" reports a mismatch rather than a
     * short password. Every path records the click.
     */
    private fun onSubmitClicked(it: View) {
        val password = inputText.text.toString()
        val confirmPassword = submitText.text.toString()
        if (password != confirmPassword) {
            ToastUtils.showToast("两次输入密码不一致")
            EventTrackAgent.onClick(it)
            return
        }

        if (password.length < 8) {
            ToastUtils.showToast("密码长度不能小于8位")
            EventTrackAgent.onClick(it)
            return
        }

        // Without an observer nothing happens and the screen stays open.
        passwordObserver?.onPasswordSubmit(password) { success, message ->
            if (success) {
                this.finish()
            } else {
                ToastUtils.showToast(message)
            }
        }

        EventTrackAgent.onClick(it)
    }

    /**
     * A null transformation means plain text, so it becomes masked with the closed-eye icon, and
     * otherwise the reverse. Moving the selection to the end keeps the cursor after the last
     * character once the display changes.
     */
    private fun togglePasswordVisibility(text: EditText, iconBtn: ImageView) {
        if (text.transformationMethod == null) {
            text.transformationMethod = PasswordTransformationMethod.getInstance()
            iconBtn.setImageResource(R.drawable.ic_login_eye_close)
        } else {
            text.transformationMethod = null
            iconBtn.setImageResource(R.drawable.ic_login_eye_open)
        }

        text.setSelection(text.text.length)
    }

    /**
     * Only lengths are compared here: "abcdefgh" and "abcdefgx" enable the button, and
     * onSubmitClicked catches the mismatch. Seven characters in both fields leave it disabled.
     */
    private fun updateSubmitEnabled() {
        val n1 = this.inputText.text.toString()
        val n2 = this.submitText.text.toString()

        val l1 = n1.length
        val l2 = n2.length

        this.loginBtn.isEnabled = (l1 >= 8 && l1 == l2 && n1.isNotEmpty() && n2.isNotEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password)
        initView()
    }

    /**
     * Clearing only when finishing keeps the observer across a recreation such as rotation, and
     * drops it once the screen is really gone.
     */
    override fun onDestroy() {
        if (isFinishing) {
            passwordObserver = null
        }
        super.onDestroy()
    }

    /**
     * Notifies SilentCallMonitor of each user touch or key before the default handling.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

}

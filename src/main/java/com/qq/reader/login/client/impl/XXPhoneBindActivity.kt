/*
 * Runs the post-login screen that binds a phone number to the account, offering either one-tap
 * binding of the device's own number or binding by SMS code. onCreate takes the callback left in
 * the companion object, resolves the login server API and its bind controller, and shows a loading
 * dialog. initViews then asks YWLogin whether the device number qualifies, and the answer selects
 * which layout replaces that dialog. Both submit paths check the isRequesting flag and the
 * agreement checkbox, pass the intent's login-info Bundle to the bind controller, and route
 * success, cancel or error back to the stored callback. A handler loop disables the send-code
 * button for 60 seconds after a code is sent.
 */
package com.qq.reader.login.client.impl

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.qq.reader.activity.ReaderBaseActivity
import com.xx.reader.R
import com.qq.reader.common.Init
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.view.nightmode.NightModeConfig
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.LoginLoadingDialog
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.login.server.api.ILoginServerApi
import com.ixlefen.reader.login.server.api.IPhoneBindCallback
import com.ixlefen.reader.login.server.api.IPhoneBindController
import com.ixlefen.ywlogin.YWLogin
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback
import com.ixlefen.ywlogin.model.IOperatorPreLogin
import com.ixlefen.ywlogin.ui.phone.PhoneCodeConfig
import com.ixlefen.ywlogin.ui.utils.KeyboardUtils

/**
 * 登录后的手机绑定页面
 */
class XXPhoneBindActivity : ReaderBaseActivity() {
    /**
     * 发送验证码的session
     */
    private var sendSessionKey: String? = null
    /**
     * Taken from sCallback in onCreate. It receives exactly one of onSuccess, onCancel or onError
     * per outcome, and all calls are skipped when it is null.
     */
    private var callback: IPhoneBindCallback? = null
    private lateinit var userAgreementLayout: View
    private lateinit var titleView: TextView
    private lateinit var backBtn: View
    /**
     * Cache filled lazily by getLoginInfoBundle. It is the same Bundle object that submitPhoneBind
     * writes phone, code and session into.
     */
    private var loginInfoBundle: Bundle? = null
    private lateinit var loginServerApi: ILoginServerApi
    private lateinit var oneKeyLayout: LinearLayout
    private lateinit var showOtherView: View
    private lateinit var phoneBindController: IPhoneBindController

    //start_一键绑定相关
    private lateinit var loginPhoneNumberView: TextView//手机号
    private lateinit var loginPhoneTypeView: TextView
    private lateinit var oneKeyLoginView: View
    private lateinit var loginByPhoneVerifyView: View
    private lateinit var userAgreementText: TextView
    /**
     * Kept in step with the checkbox by its change listener. Both layout methods uncheck the box,
     * so the user must tick it again before submitting.
     */
    private var agreementChecked = true//协议是否勾选的标识 默认true
    private lateinit var checkBox: CheckBox
    private lateinit var verifyToYwLoginView: View// 切换至正常登录页面的入口
    //end_一键绑定相关

    //start_手机验证登录相关
    /**
     * 发送验证码按钮
     */
    private lateinit var sendCodeView: TextView

    /**
     * 账号登录入口
     */
    private lateinit var ywAccountLoginView: View

    /**
     * 验证码输入框
     */
    private lateinit var codeInputView: TextView

    /**
     * 手机区号
     */
    private lateinit var phoneAreaView: TextView
    /**
     * 手机号输入框
     */
    private lateinit var phoneInputView: EditText

    /**
     * 手机验证码绑定按钮
     */
    private lateinit var loginButtonPhoneVerify: TextView
    //end_手机验证登录相关

    //标识是否正在请求数据  true为正在请求数据   false为请求结束
    private var isRequesting = false
    /**
     * Set to "page_status_number" by the SMS layout and to "page_status_one_key" by the one-tap
     * layout.
     */
    private var pageStatus = "page_status_number"

    /**
     * Reports a cancel and closes the page. With no arguments it sends code -1 and an empty
     * message, which the back button and system back both rely on.
     */
    private fun finishWithResult(code: Int = -1, msg: String = "") {
        callback?.onCancel(code, msg)
        finish()
    }

    /**
     * Clears isRequesting and closes the loading dialog so the user can retry on the same page;
     * the activity is not finished. Code -11047 swaps in a fixed message, so the callback and the
     * toast both show it.
     */
    private fun handleBindError(code: Int = -1, msg: String = "绑定失败") {
        isRequesting = false
        progressCancel()
        var m = msg
        if (code == -11047) {
            m = "该手机号绑定账号数已超限"
        }
        callback?.onError(code, m)
        showToast(m)
    }

    /**
     * Reports success to the caller and then closes the page; both bind paths use it for their
     * onSuccess.
     */
    private fun finishCancelled() {
        callback?.onSuccess()
        finish()
    }


    /**
     * 处理发送验证码的结果 无论是否发送验证码成功均需要更新发送Session
     */
    private fun applySendCodeResult(result: Bundle?) {
        if (result == null) {
            return
        }
        // Overwritten even when sending failed, so a failed send can leave it null and
        // submitPhoneBind will then ask for a new code.
        sendSessionKey = result.getString("PHONE_SEND_SESSION_KEY")
        val toast = result.getString("PHONE_TOAST_MSG", null)
        showToast(toast)
        if (result.getBoolean("PHONE_SEND_SUCCESS", false)) {
            //发送成功 处理60s倒计时
            val message = mHandler.obtainMessage(MESSAGE_HANDLE_COUNT_DOWN)
            // The countdown starts at 60; handleMessageImp reduces it by one each second.
            message.obj = 60
            mHandler.sendMessage(message)
        }
    }

    /**
     * 一键绑定/换绑
     */
    private fun submitOneKeyBind() {
        // Ignores taps while a bind is in flight. Only handleBindError resets the flag, because
        // success and cancel both finish the page.
        if (isRequesting) {
            return
        }

        // The agreement must be ticked before any request is started.
        if (!agreementChecked) {
            showAgreementHint()
            return
        }

        isRequesting = true
        showProgress(getString(R.string.bind_phone_loading))
        val loginInfo = getLoginInfoBundle()
        phoneBindController.startPhoneBindWithActivity(
            this@XXPhoneBindActivity,
            loginInfo,
            object : IPhoneBindCallback {
                override fun onCancel(code: Int, msg: String) {
                    finishWithResult(code, msg)
                }

                override fun onSuccess() {
                    finishCancelled()
                }

                override fun onError(code: Int, msg: String) {
                    handleBindError(code, msg)
                }

            }
        )
    }


    /**
     * 手机验证码登录/换绑
     */
    private fun submitPhoneBind() {
        if (isRequesting) {
            return
        }

        if (!agreementChecked) {
            //协议未勾选
            hideSoftInput()
            showAgreementHint()
            return
        }

        /**
         * 读取去除首尾空白后的手机号、验证码和区号
         */
        val trimPhoneNumber = phoneInputView.text.toString().trim()
        val verifyCode = codeInputView.text.toString().trim()
        // Only a non-empty area other than "+86" is prefixed. For example, "+852" and "12345678"
        // give "+85212345678", while "+86" or an empty area leaves "12345678" unchanged.
        val area = phoneAreaView.text.toString().trim()
        //区号为+86时不拼接
        var phone = if (!TextUtils.isEmpty(area) && area != "+86") {
            "$area$trimPhoneNumber"
        } else trimPhoneNumber
        // Checks run in order: phone, then code, then session. The first one that fails shows its
        // toast and stops the submit before the loading dialog appears.
        when {
            //手机号不能为空
            TextUtils.isEmpty(trimPhoneNumber) -> {
                showToast("请输入手机号")
                return
            }
            //验证码
            TextUtils.isEmpty(verifyCode) -> {
                showToast("请输入正确的验证码")
                return
            }
            //验证是否先获取了验证码
            TextUtils.isEmpty(sendSessionKey) -> {
                showToast("请点击发送验证码")
                return
            }
        }


        /**
         * 执行手机绑定的流程
         */
        showProgress(getString(R.string.bind_phone_loading))
        // This writes into the cached Bundle, so the keys persist between attempts and each retry
        // overwrites them.
        val parameters = getLoginInfoBundle()
        parameters.putString("PHONE_NUMBER", phone)
        parameters.putString("PHONE_VERIFY_CODE", verifyCode)
        parameters.putString("PHONE_SEND_SESSION_KEY", sendSessionKey)

        // Set only after validation passes, so a rejected form never blocks later taps.
        isRequesting = true
        phoneBindController.startPhoneBind(parameters, object : IPhoneBindCallback {
            override fun onCancel(code: Int, msg: String) {
                finishWithResult(code, msg)
            }

            override fun onSuccess() {
                finishCancelled()
            }

            override fun onError(code: Int, msg: String) {
                handleBindError(code, msg)
            }
        })

    }


    /**
     * Null or empty messages are dropped, which lets callers pass an optional server message
     * without checking it.
     */
    private fun showToast(toast: String?) {
        if (TextUtils.isEmpty(toast)) {
            return
        }
        ReaderToast.makeTextWithMessage(applicationContext, toast, Toast.LENGTH_SHORT).show()
    }

    /**
     * Throws when the intent carries no LOGIN_INFO bundle. Otherwise it returns the same cached
     * instance on every call.
     */
    private fun getLoginInfoBundle(): Bundle {
        if (loginInfoBundle != null) {
            return loginInfoBundle!!
        }

        loginInfoBundle = intent.getBundleExtra(LOGIN_INFO)
            ?: throw RuntimeException("please check LOGIN_INFO")

        return loginInfoBundle!!
    }

    /**
     * 展示选择手机区码的页面
     */
    private fun openAreaPicker() {
        //隐藏键盘
        KeyboardUtils.hideSoftInput(this)
        val values = ContentValues()
        //区码页面使用沉浸式状态栏
        values.put("extra_key_immersiveStatusBar", true)
        // Hands the immersive status bar flag to the PhoneCodeConfig singleton before the picker
        // activity is started.
        PhoneCodeConfig.getInstance().parseContentValues(values)
        // Request code 10101 is matched in onActivityResult to read the chosen area code.
        PhoneAreaActivity.start(this, 10101)
        overridePendingTransition(R.anim.login_slide_in_right, R.anim.login_slide_out_left)
    }

    /**
     * 初始化一键绑定相关UI，并且判断当前手机号是否能够使用一键绑定
     */
    private fun checkOneKeyBindAvailable() {
        Logger.d("XXPhoneBindActivity", "initOneKeyBindUI 获取是否可以一键绑定", true)
        // The answer arrives asynchronously. Both branches call a layout method that calls
        // progressCancel, which removes the loading dialog shown in onCreate.
        YWLogin.phoneCanAutoLogin(this, object : DefaultYWCallback() {
            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                Logger.d(
                    "XXPhoneBindActivity",
                    "当前手机号是否可以一键绑定：false code=$code message=$message",
                    true
                )
                //展示手机号绑定的UI
                showPhoneVerifyLayout()
            }

            override fun onPhoneCanAutoLogin(iOperatorPreLogin: IOperatorPreLogin) {
                super.onPhoneCanAutoLogin()
                Logger.d("XXPhoneBindActivity", "当前手机号是否可以一键绑定：true", true)
                //展示一键绑定的UI
                showOneKeyLayout(iOperatorPreLogin)
            }
        })
    }

    /**
     * 配置换绑手机号的UI和事件
     */
    private fun showPhoneVerifyLayout() {
        // Reached from the availability error, the other-number link and showOtherView. Each call
        // replaces the click listeners of the send and bind buttons.
        pageStatus = "page_status_number"
        oneKeyLoginView.visibility = View.GONE
        loginByPhoneVerifyView.visibility = View.VISIBLE
        verifyToYwLoginView.visibility = View.GONE

        //取消勾选
        checkBox.isChecked = false
        checkBox.visibility = View.VISIBLE

        //协议文案
        userAgreementText.text = NoPwdLoginUtil.buildAgreementText(this, -1)

        //关闭loading的展示
        progressCancel()
        sendCodeView.setOnClickListener { view ->
            //隐藏键盘的展示
            KeyboardUtils.hideSoftInput(this@XXPhoneBindActivity)
            //只有存在区码，才能进行验证码发送
            val area = phoneAreaView.text.toString().trim()
            // With no area code, the tap is only tracked and nothing is sent.
            if (TextUtils.isEmpty(area)) {
                EventTrackAgent.onClick(view)
                return@setOnClickListener
            }

            //手机号不能为空
            val ywPhoneNumberValue = phoneInputView.text.toString().trim()
            if (TextUtils.isEmpty(ywPhoneNumberValue)) {
                showToast("请输入手机号")
                EventTrackAgent.onClick(view)
                return@setOnClickListener
            }


            //启动获取短信验证码
            val loginInfo = intent.getBundleExtra(LOGIN_INFO)
            // Reads the intent extra directly instead of the cache. A missing bundle is reported
            // through handleBindError with code -1 and the default failure message.
            if (loginInfo == null) {
                handleBindError()
                EventTrackAgent.onClick(view)
                return@setOnClickListener
            }
            loginInfo.putString("PHONE_AREA", area)
            loginInfo.putString("PHONE_NUMBER", ywPhoneNumberValue)
            loginInfo.putInt("PHONE_VERIFY_TYPE", 4)
            // The result Bundle is passed to applySendCodeResult, which stores the session key and
            // starts the countdown.
            loginServerApi.verifyPhoneNumber(this@XXPhoneBindActivity, loginInfo) { result ->
                applySendCodeResult(result)
            }
            RDM.stat("event_P82", null, Init.applicationContext)
            EventTrackAgent.onClick(view)
        }

        codeInputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // 输入满六位验证码后才可点击绑定
                if (s.toString().length >= 6) {
                    loginButtonPhoneVerify.isEnabled = true
                } else {
                    loginButtonPhoneVerify.isEnabled = false
                }
            }
        })
        loginButtonPhoneVerify.setOnClickListener { v ->
            submitPhoneBind() //手机验证码绑定
            EventTrackAgent.onClick(v)
        }
    }

    /**
     * 隐藏键盘弹窗
     */
    private fun hideSoftInput() {
        // The keyboard is hidden only when some view holds focus, because its window token is
        // needed for the call.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus: View? = currentFocus
        //如果有获取焦点的输入框，那么隐藏键盘展示
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(
                currentFocus.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * 展示一键绑定的展示，以及相关绑定事件的监听
     */
    private fun showOneKeyLayout(iOperatorPreLogin: IOperatorPreLogin) {
        //取消勾选
        checkBox.isChecked = false
        checkBox.visibility = View.VISIBLE

        // Hides the one-tap container while showing the switch-to-other-number entry.
        pageStatus = "page_status_one_key"
        oneKeyLayout.visibility = View.GONE
        showOtherView.visibility = View.VISIBLE
        showOtherView.setOnClickListener { view ->
            //一键绑定切换为其他手机号
            showPhoneVerifyLayout()
            EventTrackAgent.onClick(view)
        }

        //对应协议的文案修改
        userAgreementText.text = NoPwdLoginUtil.buildAgreementText(this, -1)

        //取消loading的展示
        progressCancel()

        //配置UI展示
        oneKeyLoginView.visibility = View.VISIBLE
        loginByPhoneVerifyView.visibility = View.GONE

        //获取手机号
        val phoneNumber = iOperatorPreLogin.phoneNumber
        // Every asterisk in the masked number becomes a bullet, so "138****0000" is shown as
        // "138••••0000". Right after this, the agreement text is built again with the operator
        // type, replacing the generic version set above.
        if (!TextUtils.isEmpty(phoneNumber)) {
            loginPhoneNumberView.text = phoneNumber.replace("\\*".toRegex(), "•")
        }

        //运营商服务名称
        loginPhoneTypeView.text =
            NoPwdLoginUtil.getOperatorServiceName(this, iOperatorPreLogin.operatorType)

        //对应协议的文案修改
        userAgreementText.text =
            NoPwdLoginUtil.buildAgreementText(this, iOperatorPreLogin.operatorType)

        //一键绑定提交事件
        val loginSubmitView = findViewById<TextView>(R.id.yw_one_login_submit)
        loginSubmitView.setOnClickListener { view ->
            submitOneKeyBind()
            EventTrackAgent.onClick(view)
        }
    }

    /**
     * Binds the views, sets the bind-specific labels, and keeps the checkbox invisible until a
     * layout is chosen. The availability check runs last, so every view is ready before its
     * asynchronous result arrives.
     */
    private fun initViews() {
        loginPhoneNumberView = findViewById(R.id.yw_one_login_number)
        loginPhoneTypeView = findViewById(R.id.yw_one_login_service)
        oneKeyLoginView = findViewById(R.id.one_key_login)
        loginByPhoneVerifyView = findViewById(R.id.root_login_by_phone_verify)
        ywAccountLoginView = findViewById(R.id.root_login_by_yw_account)
        userAgreementText = findViewById(R.id.user_agreement_text)

        //验证码登录相关
        codeInputView = findViewById(R.id.ywlogin_codeInput)
        sendCodeView = findViewById(R.id.ywlogin_sendCode)
        phoneAreaView = findViewById(R.id.ywlogin_phoneArea)
        phoneInputView = findViewById(R.id.ywlogin_phoneInput)
        loginButtonPhoneVerify = findViewById(R.id.ywlogin_phoneLoginOrBind)
        checkBox = findViewById(R.id.user_agreement_checkbox)
        userAgreementLayout = findViewById(R.id.user_agreement_layout)
        titleView = findViewById(R.id.profile_header_title)
        verifyToYwLoginView = findViewById(R.id.verify_to_ywlogin)
        oneKeyLayout = findViewById(R.id.yw_one_login_layout)
        showOtherView = findViewById(R.id.yw_one_login_change_other)

        phoneAreaView = findViewById(R.id.ywlogin_phoneArea)
        phoneAreaView.setOnClickListener { v ->
            openAreaPicker()
            EventTrackAgent.onClick(v)
        }

        //绑定页文案
        loginButtonPhoneVerify.text = "绑定"
        findViewById<TextView>(R.id.yw_one_login_submit).text = "本机号码一键绑定"
        loginButtonPhoneVerify.isEnabled = false
        userAgreementText.movementMethod = LinkMovementMethod.getInstance()
        userAgreementText.highlightColor = Color.TRANSPARENT
        titleView.text = "手机绑定"
        findViewById<TextView>(R.id.yw_one_login_change).apply {
            text = "其他手机号绑定"
            setOnClickListener { view ->
                //直接切换为手机号验证码绑定
                showPhoneVerifyLayout()
                EventTrackAgent.onClick(view)
            }
        }
        findViewById<RelativeLayout>(R.id.login_other_ll).visibility = View.GONE
        // INVISIBLE keeps the checkbox's space in the layout while it is hidden.
        checkBox.visibility = View.INVISIBLE

        // The only place agreementChecked changes after construction.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            agreementChecked = isChecked
            EventTrackAgent.onClick(buttonView)
        }

        findViewById<RelativeLayout>(R.id.common_titler)?.background = null

        backBtn = findViewById(R.id.profile_header_left_back)

        val logoView = findViewById<ImageView>(R.id.logo)
        logoView.setImageResource(
            if (NightModeConfig.isNightMode)
                R.drawable.xx_login_logo_night
            else
                R.drawable.xx_login_logo
        )
        // The title-bar back button reports a cancel with the default code -1.
        backBtn.setOnClickListener { // 返回执行取消回调
            finishWithResult()
            EventTrackAgent.onClick(it)
        }
        //检查当前手机号是否可以进行一键绑定，并初始化相关页面
        checkOneKeyBindAvailable()
    }

    private fun showAgreementHint() {
        showToast("请先同意用户协议")
        //这里执行xml的动画资源加载
        val shakeAnim = AnimationUtils.loadAnimation(this, R.anim.login_agreement_shake)
        userAgreementLayout.startAnimation(shakeAnim)
    }

    /**
     * The message's obj holds the remaining seconds. Each tick shows the value minus one and posts
     * that value one second later: 60 shows "59秒", and so on, until 1 shows "0秒" and posts 0.
     * Receiving 0 re-enables the button and restores its label.
     */
    override fun handleMessageImp(it: Message): Boolean {
        if (it.what == MESSAGE_HANDLE_COUNT_DOWN) {
            // 更新发送验证码数据
            var countDownTime = it.obj as Int
            if (countDownTime > 0) {
                sendCodeView.isEnabled = false
                val message = mHandler.obtainMessage()
                message.what = it.what
                countDownTime -= 1
                message.obj = countDownTime
                sendCodeView.text = "已发送(${message.obj}秒)"
                mHandler.sendMessageDelayed(message, 1000)
            } else {
                sendCodeView.isEnabled = true
                sendCodeView.text = "发送验证码"
            }
            return true
        }
        // Any other message is left to the base activity.
        return super.handleMessageImp(it)
    }


    /**
     * The resource variant goes through ProgressDialogHelper rather than the LoginLoadingDialog
     * used by the string variant.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }


    /**
     * The dialog is created once and then reused. Its text is set only on creation, so later calls
     * show it again with the original text.
     */
    override fun showProgress(text: String?) {
        if (!isFinishing) {
            if (mProgressDialog == null) {
                var msg = text
                if (msg == null) msg = ""
                mProgressDialog = LoginLoadingDialog(this)
                mProgressDialog.setLoadingText(msg)
                // Back closes the dialog through progressCancel. Returning false lets the dialog
                // still handle the key itself.
                mProgressDialog.setKeyListener { dialog, keyCode, event ->
                    //点击返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressCancel()
                    }
                    false
                }
            }
            mProgressDialog.show()
        }
    }

    /**
     * The callback is moved out of the static field first. The content view must exist before
     * showProgress and initViews, which look up views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //打点
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("login_by_other_phone_page"))
        //初始化
        callback = sCallback
        // Clearing the static field keeps it from holding the callback after this launch.
        sCallback = null

        // The cast throws if the router returns null.
        val provider = YWRouter.navigation(ILoginServerApi::class.java) as ILoginServerApi
        loginServerApi = provider
        phoneBindController = loginServerApi.getPhoneBindController()
        setContentView(R.layout.xx_layout_login)
        //这里需要先展示，不能在页面初始化之前展示
        showProgress(getString(R.string.loading_word))
        //执行页面相关基础UI初始化
        initViews()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The base class closes the activity, then the caller is told of the cancel with code -1.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishWithResult()
    }

    override fun onUserInteraction() {
        // User interaction is reported to SilentCallMonitor before the base handling runs.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //区码选择返回，更新区号
        super.onActivityResult(requestCode, resultCode, data)
        // Only the area picker's result is handled; a missing or empty "code" extra keeps the
        // current area.
        if (requestCode == 10101 && data != null) {
            val area = data.getStringExtra("code")
            if (!TextUtils.isEmpty(area)) {
                phoneAreaView.text = area
            }
        }
    }

    companion object {
        /**
         * The message what value for the send-code countdown ticks.
         */
        const val MESSAGE_HANDLE_COUNT_DOWN = 100

        /**
         * Intent extra key for the login-info Bundle, which is required by getLoginInfoBundle.
         */
        @JvmStatic
        val LOGIN_INFO: String = "loginInfo"

        /**
         * The launcher stores the callback here before starting the activity, and onCreate takes
         * it and clears this field.
         */
        @JvmStatic
        internal var sCallback: IPhoneBindCallback? = null
    }
}

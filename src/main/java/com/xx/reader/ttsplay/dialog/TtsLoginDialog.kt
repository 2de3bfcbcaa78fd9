/*
 * Shows a bottom-sheet login panel for the TTS player and reports login results to a listener.
 * onViewCreated reads the bid and ccid arguments, then initView binds the buttons, click tracking
 * and the agreement checkbox, picks the button layout from LoginConfig's login mode and registers
 * a broadcast receiver for login results. Button taps go through toLogin, which either opens
 * XXLoginActivity or starts a one-key login on the host ReaderBaseActivity. The receiver forwards
 * each result to loginStatus, onResume closes the panel once the user is logged in, and
 * onDestroyView unregisters the receiver.
 */
package com.xx.reader.ttsplay.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginConfig
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.login.client.impl.NoPwdLoginUtil
import com.qq.reader.login.client.impl.XXLoginActivity
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.LoginLoadingDialog
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.ttsplay.XxTtsLoginStatusListener
import com.ixlefen.baseutil.ext.toJson

class TtsLoginDialog : BaseUbtDialogFragment() {
    /**
     * Read from the host activity's "is_no_display" extra in initView; finish() and the progress
     * dialog's back-key handler act only when it is true.
     */
    var noDisplay = false
    lateinit var loginBtn: TextView
    lateinit var loginOtherBtn: TextView
    lateinit var oneKeyLoginBtn: TextView
    lateinit var oneKeyBubble: TextView
    lateinit var mCheckBox: CheckBox
    lateinit var mUserAgreementText: TextView

    /**
     * Mirrors the checkbox and starts unchecked; one-key login is refused until it becomes true.
     */
    var mIsCheck: Boolean = false
    lateinit var mDismiss: ImageView
    /**
     * Created lazily by showProgress and set back to null by progressCancel only after a
     * successful cancel.
     */
    var mProgressDialog: LoginLoadingDialog? = null

    var loginReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the "loginSuccess" extra falls back to false, so it is reported
            // as a failure.
            val bSuccess = intent.getBooleanExtra("loginSuccess", false)
            if(bSuccess) {
                loginStatus?.onLoginSuccess()
            } else {
                loginStatus?.onLoginFailed()
            }
        }
    }

    /**
     * The explicit close paths go through here; onDestroyView releases the receiver registered at
     * the end of initView, whichever way the dialog closes.
     */
    private fun dialogDismiss() {
        dismiss()
    }

    private fun noAgreePrivacy() {
        toast("请先同意用户协议")
        val animation: Animation = AnimationUtils.loadAnimation(
            requireActivity(), R.anim.login_agreement_shake
        )
        mCheckBox.startAnimation(animation)
        mUserAgreementText.startAnimation(animation)
    }

    /**
     * With the default type of -1 it opens the full login screen; any other type starts that login
     * directly on the host, which must be a ReaderBaseActivity or the cast throws. Nothing happens
     * if the user is already logged in.
     */
    private fun toLogin(mActivity: Activity, mLoginType: Int = -1): Boolean {
        val activity = mActivity as ReaderBaseActivity
        if (!LoginManager.isLogin()) {
            if (mLoginType == -1) {
                val it = Intent()
                it.setClass(activity, XXLoginActivity::class.java)
                it.putExtra("is_no_display", false)
                activity.startActivity(it)
            } else {
                // The agreement check applies only to typed one-key logins; the full login screen
                // opens without it.
                if(!this.mIsCheck) {
                    noAgreePrivacy()
                    return false
                }
                activity.showProgress(ReaderApplication.getApplicationImp().getString(R.string.accounts_loading))
                activity.startLogin(mLoginType, 0, true)
                // The host's own progress indicator, shown just above, is removed when the host
                // runs this next-login task.
                activity.setLoginNextTask {
                    activity.progressCancel()
                }
            }
        }
        // The result is false on every path, and the click handlers here ignore it.
        return false
    }

    var loginStatus: XxTtsLoginStatusListener? = null

    /**
     * Filled from the fragment arguments in onViewCreated before initView builds the tracking
     * maps, and empty when no argument was passed.
     */
    private var mBid: String = ""
    private var mCcid: String = ""


    private fun toast(text: String?) {
        if(TextUtils.isEmpty(text)) {
            return
        }
        ReaderToast.makeTextWithMessage(requireActivity(), text, Toast.LENGTH_SHORT)
            .show()
    }


    /**
     * Tags the panel's exposure data with a fixed page id and attaches bid and ccid as a JSON
     * string under "x5".
     */
    override fun collect(dataSet: DataSet?) {
        dataSet?.put("pdid", "player_login_panel")
        dataSet?.put("x2", "1")
        val map: MutableMap<String, String> = HashMap()
        map.put("bid", mBid)
        map.put("ccid", mCcid)
        dataSet?.put("x5", map.toJson())
    }

    /**
     * Set up in the constructor so the window is anchored to the bottom and uses the menu
     * animation before it is shown.
     */
    init {
        this.setGravity(Gravity.BOTTOM);
        this.setWindowAnimStyleRes(R.style.Animation_menuAnim)
    }


    /**
     * Does nothing unless noDisplay is set; otherwise it closes the panel and asks the host to
     * skip its transition animation.
     */
    fun finish() {
        if (! noDisplay) {
            return
        }
        dialogDismiss()
        try {
            // The SDK string is parsed here, so a parse error is caught by the try and logged
            // instead of crashing.
            if (Build.VERSION.SDK != null && Integer.valueOf(Build.VERSION.SDK) >= 5) {
                requireActivity().overridePendingTransition(
                    0, 0
                )
            }
        } catch (e: Exception) {
            Logger.i(TAG, "finish has error:$e")
        }

    }

    @SuppressLint("ResourceAsColor")
    fun initView() {
        noDisplay = activity?.intent?.getBooleanExtra("is_no_display", false)!!
        // Uses mBid and mCcid, which is why onViewCreated assigns them before calling initView;
        // the same JSON is bound to each button's click statistics.
        val map: MutableMap<String, String> = HashMap()
        map.put("bid", mBid)
        map.put("ccid", mCcid)
        loginBtn = dialog!!.findViewById(R.id.tts_login_btn)
        loginBtn.setOnClickListener {
            var activity = requireActivity()
            toLogin(activity)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(loginBtn, AppStaticButtonStat("login_now", map.toJson()))
        loginOtherBtn = dialog!!.findViewById(R.id.tts_other_login_btn)
        loginOtherBtn.setOnClickListener {
            var activity = requireActivity()
            toLogin(activity)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(loginOtherBtn, AppStaticButtonStat("login_other", map.toJson()))

        oneKeyLoginBtn = dialog!!.findViewById(R.id.tts_one_key_login_btn)
        StatisticsBinder.bindStatistical(oneKeyLoginBtn, AppStaticButtonStat("login_last_time", map.toJson()))
        oneKeyBubble = dialog!!.findViewById(R.id.tts_last_login_tag_iv)
        mCheckBox = dialog!!.findViewById(R.id.tts_user_agreement_checkbox)
        // Restores the remembered state onto the checkbox, which matters when the view is rebuilt.
        mCheckBox.isChecked = mIsCheck
        mCheckBox.setOnCheckedChangeListener { button, isChecked ->
            mIsCheck = isChecked
            EventTrackAgent.onClick(button)
        }
        mUserAgreementText = dialog!!.findViewById(R.id.tts_user_agreement_text)
        mUserAgreementText.movementMethod = LinkMovementMethod.getInstance()
        // A highlight color of 0 is transparent, so tapping a link inside the agreement text
        // leaves no colored background.
        mUserAgreementText.highlightColor = 0
        mUserAgreementText.text = NoPwdLoginUtil.buildAgreementText(requireActivity(), -1)
        // Mode 1 keeps the layout's button text and mode 2 replaces it; in both, the one-key
        // button calls toLogin with the mode as the login type. Any other mode gets no one-key
        // listener.
        when(LoginConfig.getLoginMode()) {
           1 -> {
               oneKeyLoginBtn.setOnClickListener {
                   var activity = requireActivity()
                   toLogin(activity, 1)
                   EventTrackAgent.onClick(it)
               }
           }
           2 -> {
               oneKeyLoginBtn.text = "微信一键登录"
               oneKeyLoginBtn.setOnClickListener {
                   var activity = requireActivity()
                   toLogin(activity, 2)
                   EventTrackAgent.onClick(it)
               }
           }
           else -> {
               // Only the plain login button stays, so the agreement checkbox and the one-key path
               // are not reachable in this mode.
               loginOtherBtn.visibility = View.GONE
               oneKeyLoginBtn.visibility = View.GONE
               oneKeyBubble.visibility = View.GONE
               mCheckBox.visibility = View.GONE
               mUserAgreementText.visibility = View.GONE
               loginBtn.visibility = View.VISIBLE
           }
        }

        mDismiss = dialog!!.findViewById(R.id.tts_login_view_dismiss)
        mDismiss.setOnClickListener {
            dialogDismiss()
            EventTrackAgent.onClick(it)
        }
        mDismiss.drawable.setTint(resources.getColor(R.color.surface1))
        // Registered on the host activity, so it must be unregistered in onDestroyView;
        // registering twice without that would leave an extra receiver.
        ReceiverMonitor.registerReceiver(requireActivity(), loginReceiver, IntentFilter("com.xx.reader.loginok"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View?
        try {
            v = inflater.inflate(R.layout.tts_login_dialog, container, false)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments become empty strings, so the tracking maps never contain null values.
        mBid = arguments?.getString("bid") ?: ""
        mCcid = arguments?.getString("ccid") ?: ""
        initView()
    }

    override fun onDestroyView() {
        try {
            ReceiverMonitor.unregisterReceiver(requireActivity(), loginReceiver)
        } catch (e: Exception) {
            // Never registered.
        }
        super.onDestroyView()
    }

    /**
     * After returning from XXLoginActivity with a successful login, the panel closes itself here.
     */
    override fun onResume() {
        super.onResume()
        if (LoginManager.isLogin()) {
            dialogDismiss()
        }
    }

    fun setLoginStatusListener(listener: XxTtsLoginStatusListener) {
        loginStatus = listener
    }

    /**
     * Skips a finishing host. If the dialog exists but is not showing, the reference is kept, and
     * showProgress will show that same instance again.
     */
    fun progressCancel() {
        if(requireActivity().isFinishing) {
            return
        }
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            try {
                mProgressDialog!!.cancel()
                mProgressDialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object{
        private const val TAG = "TtsLoginDialogView"
    }

    fun showProgress(msg: String?) {
        if(requireActivity().isFinishing) {
            return
        }
        // The message is applied only when the dialog is first created; later calls reuse the old
        // text and only show it again.
        if (mProgressDialog == null) {
            val text = msg ?: ""
            mProgressDialog = LoginLoadingDialog(requireActivity())
            mProgressDialog!!.setMessage(text);
            // Back cancels the progress and, when noDisplay is set, also closes the panel through
            // finish.
            mProgressDialog!!.setKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    progressCancel()
                    if(noDisplay) {
                        finish()
                    }
                }
                // Returning false leaves the key event unconsumed, so the loading dialog still
                // handles back by its default behavior.
                false
            })
        }
        mProgressDialog!!.show()
    }

}

/*
 * Keeps one process-wide login coordinator that picks a login helper by numeric type and sends
 * login, logout, activity results and token refresh to it. The current helper lives in one field;
 * the constructor, login and updateLoginHelper replace it through createLoginHelper, which keeps
 * the existing instance when its class already matches. Sending phone verify codes and binding
 * phones go straight to the YWLogin library, and their results reach callers on the main thread
 * through runOnMainThread and the handler built at construction. setLoginListener has to run
 * before login, because login hands the stored listener to the helper it starts.
 */
package com.ixlefen.reader.login.server.impl

import com.qq.reader.common.login.view.SimpleYWLoginCallback
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.login.server.api.ILoginListener
import com.ixlefen.reader.login.server.api.IPhoneBindCallback
import com.ixlefen.reader.login.server.api.IPhoneBindController
import com.ixlefen.reader.login.server.api.IPhoneBindRenderProvider
import com.ixlefen.reader.login.server.api.ITokenRefreshListener
import com.ixlefen.reader.login.server.api.IVerifyNumCallback
import com.ixlefen.reader.login.server.impl.phone.PhoneLoginHelper
import com.ixlefen.reader.login.server.impl.qidian.QDLoginHelper
import com.ixlefen.reader.login.server.impl.qqlogin.QQLoginHelper
import com.ixlefen.reader.login.server.impl.wxlogin.WXLoginHelper
import com.ixlefen.ywlogin.YWLogin
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback
import com.ixlefen.ywlogin.login.YWLoginManager

import java.util.HashMap

class LoginServerManger private constructor() {

    /**
     * Holder object for the singleton: the instance is built the first time getInstance reads it,
     * so the handler below binds to the looper of that first calling thread.
     */
    private object Helper {
        val instance = LoginServerManger()
    }

    // Reads the not yet assigned field on purpose: the first helper is always created fresh
    private var loginHelper: BaseLoginHelper = createLoginHelper(LoginServerConfig.getLoginType())
    /**
     * login hands this to the chosen helper before starting it; release sets it back to null.
     */
    private var loginListener: ILoginListener? = null
    /**
     * Only stored and returned here; release logs it but leaves it set.
     */
    private var phoneBindRenderProvider: IPhoneBindRenderProvider? = null
    private var phoneBindController: IPhoneBindController? = null

    /**
     * 登录处理的handler
     */
    private var handler: Handler? = run {
        // Looper.myLooper() is null on a thread without a looper, and then handler stays null, so
        // runOnMainThread cannot post work from background threads.
        val myLooper = Looper.myLooper()
        return@run if (myLooper != null) {
            Handler(myLooper)
        } else {
            null
        }
    }

    @JvmName("getPhoneBindController")
    fun getPhoneBindController(): IPhoneBindController {
        // When phoneBindController is null, each call builds a new default controller that binds
        // the phone through YWLogin.
        return this.phoneBindController ?: object : IPhoneBindController {
            override fun startPhoneBind(extra: Bundle, callback: IPhoneBindCallback) {
                // The uin and key come under plain keys, while the phone number, code and session
                // key come under the PHONE_* keys that obtainPhoneVerifyNum also uses.
                val loginKey = extra.getString("loginKey")
                val loginUin = extra.getString("loginUin")
                val phone = extra.getString("PHONE_NUMBER")
                val verifyCode = extra.getString("PHONE_VERIFY_CODE")
                val sessionKey = extra.getString("PHONE_SEND_SESSION_KEY")
                // The parameters are checked before the bind request is sent, and the session key
                // is the one delivered by a successful verify-code send.
                LoginUtil.checkBindParams(loginUin, loginKey, phone, verifyCode, sessionKey)
                YWLogin.phoneBind(loginUin, loginKey, phone, verifyCode, sessionKey, phoneCodeBindCallback(callback))
            }

            override fun startPhoneBindWithActivity(activity: Activity, extra: Bundle, callback: IPhoneBindCallback) {
                val loginKey = extra.getString("loginKey")
                val loginUin = extra.getString("loginUin")
                LoginUtil.checkLoginParams(loginUin, loginKey)
                // The one-key bind takes only the uin and key, with no phone number or verify
                // code.
                YWLogin.phoneAutoBindWithoutUI(activity, loginUin, loginKey, oneKeyBindCallback(callback))
            }
        }
    }

    fun getPhoneBindRenderProvider(): IPhoneBindRenderProvider? {
        return phoneBindRenderProvider
    }

    @JvmName("isLoginAvailable")
    fun isLoginAvailable(): Boolean {
        // The answer comes from whichever helper is current, so it can change after login or
        // updateLoginHelper.
        return loginHelper.hasLoginUin()
    }

    fun login(activity: Activity, loginInfo: Bundle) {
        Logger.i(TAG, "login 触发登录", true)

        // A bundle without login_type gives -1, which createLoginHelper maps to NoLoginHelper; the
        // error is logged, but the flow still reaches that helper, whose startLogin only logs.
        val loginType = loginInfo.getInt("login_type", -1)
        loginHelper = createLoginHelper(loginType)
        if (loginHelper is NoLoginHelper) {
            Logger.e(TAG, "login loginHelper is NoLoginHelper 异常场景!", true)
        }
        // The order is: release the chosen helper, hand it the current listener, then start the
        // login.
        loginHelper.release()
        Logger.i(TAG, "开始登录,登录类型: " + loginType + " 登录监听: " + loginListener, true)
        loginHelper.setLoginListener(loginListener)
        loginHelper.startLogin(activity, loginInfo)
    }

    fun onExtraEvent(extra: Bundle) {
        loginHelper.logout(extra)
    }

    fun requestPhoneVerifyNum(activity: Activity, callback: IVerifyNumCallback?, extra: Bundle) {
        obtainPhoneVerifyNum(activity, callback, extra)
    }

    fun obtainPhoneVerifyNum(activity: Activity, callback: IVerifyNumCallback?, extra: Bundle) {
        val loginKey = extra.getString("loginKey")
        val loginUin = extra.getString("loginUin")
        // Missing keys default to "", so they fall into the empty checks below and raise an
        // explicit NullPointerException.
        val phoneArea = extra.getString("PHONE_AREA", "")
        val phoneNumber = extra.getString("PHONE_NUMBER", "")
        val verifyType = extra.getInt("PHONE_VERIFY_TYPE", 1)

        if (TextUtils.isEmpty(phoneArea)) {
            throw NullPointerException("LoginCommonConstant.PHONE_AREA 不可为空")
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            throw NullPointerException("LoginCommonConstant.PHONE_NUMBER 不可为空")
        }
        // Example: area "+86" with number "123" sends "123", and area "+44" with number "123"
        // sends "+44123".
        val phone = if (TextUtils.isEmpty(phoneArea) || phoneArea == "+86") {
            phoneNumber
        } else {
            phoneArea + phoneNumber
        }

        // Built once per request and shared by whichever callback fires, so the stat dimensions of
        // one send never mix with those of another.
        val dimens = HashMap<String, String>()
        YWLoginManager.getInstance().sendPhoneCode(activity, loginUin, loginKey, phone, verifyType, 1, object : SimpleYWLoginCallback() {
            override fun onError(retCode: Int, retMsg: String) {
                super.onError(retCode, retMsg)
                val params = Bundle()
                // Error code -11047 gets its own toast text saying the phone's bound-account limit
                // is exceeded; every other error shows the server message.
                if (retCode == -11047) {
                    params.putString("PHONE_TOAST_MSG", "该手机号绑定账号数已超限")
                } else {
                    params.putString("PHONE_TOAST_MSG", retMsg)
                }
                params.putBoolean("PHONE_SEND_SUCCESS", false)

                dimens["isok"] = "0"
                dimens["yw_error_code"] = retCode.toString()
                RDM.stat("event_login_by_getcode", false, 0L, 0L, dimens, false, false, Init.applicationContext)
                LoginFunnelStatUtil.reportLoginEnd("sendcode", dimens)

                // The callback is optional; when it is null the result is only reported to the
                // stats.
                runOnMainThread { callback?.onVerifyNumSent(params) }
            }

            override fun onSendPhoneCode(sessionKey: String) {
                super.onSendPhoneCode(sessionKey)
                val params = Bundle()
                // A success callback with an empty session key counts as a failure and is recorded
                // with yw_error_code "-1".
                if (!TextUtils.isEmpty(sessionKey)) {
                    params.putString("PHONE_TOAST_MSG", "验证码已发送")
                    params.putBoolean("PHONE_SEND_SUCCESS", true)
                    params.putString("PHONE_SEND_SESSION_KEY", sessionKey)

                    dimens["isok"] = "1"
                    RDM.stat("event_login_by_getcode", true, 0L, 0L, dimens, false, false, Init.applicationContext)
                    LoginFunnelStatUtil.reportLoginFailure("sendcode")
                } else {
                    params.putString("PHONE_TOAST_MSG", "验证码发送失败")
                    params.putBoolean("PHONE_SEND_SUCCESS", false)

                    dimens["isok"] = "0"
                    dimens["yw_error_code"] = "-1"
                    RDM.stat("event_login_by_getcode", false, 0L, 0L, dimens, false, false, Init.applicationContext)
                    LoginFunnelStatUtil.reportLoginEnd("sendcode", dimens)
                }

                runOnMainThread { callback?.onVerifyNumSent(params) }
            }
        })

        // The start event is reported after the send request is issued.
        LoginFunnelStatUtil.reportLoginStart("sendcode")
    }

    fun handleActivityResult(activity: Activity, data: Bundle?) {
        loginHelper.onActivityStart(activity, data)
    }

    /**
     * Code already on the main thread runs at once; from any other thread the task is posted to
     * handler, and it is dropped if handler is null.
     */
    fun runOnMainThread(task: () -> Unit) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            task()
        } else {
            handler?.post {
                task()
            }
        }
    }

    fun refreshToken(data: Bundle?, onTokenRefreshListener: ITokenRefreshListener?) {
        LoginFunnelStatUtil.reportCheckStatusStart()
        // The listener is wrapped, so the status-check end event is reported ("1" on success, "0"
        // on error) before the caller is told.
        loginHelper.refreshToken(data, refreshTokenCallback(onTokenRefreshListener))
    }

    fun updateLoginHelper() {
        // Reloads the configured type; if the current helper already has the matching class, that
        // same instance is kept.
        loginHelper = createLoginHelper(LoginServerConfig.getLoginType())
    }

    fun setLoginListener(listener: ILoginListener?) {
        loginListener = listener
    }

    fun setPhoneBindRenderProvider(provider: IPhoneBindRenderProvider) {
        phoneBindRenderProvider = provider
    }

    fun release() {
        Logger.i(TAG, "release: $loginListener $phoneBindRenderProvider", true)
        loginListener = null
        // After this, results from background threads are no longer delivered by runOnMainThread;
        // phoneBindRenderProvider and loginHelper are left as they are.
        handler = null
    }

    private fun createLoginHelper(loginType: Int): BaseLoginHelper {
        // Types 1, 2, 51, 50 and 52 choose the QQ, WX, phone, QD and YW helpers, and any other
        // value, such as -1, gives a new NoLoginHelper. Example: type 51 while a PhoneLoginHelper
        // is current returns that same object, while type 2 replaces it with a new WXLoginHelper.
        return when (loginType) {
            1 -> loginHelper.takeIf { it is QQLoginHelper } ?: QQLoginHelper()
            2 -> loginHelper.takeIf { it is WXLoginHelper } ?: WXLoginHelper()
            51 -> loginHelper.takeIf { it is PhoneLoginHelper } ?: PhoneLoginHelper()
            50 -> loginHelper.takeIf { it is QDLoginHelper } ?: QDLoginHelper()
            52 -> loginHelper.takeIf { it is YWLoginHelper } ?: YWLoginHelper()
            else -> NoLoginHelper()
        }
    }

    /** Passes the result of a phone bind by verify code on to the caller, on the main thread. */
    private fun phoneCodeBindCallback(callback: IPhoneBindCallback): DefaultYWCallback {
        return object : DefaultYWCallback() {
            override fun onPhoneBind() {
                runOnMainThread { callback.onSuccess() }
            }

            override fun onError(code: Int, msg: String?) {
                runOnMainThread { callback.onError(code, msg ?: "") }
            }
        }
    }

    /** Passes the result of a one-key phone bind on to the caller, on the main thread. */
    private fun oneKeyBindCallback(callback: IPhoneBindCallback): DefaultYWCallback {
        return object : DefaultYWCallback() {
            override fun onPhoneAutoBind() {
                runOnMainThread { callback.onPhoneAutoBind() }
            }

            override fun onPhoneAutoBindCancel(code: Int, msg: String?) {
                runOnMainThread { callback.onPhoneAutoBindCancel(code, msg ?: "") }
            }

            override fun onError(code: Int, msg: String?) {
                runOnMainThread { callback.onError(code, msg ?: "") }
            }
        }
    }

    /** Reports the end of the status check, then tells the caller. */
    private fun refreshTokenCallback(listener: ITokenRefreshListener?): ITokenRefreshListener {
        return object : ITokenRefreshListener {
            override fun onSuccess(bundle: Bundle?) {
                LoginFunnelStatUtil.reportCheckStatusEnd("1")
                listener?.onSuccess(bundle)
            }

            override fun onError(throwable: Throwable?, bundle: Bundle?) {
                LoginFunnelStatUtil.reportCheckStatusEnd("0")
                listener?.onError(throwable, bundle)
            }
        }
    }

    companion object {
        private const val TAG = "LoginServerManger"

        @JvmStatic
        fun getInstance(): LoginServerManger {
            return Helper.instance
        }
    }
}

/*
 * Provides the shared login flow that each concrete login type extends, holding the current
 * listener and a map of tracking parameters. On success it stores uin, key and type in
 * LoginServerConfig and runs the subclass performLogin. It then, on the main thread, notifies the
 * listener, calls release and finishes the collected login activities. On failure it logs out,
 * maps the exception to a fail code, calls notifyLoginFailed and notifies the listener the same
 * way. The nested callbacks drive the phone check: a bound phone completes login, otherwise
 * binding starts and its result ends in success or failure.
 */
package com.ixlefen.reader.login.server.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.impl.XXLoginActivityCollector
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor
import com.ixlefen.reader.login.server.api.ILoginListener
import com.ixlefen.reader.login.server.api.IPhoneBindCallback
import com.ixlefen.reader.login.server.api.ITokenRefreshListener
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import org.json.JSONObject

private const val TAG = "BaseLoginHelper"

abstract class BaseLoginHelper {

    /**
     * Receives the success or error notification; release sets it to null after that, so later
     * outcomes reach no one until setLoginListener runs again.
     */
    private var loginListener: ILoginListener? = null
    /**
     * Tracking values such as yw_error_code and param_FailCode collect here until release clears
     * them.
     */
    private val trackParams: HashMap<String, String> = HashMap()

    abstract fun getLoginType(): Int

    abstract fun performLogin(loginUin: String?, loginKey: String?, extraData: JSONObject?)

    abstract fun notifyLoginFailed(errCode: Int, errMsg: String?, throwable: Exception?)

    abstract fun startLogin(context: Activity, bundle: Bundle?)

    abstract fun refreshToken(bundle: Bundle?, listener: ITokenRefreshListener?)

    abstract fun onLogout(bundle: Bundle?)

    open fun onActivityStart(context: Activity, bundle: Bundle?){}

    /**
     * Reached from QueryUserBindPhoneCallback when the phone is already bound, and ends in the
     * normal success path.
     */
    protected open fun handleAlreadyBindPhone(loginUin: String?, loginKey: String?, extraData: JSONObject?) {
        logAction("alreadyBindPhone", "已经绑定手机号")
        handleLoginSuccess(loginUin, loginKey, extraData)
    }

    protected open fun handleAutoBindSuccess(loginUin: String?, loginKey: String?, extraData: JSONObject?) {
        handleLoginSuccess(loginUin, loginKey, extraData)
    }

    /**
     * Value the nested callbacks pass as errCode to onLoginFailed; it is 0 unless a subclass
     * overrides it.
     */
    open fun getFallbackLoginType(): Int = 0

    open fun bindPhoneNumber(
        context: Activity, loginUin: String?, loginKey: String?,
        callback: DefaultYWCallback?
    ) {
        logAction("bindPhoneNumber", "开始绑定手机号")

        val bundle = Bundle().apply {
            putString("loginKey", loginKey)
            putString("loginUin", loginUin)
        }
        // If no render provider is registered, the ?. call skips the whole bind and the callback
        // is never invoked, so the login neither succeeds nor fails here.
        LoginServerManger.getInstance().getPhoneBindRenderProvider()
            ?.startPhoneBind(context, bundle, object : IPhoneBindCallback {
                override fun onPhoneAutoBind() {
                    callback?.onPhoneAutoBind()
                }

                override fun onError(code: Int, msg: String) {
                    callback?.onError(code, msg)
                }

                override fun onPhoneAutoBindCancel(code: Int, msg: String) {
                    callback?.onPhoneAutoBindCancel(code, msg)
                }
            })
    }

    protected fun createErrorBundle(errMsg: String?, loginType: Int, errCode: Int): Bundle = Bundle().apply {
        putString("errMsg", errMsg)
        putInt("login_type", loginType)
        putInt("errCode", errCode)
    }

    protected fun createLoginBundle(): Bundle = Bundle().apply {
        putInt("login_type", getLoginType())
    }

    /**
     * Credentials are stored and performLogin runs on the calling thread before the main-thread
     * block is posted.
     */
    open fun handleLoginSuccess(loginUin: String?, loginKey: String?, extraData: JSONObject?) {
        LoginServerConfig.setLoginUin(loginUin)
        LoginServerConfig.setLoginKey(loginKey)
        LoginServerConfig.setLoginType(getLoginType())
        logAction("loginSuccess", "准备交由 innerLoginSuccess 处理")
        performLogin(loginUin, loginKey, extraData)
        dispatchToManager {
            logAction("loginSuccess", "主线通知登录完成 : loginListener == null: ${loginListener == null}")
            loginListener?.onLoginSuccess(createLoginBundle())
            release()
            XXLoginActivityCollector.finishAll()
        }
    }


    /**
     * Tests the stored login key, not the uin: an empty key means not logged in.
     */
    open fun hasLoginUin(): Boolean {
        return !TextUtils.isEmpty(LoginServerConfig.getLoginKey())
    }

    open fun onLoginFailed(errCode: Int, errMsg: String?, throwable: Exception?) {
        val loginType = getLoginType()
        // Logout runs first, with isTriggerByOutOfDate true only when errCode is -1, so the logout
        // broadcast carries that flag.
        logout(Bundle().apply {
            putBoolean("isTriggerByOutOfDate", -1 == errCode)
        })

        LoginServerConfig.setLoginType(-1)

        // 上报埋点
        var failCode = 10000
        // Maps the throwable to a fail code: timeout 1001, refused connection 1005, other socket
        // error mentioning No route 1006, IllegalArgumentException 1007, anything else 10000. For
        // example, a ConnectException whose message contains ECONNREFUSED gives 1005. A null
        // message also compares unequal to -1, so it takes the socket code too.
        when (throwable) {
            is SocketTimeoutException -> failCode = 1001
            is SocketException -> {
                if (throwable is ConnectException) {
                    if (throwable.message?.indexOf("ECONNREFUSED") != -1) {
                        failCode = 1005
                    }
                } else {
                    if (throwable.message?.indexOf("No route") != -1) {
                        failCode = 1006
                    }
                }
            }
            is IllegalArgumentException -> failCode = 1007
        }

        trackParams["param_FailCode"] = failCode.toString()
        logAction("loginFailed", "登录失败: $errCode $errMsg")
        notifyLoginFailed(errCode, errMsg, throwable)
        dispatchToManager {
            logAction("loginFailed", "主线程通知失败: $errCode $errMsg")
            loginListener?.onLoginError(null, createErrorBundle(errMsg, loginType, errCode))
            release()
        }
    }

    open fun logout(bundle: Bundle?) {
        // Read before the stored values are cleared so the broadcast can still carry the old uin,
        // which is added only when non-empty.
        val loginUIN = LoginServerConfig.getLoginUin()
        logAction("logout", "loginUIN: $loginUIN loginType: ${LoginServerConfig.getLoginType()}")
        LoginServerConfig.setLoginKey("")
        LoginServerConfig.setLoginType(-1)
        LoginServerConfig.setLoginUin("")
        onLogout(bundle)
        var isTriggerByOutOfDate = false
        var logoutMsg: String? = null
        // A null bundle leaves the defaults: not out of date and no message.
        bundle?.run {
            isTriggerByOutOfDate = getBoolean("isTriggerByOutOfDate", false)
            logoutMsg = getString("logout_msg", null)
        }
        val intent = Intent().apply {
            action = LoginCommonConstant.LOGOUT_ACTION
            putExtra(LoginCommonConstant.LOGOUT_MSG_ACTION, logoutMsg)
            putExtra(LoginCommonConstant.LOGOUT_OUTOFDATE_ACTION, isTriggerByOutOfDate)
            if (!TextUtils.isEmpty(loginUIN)) {
                putExtra(LoginCommonConstant.LOGOUT_UIN_KEY, loginUIN)
            }
        }

        RelationBootMonitor.sendBroadcast(Init.applicationContext, intent)
    }

    /**
     * Listener notifications go through LoginServerManger so they run on the main thread.
     */
    protected fun dispatchToManager(action: () -> Unit) {
        LoginServerManger.getInstance().runOnMainThread(action)
    }


    fun setLoginListener(listener: ILoginListener?) {
        loginListener = listener
    }

    protected fun getLoginListener(): ILoginListener? {
        return loginListener
    }


    /**
     * Returns the live map, not a copy; the nested callbacks write yw_error_code into it, and
     * entries stay until release clears them.
     */
    fun getTrackParams() :MutableMap<String, String>{
       return trackParams
    }

    open fun release() {
        trackParams.clear()
        logAction("release", "释放 loginListener: $loginListener" +  " 登录类型: {${getLoginType()}}")
        loginListener = null
    }

    open fun logAction(action: String?, result: String?) {
        Logger.i(TAG, "action:$action | result:$result", true)
    }


    /**
     * Finishes the login after a bind attempt. Error and cancel both record the code under
     * yw_error_code, the key LoginFunnelStatUtil.reportLoginEnd reads, then fail with the fallback
     * value. Auto-bind passes the saved credentials to handleAutoBindSuccess.
     */
    private class BindPhoneNumberCallback(
        private val loginHelper: BaseLoginHelper,
        private val loginUin: String?,
        private val loginKey: String?,
        private val extraData: JSONObject?,
    ) : DefaultYWCallback() {
        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            loginHelper.getTrackParams()["yw_error_code"] = code.toString()
            loginHelper.onLoginFailed(
                loginHelper.getFallbackLoginType(),
                msg, Exception("login onError $code $msg")
            )
        }

        override fun onPhoneAutoBind() {
            super.onPhoneAutoBind()
            loginHelper.handleAutoBindSuccess(loginUin, loginKey, extraData)
        }

        override fun onPhoneAutoBindCancel(code: Int, msg: String) {
            super.onPhoneAutoBindCancel(code, msg)
            loginHelper.getTrackParams()["yw_error_code"] = code.toString()
            loginHelper.onLoginFailed(
                loginHelper.getFallbackLoginType(),
                msg, Exception("login onError $code $msg")
            )
        }
    }

    /**
     * 查询用户是否已绑定手机号的回调
     */
    internal class QueryUserBindPhoneCallback : DefaultYWCallback() {
        /**
         * loginHelper and activity are lateinit and must be assigned before the SDK calls back, or
         * access throws UninitializedPropertyAccessException.
         */
        lateinit var loginHelper: BaseLoginHelper
        var loginUin: String? = null
        var loginKey: String? = null
        var extraData: JSONObject? = null
        lateinit var activity: Activity

        override fun onError(code: Int, msg: String?) {
            loginHelper.getTrackParams()["yw_error_code"] = code.toString()
            // Fails with a fixed user-facing message; the SDK code goes only into the tracking map
            // and the exception text.
            loginHelper.onLoginFailed(
                loginHelper.getFallbackLoginType(),
                "登录失败，请重新登录", Exception("yw login code is $code")
            )
            loginHelper.logAction("queryUserBindPhone", "onError | code: $code msg: $msg")
        }

        override fun onPhoneIsBind(isBind: Boolean) {
            if (isBind) {
                loginHelper.handleAlreadyBindPhone(loginUin, loginKey, extraData)
            } else {
                // A fresh BindPhoneNumberCallback carries the same credentials so a successful
                // bind can still finish this login.
                loginHelper.bindPhoneNumber(activity, loginUin, loginKey, BindPhoneNumberCallback(loginHelper, loginUin, loginKey, extraData))
            }
            loginHelper.logAction("queryUserBindPhone", "phoneIsBind : $isBind")
        }
    }
}

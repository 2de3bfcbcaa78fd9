/*
 * Logs a user in by phone number through YWLogin, either with one-key login that needs no UI or
 * with an SMS verification code, chosen by a bundle flag in startLogin. Both paths end in
 * phoneLoginSuccess, which asks whether the account has a password. If it does not, the helper
 * opens PhonePasswordActivity before passing guid, key and any server response to
 * handleLoginSuccess. The login, cancel and password-check failures go to onLoginFailed with code
 * -9, after error codes are written into the shared track params. startLogin must run first,
 * because it sets isOneKey and the activity reference that the later callbacks and stat overrides
 * read.
 */
package com.ixlefen.reader.login.server.impl.phone

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.impl.PhonePasswordActivity
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.login.server.api.ITokenRefreshListener
import com.ixlefen.reader.login.server.impl.BaseLoginHelper
import com.ixlefen.reader.login.server.impl.LoginFunnelStatUtil
import com.qq.reader.common.login.view.SimpleYWLoginCallback
import com.ixlefen.ywlogin.YWLogin
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback
import com.ixlefen.ywlogin.model.YWLoginUserModel
import com.ixlefen.ywlogin.model.YWTeenagerStatusModel
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * 手机号登录
 */
class PhoneLoginHelper : BaseLoginHelper() {

    /**
     * Set on each startLogin call. It picks both the stat event name and the funnel label,
     * "onekey" or "phone", so it must stay unchanged until the login finishes.
     */
    private var isOneKey = false

    /**
     * Held weakly so a pending network callback does not keep a closed screen alive. It is read
     * only when the password screen has to be shown.
     */
    private var activityRef: WeakReference<Activity>? = null

    private fun startOneKeyLogin(activity: Activity) {
        YWLogin.phoneAutoLoginWithoutUI(activity, object : DefaultYWCallback() {
            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                logAction("一键登录", "判断能否一键登录：{code=$code,message=$message}")
                // Logs out with an empty bundle before the failure is reported, so the error path
                // starts from a logged-out state.
                logout(Bundle())
                // The same numeric code goes under both keys; for example, code 1001 stores "1001"
                // twice.
                getTrackParams().put("param_FailCode", code.toString())
                getTrackParams().put("yw_error_code", code.toString())
                onLoginFailed(-9, "登录失败", Exception("登录失败: $message"))
            }

            override fun onPhoneAutoLogin(userModel: YWLoginUserModel) {
                super.onPhoneAutoLogin(userModel)
                logAction("一键登录", "onPhoneAutoLogin success")
                getTrackParams().put("isok", "1")
                phoneLoginSuccess(userModel.ywGuid.toString(), userModel.ywKey.toString(), null)
            }

            override fun onPhoneAutoLoginCancel(errCode: Int, msg: String) {
                super.onPhoneAutoLoginCancel(errCode, msg)
                // A cancel records the literal "cancel" instead of a number and passes a null
                // message to onLoginFailed.
                getTrackParams().put("yw_error_code", "cancel")
                onLoginFailed(-9, null, Exception("取消一键登录 $msg"))
            }
        })
    }

    private fun loginByPhoneCode(bundle: Bundle) {
        // Missing keys read as "", so the checks below treat absent and empty values the same way.
        val phoneCode = bundle.getString("PHONE_VERIFY_CODE", "")
        val number = bundle.getString("PHONE_NUMBER", "")
        val sendSessionKey = bundle.getString("PHONE_SEND_SESSION_KEY", "")
        // Throws before any request is sent. The session key is not checked and is passed on even
        // when empty.
        if (TextUtils.isEmpty(phoneCode)) {
            throw NullPointerException("LoginCommonConstant.PHONE_LOGIN_VERIFY_CODE 不可为空")
        }
        if (TextUtils.isEmpty(number)) {
            throw NullPointerException("LoginCommonConstant.PHONE_LOGIN_NUMBER 不可为空")
        }
        YWLogin.phoneLogin(sendSessionKey, phoneCode, number, object : SimpleYWLoginCallback() {
            override fun onError(errCode: Int, msg: String) {
                super.onError(errCode, msg)
                getTrackParams().put("yw_error_code", errCode.toString())
                onLoginFailed(-9, msg, Exception("手机号登录失败: $msg"))
            }

            override fun onSuccess(response: JSONObject) {
                super.onSuccess(response)
                val loginResponse = YWLoginResponse.parse(response)
                // Success needs both a code of 0 and isSuccess(); if either fails, the parsed code
                // and message are reported as a failure.
                if (loginResponse.code == 0 && loginResponse.isSuccess()) {
                    phoneLoginSuccess(loginResponse.ywGuid.toString(), loginResponse.ywKey.toString(), response)
                } else {
                    val message = loginResponse.message
                    getTrackParams().put("yw_error_code", loginResponse.code.toString())
                    onLoginFailed(-9, message, Exception("手机号登录失败: $message"))
                }
            }

            // Teenager status is ignored on this path.
            override fun onTeenagerStatus(status: YWTeenagerStatusModel) {
            }
        })
    }

    private fun phoneLoginSuccess(ywGuid: String?, ywKey: String?, response: JSONObject?) {
        YWLogin.checkUserSetPassword(ywGuid, ywKey, object : DefaultYWCallback() {
            override fun onCheckUserSetPassword(status: Int) {
                // A status of 0 completes login at once. Any other status sends the user through
                // password setup first.
                if (status == 0) {
                    handleLoginSuccess(ywGuid, ywKey, response)
                } else {
                    val activity = activityRef?.get()
                    // If the screen is gone or closing, the password UI cannot be shown, so the
                    // whole login fails instead.
                    if (activity == null || activity.isFinishing) {
                        Logger.i("PhoneLoginHelper", "检查是否设置密码失败 activity error")
                        onLoginFailed(-9, "检查是否设置密码失败", null)
                    } else {
                        PhonePasswordActivity.start(activity, object : PhonePasswordActivity.OnPasswordObserver {
                            override fun onPasswordSubmit(password: String, onSubmit: (Boolean, String) -> Unit) {
                                // an empty password means the user cancelled
                                if (TextUtils.isEmpty(password)) {
                                    onLoginFailed(-9, "", null)
                                    Logger.e("PhoneLoginHelper", "用户取消密码设置")
                                } else {
                                    YWLogin.initUserPassword(ywGuid, ywKey, password, object : DefaultYWCallback() {
                                        // Reports the error only to the password screen through
                                        // onSubmit(false, ...). No login failure is raised here,
                                        // so the user can try again.
                                        override fun onError(errCode: Int, msg: String?) {
                                            Logger.e("PhoneLoginHelper", "请求密码设置失败 code:$errCode msg:$msg")
                                            onSubmit(false, msg ?: "设置密码失败")
                                        }

                                        override fun onInitUserPassword() {
                                            // The screen is told about the success before login
                                            // completes with the original guid, key and response.
                                            onSubmit(true, "设置密码成功")
                                            handleLoginSuccess(ywGuid, ywKey, response)
                                        }
                                    })
                                }
                            }
                        })
                    }
                }
            }

            override fun onError(errCode: Int, msg: String?) {
                Logger.e("PhoneLoginHelper", "检查是否设置密码失败 code:$errCode msg:$msg")
                onLoginFailed(-9, msg, Exception("检查是否设置密码失败"))
            }
        })
    }

    private fun getStatEvent(): String {
        // Depends on isOneKey, so it gives the right event only after startLogin has set the flag
        // for the current attempt.
        return if (isOneKey) {
            "event_login_by_phone"
        } else {
            "event_login_by_qtsj"
        }
    }

    override fun notifyLoginFailed(errCode: Int, errMsg: String?, exception: Exception?) {
        logAction("quick login phone code", "loginFailed :login type=${getLoginType()}, errCode=$errCode, errMsg=$errMsg, exception=${exception?.message}, isOneKey=$isOneKey")
        // Marks the shared track params as failed before they are sent with the failure stat and
        // the funnel end report.
        getTrackParams().put("isok", "0")
        RDM.stat(getStatEvent(), false, 0, 0, getTrackParams(), true, false, Init.applicationContext)
        LoginFunnelStatUtil.reportLoginEnd(if (isOneKey) "onekey" else "phone", getTrackParams())
    }

    override fun performLogin(ywGuid: String?, ywKey: String?, response: JSONObject?) {
        LoginFunnelStatUtil.printOpenIdAndToken("phone", ywGuid, ywKey)
        logAction("quick login phone code", "loginSuccess isOneKey=$isOneKey")
        // The same track params are reused, so "isok" is overwritten here for the success stat.
        getTrackParams().put("isok", "1")
        RDM.stat(getStatEvent(), true, 0, 0, getTrackParams(), false, false, Init.applicationContext)
        LoginFunnelStatUtil.reportLoginFailure(if (isOneKey) "onekey" else "phone")
    }

    override fun onLogout(logoutBundle: Bundle?) {
    }

    override fun getLoginType(): Int {
        return 51
    }


    override fun startLogin(activity: Activity, bundle: Bundle?) {
        // A null bundle returns without starting a login or reporting anything. The fields keep
        // the values from any earlier call.
        if (bundle == null) return
        activityRef = WeakReference(activity)
        // Without the flag, the helper defaults to the verification-code path.
        isOneKey = bundle.getBoolean("PHONE_LOGIN_IS_ONE_KEY", false)
        if (isOneKey) {
            startOneKeyLogin(activity)
        } else {
            loginByPhoneCode(bundle)
        }
        // Runs after the login call has been started. If loginByPhoneCode throws on an empty code
        // or number, this start report is skipped.
        LoginFunnelStatUtil.reportLoginStart(if (isOneKey) "onekey" else "phone")
    }

    override fun refreshToken(requestData: Bundle?, refreshListener: ITokenRefreshListener?) {
        // Token refresh has no phone-specific logic. It goes to YWLoginResponse with the "Phone"
        // tag.
        YWLoginResponse.refreshToken(requestData, refreshListener, "Phone")
    }
}

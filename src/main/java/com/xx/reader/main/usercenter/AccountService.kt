/*
 * Implements the account service on top of the shared login, pay and task components. Login state,
 * the user profile, login broadcasts, balance queries and login-gated actions all go through
 * LoginManager, LoginConfig and the host activity. A login result reaches the caller in one of two
 * ways: through the Callback holder passed to the login screen, or through follow-up tasks set on
 * a ReaderBaseActivity. queryBalance fetches on the task handler and caches both amounts in
 * LoginConfig before reporting them. loginThenRun calls itself again after a fresh login, so the
 * new user passes the same phone-bind check as one already logged in.
 */
package com.xx.reader.main.usercenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableStringBuilder
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.login.IFastLoginTask
import com.qq.reader.common.web.js.JSPay
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginConfig
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.login.client.impl.NoPwdLoginUtil
import com.qq.reader.login.client.impl.XXLoginActivity
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.pay.task.GetUserBalanceTask
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.UserInfo
import com.xx.reader.api.service.IAccountService
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.appconfig.XXAllFreeConfig
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONException
import org.json.JSONObject

object AccountService : IAccountService {

    /**
     * Log tag used by the balance query's success and error messages.
     */
    val TAG: String = "AccountService"

    override fun getPrivacySpannable(activity: Activity): SpannableStringBuilder {
        return NoPwdLoginUtil.buildAgreementText(activity, -1)
    }

    override fun getLoginType(): Int {
        return LoginConfig.getLoginType()
    }

    /**
     * Stores the caller's callback in the shared Callback holder before putting the holder into
     * the extras under "YW_READER_CALLBACK". Results delivered to the holder are then forwarded to
     * this caller.
     */
    override fun login(activity: Activity, callback: IAccountService.LoginCallback) {
        val intent = Intent().apply {
            setClass(activity, XXLoginActivity::class.java)
        }
        Bundle().apply {
            Callback.setCallback(callback)
            putSerializable("YW_READER_CALLBACK", Callback)
            intent.putExtras(this)
        }
        activity.startActivity(intent)
    }

    /**
     * Single process-wide holder that forwards results to the most recently set callback. Each
     * login call replaces the previous one, so an earlier caller gets no result. With no callback
     * set, results are dropped.
     */
    object Callback : IAccountService.LoginCallback {

        private var loginCallback: IAccountService.LoginCallback? = null

        fun setCallback(callback: IAccountService.LoginCallback?) {
            loginCallback = callback
        }

        override fun onFailed() {
            loginCallback?.onFailed()
        }

        override fun onSuccess() {
            loginCallback?.onSuccess()
        }
    }

    /**
     * Builds a new UserInfo on each call, copying uid, avatarUrl and displayName from the current
     * login user.
     */
    override fun getUserInfo(): UserInfo {
        return UserInfo().apply {
            LoginManager.getLoginUser().run {
                guid = uid
                avatar = avatarUrl
                name = displayName
            }
        }
    }

    override fun registerLoginReceiver(activity: Activity?, receiver: BroadcastReceiver) {
        // A null activity registers nothing. The receiver hears only the "com.xx.reader.loginok"
        // action and is removed by unregisterLoginReceiver with the same activity.
        activity?.let { ReceiverMonitor.registerReceiver(it, receiver, IntentFilter("com.xx.reader.loginok")) }
    }

    override fun showAccountPage(activity: Activity) {
        JSPay(activity).startCharge(activity, 0, "", "cz002", true)
    }

    override fun checkLogin(activity: Activity, callback: IAccountService.LoginCallback?) {
        // When already logged in this reports success right away.
        if (LoginManager.isLogin()) {
            callback?.onSuccess()
            return
        }
        (activity as ReaderBaseActivity).run {
            showProgress(ReaderApplication.getApplicationImp().getString(R.string.accounts_loading))
            startLogin(getLoginType(), 0, true)
            setLoginNextTask {
                activity.progressCancel()
            }
            setFastLoginTask(object : IFastLoginTask {
                override fun onSuccess() {
                    callback?.onSuccess()
                }

                override fun onFailure() {
                    callback?.onFailed()
                }
            }
            )
        }
    }

    override fun isLogin(): Boolean {
        return XXAllFreeConfig.getAllFreeInfo() != null
    }

    override fun isBindPhone(): Boolean {
        return LoginManager.isLogin()
    }

    override fun unregisterLoginReceiver(activity: Activity?, receiver: BroadcastReceiver) {
        activity?.let { ReceiverMonitor.unregisterReceiver(it, receiver) }
    }

    /**
     * Runs asynchronously: the task is queued on ReaderTaskHandler and the callback fires from its
     * listener. For data {"balance":500,"freeBalance":20}, LoginConfig stores 500 and 20 and
     * onSuccess(500, 20) is called. A missing field counts as 0.
     */
    override fun queryBalance(callback: IAccountService.BalanceCallback) {
        val amountTask = GetUserBalanceTask(
            object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(
                    task: ReaderProtocolTask,
                    result: String,
                    size: Long
                ) {
                    try {
                        val responseJson = JSONObject(result).optJSONObject("data")
                        // A response without "data" is reported through onFailure.
                        if (responseJson != null) {
                            val balance = responseJson.optLong("balance", 0)
                            val freeAmount = responseJson.optLong("freeBalance", 0)
                            Logger.i(
                                TAG,
                                "balance：$balance,freeBalance:$freeAmount",
                                true
                            )
                            // The cache takes Int values, so amounts outside the Int range are
                            // truncated by toInt, while the callback still receives the full Long
                            // values.
                            LoginConfig.setFreeBalance(freeAmount.toInt())
                            LoginConfig.setBalance(balance.toInt())
                            callback.onSuccess(balance, freeAmount)
                        } else {
                            callback.onFailure()
                        }

                    } catch (e: JSONException) {
                        // A malformed response is logged and reported through onFailure.
                        Logger.e(TAG, "getBalanceInfo JSONException：$e", true)
                        callback.onFailure()
                    }
                }

                // Network errors are logged and reported through onFailure. Each handled path of
                // this listener ends in one callback call.
                override fun onConnectionError(task: ReaderProtocolTask, e: Exception) {
                    Logger.e(TAG, "getBalanceInfo onConnectionError：$e", true)
                    callback.onFailure()
                }
            }, ServerUrl.UserAuth.amountBalanceUrl
        )
        ReaderTaskHandler.getInstance().addTask(amountTask)
    }

    /**
     * Calls onSuccess only for a logged-in user who passes the phone-bind check. If the user needs
     * to bind, they see a toast and notBind runs; on an error or cancel, onCancel runs. Without a
     * login, it starts login and continues in handleLoginResult. If the activity is not a
     * ReaderBaseActivity, no callback is called.
     */
    override fun loginThenRun(
        context: Context,
        activity: Activity,
        onSuccess: () -> Unit,
        onCancel: (String?) -> Unit,
        notBind: () -> Unit
    ) {
        if (activity is ReaderBaseActivity) {
            if (LoginManager.isLogin()) {
                LoginManager.checkPhoneBindWithCancel(context, activity, object : LoginManager.PhoneBindFun {
                    override fun onStartBind() {
                        // The toast tells the user that posting content needs a bound phone
                        // number.
                        ReaderToast.makeTextWithMessage(activity, "发布内容需绑定手机号~", 0).show()
                        notBind()
                    }

                    override fun onError(i: Int, str: String?) {
                        onCancel(str)
                    }

                    override fun onSuccess() {
                        onSuccess.invoke()
                    }
                }, LoginCancelCallback(onCancel))
            } else {
                activity.startLogin()
                activity.setLoginNextTask {
                    handleLoginResult(context, activity, onSuccess, onCancel, notBind, it)
                }
            }

        }

    }

    /**
     * On success, calls loginThenRun again so the newly logged-in user goes through the bind
     * check. Any other result code calls onCancel with a login-failed message.
     */
    private fun handleLoginResult(
        context: Context,
        activity: Activity,
        onSuccess: () -> Unit,
        onCancel: (String?) -> Unit,
        notBind: () -> Unit,
        temp: Int
    ) {
        // 1 means the login succeeded
        if (temp == 1) {
            loginThenRun(context, activity, onSuccess, onCancel, notBind)
        } else {
            onCancel("登录失败")
        }
    }

    /**
     * True only for login types 1 and 2 as reported by LoginConfig.
     */
    override fun isVipUser(): Boolean {
        return this.getLoginType() == 1 || this.getLoginType() == 2
    }
}

/*
 * Account features the reader uses are read synchronously (login state, user info, login type,
 * phone binding, VIP status) or requested with an Activity and answered through callbacks (login,
 * balance, account page). Login broadcasts are observed by registering a BroadcastReceiver, and
 * the same receiver instance is passed to unregisterLoginReceiver to remove it.
 */
package com.xx.reader.api.service

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.text.SpannableStringBuilder
import com.xx.reader.api.bean.UserInfo
import java.io.Serializable

interface IAccountService {

    /**
     * @return 隐私弹窗文本
     * */
    fun getPrivacySpannable(context: Activity):SpannableStringBuilder

    /**
     * 判断用户是否登录
     * @return 用户是否登录
     * */
    fun isLogin():Boolean

    /**
     * 获取当前登录用户的信息
     *
     * @return 用户信息
     */
    fun getUserInfo():UserInfo

    /**
     * 注册当用户登录时发出的系统广播
     */
    fun registerLoginReceiver(activity: Activity?, loginReceiver: BroadcastReceiver)

    /**
     * 取反注册当用户登录时发出的系统广播
     */
    fun unregisterLoginReceiver(activity: Activity?, loginReceiver: BroadcastReceiver)

    /**
     * @return 获取登录方式
     * */
    fun getLoginType():Int

    fun queryBalance(callback:BalanceCallback)

    fun showAccountPage(activity: Activity)

    fun login(context: Activity,callback: LoginCallback)

    /**
     * Unlike login, the callback here is nullable, so a caller may check login without receiving
     * the result.
     */
    fun checkLogin(context: Activity, callback: LoginCallback?)

    /**
     * Results arrive as three lambdas instead of a LoginCallback, and the message passed to onFail
     * may be null.
     */
    fun loginThenRun(context: Context,activity: Activity, onSuccess: () -> Unit, onFail: (String?)->Unit,onBackListener: () -> Unit )

    fun isBindPhone():Boolean

    fun isVipUser():Boolean

    /**
     * Both nested callbacks extend Serializable, so an instance can be put where Java
     * serialization is required, such as a Bundle, if everything it captures is serializable too.
     */
    interface LoginCallback:Serializable{
        fun onSuccess()
        fun onFailed()
    }

    interface BalanceCallback:Serializable{
        fun onSuccess(balance:Long,bookCoupon:Long)
        fun onFailure()
    }

}

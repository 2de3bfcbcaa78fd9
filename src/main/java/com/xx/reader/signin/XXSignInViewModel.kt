/*
 * Drives sign-in: it loads sign-in info into signInInfoData, runs auto-sign with its result in a
 * fresh LiveData, and runs a manual sign through doSign. doSign first makes sure the user is
 * logged in, then posts to the sign endpoint and reports through IDoSignCallback on the UI thread.
 * When the response carries a riskCheckOutResponse, a risk check starts and its result is sent
 * back into doSign as a Risk-Control-Params header. riskCount, shared across these calls, limits
 * this to one retry.
 */
package com.xx.reader.signin

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.riskcheck.RiskCheckCallback
import com.qq.reader.common.riskcheck.RiskCheckUtil
import com.qq.reader.common.web.js.JSLogin
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.xx.reader.api.bean.NetResult
import com.xx.reader.appconfig.ServerUrl.SignIn
import com.xx.reader.bookshelf.model.XXSignInDoSignBean
import com.xx.reader.bookshelf.model.XXSignInDoSignData
import com.xx.reader.net.NetReq
import com.xx.reader.signin.bean.AutoSignResult
import com.xx.reader.signin.bean.XXSignInInfo
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.baseutil.toObject
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * desc: 签到
 */
class XXSignInViewModel : ViewModel() {

    companion object {
        const val TAG = "XXSignInViewModel"
    }

    val signInInfoData = MutableLiveData<XXSignInInfo>()
    /**
     * Counts risk-check retries. It goes up after a check calls doSign again, and goes back to 0
     * when a response has no risk check or when the limit stops a repeat.
     */
    var riskCount = 0


    fun requestSignInInfo(activity: FragmentActivity?) {
        // With a null activity nothing is requested.
        activity ?: return
        activity.lifecycleScope.launch {
            val response = NetReq(XXSignInInfo::class.java)
                .setUrl(SignIn.signIndexUrl)
                .loadSuspend()

            signInInfoData.postValue(response.data)
        }
    }

    /**
     * Returns a new LiveData on each call, so callers must observe the returned instance. A
     * connection error or a parse exception posts NetResult.error(), and otherwise the parsed body
     * is posted.
     */
    fun autoSign(): MutableLiveData<NetResult<AutoSignResult>> {
        val liveData = MutableLiveData<NetResult<AutoSignResult>>()
        val netTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                liveData.postValue(NetResult.error())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                str: String?,
                len: Long
            ) {
                try {
                    Logger.i(TAG, "[autoSign] onResponse str = $str", true)
                    // The TypeToken keeps the AutoSignResult type argument, which a plain class
                    // literal would lose, so Gson can build the nested data.
                    val type = object : TypeToken<NetResult<AutoSignResult>>() {}.type
                    val result = Gson().fromJson<NetResult<AutoSignResult>>(str, type)
                    liveData.postValue(result)
                } catch (e: Exception) {
                    liveData.postValue(NetResult.error())
                }

            }

        })
        // The URL must be set before the task is queued.
        netTask.url = SignIn.autoSignUrl
        ReaderTaskHandler.getInstance().addTask(netTask)

        return liveData
    }

    fun doSign(activity: FragmentActivity?, listener: IDoSignCallback, from: Int, riskInfo: String?) {

        if (activity == null) {
            Logger.e(TAG, "[doSign] failed activity == null", true)
            return
        }

        // When not logged in, a login is started with from, and doSign is retried with the same
        // arguments only when the login result is 1. Any other result ends silently with no
        // callback.
        if (!LoginManager.isLogin()) {
            Logger.e(TAG, "[doSign] not login", true)
            JSLogin(activity).apply {
                setNextLoginTask { login ->
                    if (login == 1) {
                        doSign(activity, listener, from, riskInfo)
                    }
                }
                loginWithFrom(from)
            }
            return
        }

        activity.lifecycleScope.launch {

            val netReq = NetReq(JSONObject::class.java)
                .setUrl(SignIn.doSignUrl)
                .usePost()
            // riskInfo is null on the first attempt, so the header is only sent on retries after a
            // risk check.
            if (riskInfo != null)
                netReq.addHeader("Risk-Control-Params", riskInfo)

            val response = netReq.loadWithCoroutine()

            // bean may be null; every branch below reads it through safe calls or after a null
            // check.
            val bean = response.data?.toString().toObject<XXSignInDoSignBean>()
            Logger.i(TAG, "[doSign] bean code = ${bean?.code}, msg = ${bean?.msg}", true)
            //判断风控
            val riskCheckOutResponse = bean?.data?.riskCheckOutResponse
            if (bean != null && riskCheckOutResponse != null) {

                // Second risk hit in a row, e.g. riskCount 1 after one retry: the counter resets
                // and the sign ends without calling listener.
                if (riskCount >= 1) {
                    riskCount = 0
                    return@launch
                }

                //触发风控
                RiskCheckUtil.startRiskCheck(
                    activity,
                    riskCheckOutResponse,
                    object : RiskCheckCallback {
                        // Retries with the JSON the check returned as the risk header.
                        override fun onResult(json: String) {
                            doSign(activity, listener, from, json)
                            riskCount++
                        }

                        // Retries with the server's original riskCheckOutResponse serialized as
                        // the header.
                        override fun onSuccess() {
                            doSign(activity, listener, from, riskCheckOutResponse.toJson())
                            riskCount++
                        }

                        // Only logs; the listener hears nothing, so the caller's UI is left as is.
                        override fun onCancel() {
                            Logger.e(TAG, "命中风控 onCancel code=${bean.code} msg=${bean.msg}", true)
                        }

                        override fun onError() {
                            Logger.e(TAG, "命中风控 onError code=${bean.code} msg=${bean.msg}", true)
                            activity.runOnUiThread {
                                listener.onSignFailure(bean.msg ?: "签到失败，请稍后重试")
                            }
                        }

                    })
            } else {
                // No risk check here, so the retry budget is restored for the next sign.
                riskCount = 0
                //未命中风控判断签到是否成功
                if (bean?.code == 0) {
                    // With code 0 and no data, neither callback fires.
                    val data = bean.data
                    if (data != null) {
                        activity.runOnUiThread {
                            listener.onSignSuccess(data)
                        }
                    }
                } else {
                    //签到失败
                    val failureToastMsg = bean?.msg ?: "签到失败，请稍后重试"
                    Logger.e(TAG, "未命中风控 code=${bean?.code} msg=${bean?.msg}")
                    activity.runOnUiThread {
                        listener.onSignFailure(failureToastMsg)
                    }
                }
            }
        }

    }

    /**
     * Both methods are called on the UI thread through runOnUiThread, and for a given doSign call
     * at most one of them runs.
     */
    interface IDoSignCallback {
        fun onSignSuccess(data: XXSignInDoSignData)
        fun onSignFailure(msg: String)
    }

}

/*
 * Asks the server to grant welfare and shows the granted coin and ticket counts in this dialog.
 * claimWelfare is the entry point: a logged-in user goes straight to requestWelfare2, and
 * otherwise the login flow runs first, with the request starting only if login reports success.
 * requestWelfare2 shows a progress message and queues an XXWelfareAdvTask. Its data callback is
 * moved to the UI thread, where parseResponse clears the progress, fills the labels, broadcasts an
 * account change and shows the dialog, or reports failure with a toast. The caller's ICallback is
 * told the outcome through onSuccess and onFail.
 */
package com.qq.reader.view.dialog

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.login.ILoginNextTask
import com.qq.reader.common.readertask.protocol.XXWelfareAdvTask
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.model.DefaultItemStat
import com.qq.reader.view.BaseDialog
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask
import org.json.JSONObject

class XXWelfareTipDialog(_activity: Activity): BaseDialog(), View.OnClickListener {

    val act: Activity = _activity
    private lateinit var closeBtn: View
    private lateinit var iconTV: TextView
    private lateinit var ticketTv: TextView

    /**
     * Setup runs only when the base class has no dialog yet, and initViews must follow initDialog
     * because it looks views up in the inflated layout.
     */
    init {
        if (dialog == null) {
            initDialog(_activity, null, R.layout.xx_layout_welfare_tip_dialog, 0, false)
            setEnableNightMask(false)
            initViews()
        }
    }
    
    private fun dispatchResponse(response: String?, cb: ICallback?) {
        handleResponse(response, cb)
    }

    /**
     * Parsing touches views and shows the dialog, so it is posted with runOnUiThread, which runs
     * it at once when already on the UI thread.
     */
    private fun handleResponse(response: String?, cb: ICallback?) {
        act.runOnUiThread {
            parseResponse(response, cb)
        }
    }
    
    /**
     * A body like {"code":0,"data":{"freeCurrencyCount":5,"ticketCount":2}} sets the labels to
     * "5赠币" and "2潇湘票", and missing counts default to 0. A non-zero code calls onFail and toasts
     * msg. Any exception while parsing calls onFail and shows a generic error toast.
     */
    private fun parseResponse(response: String?, callback: ICallback?) {
        cancelProgress()
        try {
            val json = JSONObject(response)
            val code = json.optInt("code")
            val msg = json.optString("msg")
            if (code == 0) {
                callback?.onSuccess()
                val data = json.optJSONObject("data")
                val freeCurrency = data.optInt("freeCurrencyCount", 0)
                val ticketCount = data.optInt("ticketCount", 0)
                iconTV.setText(freeCurrency.toString() + "赠币")
                ticketTv.setText(ticketCount.toString() + "潇湘票")

                // The broadcast goes out before show(), so receivers of that action are told of
                // the change as the dialog appears.
                notifyAccountChanged()
                show()
            } else {
                callback?.onFail()
                showToast(msg)
            }
        } catch (e: Exception) {
            callback?.onFail()
            showToast("出错啦，请稍后重试")
            e.toString()
        }

    }

    /**
     * from is only written to the log. The progress started here is cleared by parseResponse or by
     * showNetworkError, whichever way the task ends.
     */
    private fun requestWelfare2(c:ICallback?, from: String) {

        showProgress2("正在领取礼包中")
        val welfareAdvTask: ReaderNetTask = XXWelfareAdvTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                response: String?,
                time: Long
            ) {
                Logger.i(
                    "XXWelfareTipDialog",
                    ("requestWelfare() " + response), true
                )
                dispatchResponse(response, c)
            }

            // Errors are also moved to the UI thread, since showNetworkError clears the progress
            // and shows a toast.
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                Logger.i(
                    "XXWelfareTipDialog",
                    "requestWelfare() " + e, true
                )
                // 网络error
                val callback = c
                act.runOnUiThread {
                    showNetworkError(
                        callback
                    )
                }
            }
        })
        // The task is queued on ReaderTaskHandler first, and its url is logged after that.
        ReaderTaskHandler.getInstance().addTask(welfareAdvTask)
        Logger.i(
            "XXWelfareTipDialog",
            "requestWelfare() url : " + welfareAdvTask.url + " from: " + from, true
        )
    }

    private fun showNetworkError(callback: ICallback?) {
        callback?.onFail()
        cancelProgress()
        showMessage("网络异常，请稍后重试")
    }

    private fun showMessage(message: String) {
        showToast(message)
    }

    /**
     * Empty messages are dropped, so a failed response with an empty msg shows no toast and is
     * reported only through the callback.
     */
    private fun showToast(message: String) {
        if (message.isNotEmpty()) {
            ReaderToast.makeTextWithMessage(Init.b, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The next task is registered before startLogin so that the login result is routed to
     * onLoginResult. The activity must be a ReaderBaseActivity, and the return value is always
     * true.
     */
    private fun loginThenCallback(
        activity: Activity,
        callback: ICallback?,
    ): Boolean {
        (activity as ReaderBaseActivity).setLoginNextTask(ILoginNextTask { value ->
            onLoginResult(callback, value)
        })
        activity.startLogin()
        return true
    }

    /**
     * Only a value of 1 with a non-null callback counts as success. Every other result is ignored,
     * and onFail is never called from here.
     */
    private fun onLoginResult(callback: ICallback?,value: Int) {
        if (value == 1 && callback != null) {
            callback.onSuccess()
        }
    }
    private fun notifyAccountChanged() {
        val intent = Intent()
        intent.setAction("com.xx.reader.main.my.account")
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent)
    }

    /**
     * Dismisses only when the dialog is showing and the activity is not finishing, so a close tap
     * during teardown does nothing.
     */
    private fun dismissDialog() {
        if (dialog != null && dialog.isShowing) {
            if (!activity.isFinishing) {
                dialog.dismiss()
            }
        }
    }

    fun initViews() {
        closeBtn = dialog.findViewById(R.id.close_btn)
        closeBtn.setOnClickListener(this)
        StatisticsBinder.bindStatistical(
            closeBtn, DefaultItemStat(
                "text", "close"
            )
        )

        iconTV = dialog.findViewById(R.id.tv_coin)
        ticketTv = dialog.findViewById(R.id.tv_ticket)
    }

    /**
     * Only the close button is handled, but every click, even with a null view, is passed to
     * EventTrackAgent.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.close_btn -> {
                dismissDialog()
            }
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * Like showProgress2, this acts only when act is a ReaderBaseActivity.
     */
    fun cancelProgress() {
        if (act is ReaderBaseActivity) {
            act.progressCancel()
        }
    }
    interface ICallback {
        fun onFail()
        fun onSuccess()
    }
    /**
     * When the user is logged out, the wrapper ignores login failure. The caller's callback then
     * hears nothing unless login succeeds and the request that follows finishes.
     */
    fun claimWelfare(callback: ICallback?) {
        if (LoginManager.isLogin()) {
            requestWelfare2(callback, "")
        } else {
            loginThenCallback(act, object : ICallback {
                override fun onFail() {}
                override fun onSuccess() {
                    requestWelfare2(callback, "")
                }
            })
        }
    }

    /**
     * Progress is shown only for ReaderBaseActivity hosts; other activities get no progress
     * display.
     */
    fun showProgress2(message: String?) {
        if (act is ReaderBaseActivity) {
            act.showProgress(message)
        }
    }

    companion object {

    }
}

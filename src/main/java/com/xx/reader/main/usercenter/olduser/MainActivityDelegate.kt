/*
 * Runs old-user migration and attribution deeplink work for the main activity. start registers a
 * login-profile receiver, gets the activity-scoped MigrationViewModel, fetches the deeplink and
 * schedules new-user gift setup ten seconds later; stop unregisters the receiver. A profile
 * broadcast for a logged-in account that has not seen the migration dialog makes queryWelfare load
 * welfare data. If rewards remain, MigrationSuccessDialog is shown and recorded as shown for that
 * loginApi.
 */
package com.xx.reader.main.usercenter.olduser

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.MainActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.LoginClientConstant
import com.qq.reader.login.client.api.define.LoginManager
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.reader.common.app.XXActivityMonitor
import com.xx.reader.config.XXUserConfig
import com.xx.reader.launch.LaunchConfig
import com.xx.reader.launch.task.AttributionHandler
import com.xx.reader.newuser.manger.XXRequestNewUserGiftManger

class MainActivityDelegate(private val mainActivity: MainActivity) {

    private val tag = "MainActivityDelegate"

    private var migrationViewModel: MigrationViewModel? = null

    /**
     * Acts only on the profile action; both early returns only log, so the check runs again on the
     * next profile broadcast.
     */
    private val loginReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.i(tag, "loginBroadcastReceiver onReceive invoked.")
            if (LoginClientConstant.profileAction == intent.action) {
                if (!LoginManager.isLogin()) {
                    Logger.i(tag,"loginBroadcastReceiver isOldReader = false.")
                    return
                }
                if (XXUserConfig.hasShownOldUserMigrationDialog(LoginManager.getLoginUser().loginApi)) {
                    Logger.i(tag,"loginBroadcastReceiver hasShownDialogForOldUserMigration")
                    return
                }

                queryWelfare()
            }
        }
    }

    fun start() {
        registerLoginReceiver()
        migrationViewModel = ViewModelProvider(mainActivity).get(MigrationViewModel::class.java)
        requestDeepLink()
        // 1000 * 10 is 10,000 ms; nothing is posted if handler is null.
        mainActivity.handler?.postDelayed({
            XXRequestNewUserGiftManger.instance.init3()
        }, 1000 * 10)
    }

    fun stop() {
        ReceiverMonitor.unregisterReceiver(mainActivity, loginReceiver)
    }

    private fun requestDelDeeplink() {
        Logger.i(tag, "delDeeplink invoked.")
        AttributionHandler.getInstance()
            .deleteDeeplink(mainActivity)
            .observe(mainActivity) {
                Logger.i(tag, "delDeeplink callback.")
            }
    }

    private fun requestDeepLink() {
        Logger.i(tag,"getDeepLink invoked.")
        // The stored flag is set after the first code-0 response, so later starts skip the fetch.
        if (LaunchConfig.isAttributionDeeplinkFetched()) {
            Logger.i(tag,"getDeepLink failed.")
            return
        }
        AttributionHandler.getInstance()
            .fetchDeeplink(mainActivity)
            .observe(mainActivity) {
                Logger.i(tag,"getDeepLink callback")
                // Success needs a non-null body with code equal to 0; a null code or any other
                // value reaches the failure log and leaves the flag unset, so the next start
                // fetches again.
                if (it.data != null) {
                    var isSuccess = false
                    (it.data as AttributionHandler.GetDeeplinkResponse?)?.let {
                        it.code?.let {
                            if (it == 0) {
                                isSuccess = true
                            }
                        }
                    }
                    if (isSuccess) {
                        //请求成功一次之后标记不允许再请求
                        LaunchConfig.setAttributionDeeplinkFetched(true)
                        val qurl = (it.data as AttributionHandler.GetDeeplinkResponse?)?.let {
                            it.data?.let {
                                it.qurl
                            }
                        }
                        //如果未获取到url，则不删除deeplink
                        if (URLCenter.excuteURL(mainActivity, qurl)) {
                            requestDelDeeplink()
                        }
                        return@observe
                    }
                }
                Logger.i(tag,"getDeepLink callback failed.")
            }
    }

    private fun queryWelfare() {
        Logger.i(tag,"queryWelfare invoked.")
        // Results are observed on the currently resumed activity, falling back to mainActivity, so
        // delivery follows that activity's lifecycle.
        var resumedActivity = XXActivityMonitor.instance.currentActivity
        if (resumedActivity == null) {
            Logger.i(tag,"showDialog resumedActivity == null.")
            resumedActivity = mainActivity
        }

        // If migrationViewModel is still null, nothing is requested.
        migrationViewModel?.loadOldUserWelfare()?.observe(resumedActivity as LifecycleOwner) {
            // The dialog needs code 0, present data and hasGetAll other than 1; for example
            // hasGetAll 0 shows it, while 1 only logs.
            if (it.code == 0 && it.data != null && it.data.hasGetAll != 1) {
                Logger.i(tag,"welfareQuery showDialog.")
                showMigrationSuccessDialog()
            } else {
                Logger.i(tag,"welfareQuery code = ${it.code} hasGetAll = ${it.data?.hasGetAll}")
            }
        }


    }

    private fun registerLoginReceiver() {
        val filter = IntentFilter().apply {
            addAction(LoginClientConstant.profileAction)
        }
        ReceiverMonitor.registerReceiver(mainActivity, loginReceiver, filter)
    }

    private fun showMigrationSuccessDialog() {
        var resumedActivity: Activity? = XXActivityMonitor.instance.currentActivity
        if (resumedActivity == null) {
            Logger.i(tag,"showDialog resumedActivity == null.")
            resumedActivity = mainActivity
        }
        // A finishing activity gets no dialog and the shown flag stays unset, so a later broadcast
        // can try again.
        if (resumedActivity.isFinishing) {
            Logger.i(tag,"showDialog resumedActivity.isFinishing.")
            return
        }
        Logger.i(tag,"showDialog MigrationSuccessDialog is showing.")
        MigrationSuccessDialog(resumedActivity).show()
        // Recorded after show so the receiver's check suppresses the dialog on later broadcasts
        // for this loginApi.
        XXUserConfig.setOldUserMigrationDialogShown(LoginManager.getLoginUser().loginApi, true)
    }
}

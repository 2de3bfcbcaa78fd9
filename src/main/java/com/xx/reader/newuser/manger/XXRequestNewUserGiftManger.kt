/*
 * Grants a new-user gift through a server request, stores the returned status, and shows one-time
 * toasts or a gift dialog based on that status. init3 registers a logout receiver and then calls
 * doRequest. doRequest fetches and parses the response on the IO dispatcher and hands it to
 * distributeGift, which may schedule showGiftDialog on the main thread. requestHasGotNewUserGift
 * stores a per-device "already granted" flag in XXAllFreeConfig, and createWelcomeBackDialog reads
 * that flag. The stored status and the show-once flags are shared through XXAllFreeConfig.
 */
package com.xx.reader.newuser.manger

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.qq.reader.appconfig.Config
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.utils.YoungerModeUtil
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.dialog.Base4TabDialog
import com.qq.reader.view.dialog.XXWelcomeBackDialog
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.appconfig.XXAllFreeConfig
import com.xx.reader.net.NetReq
import com.xx.reader.newuser.data.PopConfig
import com.xx.reader.newuser.data.XXAllFreeResponse
import com.xx.reader.newuser.logger.XXNewUserLogger
import com.xx.reader.newuser.ui.XXAllFreeDialog
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.component.rdm.RDM
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class XXRequestNewUserGiftManger {

    companion object{
        /**
         * Lazy singleton built once under a lock; instanceHolder returns this same object.
         */
        val instance:XXRequestNewUserGiftManger by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XXRequestNewUserGiftManger() }
        val instanceHolder: XXRequestNewUserGiftManger get() = instance
    }

    /**
     * Nothing is sent until the user protocol is agreed. The work runs in GlobalScope, so callers
     * get no result or completion signal.
     */
    fun doRequest(needShowDialog:Boolean){
        if (!Config.isProtocolAgreed()){
            XXNewUserLogger.error(tag = "XXNewUserManger", msg = "doRequest !Config.agreeUserProtocol()")
            return
        }

        Logger.i("XXNewUserManger","doRequest invoked....",true)
        GlobalScope.launch(Dispatchers.IO) {
            val response = NetReq(XXAllFreeResponse::class.java)
                .setUrl(ServerUrl.NewUser.grantGiftUrl)
                .loadWithCoroutine()
            // If the response has no data, the error message is logged and the coroutine ends. No
            // stat, status update or has-got-gift refresh happens in that case.
            val bean:XXAllFreeResponse = response.data as XXAllFreeResponse? ?: run {
                XXNewUserLogger.error(tag = "XXNewUserManger", msg = "doRequest "+(response.exception?.message))
                return@launch
            }
            Logger.i("XXNewUserManger","doRequest invoked...."+response.code,true)

            val map = HashMap<String,String>()
            // A missing data or status is reported as the literal string "null".
            map.put("grant_code",bean.data?.status?.toString() ?: "null")
            RDM.stat("event_request_new_user_gift_code",map, ReaderApplication.getInstance())

            XXNewUserLogger.debug(tag = "XXNewUserManger", msg = "doRequest bean: "+bean)
            distributeGift(bean,needShowDialog)

            // Runs after distributeGift returns, so the flag is still refreshed when distribution
            // stopped early on an error code.
            requestHasGotNewUserGift()
        }
    }

    /**
     * Returns a dialog only when there is an activity, the user is logged out and the device is
     * flagged as having received the gift. The stored show count must also be below 2 and the last
     * show not today. For example, count 1 with the last show yesterday gives a dialog; count 2
     * gives null.
     */
    fun createWelcomeBackDialog(activity: Activity?):Base4TabDialog?{
        activity ?: return null
        if (LoginManager.isLogin()) return null //已登录账号则不显示
        if (!XXAllFreeConfig.getDeviceHasGotGift()) return null //是新安装设备则不显示

        if (XXAllFreeConfig.getNewDeviceLoginDialogCount() >= 2) return null
        if (YWTimeUtil.isSameDayMillis(XXAllFreeConfig.getNewDeviceLoginDialogTime(),System.currentTimeMillis())) return null

        return XXWelcomeBackDialog(activity)
    }

    fun init3(){
        Logger.i("XXNewUserManger", "init() invoked....", true)

        //注册登录账号相关通知
        ReceiverMonitor.registerReceiver(ReaderApplication.getApplicationImp(), loginOutReceiver, IntentFilter().apply {
            addAction("com.xx.reader.loginok")
            addAction("com.xx.reader.login.out")
        })

        // On first install the request runs with dialogs disabled. Together with the call below
        // and the one at the end of doRequest, the has-got-gift flag may be requested twice.
        doRequest(!ReaderApplication.isFirstInstall)

        //在后台请求服务器，是否发过新人会员优惠券
        requestHasGotNewUserGift()
    }

    private fun requestHasGotNewUserGift(){
        // No dispatcher is given, so this runs on Dispatchers.Default.
        GlobalScope.launch {
            val result = NetReq(Boolean::class.java)
                .setUrl(ServerUrl.NewUser.hasGotGiftUrl+"?type=1")
                .loadSuspend().data as Boolean?
            //返回值true为已发过优惠券
            XXNewUserLogger.debug(tag = "XXNewUserManger", msg = "requestHasGotNewUserGift result: $result")
            // A null result is stored as true, which lets createWelcomeBackDialog pass its
            // has-got-gift check.
            XXAllFreeConfig.setDeviceHasGotGift(result ?: true)
        }
    }

    private val loginOutReceiver = object:BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            // Only logout is handled; the login-ok action is registered but ignored here.
            if (intent.action == "com.xx.reader.login.out") {
                XXAllFreeConfig.setStatus(-1)//状态回置为默认值
                requestHasGotNewUserGift()
            }
        }
    }

    private fun distributeGift(bean: XXAllFreeResponse, needShowDialog: Boolean){
        // A non-success code or missing data returns before any status is saved, so the previously
        // stored status remains.
        if (bean.code != XXAllFreeResponse.Code.SUCCESS.value){
            XXNewUserLogger.error(tag = "XXNewUserManger", msg = "tryDistributeGift code is error: ${bean.code}")
            return
        }
        if (bean.data == null){
            XXNewUserLogger.error(tag = "XXNewUserManger", msg = "tryDistributeGift response.data is null")
            return
        }

        // handle generate toast
        bean.data?.status?.toInt()?.let {
            //1.限免过期，且之前状态为0
            if (XXAllFreeConfig.getOnTimeToast() && XXAllFreeConfig.getStatus() == 0 && it == -1403) {
                XXAllFreeConfig.setOnTimeToast(false)
                ReaderToast.makeTextWithMessage(
                    ReaderApplication.getApplicationImp(),
                    "新人限免已结束",
                    Toast.LENGTH_SHORT
                ).show()
            }
            //2.非新用户
            if (XXAllFreeConfig.getGetFailToast() && it == -1404) {
                // Clearing the flag limits this toast to one showing.
                XXAllFreeConfig.setGetFailToast(false)
                ReaderToast.makeTextWithMessage(
                    ReaderApplication.getApplicationImp(),
                    "限免失效，你已经是老用户啦",
                    Toast.LENGTH_SHORT
                ).show()
            }

            //保存状态信息
            XXAllFreeConfig.setStatus(it)
        }

        // A null status falls to the empty else branch.
        when(bean.data?.status?.toInt()){
            //状态为0或-1405时使用弹窗配置
            0,-1405->{
                // A missing popConfig shows nothing.
                if (needShowDialog)
                    bean.data?.popConfig?.let { conf-> showGiftDialog(conf) }
            }
            else -> { //do nothing
            }
        }

    }

    private fun showGiftDialog(config:PopConfig){
        val isYoungerMode = YoungerModeUtil.isYoungerModeOn()
        if (isYoungerMode) {
            XXNewUserLogger.debug(tag = "XXNewUserManger", msg = "showGiftDialog isYoungerMode return")
            return
        }
        //未登录且当天已弹过，防重
        val lastShowTime = XXAllFreeConfig.getNoLoginDialog()
        val currentTime = System.currentTimeMillis()
        // Logged-in users skip the once-per-day check entirely.
        if (!LoginManager.isLogin()){
            if (YWTimeUtil.isSameDayMillis(lastShowTime,currentTime)){
                XXNewUserLogger.debug(tag = "XXNewUserManger", msg = "No Login && isSameDay return")
                return
            }
        }

        val mainHandler = Handler(Looper.getMainLooper())
        // Runs 500 ms later on the main thread. The top activity is read when the callback fires,
        // not when it is scheduled.
        mainHandler.postDelayed({
            val topAct :Activity= ReaderApplication.getInstance().topAct ?: run {
                XXNewUserLogger.error(tag = "XXNewUserManger", msg = "showGiftDialog topAct is null")
                return@postDelayed
            }

            val intent = Intent("xx_read_page_all_free_broadcast")
            RelationBootMonitor.sendBroadcast(topAct,intent)

            // Posting to the decor view shows the dialog after the broadcast above has been sent.
            topAct.window.decorView.post {
                XXAllFreeDialog(topAct).apply {
                    bindPopConfig(config)
                    show()
                    // The show time is recorded for logged-in users too, which affects the next
                    // logged-out check.
                    XXAllFreeConfig.setNoLoginDialog(System.currentTimeMillis())
                }
            }
        },500L)
    }
}

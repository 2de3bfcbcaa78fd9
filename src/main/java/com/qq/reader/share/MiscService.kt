/*
 * Implements IMiscService as a singleton that runs book sharing, lifecycle-scoped network checks,
 * read-time reporting, login gating and agreement dialogs. A share starts in openBookPage, which
 * builds a ShareRequestForBookShareApi and asks it to load data. If the data is ready,
 * shareInternal runs at once; otherwise a loading dialog is shown and the DataLoadListener later
 * posts runShare to the UI thread. shareInternal schedules message 100005 to close that dialog and
 * dispatches by displayMode through shareToPlatform. MyHandler closes the shared dialog field on
 * 100005 and 100006, toasts an error on 100006, and forwards every message code to
 * ShareClientImpl.finishShareListener.
 */
package com.qq.reader.share

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.readertask.protocol.CommonAllTask
import com.qq.reader.common.stat.commstat.StatisticsManager
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.cservice.sns.BookSnsComm
import com.qq.reader.cservice.sns.qq.QQShareManager
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.share.request.ShareRequestForBookShareApi
import com.qq.reader.share.server.api.ShareServerRuntime
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.util.ShareServerUtil
import com.qq.reader.view.BlueCircleBlackBGDialog
import com.qq.reader.view.ReaderToast
import com.qq.reader.weiboapi.WeiboShareActivity
import com.qq.reader.wxapi.WXShareManager
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ReadBackgroundNewBean
import com.xx.reader.api.bean.ReadBackgroundStatusBean
import com.xx.reader.api.bean.SignInInfo
import com.xx.reader.api.service.IAccountService
import com.xx.reader.api.service.IMiscService
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.common.report.UnifyReport
import com.xx.reader.darkmode.DarkModeManager
import com.xx.reader.launch.CommonAgreementDialog
import com.xx.reader.mission.manager.XXShareBookManager
import com.xx.reader.net.NetReq
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.read.ui.readBackgroundNew.XXReadBackgroundNewDialog
import com.xx.reader.read.ui.share.BasePosterView
import com.xx.reader.share.selectPoster.PosterShareDialog
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.task.ReaderTaskHandler
import java.io.Serializable
import java.math.BigDecimal
import java.util.HashMap
import kotlinx.coroutines.launch

/**
 * Because this is a Kotlin object, the handler and dialog fields below are shared by every caller
 * in the process.
 */
object MiscService : IMiscService {
    private const val TAG = "MiscService"
    /**
     * The no-argument Handler constructor binds to the Looper of whichever thread first
     * initializes this object, so that thread needs a Looper.
     */
    private val handler = MyHandler()
    /**
     * Holds the single loading dialog. It is cleared by cancel, by the back key, or by handler
     * messages 100005 and 100006, so those paths never act on a stale instance.
     */
    private var dialog: BlueCircleBlackBGDialog? = null


    private fun reportClick(activity: Activity, extraId: String, mBid: String, shareType: Int) {
        UnifyReport(activity, extraId).reportExtra(mBid, shareType)
    }

    /**
     * Runs the report only once the user is logged in. Through ensureLoggedIn, nothing happens
     * when the activity is not a ReaderBaseActivity.
     */
    fun shareWithLogin(activity: Activity, mBid: String, extraId: String, shareType: Int) {

        ensureLoggedIn(activity) { reportClick(activity, extraId, mBid, shareType) }
    }

    /**
     *统一分享接口
     */
    @Synchronized
    private fun shareInternal(
        activity: Activity,
        request: ShareRequestAction,
        listener: ShareListener
    ) {


        // The dismissal is queued 300 ms ahead, before any platform call, so the loading dialog
        // closes even when the share hands off to another app. runShare removes this message again
        // if the share throws.
        handler.sendEmptyMessageDelayed(100005, 300L)
        val platform = request.displayMode
        var isDirectShare = false
        // Display mode 5 first tries a direct share. Only when that returns false does it fall
        // through to the text or image branch for case 5 in shareToPlatform.
        if (platform == 5) {
            isDirectShare = request.tryShareDirectly(activity)
        }
        if (!isDirectShare) {
            shareToPlatform(
                platform,
                activity, request, listener
            )
        }
        // prepare is called on every path, after the direct share or platform dispatch has been
        // attempted.
        request.prepare()
    }

    /**
     * onSuccess and onFailure both report the same code 1402, so the share manager is told the
     * share finished whatever the outcome.
     */
    @Keep
    class Listener : ShareListener {
        var activity: Activity? = null
        override fun onFailure() {
            XXShareBookManager.getInstance().shareComplete(1402)
        }

        override fun onSuccess() {
            XXShareBookManager.getInstance().shareComplete(1402)
        }

         /**
          * The Parcelable support writes and reads no fields. A parcel round trip therefore yields
          * a fresh Listener whose activity is null.
          */
         constructor()

         constructor(parcel: Parcel) : this() {
         }

         override fun describeContents(): Int {
             return 0
         }

         override fun writeToParcel(parcel: Parcel?, flags: Int) {
         }

         companion object CREATOR : Parcelable.Creator<Listener> {
             override fun createFromParcel(parcel: Parcel): Listener {
                 return Listener(parcel)
             }

             override fun newArray(size: Int): Array<Listener?> {
                 return arrayOfNulls(size)
             }
         }
     }

    /**
     * Code 100005 closes the loading dialog quietly. Code 100006 closes it and shows an error
     * toast.
     */
    private class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                100005 -> {
                    if (dialog != null && dialog?.isShowing() == true) {
                        dialog?.dismiss()
                    }
                    dialog = null
                }
                100006 -> {
                    if (dialog != null && dialog?.isShowing() == true) {
                        dialog?.dismiss()
                    }
                    dialog = null
                    ReaderToast.makeTextWithMessage(
                        ShareServerRuntime.getContext(),
                        "出错了，请稍后重试",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
            // Runs for every message, including codes not matched above, so the finish listener
            // sees both 100005 and 100006.
            val finishShareListener = ShareClientImpl.finishShareListener
            finishShareListener?.onFinishShare(msg.what)
        }
    }

    /**
     * Cancel listener. Dropping the reference here makes later handler messages skip a dialog that
     * is already gone.
     */
    private fun clearDialog(dialog: DialogInterface) {
        MiscService.dialog = null
    }

    /**
     * The back key cancels the dialog and consumes the event. Any other key returns false, so
     * default handling applies.
     */
    private fun onDialogKey(
        dialog: DialogInterface,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MiscService.dialog?.cancel()
            MiscService.dialog = null
            return true
        }
        return false
    }

    /**
     * Builds a new cancelable dialog on each call and shows it only if it is not already showing.
     */
    fun showLoadingDialog(activity: Activity) {
            dialog = BlueCircleBlackBGDialog(activity)
            dialog?.setCancelable(true)
            dialog?.setMessage("正在加载...")
            dialog?.run {
                setOnCancelListener { dialog ->
                    clearDialog(
                        dialog
                    )
                }
                setKeyListener(DialogInterface.OnKeyListener { dialog1, keyCode, event ->
                    onDialogKey(
                        dialog1,
                        keyCode,
                        event
                    )
                })
            }
            if (dialog != null && dialog?.isShowing() == false) {
                dialog?.show()
            }
        }


    /**
     * Platform ids map as follows: 0 is the WeChat timeline, 1 a WeChat session, 2 and 3 QQ, 4 the
     * Weibo share activity, and 5 the system text or image share. Any other id does nothing.
     */
    fun shareToPlatform(
        platformId: Int,
        activity: Activity,
        request: ShareRequestAction,
        timelineListener: ShareListener
    ) {
        // The stat map carries "tid" only when the request has a non-empty title.
        val map: MutableMap<String, String> = HashMap()
        if (!TextUtils.isEmpty(request.title)) {
            map["tid"] = request.title
        }
        when (platformId) {
            0 -> {
                WXShareManager.getInstance(activity)
                    .shareToTimeline(activity, request, timelineListener)
                ShareServerRuntime.getRdm().stat("event_B37", map, activity)
                ShareServerRuntime.getRdm().stat("event_A114", map, activity)
            }
            1 -> {
                WXShareManager.getInstance(activity)
                    .shareToSession(activity, request, timelineListener)
                ShareServerRuntime.getRdm().stat("event_A119", map, activity)
                ShareServerRuntime.getRdm().stat("event_B37", map, activity)
            }
            2 -> {
                QQShareManager.share(activity, request, timelineListener)
                ShareServerRuntime.getRdm().stat("event_A115", map, activity)
            }
            3 -> {
                ShareServerUtil.isAppExist(activity, "com.tencent.mobileqq")
                QQShareManager.share(activity, request, timelineListener)
                ShareServerRuntime.getRdm().stat("event_A116", map, activity)
            }
            4 -> {
                val intent = Intent(activity, WeiboShareActivity::class.java)
                intent.putExtras(
                    WeiboShareActivity.getShareBundle(
                        activity,
                        request,
                        timelineListener
                    )
                )
                activity.startActivity(intent)
                ShareServerRuntime.getRdm().stat("event_A118", map, activity)
            }
            5 -> {
                // The text is built up in parts. With sourceName "A", text "B", summary "S" and an
                // image URL, content becomes "A:B S". Without an image but with a summary, content
                // is "A:B " and "S" is passed separately.
                var content = ""
                if (!TextUtils.isEmpty(request.sourceName)) {
                    content = request.sourceName + ":"
                }
                if (!TextUtils.isEmpty(request.text)) {
                    content += request.text + " "
                }
                if (!TextUtils.isEmpty(request.imageUrl)) {
                    if (!TextUtils.isEmpty(request.summary)) {
                        content += request.summary
                    }
                    BookSnsComm.shareImageWithText(activity, request.imageUrl, content)
                } else if (!TextUtils.isEmpty(request.summary)) {
                    BookSnsComm.shareTextWithSummary(activity, content, request.summary)
                } else {
                    BookSnsComm.shareText(activity, content)
                }
            }
        }
    }

    /**
     * Formats a word count. 9999 gives "9999字". 12345 becomes 1.2345 and rounds half-up to 1.2,
     * giving "1.2万字". 999999 rounds to "100.0万字". 1234567 takes the integer branch:
     * (1234567+5000)/10000 = 123, giving "123万字". Negative counts take the first branch.
     */
    override fun getThemeName(totalWords: Int): String? {
        val bf = StringBuilder()
        if (totalWords < 10000) {
            bf.append(totalWords)
            bf.append("字")
        } else if (totalWords in 10000..999999) {
            val bd = BigDecimal(totalWords / 10000.0)
            bf.append(bd.setScale(1, BigDecimal.ROUND_HALF_UP).toDouble())
            bf.append("万字")
        } else {
            bf.append((totalWords + 5000) / 10000)
            bf.append("万字")
        }
        return bf.toString()
    }

    override fun openUrl(activity: Activity, authorQurl: String) {
        URLCenter.excuteURL(activity, authorQurl)
    }


    override fun runOnVisible(owner: LifecycleOwner, dressId: Int?, listener: () -> Unit) {
        // Built-in theme ids skip the network check and never invoke the listener.
        if (ReaderTheme.isBuiltinId(dressId)) {
            return
        }
        // The coroutine is tied to the owner's lifecycle, so the request is dropped if the owner
        // is destroyed first.
        owner.lifecycleScope.launch {
            val readBackgroundStatus = NetReq(ReadBackgroundStatusBean::class.java)
                .setUrl(ServerUrl.MyDecorateSpace.backCheckUrl + "?dressId=$dressId")
                .loadSuspend().data as? ReadBackgroundStatusBean

            // The listener fires only on status 0. A null or non-matching response never calls it.
            if (readBackgroundStatus?.status == 0) {
                listener.invoke()
            }
        }
    }

    /**
     * Shows the new-background dialog whenever the request returns a bean. The activity is passed
     * to the dialog as given, even when null.
     */
    override fun observeLifecycle(activity: Activity?, owner: LifecycleOwner) {
        owner.lifecycleScope.launch {

                val readBackgroundNewBean = NetReq(ReadBackgroundNewBean::class.java)
                    .setUrl(ServerUrl.MyDecorateSpace.backRemindUrl)
                    .loadSuspend().data as? ReadBackgroundNewBean

                readBackgroundNewBean?.let {
                    XXReadBackgroundNewDialog(activity, it).show()
                }

        }
    }

    override fun observeSignInResult(
        owner: LifecycleOwner,
        listener: (signInInfo: SignInInfo) -> Unit
    ) {
        // The callback runs only when the response casts to SignInInfo; otherwise nothing happens.
        owner.lifecycleScope.launch {
                val signInInfo = NetReq(SignInInfo::class.java)
                    .setUrl(ServerUrl.SignIn.signIndexUrl)
                    .loadSuspend().data as? SignInInfo

                signInInfo?.let {
                    listener.invoke(it)
                }
        }
    }

    /**
     * Both ids are needed to open the reward page, with -1 passed as the fixed fourth argument.
     * Because bid is checked first, when both are null only the bid message is logged.
     */
    override fun openReaderAt(activity: Activity, bid: Long?, ccid: Long?, type: Int) {
        if (bid != null && ccid != null) {
            JumpActivityUtil.goRewardPage(activity, bid, type, -1, ccid, null)

        } else if (bid == null) {
            val text = "reward fun bid is null"
            Logger.e(TAG, text, true)
        } else {
            if (ccid == null) {
                val text = "reward fun ccid is null"
                Logger.e(TAG, text, true)
            }
        }
    }

    override fun openBookPage(activity: Activity, displayMode: Int, info: BookInfo?) {
        // info must be non-null; the !! throws a NullPointerException otherwise.
        val imageUrl = UniteCover.getCoverUrl(info?.id!!)
        val shareUrl = ShareClientConstant.ServerUrl.bookDetailShareUrl + info?.id
        val bookName = info?.title
        val shareText = "我正在读《${bookName}》，觉得很赞，推荐给你"
        val intro = EmoUtils.filterEmotion(info?.intro)
        // Emotion codes are filtered from the intro first, then it is cut to 300 characters; a
        // 450-character intro keeps its first 300.
        val text =
            if (!TextUtils.isEmpty(intro) && intro?.length ?: 0 > 300) {
                intro?.substring(0, 300)
            } else {
                intro
            }
        val shareRequest = ShareRequestForBookShareApi(activity).apply {
            setSourceName(shareText)
            setText(text)
            setSummary(shareUrl)
            setShareUrl(imageUrl)
            setDisplayMode(displayMode)
            setMiniAppPath(bookName)
        }
        val listener = Listener()
        val dataLoadListener = object : ShareRequestAction.DataLoadListener {
            override fun onDataLoaded(request: ShareRequestAction) {
                // Thread.interrupted clears the calling thread's interrupt flag. When it was set,
                // the share is skipped and the loading dialog stays until it is cancelled.
                if (!Thread.interrupted()) {
                    activity.runOnUiThread {
                        runShare(
                            activity,
                            request,
                            listener
                        )
                    }
                }
            }

            override fun onDataError() {
                // A load failure closes the loading dialog and shows the error toast through the
                // handler.
                handler.sendEmptyMessage(100006)
            }
        }
        val canSharedNow = shareRequest.loadData(activity,
            dataLoadListener
        )
        // True means the data was already available, so sharing starts at once. Otherwise the
        // loading dialog covers the wait for onDataLoaded or onDataError.
        if (canSharedNow) {
            shareInternal(activity, shareRequest, listener)
        } else {
            showLoadingDialog(activity)
        }
    }

    private fun runShare(
        activity: Activity,
        request: ShareRequestAction,
        timlineListener: ShareListener
    ) {
        // Exceptions here are logged and reported as a load failure in place of the success code
        // that shareInternal scheduled first, so a failing platform call does not crash the
        // posted UI runnable.
        try {
            shareInternal(activity,
                request,
                timlineListener
            )
        } catch (e: Exception) {
            Logger.e("ShareDialog", e.message)
            handler.removeMessages(100005)
            handler.sendEmptyMessage(100006)
        }
    }


    override fun showBannerAd(
        activity: FragmentActivity,
        posterView: ViewGroup,
        bookInfo: BookInfo,
        pdid: String,
        dismissListener: (() -> Unit)?
    ) {
        // Only a BasePosterView gets the dialog; for any other ViewGroup the call does nothing.
        if (posterView is BasePosterView) {
            PosterShareDialog(posterView).let {
                val bundle = Bundle()
                bundle.putSerializable("key_book_info", bookInfo)
                // The page id String goes in as a Serializable under "key_page_id", next to the
                // book info.
                bundle.putSerializable("key_page_id", pdid)
                it.arguments = bundle
                it.dismissListener = dismissListener
                it.show(activity.supportFragmentManager, null)
            }
        }
    }

    override fun reportReadTime(bid: Long, readTime: Long, chapterInfo: String?) {
        Logger.i(
            TAG,
            "uploadChapterReadTiming invoked... $chapterInfo  readingtime = $readTime",
            true
        )

        // chapterReadTimeInfo is added only when chapterInfo is non-empty. The same record then
        // gets type 120 and is committed after the separate RDM event with bid and readTime is
        // sent.
        StatisticsManager.getInstance().put("readTime", readTime).put("bid", bid).apply {
            if (!TextUtils.isEmpty(chapterInfo)) {
                put("chapterReadTimeInfo", chapterInfo)
            }
        }.apply {
            val hashMap = linkedMapOf<String, String>().apply {
                put("bid", bid.toString())
                put("readTime", readTime.toString())
            }
            RDM.stat(
                "read_time_upload",
                hashMap,
                ReaderApplication.getApplicationImp()
            )
            setType(120)
            commit(true)
        }
    }

    override fun isPrivacyAccepted() = ReaderApplication.isFirstInstall

    override fun checkUpdate(activity: Activity?) {
        if (activity != null) {
            var url: String? = ""
            // With no network, a bundled asset page is loaded; otherwise the agreement is fetched
            // from the server URL.
            url = if (!YWNetUtil.isNetworkAvailable(activity)) {
                "file:///android_asset/terms/order.html"
            } else {
                ServerUrl.H5.thirdPartyAgreementUrl
            }

            // 弹窗
            var dialog: CommonAgreementDialog? = null
            // The dialog variable is declared before building so the agree lambda can capture it.
            // The lambda runs only on a click, after the assignment.
            dialog = CommonAgreementDialog.Builder(activity)
                .setWebUrl(url)
                .setAgree("我知道了") { view: View? ->
                    dialog?.dismiss()
                    EventTrackAgent.onClick(view)
                }
                .setTitle("订阅须知")
                .build()
            dialog?.setCanceledOnTouchOutside(true)
            dialog?.setOwnerActivity(activity)
            dialog?.show()
        }
    }

    override fun isAppForeground() = DarkModeManager.isEffectiveDarkMode

    override fun uploadDeviceInfo(map: Map<String, String>?) {
        // Both listener callbacks are empty, so the task's response and connection errors are not
        // acted on here.
        ReaderTaskHandler.getInstance().addTask(CommonAllTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask, ex: Exception) {
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask, s: String, interval: Long) {
            }
        }, map))
    }

    /**
     * Nothing runs when either argument is null or the activity is not a ReaderBaseActivity. A
     * logged-out user is sent to login, and the runnable is queued as the next task.
     */
    private fun ensureLoggedIn(activity: Activity?, runnable: Runnable?) {
        if (activity != null && runnable != null) {
            if (activity is ReaderBaseActivity) {
                if (LoginManager.isLogin()) {
                    runnable.run()
                } else {
                    activity.startLogin()
                    activity.setLoginNextTask { flag: Int ->
                        onLoginFinished(
                            runnable,
                            flag
                        )
                    }
                }
            }
        }
    }

    /**
     * Only flag 1 runs the pending action; any other login result drops it.
     */
    private fun onLoginFinished(runnable: Runnable, flag: Int) {
        if (flag == 1) {
            runnable.run()
        }
    }

    override fun openComment(activity: Activity, bid: Long, ccid: Long) {
        val bookId = bid.toString()
        // When accountService is null, nothing happens. A user with a bound phone is reported at
        // once; otherwise the report waits for a successful login, and a failed login shows a
        // toast.
        ReaderModule.accountService?.run {
            if (isBindPhone()) {
                UnifyReport(activity, bookId).reportWithExtra(1, ccid)
            } else {
                ReaderModule.accountService
                    ?.login(activity, object : IAccountService.LoginCallback, Serializable {
                        override fun onFailed() {
                            ReaderToast.makeTextWithMessage(activity, "登录失败", Toast.LENGTH_SHORT).show()
                        }

                        override fun onSuccess() {
                            UnifyReport(activity, bookId).reportWithExtra(1, ccid)
                        }
                    })
            }
        }
    }

    override fun getVersionCode() = R.drawable.xx_share_logo_erweima

}

/*
 * Builds and shows the share dialog for a poster share campaign, adds a copy-link entry and a
 * poster card to it, and attaches statistics to each part. showShareDialog turns the bean's page
 * info into a ShareRequestForPage and gets the dialog from the IShareClientApi provider. It then
 * fills the share-way row and the poster card, shows the dialog, and registers a receiver for
 * share-result broadcasts. The adapter's onDismiss unregisters that receiver. A matching broadcast
 * runs handleShareResult 500 ms later, which passes the success flag to the page's JavaScript
 * callback. buildPageInfoJson gives the JSON string used both as request content and as the x5
 * statistics field.
 */
package com.xx.reader.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.qq.reader.activity.WebBrowserForContents
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.bindStatistical
import com.qq.reader.share.request.IShareClientApi
import com.qq.reader.share.request.IShareDlgAdapter
import com.qq.reader.share.request.MultiPageProvider
import com.qq.reader.share.request.ShareRequestForPage
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.ClipboardMonitor
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.tencent.rmonitor.common.logger.Logger
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.share.poster.ExclusivePosterItemCard
import com.xx.reader.share.poster.dialog.SharePostDialogFragment
import com.xx.reader.ttsplay.HandlerUtil
import com.xx.reader.utils.ClipboardUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.router.YWRouter
import org.json.JSONException
import org.json.JSONObject

object SharePosterUtil {

    /**
     * 为分享弹窗的非海报区域（分享渠道、复制链接等）绑定统计上报
     *
     * @param pid 页面标识
     */
    fun bindPosterStats(view: View, pid: String, bean: XXSharePosterBean, bid: String? = null) {
        // The lambda gets the DataSet being collected for this view and hands it to
        // collectPosterStats with the values captured here.
        StatisticsBinder.bindPageStatistical(view) { dataSet ->
            collectPosterStats(pid, bean, bid, dataSet)
        }
    }

    /**
     * A null dataSet makes every put a no-op. The x5 value is the same page-info JSON that
     * showShareDialog stores as the request content.
     */
    private fun collectPosterStats(pid: String, bean: XXSharePosterBean, bid: String? = null, dataSet: DataSet?) {
        dataSet?.put("pdid", pid)
        dataSet?.put("x2", "1")
        dataSet?.put("x5", buildPageInfoJson(bean.pageInfo))
        dataSet?.put("did", bid)
    }

    /**
     * Every read goes through safe calls, so a null pageInfo or extra still yields a JSON object.
     * With Android's org.json, putting a null value removes the key, so aid and bid are left out
     * when they are null. Worked values: supportsStatus 0 gives state 0 and is_assist 0; 1 gives
     * state 1 and is_assist 1; null or any other value gives state 1 and is_assist 0.
     */
    fun buildPageInfoJson(pageInfo: SharePageInfo?): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("aid", pageInfo?.extra?.activityId)
            jsonObject.put("bid", pageInfo?.bookId)
            // supportsStatus 为 0 时 state 取 0，其余情况取 1
            val state = if (pageInfo?.extra?.supportsStatus == 0) 0 else 1
            val isAssist = if (pageInfo?.extra?.supportsStatus == 1) 1 else 0
            jsonObject.put("state", state)
            jsonObject.put("is_assist", isAssist)
        } catch (e: JSONException) {
            // On a JSON error, the fields already put are still returned in the string.
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    @SuppressLint("WrongConstant")
    private fun fillShareWayView(mActivity: Activity, otherLayout: ViewGroup?, data: ShareRequestForPage) {
        val inflater = LayoutInflater.from(mActivity)
        val copyLinkLayout = inflater.inflate(R.layout.sharedialog_item, null) as RelativeLayout
        val icon = copyLinkLayout.findViewById<View>(R.id.img) as ImageView
        val textView = copyLinkLayout.findViewById<View>(R.id.txt) as TextView
        textView.text = "复制链接"
        icon.setImageResource(R.drawable.xx_share_copy_link)
        copyLinkLayout.bindStatistical(object : AppStaticButtonStat("copy_link") {
            override fun collect(dataSet: DataSet?) {
                super.collect(dataSet)
                dataSet?.put("pdid", "crowdfunding_page_share_window")
            }
        })
        // A click copies the request's summary, which showShareDialog sets to the share link URL.
        copyLinkLayout.setOnClickListener { view -> copyShareLink(data, view) }
        val linearParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linearParams.setMargins(0, 0, YWCommonUtil.dpToPx(10f), 0)
        otherLayout?.addView(copyLinkLayout, linearParams)
    }

    private fun copyShareLink(data: ShareRequestForPage, view: View) {
        val shareLink = data.summary
        // On API 11 and up the link is written as a plain-text ClipData; older versions use the
        // text-only clipboard manager.
        if (Build.VERSION.SDK_INT >= 11) {
            val clipboardManager =
                ClipboardUtil.getClipboardManager(ReaderApplication.getInstance().applicationContext, false)
            // If no clipboard manager is returned, nothing is copied and no toast is shown.
            if (clipboardManager != null) {
                // 复制到剪贴板
                ClipboardMonitor.setPrimaryClip(clipboardManager, ClipData.newPlainText("MuPDF", shareLink))
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "复制成功", Toast.LENGTH_SHORT).show()
            }
        } else {
            val clipboardManager =
                ClipboardUtil.getTextClipboardManager(ReaderApplication.getInstance().applicationContext, false)
            if (clipboardManager != null) {
                clipboardManager.text = shareLink
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "复制成功", Toast.LENGTH_SHORT).show()
            }
        }

        // The click is reported whether or not the copy happened.
        EventTrackAgent.onClick(view)
    }


    @JvmStatic
    fun showPosterDialog(xxSharePosterBean: XXSharePosterBean) {
        // The dialog opens on whatever activity is on top, and only if that activity is a
        // FragmentActivity; otherwise nothing is shown.
        val activity = ReaderApplication.getInstance().topAct

        if (activity is FragmentActivity) {
            val dialogFragment = SharePostDialogFragment.newInstance(xxSharePosterBean)
            dialogFragment.show(activity.supportFragmentManager, "SharePostDialogFragment")

        }
    }

    /**
     * 打开分享活动的分享弹窗
     * @param posterBean 数据
     */
    @JvmStatic
    fun showShareDialog(activity: Activity, posterBean: XXSharePosterBean) {
        val owidthView = arrayListOf<Int>(4, 1, 0, 2, 3)

        // 接收分享结果广播，延迟通知 H5 页面
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The action must match the IntentFilter registered after the dialog is shown, or
                // the result is ignored.
                if (intent != null && "com.xx.reader.share.respon" == intent.action) {
                    // The delayed task keeps the intent, bean and activity captured here and runs
                    // handleShareResult after 500 ms.
                    HandlerUtil.postDelayed({
                        handleShareResult(intent, posterBean, activity)
                    }, 500L)
                }
            }
        }


        // Converting the link to UTF-8 bytes and back yields the same text, and a null link stays
        // null. The same link is used as the summary and appended to shareWBText for the subtitle.
        val shareRequestData = ShareRequestForPage(activity).setSummary(posterBean.pageInfo?.shareLinkURL?.toByteArray()?.let { String(it, charset("UTF-8")) })
            .setShareUrl(posterBean.pageInfo?.bgImgURL)
            .setSourceName(posterBean.pageInfo?.title).
            setText(posterBean.pageInfo?.recommend)
            .setTitle(posterBean.pageInfo?.bookId).
            setSourceName(posterBean.pageInfo?.title)
            .setMiniAppPath(posterBean.pageInfo?.bookName).
                    setSubtitle(posterBean.pageInfo?.shareWBText +
                            posterBean.pageInfo?.shareLinkURL?.toByteArray()?.let { String(it, charset("UTF-8")) }) as ShareRequestForPage

        // onDismiss is where the receiver registered after show is removed. collect fills the same
        // pdid, x2 and x5 fields as collectPosterStats, but without did.
        val shareDlgAdapter = object : IShareDlgAdapter {
            override fun getMultiProvider(): MultiPageProvider? {
                return null
            }

            override fun getDialogLayoutId(): Int {
                return R.layout.xx_layout_share_poster_dialog
            }

            override fun getOtherViewGroup(): Int {
                return R.id.ll_other
            }

            override fun getShareUIType(): Int {
                return 1
            }

            override fun getTipsView(): View? {
                return null
            }

            override fun getOnClickView(): Int {
                return 0
            }

            override fun beforeShow() {
                super.beforeShow()
            }

            override fun onDismiss() {
                super.onDismiss()
                try {
                    // Any exception from unregistering is only logged, so dismissing never fails
                    // because of the receiver.
                    ReceiverMonitor.unregisterReceiver(activity, receiver)
                    Logger.i("SharePosterUtil", "onDismiss  unregisterReceiver")
                } catch (e: Exception) {
                    Logger.i("SharePosterUtil", "sharePosterUrl error ${e.message}")
                }
            }

            override fun collect(dataSet: DataSet) {
                dataSet.put("pdid", "crowdfunding_page_share_window")
                dataSet.put("x2", "1")
                dataSet.put("x5", buildPageInfoJson(posterBean.pageInfo))
            }


        }

        shareRequestData.setRequestCode(1)
        // The content carries the page-info JSON, the same string sent as x5 in the statistics.
        shareRequestData.setContent(buildPageInfoJson(posterBean.pageInfo))  // json
        val iShareDialog = YWRouter.getProvider(IShareClientApi::class.java)
            .createShareDialogWithOptions(activity, shareRequestData, owidthView, shareDlgAdapter, null)

        // These casts require the dialog's share-way view to be a LinearLayout and its custom
        // group's first child to be an ExclusivePosterItemCard; any other layout throws
        // ClassCastException.
        val otherLayout = iShareDialog.shareWaysView as LinearLayout
        fillShareWayView(activity, otherLayout, shareRequestData)
        val posterCard = (iShareDialog.customizeViewGroup as ViewGroup).getChildAt(0) as ExclusivePosterItemCard
        posterCard.setDataBean(posterBean)
        posterCard.bindStatistical(object : AppStaticButtonStat("poster") {
            override fun collect(dataSet: DataSet?) {
                super.collect(dataSet)
                dataSet?.put("pdid", "crowdfunding_page_share_window")
            }
        })
        // The share dialog is closed before the poster dialog fragment opens, so only one of the
        // two is visible at a time.
        posterCard.setOnClickListener { view ->
            iShareDialog.dismiss()
            if (activity is FragmentActivity) {
                val dialogFragment = SharePostDialogFragment.newInstance(posterBean)
                dialogFragment.show(activity.supportFragmentManager, "SharePostDialogFragment")
            }
            EventTrackAgent.onClick(view)
        }
        // 为复制链接等非海报区域绑定统计上报
        bindPosterStats(otherLayout, "crowdfunding_page_share_window", posterBean)
        // The receiver is registered only after the dialog is shown. A registration failure is
        // logged, and the dialog stays open.
        iShareDialog.show()
        try {
            ReceiverMonitor.registerReceiver(activity, receiver, IntentFilter("com.xx.reader.share.respon"))
        } catch (e: Exception) {
            Logger.i("SharePosterUtil", "sharePosterUrl error ${e.message}")
        }
    }

    private fun handleShareResult(
        intent: Intent,
        posterBean: XXSharePosterBean,
        activity: Activity
    ) {
        // With no extras, successFlag is null and the script receives the literal null.
        val successFlag = intent.extras?.getInt("success")
        val callback = posterBean.pageInfo?.function
        // The callback only runs while the original activity is a WebBrowserForContents that is
        // not finishing, so a result arriving after the page closes is dropped.
        if (activity is WebBrowserForContents && !activity.isFinishing) {
            if (!TextUtils.isEmpty(callback)) {
                try {
                    if (activity.mWebPage != null) {
                        val function = posterBean.pageInfo?.function ?: ""
                        if (!TextUtils.isEmpty(function)) {
                            // Example: function "onShare" with success 1 gives
                            // "javascript:onShare(1);".
                            val url = "javascript:${function}($successFlag);"
                            Logger.i("SharePosterUtil", "通知H5分享的结果 url = $url")
                            activity.mWebPage.loadUrl(url)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.i("SharePosterUtil", "通知H5分享的结果 error${e.message}")
                }
            }
        }

    }
}

package com.xx.reader.read.ui

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.ActivityRepeatManager
import com.xx.reader.api.bean.AddBookMarkRequestParam
import com.xx.reader.api.bean.AddBookMarkResponse
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.appconfig.Config
import com.xx.reader.common.ui.widget.PushDialog
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.db.bookmark.BookMarkListManager
import com.xx.reader.read.internal.AuthorWordsSrcManager
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.ui.ad.XXReadPageAdDialog
import com.xx.reader.read.ui.buypage.BuyPageInfoEx
import com.xx.reader.read.ui.line.ChapterFormatInterceptor
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit, BuffLoadListener {
    companion object {
        private val SAVED_BUNDLE_KEY_SHOW_SETTING = "show_setting"
        private val SAVED_BUNDLE_KEY_POSITION = "position"
    }


    /**
     * Resolved on first access, so it must not be read before the activity can supply its view
     * model.
     */
    private val viewModel by lazy { getViewModelByField() }
    private val chapterManager = XXTxtChapterManager()

    private val authorWordsManager by lazy {
        AuthorWordsSrcManager(this, null)
    }
    private var isAnimEnded = false
    private var chapterFormatInterceptor: ChapterFormatInterceptor? = null
    private var bookReader: YWBookReader? = null
    private var hasPendingAttach = false

    private var isAutoReading = false

    // 阅读页广告弹窗
    private var readPageAdDialog: XXReadPageAdDialog? = null
    private var adDialog: XXReadPageAdDialog? = null

    private var recyclerView: RecyclerView? = null
    private val autoReadRule by lazy { AutoReadRuleImpl() }
    private val logTag = "${TagPrefix.instance.prefix}ReaderActivity"

    var bookMarkTipView: View? = null
    var bookMarkIcon: View? = null
    var mBookMark: BookMarkModel? = null
    private var pendingRunnable: Runnable? = null // 广告配置定时刷新任务

    /**
     * Shows a new PushDialog for every value pageCount emits, with the count passed as text.
     */
    private fun observePushDialog() {
        viewModel.pageCount.observe(this) {
            val pushDialog = PushDialog.newInstance(
                1,
                it.toString()
            )
            pushDialog.show(supportFragmentManager, "PushDialog")
        }
    }

    /**
     * The observer is registered before the initial message is sent.
     */
    private fun observeInitStatus() {
        viewModel.toastMessage.observe(this) {
            C2(it)
        }
        C2("阅读页初始化")
    }

    private fun observeViewModelData() {
        // Signal 1 stops the ad config poll and signal 0 starts or restarts it. Any other value is
        // ignored.
        viewModel.adPollSignal.observe(this) { count ->
            when (count) {
                1 -> {
                    pendingRunnable?.let {
                        mHandler.removeCallbacks(it)
                        pendingRunnable = null
                    }
                }
                // A runnable that is already queued is removed before it is posted again, so only
                // one refresh is ever waiting. The delay is 60000 ms, which is 60 seconds.
                0 -> {
                    if (pendingRunnable == null) {
                        pendingRunnable = Runnable {
                            refreshAdConfig()
                        }
                    } else {
                        mHandler.removeCallbacks(pendingRunnable!!)
                    }
                    Logger.i(logTag, "启动30秒定时任务广告配置刷新请求消息 $pendingRunnable", true)
                    mHandler.postDelayed(pendingRunnable!!, 60000)
                }
            }
        }

        // The dialog is built once and then reused. Its config is taken only when it is first
        // created, and later emissions just show it again if it is hidden.
        viewModel.dynamicAdConfigs.observe(this) { adConfigs ->
            if (viewModel.checkShowReadAd(161004, true)) {
                Logger.d(
                    logTag,
                    "observeReadPageAd 需要展示广告",
                    true
                )
                val config =
                    viewModel.findAdConfig(161004, true)
                if (readPageAdDialog == null) {
                    readPageAdDialog = XXReadPageAdDialog(this, config, 1)
                }
                if (readPageAdDialog?.isShowing == false) {
                    readPageAdDialog?.show()
                }
            }
        }
        // A null bean or positionId maps to -1, which matches no branch and is skipped.
        viewModel.adConfigs.observe(this) { adConfigs ->
            adConfigs?.forEach { bean ->
                when (bean?.positionId ?: -1) {
                    161002 -> {
                        Logger.i(
                            logTag,
                            "observeChapterEndAdvBean , Info:${bean?.title}",
                            true
                        )
                        this@ReaderActivity.setHeadViewAdShows()
                    }

                    // The ad config is applied and the page reloaded only while a current page
                    // exists.
                    161005 -> {
                        if (bookReader?.viewController?.currentPage != null) {
                            Logger.i(
                                logTag,
                                "observeChapterEndAdvBean , Info:${bean?.title}"
                            )
                            chapterFormatInterceptor?.setBookAdConfig(bean)
                            bookReader?.readController?.reload()
                        }
                    }
                }
            }
            // The result may be null when no 161006 entry is present, and it is still passed on.
            val bottomAdvBean =
                adConfigs?.firstOrNull { it?.positionId == 161006 }
            showTopBarRewardView(bottomAdvBean)
        }
        LiveDataBus.get().with("livedata_role_points_collection")
            .observe(this) {
                viewModel.reloadAllData()
            }
    }

    /**
     * Each run posts itself again, so polling keeps going until signal 1 removes the runnable.
     */
    private fun refreshAdConfig() {
        Logger.i(logTag, "收到广告配置刷新请求消息", true)
        viewModel.fetchAdConfig(
            intArrayOf(
                161002,
                161006
            )
        )
        // 再次发送延迟消息，持续轮询刷新
        mHandler.postDelayed(pendingRunnable!!, 60000)
    }

    /**
     * 埋点上报：为弹窗按钮绑定点击统计
     */
    private fun bindDialogStatistics(dialogType: Int, dialog: AlertDialog) {
        // With no start params the book id is an empty string.
        val bookId = viewModel.startParams?.bookId ?: ""
        val bidJson = StatisticsUtils.getX5bid(bookId.toString())
        // Dialog types other than 300001 and 300002 get no statistics binding.
        when (dialogType) {
            300001 -> {
                //加入书架弹窗
                StatisticsBinder.bindStatistical(
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                    AppStaticButtonStat("add_bookshelf", bidJson)
                )
                StatisticsBinder.bindStatistical(
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                    AppStaticButtonStat("return", bidJson)
                )
            }
            300002 -> {
                StatisticsBinder.bindStatistical(
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                    AppStaticButtonStat("cogradient_yes", bidJson)
                )
                StatisticsBinder.bindStatistical(
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                    AppStaticButtonStat("cogradient_no", bidJson)
                )
            }
        }
    }

    /**
     * 判断可见页面是否需要刷新
     * 仅当可见页面中有购买页（[ChapterAuthResult]）时才考虑刷新
     */
    private fun isVisiblePageNeedRefresh(): Boolean {
        Logger.i(logTag, "isVisiblePageNeedRefresh invoked.", true)
        bookReader?.viewController?.pages?.forEach { readPageInfo ->
            val buyPageInfoEx = readPageInfo.pageEx as? BuyPageInfoEx
            val resultInfo = buyPageInfoEx?.extra as? ChapterAuthResult
            if (resultInfo != null) {
                val chapterId = resultInfo.chapterId
                val isChapterPurchased =
                    viewModel.isChapterPurchased(chapterId?.toLongOrNull())
                // If balance is below the price, the page always reloads. If balance covers the
                // price, it reloads only when the chapter is already purchased. For example,
                // balance 100 with disPrice "80" depends on the purchase state, while balance 50
                // always reloads. A disPrice that does not parse counts as 0.
                var needReload = true
                if (resultInfo.balance >= (resultInfo.disPrice?.toIntOrNull() ?: 0)) {
                    needReload = isChapterPurchased
                }
                Logger.i(
                    logTag,
                    "resume Activity reload page chapterId = $chapterId needReload = $needReload"
                )
                return needReload
            }
        }
        return false
    }

    private fun addBookMark() {
        // In up/down scroll mode the bookmark comes from the first visible line. In other modes it
        // comes from the first page.
        if (ReaderConfig.instance.flipMode.value == FlipMode.SLIDE_UPDOWN.value) {
            val bookController = viewModel.bookReader?.viewController
            val readLineInfo: ReadLineInfo? =
                bookController?.firstVisibleLine
            val readPageInfo: ReadPageInfo? = viewModel.bookReader?.viewController?.pages?.getOrNull(0)
            // Only a first visible line with lineIndex 1 or 2 can be bookmarked. Any other line
            // shows the unsupported toast.
            if ((readLineInfo?.lineIndex == 1) || (readLineInfo?.lineIndex == 2)) {
                val lines = readPageInfo?.lines
                if (lines.isNullOrEmpty()) {
                    ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                var summary: String? = null
                // 首页含正文行时，取当前行文字作为书签内容
                val findLine = lines.firstOrNull { line ->
                    line.lineIndex == 1 || line.lineIndex == 2
                }
                // The text comes from the first visible line, not from findLine. findLine only has
                // to exist on page 0.
                if (findLine != null) {
                    summary = readLineInfo?.text
                }
                if (summary == null) {
                    ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                val bookMark = AddBookMarkRequestParam()
                // If bookInfo holds no BookInfo, the bookmark is sent with cbid 0.
                val cbid: Long =
                    (viewModel.bookInfo.value as? BookInfo)?.id ?: 0L
                bookMark.setCbid(cbid)
                // In this mode pageOffset serves as the ccid and chapter lookup key, and
                // chapterEndLong serves as the position.
                bookMark.setCcid(readLineInfo?.pageOffset ?: 0)
                bookMark.setPosition(readLineInfo?.chapterEndLong ?: 0)
                bookMark.setContent(summary)
                bookMark.setChapterName(chapterManager.getChapterName(readLineInfo?.pageOffset ?: 0))
                val chapterItem = chapterManager.getChapterItem(readLineInfo?.pageOffset ?: 0)
                bookMark.setChapterSeq(chapterItem?.chapterIndex ?: 0)

                // If contentService is null, nothing is sent and no toast appears.
                ReaderModule.instance.contentService?.addMark(
                    bookMark,
                    object : CommonCallback<AddBookMarkResponse?> {
                        override fun onSuccess(response: AddBookMarkResponse?) {
                            // The bookmark is cached locally and kept in mBookMark only when the
                            // response contains one. The icon is shown either way.
                            response?.bookmark?.let {
                                BookMarkListManager.instance.addMark(it)
                                this@ReaderActivity.mBookMark = it
                            }

                            // View and toast changes go through runOnUiThread, so they apply on
                            // the main thread whichever thread calls back.
                            runOnUiThread {
                                bookMarkIcon?.visibility = View.VISIBLE
                                // The hint toast appears only on the first successful save,
                                // because the flag is set right after it.
                                if (!Config.UserConfig.isSavedBookMark) {
                                    ReaderToast.makeTextWithMessage(
                                        this@ReaderActivity,
                                        "已添加书签，请在目录中查看",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    Config.UserConfig.setSavedBookMark()
                                }
                            }
                        }

                        override fun onFailed(code: Int, msg: String) {
                            runOnUiThread {
                                ReaderToast.makeTextWithMessage(
                                    this@ReaderActivity,
                                    "添加失败，请稍后再试",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }

                    })
            } else {
                ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT).show()
            }
        } else {
            // 非上下滚动的流程
            val readPageInfos = viewModel.bookReader?.viewController?.pages
            // If there are no pages, the method returns without a toast.
            if (readPageInfos.isNullOrEmpty()) {
                return
            }
            val firstPageFirstLine = readPageInfos[0].firstLine
            // A first page whose first line has lineIndex 1004 is refused.
            if (firstPageFirstLine?.lineIndex == 1004) {
                ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT).show()
            } else {
                var summary: String? = null
                // 取首页第一条正文行的文字
                val findLine = readPageInfos[0].lines.firstOrNull { line ->
                    line.lineIndex == 1 || line.lineIndex == 2
                }
                // If page 0 has no line with lineIndex 1 or 2, the summary is null and the
                // unsupported toast is shown.
                summary = findLine?.text
                if (summary == null) {
                    ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                val bookMark = AddBookMarkRequestParam()
                val cbid: Long =
                    (viewModel.bookInfo.value as? BookInfo)?.id ?: 0L
                bookMark.setCbid(cbid)
                // Page 0 supplies the ccid, the chapter lookup key and the position through
                // relStart.
                bookMark.setCcid(readPageInfos[0].chapterId)
                bookMark.setPosition(readPageInfos[0].relStart)
                bookMark.setContent(summary)
                bookMark.setChapterName(chapterManager.getChapterName(readPageInfos[0].chapterId))
                val chapterItem = chapterManager.getChapterItem(readPageInfos[0].chapterId)
                bookMark.setChapterSeq(chapterItem?.chapterIndex ?: 0)

                ReaderModule.instance.contentService?.addMark(
                    bookMark,
                    object : CommonCallback<AddBookMarkResponse?> {
                        override fun onSuccess(response: AddBookMarkResponse?) {
                            response?.bookmark?.let {
                                BookMarkListManager.instance.addMark(it)
                                this@ReaderActivity.mBookMark = it
                            }

                            // This mode reveals bookMarkTipView, while scroll mode reveals
                            // bookMarkIcon.
                            runOnUiThread {
                                bookMarkTipView?.visibility = View.VISIBLE
                                if (!Config.UserConfig.isSavedBookMark) {
                                    ReaderToast.makeTextWithMessage(
                                        this@ReaderActivity,
                                        "已添加书签，请在目录中查看",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    Config.UserConfig.setSavedBookMark()
                                }
                            }
                        }

                        override fun onFailed(code: Int, msg: String) {
                            runOnUiThread {
                                ReaderToast.makeTextWithMessage(
                                    this@ReaderActivity,
                                    "添加失败，请稍后再试",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }

                    })
            }
        }
    }
}

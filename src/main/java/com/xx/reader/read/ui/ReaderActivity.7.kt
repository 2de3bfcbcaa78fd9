package com.xx.reader.read.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.ActivityRepeatManager
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.bean.BookMarkResponse
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.ChapterOverInfo
import com.xx.reader.api.bean.MarkResponse
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.RewardReceiveResult
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.bean.role.ChapterRoleAudioInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.bean.BookCloudProgressInfo
import com.xx.reader.read.collect.ReadTimingCollector
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.db.bookmark.BookMarkListManager
import com.xx.reader.read.db.mark.MarkListManager
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.internal.XXNormalPageGenerationEventListener
import com.xx.reader.read.internal.XXParaEndSignatureManager
import com.xx.reader.read.internal.XXParaSelectionContext
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.ui.ad.XXReadPageAdDialog
import com.xx.reader.read.ui.line.ChapterFormatInterceptor
import com.xx.reader.read.ui.menu.ReadPageMenu
import com.xx.reader.read.ui.view.ReadAwardTopBarView
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.callback.IOnPageChangeListener
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.manager.OnOpenBookListener
import java.lang.ref.WeakReference

class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit, BuffLoadListener {

    companion object {

        private lateinit var SAVED_BUNDLE_KEY_SHOW_SETTING: String

        private lateinit var CHANNEL_TAG: String

        /**
         * Returns before storing anything while no page is shown, so info that arrives then is
         * dropped, not kept for later.
         */
        private fun onChapterOverInfoChanged(activity: ReaderActivity, value: ChapterOverInfo) {
            val bookReader = activity.bookReader ?: return
            val currentChapterInfo =
                bookReader.viewController?.currentPageInfo ?: return
            Logger.i(activity.logTag, "observeChapterOverInfo,chapterOverInfo:$value")
            activity.chapterFormatInterceptor?.setChapterOverInfo(value)
            activity.chapterFormatInterceptor?.insertPostLines(
                currentChapterInfo.chapterId,
                1005, 10010)
        }

        private fun onBookInfoLoaded(activity: ReaderActivity, isSuccess: Boolean?) {
            // A null result is treated like a failure and closes the activity.
            if (isSuccess != true) {
                Logger.e(activity.logTag, "open book failed.", true)
                activity.finish()
                return
            }
            val bookInfo = activity.viewModel.bookInfo.value
            if (bookInfo == null) {
                Logger.e(activity.logTag, "open book failed. bookInfo == null", true)
                activity.finish()
                return
            }
            activity.chapterFormatInterceptor?.setBookInfo(bookInfo)
            activity.viewModel.fetchChapterOverInfo()
            activity.viewModel.fetchBookClubPostCount("${bookInfo.id}")
            activity.viewModel.fetchBookRoleInfo(bookInfo.id)

            activity.preloadAuthorIcon()
            activity.readLineInfoSettingProvider.applyContext(bookInfo, activity.mHandler, activity.bookReader?.let {
                WeakReference(it)
            })
            // The chapter manager gets the book and chapter list before the book is opened, so
            // chapter lookups work on the first page.
            activity.chapterManager.setBookInfo(bookInfo)
            activity.chapterManager.setChapterInfos(activity.viewModel.chapterList)
            val ywReadBookInfo = YWReadBookInfo()
            ywReadBookInfo.setOnlineBook(true)
            // The non-null assertion throws if the loaded book has no id.
            ywReadBookInfo.setBookId(bookInfo.id!!.toString())
            ywReadBookInfo.setBookName(bookInfo.title)
            ywReadBookInfo.setBookReadType(2)
            val readPosition = activity.convertProgressToPosition(activity.viewModel.readProgress)
            activity.viewModel.loadChapterEndRecommend()
            // The collector must exist before openBookAtPosition, because onBookOpened reports
            // read start through it. Both listeners below share this one instance.
            activity.readEventListener = ReadTimingCollector(activity, bookInfo.id!!)
            activity.paraEndClickListener.setReadEventListener(activity.readEventListener)
            activity.bookMarkLineManager.setReadEventListener(activity.readEventListener)
            activity.openBookAtPosition(ywReadBookInfo, readPosition)
        }

        private fun onBookRoleInfoChanged(activity: ReaderActivity, bookRoleInfo: BookRolesInfo) {
            Logger.i(activity.logTag, "observebookRoleInfo,bookRoleInfo:$bookRoleInfo")
            // The roles info is stored even with no page shown; only the line insertion needs a
            // current chapter.
            activity.chapterFormatInterceptor?.setBookRolesInfo(bookRoleInfo)
            val bookReader = activity.bookReader ?: return
            val currentChapterId = bookReader.viewController?.currentPageInfo?.chapterId ?: return
            activity.chapterFormatInterceptor?.insertPostLines(
                currentChapterId, 1005)
        }

        private fun onChapterEndRecommendChanged(activity: ReaderActivity, info: ChapterEndRecommendInfo) {
            val bookReader = activity.bookReader ?: return
            bookReader.viewController?.currentPageInfo ?: return
            Logger.i(activity.logTag, "observeChapterEndRecommendInfo,Info:$info")
            activity.chapterFormatInterceptor?.setChapterEndRecommendInfo(info)
        }

        private fun showRewardResult(topBarView: ReadAwardTopBarView, activity: ReaderActivity, result: NetResult) {
            // Only code 0 counts as success; it hides the bar. Any other code shows the server
            // message and leaves the bar visible.
            if (result.code == 0) {
                topBarView.hide()
                ReaderToast.makeTextWithMessage(activity, "恭喜获得${(result.data as RewardReceiveResult?)?.score}积分+${(result.data as RewardReceiveResult?)?.experience}经验值", Toast.LENGTH_SHORT).show()
            } else {
                ReaderToast.makeTextWithMessage(activity, result.msg, Toast.LENGTH_SHORT).show()
            }

        }

        private fun onChapterRoleAudioChanged(activity: ReaderActivity, info: ChapterRoleAudioInfo) {
            val bookReader = activity.bookReader ?: return
            val goldenSentenceList =
                bookReader.viewController?.visiblePages ?: return
            // An empty visible page list is treated like a missing one.
            if (goldenSentenceList.isEmpty()) {
                return
            }
            Logger.i(activity.logTag, "observeChapterGoldenSentenceInfo,chapterRoleAudioInfo:$info")
            val ccid = info.ccid ?: return
            // ccid is converted to Long to match chapter ids. Without it nothing is inserted.
            activity.chapterFormatInterceptor?.insertPostLines(ccid.toLong(), 1009)
        }

        private fun onReadPositionChanged(activity: ReaderActivity, position: QTextPosition) {
            val bookReader = activity.bookReader ?: return
            val progressController = bookReader.progressController
            progressController?.goToPosition(position)
        }
    }

    private val logTag = TagPrefix.prefix + "ReaderActivity"
    /**
     * The lateinit Lazy must be assigned before first use of the getter below, or access throws
     * UninitializedPropertyAccessException. The getter creates the value on first read.
     */
    private lateinit var paraSelectionContextLazy: Lazy<XXParaSelectionContext>
    private val paraSelectionContext: XXParaSelectionContext
        get() {
        return paraSelectionContextLazy.value
    }
    private lateinit var normalPageGenerationListenerLazy: Lazy<XXNormalPageGenerationEventListener>
    private val normalPageGenerationListener: XXNormalPageGenerationEventListener
    get() {
        return normalPageGenerationListenerLazy.value
    }
    private lateinit var chapterManager: XXTxtChapterManager
    private lateinit var paraEndSignatureManagerLazy: Lazy<XXParaEndSignatureManager>
    private val paraEndSignatureManager: XXParaEndSignatureManager
    get() {
        return paraEndSignatureManagerLazy.value
    }

    private lateinit var pageChangeListenerLazy: Lazy<IOnPageChangeListener>
    private val pageChangeListener: IOnPageChangeListener
    get() {
        return pageChangeListenerLazy.value
    }
    internal var bookMarkIcon: View? = null
    internal var bookMarkTipView: View? = null

    private var isAnimEnded = false
    private var isAnimRunning = false
    private var hasPendingMenu = false
    private var readPageMenu: ReadPageMenu? = null
    private var readEventListener: ReadEventListener? = null
    private var exitCallback : Runnable? = null
    private var isBookOpened: Boolean = false
    private var startParams: StartParams? = null
    private var chapterFormatInterceptor: ChapterFormatInterceptor? = null
    private var bookReader: YWBookReader? = null
    private var hasPendingAttach = false
    private var isAutoReading = false
    private var adDialog: XXReadPageAdDialog? = null
    private var recyclerView: RecyclerView? = null
    private var pendingTask: Runnable? = null
    private var bookMarkModel: BookMarkModel? = null
    private val gestureInterceptors = ArrayList<IGestureInterceptor>()

    private fun syncServerBookMarks() {
        // Returns only when there is no book id; a non-numeric id makes toLong throw.
        val bookId = startParams?.bookId?.toLong() ?: return
        BookMarkListManager.setCurrentBookId(bookId)
        ReaderModule.contentService?.queryBookMarks(bookId, object : CommonCallback<BookMarkResponse> {
            override fun onSuccess(bookMarkResponse: BookMarkResponse?) {
                val serverMarks = bookMarkResponse?.bookmarkList
                // A failed merge is only logged; the cache is still cleared and reloaded so local
                // marks stay visible.
                val result = BookMarkListManager.mergeServerMarks(serverMarks)
                if (!result) {
                    Logger.e(logTag, "mergeServerBookMark failed", true)
                }
                BookMarkListManager.clearCache()
                BookMarkListManager.reloadMarks()
            }

            // A failed query still reloads the local marks, so the reader works without the server
            // list.
            override fun onFailed(code: Int, msg: String) {
                Logger.e(logTag, "getBookMarkList failed code:$code msg:$msg", true)
                BookMarkListManager.clearCache()
                BookMarkListManager.reloadMarks()
            }
        })
    }

    private fun syncServerMarks() {
        val bookId = startParams?.bookId?.toLong() ?: return
        MarkListManager.setCurrentBookId(bookId)
        ReaderModule.contentService?.queryMarkStatus(bookId, object : CommonCallback<MarkResponse> {
            override fun onSuccess(markResponse: MarkResponse?) {
                val serverMarks = markResponse?.markList
                val result = MarkListManager.mergeServerMarks(serverMarks)
                if (!result) {
                    Logger.e(logTag, "mergeServerMark failed", true)
                }
                MarkListManager.clearCache()
                MarkListManager.loadMarks()
                // The selection is reset on the UI thread; runOnUiThread runs it at once if the
                // callback is already there, otherwise posts it.
                runOnUiThread {
                    bookReader?.floatingController?.resetSelection()
                }
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.e(logTag, "getMarkList failed code:$code msg:$msg", true)
                MarkListManager.clearCache()
                MarkListManager.loadMarks()
                runOnUiThread {
                    bookReader?.floatingController?.resetSelection()
                }
            }
        })
    }

    private fun openBookAtPosition(bookInfo: YWReadBookInfo, position: QTextPosition?) {
        Logger.i(logTag, "restoreLastReadPosition -> $position", true)
        // The flag means the open attempt has finished, not that it succeeded: both the error and
        // the success callbacks set it to true.
        isBookOpened = false
        bookReader?.openBook(bookInfo, position, object : OnOpenBookListener {
            override fun onOpenBookError(e: YWReaderException) {
                isBookOpened = true
                Logger.i(logTag, "onOpenBookFailed invoked", true)
            }

            override fun onBookOpenStart() {
                Logger.i(logTag, "onOpenBookStart invoked", true)
            }

            override fun onBookOpened() {
                isBookOpened = true
                Logger.i(logTag, "onOpenBookSucceed invoked", true)
                val bookInfo = viewModel.bookInfo.value
                readEventListener?.onReadStart(startParams, bookInfo!!)
                showDiscountLimitToast()
            }
        })
    }

    private fun getCurrentChapterInfo(): ChapterInfo? {
        val position = bookReader?.progressController?.getCurrentPosition()
        // A missing position passes a null chapter id to the lookup.
        return chapterManager.getChapterInfoById(position?.chapterId)
    }

    private fun receiveReward(topBarView: ReadAwardTopBarView, typeList: List<Int>?) {
        // Both null and empty lists are logged and skipped without a request.
        if (typeList.isNullOrEmpty()) {
            Logger.e(logTag, "[receiveReward] failed. typeList = $typeList", true)
            return
        }
        // The observer is bound to this activity's lifecycle, so no result is shown after it is
        // destroyed.
        ReaderModule.bookAdvService?.receiveReward(typeList)?.observe(this) { result: NetResult ->
            showRewardResult(topBarView, this, result)
        }
    }

    private fun observeChapterRoleAudio() {
        viewModel.roleAudioInfo.observe(this) { info: ChapterRoleAudioInfo ->
            onChapterRoleAudioChanged(this, info)
        }
    }

    private fun observeReadPosition() {
        viewModel.jumpPosition.observe(this) { position: QTextPosition ->
            onReadPositionChanged(this, position)
        }
    }

    private fun removeFloatingLayout() {
        // The menu is detached only if it has a ViewGroup parent; the reference is cleared in
        // every case.
        val layout = readPageMenu
        val parent = layout?.parent
        val parentViewGroup = parent as? ViewGroup
        parentViewGroup?.removeView(layout)
        readPageMenu = null
    }

    private val mediaRefreshTimes = mutableMapOf<Long, Long>()
    /**
     * 请求章节媒体文本行，同一章节10秒内只请求一次
     */
    private fun refreshMediaList(bookId: String, chapterId: Long) {
        val lastTime = mediaRefreshTimes[chapterId] ?: 0L
        // The timestamp is compared with uptimeMillis, which does not jump when the wall clock is
        // changed. A chapter with no entry counts as last refreshed at 0. Example: refreshed at
        // 50000 ms, a call at 58000 is dropped and one at 60000 goes through.
        if (SystemClock.uptimeMillis() - lastTime < 10000L) {
            Logger.d(
                "media$chapterId",
                "reader activity refreshMediaList intercept",
                true
            )
            return
        }
        // The time is stored before the fetch, so even a call that finds no local list blocks
        // further calls for that chapter for the next 10 seconds.
        mediaRefreshTimes[chapterId] = SystemClock.uptimeMillis()
        var list: List<MediaTextBaseBean>? = null
        ReaderModule.contentService?.getMediaTextList(bookId, chapterId)?.let {
            list = it
        }
        // Without a local list there is nothing to merge network info into, so no network query is
        // made.
        if (list === null) {
            return
        }
        ReaderModule.contentService?.queryMediaTextInfo(
            bookId,
            chapterId,
            RefreshMediaInfoByNetworkListener(
                chapterId,
                this@ReaderActivity,
                bookId,
                list!!
            )
        )
    }

    private fun showDiscountLimitToast() {
        val bookInfo = viewModel.bookInfo.value
        val bookId = bookInfo?.id?.toString()
        // Shows the toast at most once per calendar day per book. The day is recorded only when a
        // description is shown, so a book without one is checked again on every open.
        if (!YWTimeUtil.isSameDayMillis(ReaderConfig.getBookLimitFreeRemind(bookId), System.currentTimeMillis())) {
            if (!TextUtils.isEmpty(bookInfo?.discountLimitDescription())) {
                ReaderToast.makeTextWithMessage(this, bookInfo?.discountLimitDescription(), Toast.LENGTH_SHORT).show()
                ReaderConfig.setBookLimitFreeRemind("${bookInfo?.id}")
            }
        }
    }

    override fun createDialog(id: Int, args: Bundle?): Dialog? {
        // Without start params the statistics get an empty book id.
        val bookId = viewModel.startParams?.bookId ?: ""
        val bid = StatisticsUtils.buildBidJson(bookId.toString())
        // Ids other than the two below get no dialog.
        return when (id) {
            300001 -> {
                val dialog = AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("喜欢就加入书架吧")
                    .setMessage("加入书架，下次找书更方便").setStyle(1).create()
                dialog.setStatParamsListener{ set ->
                    reportQuitReadingPage(bid, set)
                }
                dialog.setOnShowListener { di ->
                    ReaderActivity.onDialogDismissed(this, id, dialog, di)
                }
                dialog.setPositiveButton("加入书架") { di: DialogInterface, which: Int ->
                    ReaderActivity.addBookToShelf(this, di, which)
                }
                dialog.setNegativeButton("退出阅读") { di: DialogInterface, which: Int ->
                    ReaderActivity.onExitConfirmed(this, di, which)
                }
                dialog
            }
            300002 -> {
                // Without cloud progress the message ends with an empty chapter name.
                val content = "上次阅读至" + ((viewModel.cloudProgress.value as BookCloudProgressInfo?)?.chapterName ?: "")
                val dialog = AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("同步至上次阅读进度?")
                    .setMessage(content)
                    .setStyle(1)
                    .setNegativeButton("暂不同步", null)
                    .create()
                dialog.setStatParamsListener { set ->
                    reportLastReadPage(bid, set)
                }
                dialog.setOnShowListener { di ->
                    ReaderActivity.onCancelDialogDismissed(this, id, dialog, di)
                }
                dialog.setPositiveButton("同步进度") { di: DialogInterface, which: Int ->
                    ReaderActivity.restoreCloudProgress(this, di, which)
                }
                dialog
            }
            else -> null
        }
    }

    fun decLocalParaEndBubble(bookId: String?, chapterId: String?, startOffset: Int) {
        // The manager is created on first use if it has not been created yet.
        paraEndSignatureManager.decrementParaCommentCount(bookId, chapterId, startOffset)
    }

}

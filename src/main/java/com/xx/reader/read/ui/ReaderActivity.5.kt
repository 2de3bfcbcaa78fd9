package com.xx.reader.read.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.ActivityRepeatManager
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ReadProgressInfo
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.api.listener.ParaCommentListDismissListener
import com.xx.reader.api.listener.ParaPostListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.config.ConfigWrapper
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.read.db.bookmark.LrBookMarkDrawable
import com.xx.reader.read.db.bookmark.TbBookMarkDrawable
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.xx.reader.read.ui.line.ChapterFormatInterceptor
import com.xx.reader.read.ui.line.endpage.BookEndPageLineInfo
import com.ixlefen.baseutil.livedatabus.AutoBuyInfo
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.style.TypePageRect

class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit, BuffLoadListener {

    private val logTag: String = TagPrefix.prefix + "ReaderActivity"

    private var bookReader: YWBookReader? = null

    @JvmField
    var bookMarkIcon: View? = null

    @JvmField
    var bookMarkTipView: View? = null

    private var chapterFormatInterceptor: ChapterFormatInterceptor? = null

    /**
     * 标记配置变更来自自身，用于拦截未自身触发的配置变化事件
     */
    private val configTag = "ReaderActivity_${hashCode()}"
    /**
     * 标记AllReadPage观察者是否监听了配置变化
     */
    private var isConfigObserverRegistered = false

    /**
     * Runs only after the observer is registered. Changes tagged with this instance's own
     * configTag are skipped because this activity has already applied them. The tag includes
     * hashCode(), so another reader instance's changes still get through.
     */
    private fun onPageConfigChanged(configWrapper: ConfigWrapper) {
        Logger.i(logTag, "this:$configTag allReadPageConfigObserver observed:$isConfigObserverRegistered", true)
        if (!isConfigObserverRegistered) return
        if (configTag == configWrapper.sourceTag) {
            Logger.i(logTag, "this:$configTag allReadPageConfigObserver 自身触发的配置变动，不需要处理", true)
            return
        }
        Logger.i(logTag, "this:$configTag allReadPageConfigObserver 别的页面触发的配置变动，开始联动 configWrapper:$configWrapper", true)
        // Each field is applied only when it is non-null, so a wrapper carrying a single changed
        // setting leaves the other settings as they are.
        configWrapper.pageConfig?.let {
            applyPageConfig(it)
        }
        configWrapper.readerTheme?.let {
            changeTheme(it)
        }
        configWrapper.keepScreenOn?.let {
            setKeepScreenOn(it)
        }
        configWrapper.isOneHandedMode?.let {
            applyClickRegionSetting(it)
        }
        configWrapper.turnByVolBtn?.let {
            setPageSyncPaused(it)
        }
        configWrapper.brightness?.let {
            setScreenBrightness(it)
        }
    }

    private fun setScreenBrightness(brightness: Float?) {
        if (brightness == null) return
        // The window's attributes are written back after the change so the new brightness takes
        // effect. A null brightness returns early and leaves the current value unchanged.
        window?.apply {
            val lp = attributes
            lp?.screenBrightness = brightness
            attributes = lp
        }
    }

    private fun onReloadRequested(paramKey: Any?) {
        viewModel.fetchAdConfig(intArrayOf(161002))
    }

    private fun applyStoredTheme() {
        val theme = ReaderModule.readerConfig?.readerTheme
            ?: ReaderConfig.readerTheme
        ReadSettingHolder.setTheme(theme)
        setTheme(theme.styleRes)
    }

    private fun observeViewModel() {
        viewModel.lastCcid.observe(this) {
            onChapterIdChanged(it)
        }
        viewModel.adShown.observe(this) {
            restoreReadPosition(it)
        }
    }

    private fun changeTheme(newTheme: ReaderTheme) {
        Logger.d(logTag, "changeTheme readerTheme ${newTheme.id}")
        // The theme is stored before the view refresh. The bookmark drawables are then rebuilt
        // from newTheme.id, because the existing backgrounds were created with the previous
        // theme's id.
        ReadSettingHolder.setTheme(newTheme)
        applyStatusBarStyle()
        //改变系统主题色
        setTheme(newTheme.styleRes)

        paraSelectionContext.updateTheme(newTheme.id)

        bookReader?.viewController?.refresh()
        bookMarkIcon?.background = LrBookMarkDrawable(this, newTheme.id)
        bookMarkTipView?.background = TbBookMarkDrawable(this, newTheme.id)
    }

    private fun refreshBookshelf() {
        YWRouter.getProvider(IBookshelfApi::class.java)?.refreshBookshelf()
    }

    private fun onChapterIdChanged(chapterId: Long?) {
        // A chapter id of 0 reloads the saved read progress. Any other non-null id reloads that
        // chapter's content, and null does nothing.
        if (chapterId == 0L) {
            viewModel.reloadReadProgress()
        } else if (chapterId != null) {
            bookReader?.readController?.reloadChapterContent(chapterId)
        }
    }

    /**
     * Returns false when there is no reader or reader setting. For example, a 1080x1920 type area
     * with 40 margins on every side gives 1000x1840, which is valid. Margins wider than the area
     * give a width of 0 or less, which is invalid.
     */
    private fun hasValidPageSize(): Boolean {
        val readController = bookReader
        val readerSetting = readController?.readerSetting
        if (readerSetting != null) {
            val viewSize = readConfigAdapter.getTypeAreaSize()
            val margins = readConfigAdapter.getMargins(readerSetting.flipMode)
            val physicsRect = TypePageRect(margins.leftMargin, margins.topMargin, viewSize.width - margins.rightMargin, viewSize.height - margins.bottomMargin)
            Logger.d(logTag, "onSizeChanged typePageWidth = ${physicsRect.width} typePageHeight = ${physicsRect.height}", true)
            return physicsRect.width > 0 && physicsRect.height > 0
        }
        return false
    }

    private fun sendRefreshMediaBroadcast(cbid: String, ccid: Long) {
        // Sends nothing for an empty cbid or a ccid of 0.
        if (cbid.isNotEmpty() && ccid != 0L) {
            val intent = Intent()
            intent.action = "action_refresh_media_list"
            intent.putExtra("cbid", cbid)
            intent.putExtra("ccid", ccid)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    private fun restoreReadPosition(isAdShow: Boolean?) {
        // Reloads only when an ad was shown and the visible page needs a refresh. With no current
        // position, nothing is reloaded.
        if (isAdShow == true && isVisiblePageNeedRefresh()) {
            bookReader?.progressController?.currentPosition?.let {
                bookReader?.readController?.reloadChapterContent(it.chapterId)
            }
        }
    }

    private fun convertProgressToPosition(progress: ReadProgressInfo?): QTextPosition {
        val position = QTextPosition()
        // With no chapters loaded, this falls back to chapter id 0.
        val firstChapterCcid =
            chapterManager.chapterInfoList.firstOrNull()?.ccid ?: 0L
        if (progress != null) {
            // The anchor is set whenever progress exists, including when the chapter falls back to
            // the first one.
            position.setSpecialAnchor(progress.anchor)
            val ccid = progress.ccid
            // A missing offset counts as 0.
            val offset = progress.offset ?: 0L
            Logger.i(logTag, "convertProgressInfo2QTextPosition progress = $progress.", true)
            if (ccid == null || ccid < 1) {
                // 进度章节无效时从第一章开头开始
                position.setRelativeOffset(firstChapterCcid, 0L)
            } else {
                position.setRelativeOffset(ccid, offset)
            }
        } else {
            // Without progress, only the chapter id is set, with no relative offset.
            Logger.i(logTag, "convertProgressInfo2QTextPosition no progress.", true)
            position.setChapterId(firstChapterCcid)
        }
        return position
    }

    /**
     * 通知scrollView是否滑动到底部
     */
    private fun notifyScrollToBottom(isBottom: Boolean) {
        // Only the first line of the last visible page is checked.
        val lastPageInfo =
            bookReader?.viewController?.currentPageInfos()?.lastOrNull() as ReadPageInfo?
        val page = lastPageInfo?.page
        if (page != null && page.lineCount > 0) {
            val line = page.getLineInfo(0)
            // 1006 为书末页的行类型
            if (line != null && line.lineType == 1006
                && line is BookEndPageLineInfo
            ) {
                Logger.i(logTag, "notifyScrollToBottom isBottom:" + isBottom)
                line.isDisallowIntercept = isBottom
            }
        }
    }

    private fun observeAttachState() {
        viewModel.loading.observe(this) {
            onAttachStateChanged(it)
        }
    }

    private fun observeBookInfo() {
        viewModel.cachedBookInfo.observe(this) { bookInfo ->
            onBookInfoChanged(bookInfo)
        }
    }

    private fun observeAutoBuyEvent() {
        LiveDataBus.get().with("xx_auto_pay_event", AutoBuyInfo::class.java)
            .observe(this) { event ->
                onAutoBuyEvent(event)
            }
    }

    private fun fillQuitReadingData(x5bid: String, dataSet: DataSet) {
        dataSet.put("pdid", "quit_reading_page")
        dataSet.put("x2", "1")
        dataSet.put("x5", x5bid)
    }

    private fun fillLastReadData(x5bid: String, dataSet: DataSet) {
        dataSet.put("pdid", "cogradient_lastread_page")
        dataSet.put("x2", "1")
        dataSet.put("x5", x5bid)
    }

    private fun addBookToShelf(dialog: DialogInterface, which: Int) {
        // A missing book id skips adding to the bookshelf, but the click is still tracked.
        val bookId = (viewModel.bookInfo.value as? BookInfo)?.id?.toLong()
        if (bookId != null) {
            YWRouter.getProvider(IBookshelfApi::class.java)?.addToBookshelf(bookId, object : IBookShelfListener {
                override fun onSuccess() {
                    ReaderToast.makeTextWithMessage(this@ReaderActivity, "已加入书架", Toast.LENGTH_SHORT).show()
                    // The reader is closed only after a successful add. On failure, the toast is
                    // shown and the reader stays open.
                    viewModel.tipVisible.postValue(true)
                    finish()
                }

                override fun onFail() {
                    ReaderToast.makeTextWithMessage(this@ReaderActivity, "加入书架失败", Toast.LENGTH_SHORT).show()
                }
            })
        }
        EventTrackAgent.trackDialogButtonClick(dialog, which)
    }

    /**
     * 退出当前页面
     */
    private fun onExitConfirmed(dialog: DialogInterface, which: Int) {
        finish()
        EventTrackAgent.trackDialogButtonClick(dialog, which)
    }

    private fun onDialogDismissed(which: Int, dialog: AlertDialog, d: DialogInterface) {
        bindDialogStatistics(which, dialog)
    }


    private fun onAutoBuyEvent(event: AutoBuyInfo) {
        if (event.isAuto) {
            ReaderModule.contentService?.setAutoDownload(this@ReaderActivity, event.isAuto)
        }
    }

    private fun openParaComment(chapterId: Long, paragraphIndex: Int) {
        // Auto reading is paused before the comment list opens. Both dismiss branches resume it.
        viewModel.autoReadAction.postValue(AutoReadAction.PAUSE)
        val bookId = (viewModel.bookInfo.value as? BookInfo)?.id ?: return
        ReaderModule
            .ugcService
            ?.openParagraphCommentList(
                supportFragmentManager,
                bookId.toString(),
                chapterId,
                paragraphIndex,
                object : ParaCommentListDismissListener {
                    override fun onDismiss(commentNum: Int) {
                        Logger.d(logTag, "authorWordComment openParaComment onDismiss, count is $commentNum")
                        // With zero comments, the cached total is reset. currentChapter is then
                        // re-posted, so onAuthorWordsUpdated inserts lines for that chapter again
                        // using the zero-comment tag.
                        if (commentNum == 0) {
                            val authorWordsSrc = authorWordsSrcManager.getAuthorWordsSrc(chapterId)
                            authorWordsSrc?.comment?.total = 0
                            viewModel.currentChapter.value = chapterId
                        } else {
                            refreshParaBubble(bookId.toString(), chapterId, paragraphIndex)
                        }

                        viewModel.autoReadAction.postValue(AutoReadAction.RESUME)
                    }
                }
            )
    }

    private fun openReplyComment(chapterId: Long, paragraphIndex: Int, content: String) {
        // Auto reading resumes in the dismiss callback, not in onSuccess or onFailed.
        viewModel.autoReadAction.postValue(AutoReadAction.PAUSE)

        val bookId = (viewModel.bookInfo.value as? BookInfo)?.id ?: return
        val ugcService = ReaderModule.ugcService
        ugcService?.also {
            it.showParaPost(supportFragmentManager, 0, bookId.toString(), chapterId, paragraphIndex, content, object : ParaPostListener {
                override fun onFailed(code: Int, message: String) {
                    Logger.d(logTag, "authorWordComment openParaComment onFailed $message")
                }

                override fun onSuccess() {
                    Logger.d(logTag, "authorWordComment openParaComment onSuccess")
                    refreshParaBubble(bookId.toString(), chapterId, paragraphIndex)
                    reLoadParaBubble(chapterId, true)
                }
            }, {
                Logger.d(logTag, "authorWordComment openParaComment onDismiss")
                viewModel.autoReadAction.postValue(AutoReadAction.RESUME)
            })
        }
    }

    private fun onCancelDialogDismissed(which: Int, dialog: AlertDialog, d: DialogInterface) {
        bindDialogStatistics(which, dialog)
    }

    private fun applyClickRegionSetting(isOneHandMode: Boolean) {
        clickRegionTypeDecider.setOneHandMode(isOneHandMode)
    }


    private fun onBookInfoChanged(bookInfo: BookInfo?) {
        // Acts only while loading is true. onAttachStateChanged covers the opposite order of
        // arrival, so the TTS pause runs whichever value arrives last.
        if (bookInfo == null || viewModel.loading.value != true) return
        val bookId = bookInfo.id
        val curPlayingBookId = ReaderModule.ttsService?.bookInfo?.id
        Logger.i("ReaderActivity", "onResume curBookId:$bookId curPlayingBookId:$curPlayingBookId")
        // TTS is paused only when it is playing this same book.
        if (bookId == curPlayingBookId) {
            ReaderModule.ttsService?.pause2()
        }
    }

    private fun observeAuthorWordsChange() {
        viewModel.currentChapter.observe(this) {
            onAuthorWordsUpdated(it)
        }
    }

    private fun onAuthorWordsUpdated(chapterId: Long) {
        try {
            val authorWordsSrc = authorWordsSrcManager.getAuthorWordsSrc(chapterId)
            val commentNum = if (authorWordsSrc != null && authorWordsSrc!!.comment != null) {
                authorWordsSrc!!.comment!!.total
            } else {
                0
            }
            // A comment total above 0 selects 1003, and no comments or no source selects 1002.
            val tag = if (commentNum > 0) 1003 else 1002
            chapterFormatInterceptor?.insertPostLines(chapterId, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onAttachStateChanged(attached: Boolean) {
        if (attached) {
            // Returns when no cached book info is available yet; onBookInfoChanged handles that
            // case once the info arrives.
            val bookInfo = (viewModel.cachedBookInfo.value as? BookInfo) ?: return
            val bookId = bookInfo.id
            val curPlayingBookId = ReaderModule.ttsService?.bookInfo?.id
            Logger.i("ReaderActivity", "onResume curBookId:$bookId curPlayingBookId:$curPlayingBookId")
            if (bookId == curPlayingBookId) {
                ReaderModule.ttsService?.pause2()
            }
        }
    }

}

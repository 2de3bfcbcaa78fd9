/*
 * Drives the menu that pops up when text is selected or a mark line is tapped. The selection
 * controller calls onShowMarkPop, which rebuilds the menu, decides whether to offer adding or
 * deleting a mark, pauses auto-read and TTS auto-play, and places the popup; onClick then sends
 * each menu event id to a comment, share, mark, unmark, listen or correction flow. The
 * resumeOnHide flag and resumeRunnable tie these together: hiding the popup resumes reading after
 * 200 ms unless a chosen action opened further UI, and that UI is handed reopenFunction to resume
 * later. The activity and view model are held only through weak references, and saved marks are
 * read from and written to MarkListManager.
 */
package com.xx.reader.read.internal

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.AddMarkRequestParam
import com.xx.reader.api.bean.AddMarkResponse
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.ParaPostListener
import com.xx.reader.api.service.IAccountService
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.api.tts.TtsStartParams
import com.xx.reader.appconfig.Config
import com.xx.reader.read.R
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.db.mark.MarkListManager
import com.xx.reader.read.db.markLine.MarkLineListManager
import com.xx.reader.read.ui.ReadEventListener
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.xx.reader.read.ui.share.MarkPosterView
import com.xx.reader.read.ui.view.PopupMenuWidget
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.callback.IBookMarkLineManager
import com.ixlefen.reader.framework.entity.BaseBookMark
import com.ixlefen.reader.framework.entity.ParaEndSignature
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import com.ixlefen.reader.framework.selection.ISelectionController
import com.ixlefen.reader.framework.selection.SelectionConfirm
import com.ixlefen.reader.framework.selection.SelectionContent
import com.ixlefen.reader.framework.selection.SelectionPoint
import java.lang.ref.WeakReference

/**
 * chapterManager supplies the chapter item used in the add-mark request, and container is handed
 * to the popup widget.
 */
class XXBookMarkLineManager (activity: ReaderActivity,
                             params: StartParams?,
                             private val chapterManager: XXTxtChapterManager,
                             private val container: ViewGroup?) :
    IBookMarkLineManager, PopupMenuWidget.IOnClickListener {

    private val popupMenu = PopupMenuWidget(activity, params, container)
    /**
     * Selection context from the latest onShowMarkPop; calling its onDismiss ends the selection,
     * either after a menu click with dismiss set or through exitMarkLineAction.
     */
    private var markLineContext: ISelectionController.IMarkLineContext? = null

    private var markLineListManager = MarkLineListManager()

    /**
     * First mark of the last shown selection; every menu action reads its positions, content and
     * ids from here.
     */
    private var lastBookMark: BaseBookMark? = null
    /**
     * Marks that deleteMarks sends for removal: the whole selection, or the single stored mark
     * that covers it when the popup offers deletion.
     */
    private var selectedMarks: List<BaseBookMark>? = null

    private val menuBeans: MutableList<PopupMenuWidget.MenuBean> = ArrayList()

    /**
     * Character limit for the correction item: it decides whether that item is enabled, is passed
     * to the feedback dialog and is quoted in the toast.
     */
    private val maxErrorChars = 2

    private var readEventListener: ReadEventListener? = null

    /**
     * True while hiding the popup should resume reading; each action that opens a dialog, poster
     * or login clears it so reading is not resumed underneath that UI.
     */
    private var resumeOnHide = true

    /**
     * Kept as one instance so onShowMarkPop and exitMarkLineAction can cancel a pending resume
     * with removeCallbacks.
     */
    private val resumeRunnable = Runnable {  reopenFunction() }


    /**
     * Turns TTS auto-play back on and asks the view model to resume auto-read; given to dialogs as
     * their close callback and called when login fails.
     */
    private val reopenFunction: () -> Unit = {
        ReaderModule.ttsService?.setAutoPlay(true)
        viewModelRef?.get()?.run {
            autoReadAction?.postValue(AutoReadAction.RESUME)
        }
    }

    /**
     * Lets the view model end mark-line mode from outside: it clears resumeOnHide and cancels any
     * pending resume before dismissing, so closing this way does not restart reading.
     */
    private val exitMarkLineAction: () -> Unit = {
        resumeOnHide = false
        activityRef?.get()?.handler?.removeCallbacks(resumeRunnable)
        markLineContext?.onDismiss()
    }

    private var activityRef: WeakReference<ReaderActivity>? = null
    private var viewModelRef: WeakReference<ReaderViewModel>? = null

    init {
        activityRef = WeakReference(activity)
        val viewModel = ViewModelProvider(activity).get(ReaderViewModel::class.java)
        viewModelRef = WeakReference(viewModel)
        // The view model gets only a weak reference, but the lambda is also held by this object's
        // field, so it stays reachable for as long as this manager is.
        viewModel.callbackRef = WeakReference(exitMarkLineAction)
    }

    /**
     * Needs network and a non-null selectedMarks; otherwise it returns after a toast or silently.
     */
    private fun deleteMarks() {
        val activity = activityRef?.get()
        if (!YWNetUtil.isNetworkAvailable(activity)) {
            ReaderToast.makeTextWithMessage(activity, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show()
            return
        }
        if (selectedMarks == null) {
            return
        }
        ReaderModule.contentService?.run {
            // The local copy makes the callback act on the marks captured now, even if a later
            // popup replaces selectedMarks.
            val marks = selectedMarks!!
            // The server call receives each mark's chapterId, the field into which addMarkLine
            // writes the server's mark id.
            val ccidList = marks.map { it.chapterId }
            removeBookShelf(ccidList, object : CommonCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    // Local marks are removed only after the server confirms; on failure
                    // MarkListManager is left as it was.
                    marks.forEach {
                        MarkListManager.removeMark(it)
                    }
                    activityRef?.get()?.run {
                        runOnUiThread {
                            ReaderModule.bookReader?.floatingController?.resetSelection()
                            ReaderToast.makeTextWithMessage(this, "删除成功", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailed(code: Int, msg: String) {
                    activityRef?.get()?.run {
                        runOnUiThread {
                            ReaderToast.makeTextWithMessage(this, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show()
                        }
                    }
                    Logger.i(TAG, "deleteMarks failed:$msg")
                }

            })
        }
    }

    /**
     * Joins the text of the given lines in order with no separator; an empty list gives an empty
     * string.
     */
    private fun concatLineText(lines: List<ReadLineInfo>) = lines.fold(StringBuilder()) { sb, line ->
        sb.append(line.text)
    }.toString()


    // 收集指定章节中指定段落的所有行
    private fun findParaLines(chapterId: Long, paraIndex: Int): List<ReadLineInfo> {
        val lines = ArrayList<ReadLineInfo>()
        ReaderModule.bookReader?.viewController?.pageInfos?.forEach {
            if (chapterId != it.chapterId) {
                return@forEach
            }
            // A page whose last line has no paragraph info gets 9999 and is never skipped; only
            // pages that end before the target paragraph are skipped.
            val lastParaNo = it.getLines().lastOrNull()?.paraItem?.paraNo ?: 9999
            if (lastParaNo < paraIndex) {
                return@forEach
            }
            it.getLines().forEach {
                // Only lines whose lineIndex is 1 are looked at; all other lines are passed over.
                if (it.lineIndex != 1) {
                    return@forEach
                }
                if (it.paraItem?.paraNo == paraIndex) {
                    lines.add(it)
                    return@forEach
                }
                // The first non-matching line after a match means the paragraph has ended, so the
                // search returns at once, even if later pages remain.
                if (lines.isNotEmpty()) {
                    return lines
                }
            }
        }
        return lines
    }

    /**
     * Returns the 1-based position of offset among all charOffsets of the lines. For example, with
     * lines holding [10,11] and [12,13], offset 12 gives 3; if no offset matches, the result is
     * the total count plus one, here 5. Lines without charOffsets add nothing.
     */
    private fun findCharIndex(offset: Long, lines: List<ReadLineInfo>): Int {
        var index = 1
        lines.forEach {
            val charOffset = it.charOffsets ?: return@forEach
            charOffset.forEach {
                if (it == offset) {
                    return index
                }
                index ++
            }
        }
        return index
    }

    /**
     * A null position gives 0; otherwise the absolute offset is used when posType says one exists,
     * and the chapter offset if not.
     */
    private fun toOffset(position: QTextPosition?): Long {
        if (position == null) {
            return 0
        }
        return if (QTextPosition.hasAbsolutePos(position.posType)) {
            position.absoluteOffset
        } else {
            position.chapterOffset
        }
    }

    /**
     * Rebuilt on every popup because onShowMarkPop removes items from this shared list; the
     * eventId of each item is the key onClick switches on, and the list order is the display
     * order.
     */
    private fun initMenuItems() {
        menuBeans.clear()
        menuBeans.add(
            PopupMenuWidget.MenuBean(
                imageResId = R.drawable.ic_menu_comment,
                name = "发段评",
                eventId = 0,
                did = "paragraph_review"
            )
        )
        menuBeans.add(
            PopupMenuWidget.MenuBean(
                imageResId = R.drawable.ic_menu_share,
                name = "分享",
                eventId = 1,
                did = "share"
            )
        )
        menuBeans.add(
            PopupMenuWidget.MenuBean(
                imageResId = R.drawable.ic_menu_mark,
                name = "标记",
                eventId = 2,
                did = "mark"
            )
        )
        menuBeans.add(
            PopupMenuWidget.MenuBean(
                imageResId = R.drawable.ic_menu_delete_mark,
                name = "删除标记",
                eventId = 3,
                did = "unmark"
            )
        )
        menuBeans.add(
            PopupMenuWidget.MenuBean(
                imageResId = R.drawable.ic_menu_listen,
                name = "从这里听",
                eventId = 7,
                did = "listen_here"
            )
        )
        menuBeans.add(
            PopupMenuWidget.MenuBean(
                imageResId = R.drawable.ic_menu_correct,
                name = "纠错",
                eventId = 6,
                did = "correction"
            )
        )

        popupMenu.setMenus(menuBeans)
        popupMenu.setOnItemClickListener(this)
    }

    fun setReadEventListener(listener: ReadEventListener?) {
        readEventListener = listener
    }

    /**
     * Fills the correction dialog with the whole paragraph text, the 1-based index of the
     * selection start within it, and the selection with newlines turned into spaces.
     */
    private fun showParaReviewDialog() {
        resumeOnHide = false
        val activity = activityRef?.get() ?: return
        val nonNullLastBookMarkPos = lastBookMark?.startPos ?: return

        // Paragraph lines come from the loaded page infos, so the paragraph text can only contain
        // pages the view controller currently holds.
        val lineInfos: List<ReadLineInfo> = findParaLines(nonNullLastBookMarkPos.chapterId, nonNullLastBookMarkPos.chapterParaIndex)
        val charIndex = findCharIndex(nonNullLastBookMarkPos.chapterOffset, lineInfos)
        val content = (lastBookMark?.selectedContent ?: "").replace('\n', ' ')
        ReaderModule.ugcService?.showErrorFeedbackDialog(
            lastBookMark?.author,
            lastBookMark?.createTime?.toString(),
            lastBookMark?.startPos?.chapterParaIndex ?: 0,
            concatLineText(lineInfos),
            content,
            charIndex,
            maxErrorChars,
            activity.supportFragmentManager,
            reopenFunction
        )
    }

    /**
     * Opens the paragraph comment editor for the mark and records a click statistic;
     * reopenFunction goes along so reading can resume when the editor closes.
     */
    private fun showParaCommentDialog (activity: ReaderActivity, mark: BaseBookMark) {
        ReaderModule.ugcService?.showParaPost(
            activity.supportFragmentManager,
            0,
            mark.author.toString(),
            mark.createTime,
            mark.type,
            mark.selectedContent,
            object : ParaPostListener {
                override fun onSuccess() {
                    // On success the paragraph bubble for mark.createTime is reloaded 200 ms later
                    // on the main looper.
                    Handler(Looper.getMainLooper()).postDelayed({
                        activity.reLoadParaBubble(mark.createTime, true)
                    }, 200)
                }

                override fun onFailed(code: Int, msg: String) {

                }
            },
            reopenFunction
        )

        RDM.stat("event_A121",
            RDMStatMapUtil.getZeroParams().also {
                it["x5"] = AppStaticUtils.buildBidJson(mark.author)
                it["x2"] = "3"
                it["dt"] = "button"
                it["pdid"] = "new_read_page"
            },
            activity
        )
    }



    /**
     * Builds a poster from the book info, chapter name, user info and selected text; if the
     * activity, view model, book info or user info is missing, it returns without showing
     * anything.
     */
    private fun shareMarkPoster() {
        resumeOnHide = false
        val activity = activityRef?.get() ?: return
        val viewModel = viewModelRef?.get() ?: return
        val bookInfo = viewModel.bookInfo.value as BookInfo? ?: return
        // The chapter name comes from the view model's chapterManager, not the one given to the
        // constructor; when none is found an empty string is used.
        val chapterManager = viewModel.chapterManager

        val chapterName = chapterManager?.getChapterName(lastBookMark?.createTime ?: 0) ?: ""
        val userInfo = ReaderModule.accountService?.getUserInfo() ?: return
        val content = lastBookMark?.selectedContent ?: ""

        MarkPosterView(activity).apply {
            updatePosterBase(bookInfo, chapterName, userInfo)
            updateTextContent(content)

            // The poster view is handed to the misc service together with reopenFunction as the
            // callback for resuming reading.
            ReaderModule.miscService?.showBannerAd(
                activity,
                this,
                bookInfo,
                "extract_share_window",
                reopenFunction)
        }
    }

    /**
     * Sends lastBookMark to the server as a mark and, on success, stores it locally; without
     * network it shows a toast and stops.
     */
    private fun addMarkLine() {
        val activity = activityRef?.get()
        if (!YWNetUtil.isNetworkAvailable(activity)) {
            ReaderToast.makeTextWithMessage(activity, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show()
            return
        }
        lastBookMark?.let { mark ->
            val item = chapterManager.getChapterItem(mark.createTime)
            // 请求参数
            val param = AddMarkRequestParam().apply {
                // mark.author must parse as a Long, and mark.createTime is sent as ccid; the same
                // fields serve as book and chapter ids in the listen flow.
                cbid = mark.author.toLong()
                ccid = mark.createTime
                markType = 1
                startIdx = toOffset(mark.startPos)
                endIdx = toOffset(mark.endPos)
                content = YWStringUtils.removeLineBreaks(mark.selectedContent)
                chapterName = mark.title
                chapterSeq = item?.chapterIndex ?: 0
            }
            ReaderModule.contentService?.addMark(param, object : CommonCallback<AddMarkResponse> {
                override fun onSuccess(response: AddMarkResponse?) {
                    mark.tag = item?.chapterIndex
                    val markId = response?.mark?.markId ?: 0
                    // The server mark id replaces chapterId, with 0 when the response has none;
                    // deleteMarks later sends this value back.
                    mark.chapterId = markId
                    mark.selectedContent = YWStringUtils.removeLineBreaks(mark.selectedContent)
                    // A result of -1 from the local store is treated as failure even though the
                    // server call succeeded.
                    if (MarkListManager.addMark(mark) == -1) {
                        activityRef?.get()?.run {
                            runOnUiThread {
                                ReaderToast.makeTextWithMessage(this, "添加失败，请稍后再试", Toast.LENGTH_SHORT).show()
                            }
                        }
                        return
                    }
                    activityRef?.get()?.run {
                        runOnUiThread {
                            // The "view in contents" hint appears only until the saved-mark flag
                            // is set, so it shows once.
                            if (!Config.UserConfig.isSavedMark()) {
                                ReaderToast.makeTextWithMessage(this, "已添加标记，请在目录中查看", Toast.LENGTH_SHORT).show()
                                Config.UserConfig.setSavedMark()
                            }
                            ReaderModule.bookReader?.floatingController?.resetSelection()
                            Logger.i(TAG, "addMarkLine success")
                        }
                    }
                }

                override fun onFailed(code: Int, msg: String) {
                    activityRef?.get()?.run {
                        runOnUiThread {
                            // For code 20001 the server's own message is shown; any other code
                            // gets the generic failure text.
                            if (code == 20001)
                                ReaderToast.makeTextWithMessage(this, msg, Toast.LENGTH_SHORT).show()
                            else
                                ReaderToast.makeTextWithMessage(this, "添加失败，请稍后再试", Toast.LENGTH_SHORT).show()
                        }
                    }
                    Logger.i(TAG, "addMarkLine failed:$msg")
                }

            })
        }
    }

    // 已登录时直接执行 action，否则先登录，登录成功后执行 onLoginSuccess，失败则恢复阅读
    private fun runAfterLogin(activity: ReaderActivity, action : () -> Unit, onLoginSuccess: () -> Unit = action) {
        if (ReaderModule.accountService?.isBindPhone() == true) {
            action()
            return
        }
        // setLoginNextTask receives the login result: 1 runs onLoginSuccess, and any other value
        // resumes reading.
        activity.startLogin()
        activity.setLoginNextTask {
            when (it) {
                1 -> {
                    onLoginSuccess()
                }
                else -> {
                    reopenFunction()
                }
            }
        }
    }

    /**
     * Switches on the event ids set in initMenuItems; when dismiss is true the selection is ended
     * after the action has been started.
     */
    override fun onClick(eventId: Int, dismiss: Boolean) {
        when (eventId) {
            // 发段评
            0 -> {
                val activity = activityRef?.get() ?: return
                resumeOnHide = false
                // loginThenRun gets three callbacks: show the comment editor, show the given
                // message and resume reading, or show a toast asking the user to bind a phone
                // number.
                ReaderModule.accountService?.loginThenRun(activity, activity, {
                    lastBookMark?.let { showParaCommentDialog(activity, it) }
                }, {
                    ReaderToast.makeTextWithMessage(activity, it, Toast.LENGTH_SHORT).show()
                    reopenFunction()
                }, {
                    ReaderToast.makeTextWithMessage(activity, "发布内容需绑定手机号~", Toast.LENGTH_SHORT).show()
                })
            }
            // 分享
            1 -> {
                activityRef?.get()?.let { activity ->
                    resumeOnHide = false
                    runAfterLogin(activity, {shareMarkPoster()},
                        {
                            // After a fresh login the poster is built 200 ms later, on the UI
                            // thread.
                            activity.handler.postDelayed({
                                activity.runOnUiThread {
                                    shareMarkPoster()
                                }
                            }, 200)
                        })
                }
            }
            // 标记
            2 -> {
                // Only an explicit false from isBindPhone starts a login; if the account service
                // is missing the result is null and addMarkLine runs straight away.
                if (ReaderModule.accountService?.isBindPhone() == false) {
                    ReaderModule.accountService?.run {
                        val activity = activityRef?.get()
                        login(activity!!, object : IAccountService.LoginCallback{
                            override fun onSuccess() {
                                addMarkLine()
                            }

                            override fun onFailed() {

                            }

                        })
                    }
                } else {
                    addMarkLine()
                }
            }
            // 删除标记
            3 -> {
                deleteMarks()
            }
            // 从这里听
            7 -> {
                activityRef?.get()?.let { activity ->
                    if (viewModelRef?.get()?.bookReader?.viewController?.isAutoReading() == true) {
                        ReaderToast.makeTextWithMessage(activity, "已退出自动阅读", Toast.LENGTH_SHORT).show()
                        viewModelRef?.get()?.autoReadAction?.postValue(AutoReadAction.CLOSE)
                    }
                    ReaderModule.ttsService?.setAutoPlay(true)
                    val isIdle = ReaderModule.ttsService?.getPlayState() == TtsPlayState.IDLE
                    // With no TTS book the id falls back to -1, so it never matches a real id and
                    // playback is started fresh.
                    val activityBookId = ReaderModule.ttsService?.getBookInfo()?.id ?: -1L
                    // Seeking is chosen only when TTS is not idle and is already on the book whose
                    // id is the mark's author value; otherwise a new playback starts at the mark's
                    // chapter and offset.
                    if (!isIdle && lastBookMark?.author?.run { activityBookId == toLong() } == true) {
                        // 当前正在朗读目标图书，直接切换至指定章节
                        val startPoint = lastBookMark?.startPos
                        ReaderModule.ttsService?.seekTo(
                            bookId = lastBookMark?.author?.toLong(),
                            ccId = startPoint?.chapterId,
                            offset = startPoint?.chapterOffset
                        )
                    } else {
                        // 当前没有图书在朗读，或者当前朗读图书不是目标图书，直接触发TTS播放
                        ReaderModule.ttsService?.start(activity, TtsStartParams().apply {
                            val startPoint = lastBookMark?.startPos
                            bookId = lastBookMark?.author?.toLong()
                            ccid = startPoint?.chapterId
                            offset = startPoint?.chapterOffset
                        })
                    }
                }
            }
            // 纠错
            6 -> {
                activityRef?.get()?.let { activity ->
                    if (dismiss) {
                        resumeOnHide = false
                        runAfterLogin(activity, {showParaReviewDialog()})
                    } else {
                        ReaderToast.makeTextWithMessage(activity, "最多选中${maxErrorChars}个字进行错字反馈", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        if (dismiss) {
            markLineContext?.onDismiss()
        }
    }


    /**
     * Returns false, and shows nothing, when the activity is gone or marks is null or empty;
     * otherwise it pauses reading, sets up the menu and returns true.
     */
    override fun onShowMarkPop(
        action: Int,
        point: SelectionPoint?,
        marks: List<BaseBookMark>?,
        signature: ParaEndSignature?,
        context: ISelectionController.IMarkLineContext?
    ): Boolean {
        // Rebuilding first brings back all six items, because the branches below remove some of
        // them from the shared list.
        initMenuItems()
        activityRef?.get() ?: return false
        if (marks == null)
            return false

        selectedMarks = marks
        lastBookMark = marks.firstOrNull() ?: return false
        markLineContext = context
        Logger.i(TAG, "onShowMarkPop")
        // Cancels a resume still pending from a recent hide, so reading stays paused while this
        // popup is up.
        activityRef?.get()?.handler?.removeCallbacks(resumeRunnable)
        viewModelRef?.get()?.autoReadAction?.postValue(AutoReadAction.PAUSE)
        ReaderModule.ttsService?.setAutoPlay(false)
        resumeOnHide = true
        // Action 1 never offers "mark". Otherwise "mark" is dropped when a stored mark in the same
        // chapter covers the selection, and "unmark" is dropped when none does.
        if (action == 1) {
            menuBeans.find { it.eventId == 2 }?.let { menuBeans.remove(it) }
        } else {
            if (MarkListManager.getMarksByChapter().containsKey(lastBookMark?.createTime)) {
                var hasDeleteMarks = false
                val marksByChapter = MarkListManager.getMarksByChapter()[lastBookMark?.createTime]
                if (!marksByChapter.isNullOrEmpty()) {
                    val startOffset = toOffset(lastBookMark?.startPos)
                    val endOffset = toOffset(lastBookMark?.endPos)
                    // A stored mark covers the selection when it starts at or before the selection
                    // start and ends at or after its end; for example a selection at 100–105 is
                    // covered by a mark at 90–120 but not by one at 102–120.
                    val deleteMark = marksByChapter.find {
                        startOffset >= toOffset(it.startPos) && endOffset <= toOffset(it.endPos)
                    }
                    deleteMark?.let {
                        hasDeleteMarks = true
                        selectedMarks = listOf(it)
                    }
                }
                if (hasDeleteMarks) {
                    menuBeans.find { it.eventId == 2 }?.let {
                        menuBeans.remove(it)
                    }
                } else {
                    menuBeans.find { it.eventId == 3 }?.let {
                        menuBeans.remove(it)
                    }
                }
            } else {
                menuBeans.find { it.eventId == 3 }?.let {
                    menuBeans.remove(it)
                }
            }
        }
        popupMenu.setMenus(menuBeans)
        // The popup anchors are the start of the first line and the end of the last line, each
        // shifted down by its page's offsetY.
        marks.firstOrNull()?.lineRects?.let { rects ->
            var rect = Rect(rects.firstOrNull()?.startRect?.rect).apply {
                val offset = rects.firstOrNull()?.pageInfo?.offsetY ?: 0
                top += offset
                bottom += offset
            }

            var rect2 = Rect(rects.lastOrNull()?.endRect?.rect).apply {
                val offset = rects.lastOrNull()?.pageInfo?.offsetY ?: 0
                top += offset
                bottom += offset
            }
            // Outside vertical slide mode, a multi-line selection is narrowed to one line: the
            // first line if the tapped markLineRect is the first rect, else the last line. The
            // replaced rect is not shifted by offsetY.
            if (ReadSettingHolder.flipMode != FlipMode.SLIDE_UPDOWN && rects.size > 1) {
                if (lastBookMark?.markLineRect == rects.firstOrNull()) {
                    rect2 = Rect(rects.firstOrNull()?.endRect?.rect)
                } else {
                    rect = Rect(rects.lastOrNull()?.startRect?.rect)
                }
            }
            // Correction is enabled only for selections of at most maxErrorChars characters, so
            // with a limit of 2 a three-character selection disables it.
            menuBeans.find { it.eventId == 6 }?.let {
                it.enable =
                    (lastBookMark?.selectedContent?.length ?: 0) <= maxErrorChars
            }
            popupMenu.updateMenu(menuBeans.find { it.eventId == 6 })

            popupMenu.show(rect, rect2, rects)
        }
        Logger.i(TAG, "action:$action")

        return true
    }

    /**
     * Resumes reading 200 ms after the popup closes, unless a menu action cleared resumeOnHide.
     */
    override fun onHideMarkPop() {
        Logger.i(TAG, "onHideMarkPop")
        popupMenu.dismiss()
        if (resumeOnHide) {
            activityRef?.get()?.handler?.postDelayed(resumeRunnable, 200)
        }
    }

    /**
     * Auto-read is paused here too; nothing resumes it in this method.
     */
    override fun onStartEditMode() {
        Logger.i(TAG, "onStartEditMode")
        viewModelRef?.get()?.autoReadAction?.postValue(AutoReadAction.PAUSE)
    }

    override fun onCancelEditMode() {
        Logger.i(TAG, "onCancelEditMode")
    }

    /**
     * The book argument is ignored; marks are looked up by chapter alone, giving null when the
     * chapter has none.
     */
    override fun getBookMarks(book: String?, chapter: Long) : List<BaseBookMark>? {
        return MarkListManager.getMarksByChapter()[chapter]
    }

    /**
     * Returns null for every selection.
     */
    override fun onSelectionConfirm(content: SelectionContent?): SelectionConfirm? {
        return null
    }

    override fun onMarkLinesChanged(marks: List<BaseBookMark>?) {
    }

    override fun isSupportMarkLine(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "XXBookMarkLineManager"
    }
}

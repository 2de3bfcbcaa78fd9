/*
 * Holds the reading screen's state as LiveData fields and loads books into it. openBook stores the
 * start parameters, then reads the cached book info and chapter list on an IO coroutine; if either
 * is missing, it queries the cloud through callback APIs wrapped in CompletableDeferred. After a
 * load it posts bookInfo, bookLoaded and cachedBookInfo, may refresh data in the background, and
 * compares the cloud reading progress with the local one. The other fetch methods call
 * ReaderModule services and publish results with postValue, so they may run off the main thread.
 * startParams must be set first, because the loading paths read the book id from it.
 */
package com.xx.reader.read.ui

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.ChapterOverInfo
import com.xx.reader.api.bean.ReadPageClubListBean
import com.xx.reader.api.bean.ReadProgressInfo
import com.xx.reader.api.bean.role.ChapterRoleAudioInfo
import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.api.bean.role.ParaCommentBean
import com.xx.reader.api.listener.BookClubListForReadPageListener
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.IBookGetReadProcessListener
import com.xx.reader.api.plugin.OnlineFontInfo
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.bean.BookCloudProgressInfo
import com.xx.reader.read.bean.ParagraphHighlight
import com.xx.reader.read.config.PageConfig
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.xx.reader.read.ui.autoread.AutoReadState
import com.xx.reader.reader.api.StartParams
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.ProgressController
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 阅读器 ViewModel
 *
 */
internal class ReaderViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Log tag used by every Logger call in this class, built from the shared prefix.
     */
    private val tag = TagPrefix.prefix + "ReaderViewModel"

    /**
     * 阅读器当前的布局配置
     */
    val pageConfig: MutableLiveData<PageConfig> = MutableLiveData()

    /**
     * startAdPolling posts 0 here the first time it runs; in this class the value carries no other
     * meaning.
     */
    val adPollSignal: MutableLiveData<Int> = MutableLiveData()

    /**
     * 章节管理器
     */
    var chapterManager : XXTxtChapterManager ?= null
    /**
     * 阅读器实例
     */
    var bookReader: YWBookReader ?= null
    /**
     * 打开指定位置
     */
    val textPosition: MutableLiveData<QTextPosition> = MutableLiveData()

    /**
     * 跳转到指定位置
     */
    val jumpPosition: MutableLiveData<QTextPosition> = MutableLiveData()

    /**
     * 当前书籍的章节列表
     */
    var chapterInfoList: List<ChapterInfo>? = null

    /**
     * 通用的刷新信号
     */
    private val refreshSignal: MutableLiveData<Any> = MutableLiveData()

    /**
     * 段中互动
     */
    val interactiveComment: MutableLiveData<InteractiveCommentBean> = MutableLiveData()
    /**
     * 当前章节信息
     */
    val chapterInfo: MutableLiveData<ChapterInfo> = MutableLiveData()
    /**
     * 段评
     */
    val paraComment: MutableLiveData<ParaCommentBean> = MutableLiveData()


    /**
     * 当前页面信息列表
     */
    val pageInfoList: MutableLiveData<List<ReadPageInfo<*>>> = MutableLiveData()

    /**
     * 当前正在阅读的书籍信息
     */
    val bookInfo: MutableLiveData<BookInfo> = MutableLiveData()

    /**
     * 阅读器 开书成功标记
     */
    val bookLoaded: MutableLiveData<Boolean> = MutableLiveData()


    /**
     * 当前阅读主题
     */
    val theme = MutableLiveData<ReaderTheme>()

    /**
     * 当前字号
     */
    val fontSize = MutableLiveData<Float>()

    /**
     * 通用信号
     */
    val signal = MutableLiveData<Any>()

    /**
     * tts 语音播放状态
     */
    val ttsState = MutableLiveData<TtsPlayState>()


    /**
     * tts播放启动状态
     */
    val ttsPlaying = MutableLiveData<Boolean>()

    /**
     * 小气泡的显示状态
     */
    val bubbleVisible = MutableLiveData<Boolean>()


    /**
     * 在线字体是否下载完成
     */
    val fontLoaded = MutableLiveData<Boolean>()

    /**
     * 在线字体列表
     */
    val fontList = MutableLiveData<List<OnlineFontInfo>>()


    /**
     * 最新章节列表
     */
    val chapterList = MutableLiveData<List<ChapterInfo>>()

    /**
     * 开书完成后的书籍信息
     */
    val cachedBookInfo = MutableLiveData<BookInfo>()

    /**
     * 是否正在加载
     */
    val loading = MutableLiveData(false)

    val pageIndex = MutableLiveData<Int>()

    val menuVisible = MutableLiveData<Boolean>()

    val menuHiddenByTouch = MutableLiveData<Boolean>()

    /**
     * The book info again once its author icon was loaded (AuthorIconPreloadListener).
     */
    private val authorInfo = MutableLiveData<BookInfo>()

    /**
     * Returns the private holder itself, typed as mutable, so callers can both post to it and
     * observe it; nothing in this class writes it.
     */
    fun authorInfoLiveData(): MutableLiveData<BookInfo> = authorInfo

    private val recommendShown = MutableLiveData<Boolean>()

    val nightModeFlag = MutableLiveData<Boolean>()

    /**
     * 书籍角色 识别信息
     */
    val bookRoles = MutableLiveData<BookRolesInfo>()

    /**
     * 阅读时长
     */
    val readDuration = MutableLiveData<Long>()

    /**
     * 云端最新阅读进度
     */
    val cloudProgress = MutableLiveData<BookCloudProgressInfo>()

    /**
     * 章末信息
     */
    val chapterOverInfo = MutableLiveData<ChapterOverInfo>()

    /**
     * 章节角色配音信息
     */
    val roleAudioInfo = MutableLiveData<ChapterRoleAudioInfo>()

    /**
     * 章末推荐信息
     */
    val chapterEndRecommend = MutableLiveData<ChapterEndRecommendInfo>()

    /**
     * 最新一章的ccid
     */
    val lastCcid = MutableLiveData<Long>()

    /**
     * 是否显示提示
     */
    var tipVisible =  MutableLiveData<Boolean>()

    /**
     * 进度同步状态
     */
    var progressSynced =  MutableLiveData<Boolean>()

    /**
     * 吐司消息
     */
    var toastMessage =  MutableLiveData<String>()

    /**
     * 亮度
     */
    var lightLevel =  MutableLiveData<Int>()

    /**
     * 自动阅读事件
     */
    var autoReadAction =  MutableLiveData<AutoReadAction>()

    /**
     * 自动阅读状态
     */
    var autoReadState =  MutableLiveData<AutoReadState>()

    /**
     *广告是否显示出来
     */
    var adShown =  MutableLiveData<Boolean>()

    /**
     * Ad configs for normal slots. fetchAdConfig fills this with isDynamic false, and
     * checkShowReadAd and findAdConfig search it by positionId. A failed query leaves the previous
     * value.
     */
    var adConfigs = MutableLiveData<List<BookAdConfigBean>?>()

    /**
     * Ad configs for dynamic slots, used when isDynamic or isDynamicAd is true, so the two lists
     * never overwrite each other.
     */
    var dynamicAdConfigs = MutableLiveData<List<BookAdConfigBean>?>()

    /**
     *是否需要划线
     */
    var highlightEnabled =  MutableLiveData<Boolean>()

    /**
     * 当前段落高亮
     */
    var paragraphHighlight =  MutableLiveData<ParagraphHighlight>()

    /**
     * 俱乐部帖子数量
     */
    val postCount =  MutableLiveData<Int>()


    /**
     * 总页数
     */
    var pageCount =  MutableLiveData<Int>()

    /**
     * ccid
     */
    val refreshCcid = MutableLiveData<Long>()

    /**
     * ccid whose author words changed; observers insert that chapter's author-word lines again
     */
    val currentChapter = MutableLiveData<Long>()

    /**
     * exit action for the reading page; 1 closes it
     */
    val exitEvent = MutableLiveData<Int>()

    /**
     * 开书回调
     */
    var callbackRef: WeakReference<() -> Unit>? = null

    /**
     * 打开书籍的进度记录
     */
    var readProgress: ReadProgressInfo ?= null

    /**
     * 当前正在打开书籍
     */
    @Volatile
    private var opening: Boolean = false

    /**
     * 是否初始化
     */
    var initialized : Boolean  = false

    /**
     * 开书页面是否已经准备就绪
     */
    var pageReady : Boolean  = true




    /**
     * Makes startAdPolling post its signal only once; onCleared resets it.
     */
    private var adPollStarted = false

    /**
     * [StartParams] 信号
     * 用于在阅读器打开前存储外部参数
     * 如打开书籍 id、各种参数等
     */
    var startParams: StartParams? = null


    /**
     * Used with textChapterManager by currentChapterName to name the chapter at the current
     * position; both stay null until a caller assigns them.
     */
    var progressController : ProgressController?  = null
    var textChapterManager : XXTxtChapterManager?  = null
    /**
     * 打开书籍
     *
     */
    private fun openBookWithCache(position: QTextPosition? = null, reopen: Boolean = false) {
        // The flag is raised before the IO coroutine is launched and is cleared after loading, so a
        // second call while a load is in flight is logged and dropped, not queued.
        if (opening) {
            Logger.e(tag, "openBookWithCache failed, book is opening.", true)
            return
        }
        opening = true
        // The cache reads and awaits below run on the IO dispatcher. Every LiveData write in this
        // block uses postValue, because setValue must be called on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            // Book info and chapter list are read from the cache concurrently. A null
            // contentService or bookId yields null, which sends the load down the cloud branch.
            val bookinfo = async { ReaderModule.contentService?.getBookInfo(startParams?.bookId) }
            val chapterList = async { ReaderModule.contentService?.getChapterList(startParams?.bookId) }

            var result: BookInfo ? = bookinfo.await()
            var chapters: List<ChapterInfo> ? = chapterList.await()
            var success = true
            // An explicit position takes priority: its chapter id, offset and anchor become the
            // progress. Otherwise buildInitProgress chooses from startParams or the stored local
            // progress, and it may return null.
            val initProgress = if (position != null) {
                ReadProgressInfo().apply {
                    ccid = position.chapterId
                    offset = position.chapterOffset
                    anchor = position.specialAnchor
                }
            } else {
                buildInitProgress()
            }
            // Assigned before bookLoaded is posted, so readProgress is already in place when
            // observers handle that value.
            readProgress = initProgress

            //如果有缓存，加载缓存信息
            if (result != null && chapters != null) {
                Logger.e(tag, "openBookWithCache from cache.", true)
                // Assigned before posting, so the size comparison in requestLatestChapterList
                // measures against the cached chapter count.
                chapterInfoList = chapters
                bookInfo.postValue(result)
                bookLoaded.postValue(true)
                cachedBookInfo.postValue(result)
                // A first open also refreshes the chapter list and book info from the cloud in
                // separate coroutines; a reopen keeps the cached data as is.
                if (!reopen) {
                    requestLatestChapterList()
                    requestBookInfo()
                }
            } else {
                Logger.e(tag, "openBookWithCache from cloud.", true)
                // The two cloud queries run in sequence: the chapter list is requested only after
                // the book info callback has completed.
                result = fetchCloudBookInfo().await()
                chapters = fetchCloudChapterList().await()
                if (result != null && chapters != null) {
                    chapterInfoList = chapters
                    bookInfo.postValue(result)
                    bookLoaded.postValue(true)
                    cachedBookInfo.postValue(result)
                } else if(startParams == null){
                    bookLoaded.postValue(false)
                    success = false
                }else{
                    Logger.w(tag, "Open book fallback, maybe network not available ?",true)
                    // A BookInfo built only from the id, author and title in startParams is posted
                    // as loaded, and success stays true. chapterInfoList is not assigned in this
                    // branch.
                    result = BookInfo().apply {
                        id = startParams?.bookId
                        author = startParams?.bookAuthor
                        title = startParams?.bookName
                    }
                    bookInfo.postValue(result)
                    bookLoaded.postValue(true)
                    cachedBookInfo.postValue(result)
                }
            }
            // Once this is cleared, a new openBookWithCache call is accepted again.
            opening = false
            Logger.i(tag, "open book finish. $reopen  $success  ${bookInfo.value}",true)

            // Cloud progress is checked only on a successful first open, and the minimal-BookInfo
            // branch counts as success. If initProgress is null, ccid and offset are passed as
            // null, and fetchCloudBookProgress compares them as 0.
            if (!reopen && success && result!=null) {
                fetchCloudBookProgress(result.id?.toString(), initProgress?.ccid, initProgress?.offset)
            }
        }
    }


    /**
     * 重新开书
     */
    fun reopenBook(position: QTextPosition? = null) {
        Logger.i(tag, "reopenBook invoked. ", true)
        // Passing reopen = true skips the background cloud refreshes on the cached path and skips
        // the cloud progress check.
        openBookWithCache(position, true)
    }

    /**
     * 获取云端书籍信息
     */
    private fun fetchCloudBookInfo(): Deferred<BookInfo ?>  {
        // Completes from onSuccess with the data or from onFailed with null, so awaiting callers
        // handle a failure through their null checks.
        val bookInfoDeferred = CompletableDeferred<BookInfo?>()
        ReaderModule.contentService?.queryBookInfo(startParams?.bookId,object : CommonCallback<BookInfo> {
            override fun onSuccess(data: BookInfo?) {
                bookInfoDeferred.complete(data)
                Logger.i(tag, "queryBookInfo onSuccess.", true)
            }

            override fun onFailed(code: Int, msg: String) {
                bookInfoDeferred.complete(null)
                Logger.i(tag, "queryBookInfo onFailed.", true)
            }
        })
        return bookInfoDeferred
    }

    /**
     *  请求一次新的书籍信息
     */
    private fun requestBookInfo() {
        // Only a non-null answer replaces bookInfo, so a failed query keeps whatever the open
        // posted.
        viewModelScope.launch(Dispatchers.IO) {
            val bookInfo = fetchCloudBookInfo().await()
            Logger.i(tag, "requestBookInfo finished.",true)
            if(bookInfo != null){
                this@ReaderViewModel.bookInfo.postValue(bookInfo)
            }

        }
    }

    /**
     *  请求一次新的章节列表，章节数变化时通知
     */
    private fun requestLatestChapterList() {
        viewModelScope.launch(Dispatchers.IO) {
            val chapterList: List<ChapterInfo> ? = fetchCloudChapterList().await()
            Logger.i(tag, "refreshChapterInfoList finished. old chapterSize = ${chapterInfoList?.size}, new chapterSize = ${chapterList?.size}",true)
            // Only counts are compared. For example, 120 cached chapters and 121 from the cloud
            // posts the new list, while a same-size list with changed content posts nothing. A
            // failed query gives null, which differs from any cached size, so null is posted.
            // chapterInfoList itself is never updated here.
            if (chapterInfoList?.size != chapterList?.size) {
                this@ReaderViewModel.chapterList.postValue(chapterList)
            }
        }
    }

    /**
     * 获取云端章节列表
     */
    private fun fetchCloudChapterList(): CompletableDeferred<List<ChapterInfo>?> {
        // Wraps queryChapterList the same way fetchCloudBookInfo wraps queryBookInfo; a failure
        // completes it with null.
        val cloudDeferred = CompletableDeferred<List<ChapterInfo>?>()
        Logger.i(tag, "getCloudChapterList invoked.", true)
        ReaderModule.contentService?.queryChapterList(startParams?.bookId,object : CommonCallback<List<ChapterInfo>> {
            override fun onSuccess(data: List<ChapterInfo>?) {
                Logger.i(tag, "getChapterList onSuccess.", true)
                cloudDeferred.complete(data)
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.i(tag, "getChapterList onFailed. ", true)
                cloudDeferred.complete(null)
            }
        })

        return cloudDeferred
    }

    fun hasPositionChanged(): Boolean{
        // Compares the page offset of the line where reading started with that of the current
        // line. With no reader or view controller, the defaults 0 and -1 differ, so the method
        // returns true.
        val startOffset = bookReader?.viewController?.startLine?.pageOffset ?: 0L;
        val curOffset = bookReader?.viewController?.currentLine?.pageOffset ?: -1L;
        return  startOffset != curOffset
    }

    /**
     * 初始化进度处理
     */
    private fun buildInitProgress(): ReadProgressInfo? {
        // Priority order: a positive ccid in startParams, then a positive chapterSeq, each with
        // the offset defaulting to 0; otherwise the stored local progress, which may be null. For
        // example, ccid 0 and chapterSeq 5 with no offset gives chapterSeq 5 and offset 0.
        val initProgress = ReadProgressInfo()
        val params = startParams
        if (params == null) {
            Logger.e(tag, "handleInitProgress failed.", true)
            return null
        } else if ((params.ccid ?: 0) > 0) {
            initProgress.ccid = params.ccid
            initProgress.offset = params.offset ?: 0
            Logger.i(tag, "handleInitProgress get startparams ccid ${params.ccid}.", true)
        } else if ((params.chapterSeq ?: 0) > 0) {
            initProgress.chapterSeq = params.chapterSeq
            initProgress.offset = params.offset ?: 0
            Logger.i(tag, "handleInitProgress get startparams chapterSeq ${params.chapterSeq}.", true)
        } else {
            val localProgress =  ReaderModule.readProgressService?.getReadProgress(params.bookId)
            Logger.i(tag, "handleInitProgress get progress from local. $localProgress",true)
            return localProgress
        }
        return initProgress
    }

    /**
     * 判断是否在推荐列表里
     */
    fun isInRecommendList(ccid:Long?):Boolean{
        // Returns false before any recommendation data has arrived, or when its ccidList is null.
        return chapterEndRecommend.value?.ccidList?.contains(ccid) ?: false
    }

    /**
     * 获取章末推荐数据
     */

    fun loadChapterEndRecommend(){
        // The elvis return exits before any query when no book is loaded. A null answer is
        // ignored, so the last recommendation stays posted.
        ReaderModule.ugcService?.queryChapterRecommend(bookInfo.value?.id ?: return,object : CommonCallback<ChapterEndRecommendInfo> {
            override fun onSuccess(data: ChapterEndRecommendInfo?) {
                Logger.i(tag, "getChapterOverInfo succeed.",true)
                if (data != null) {
                    chapterEndRecommend.postValue(data)
                }
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.i(tag, "getChapterOverInfo failed.",true)
            }
        })
    }


    /**
     * 跳转到指定章节
     */
    fun jumpToChapter(chapterInfo: ChapterInfo?) {
        if (chapterInfo == null) {
            Logger.w(tag, "jumpToChapter failed, chapterInfo == null", true)
            return
        }
        // lastOrNull() gives null for a null or empty list; then the bound below becomes
        // Int.MAX_VALUE and every chapter jumps directly.
        val lastChapter = chapterInfoList?.lastOrNull()
        // A seq above the last known chapter's seq means the chapter may be absent from the list,
        // so the cached list is reloaded first; a null seq counts as 0. For example, seq 301
        // against a last seq of 300 takes this branch.
        if ((chapterInfo.seq ?: 0) > (lastChapter?.seq ?: Int.MAX_VALUE)) {
            Logger.i(tag, "jumpToChapter latest chapter chapterInfo = ${chapterInfo.seq}, lastChapter = ${lastChapter?.seq} ",true)
            viewModelScope.launch(Dispatchers.IO) {
                val latestChapters = ReaderModule.contentService?.getChapterList(startParams?.bookId)
                Logger.i(tag, "getCachedChapterList finished. old chapterSize = ${chapterInfoList?.size}, new chapterSize = ${latestChapters?.size}",true)
                // Only a list that grew replaces chapterInfoList and the manager's copy and
                // triggers the jump; otherwise the request ends without jumping.
                if ((latestChapters?.size ?: 0) > (chapterInfoList?.size ?: 0)) {
                    chapterInfoList = latestChapters
                    chapterManager?.chapterInfos = chapterInfoList
                    val pos = QTextPosition().apply {
                        // The target chapter must have a ccid; the non-null assertion throws
                        // otherwise, and the same holds in the direct branch below.
                        chapterId = chapterInfo.ccid!!
                        specialAnchor = "NORMAL"
                    }
                    jumpPosition.postValue(pos)

                }
            }
        } else {
            Logger.i(tag, "jumpToChapter, exist chapter jump directly ",true)
            val jumpPos = QTextPosition().apply {
                chapterId = chapterInfo.ccid!!
                specialAnchor = "NORMAL"
            }
            jumpPosition.postValue(jumpPos)
        }
    }

    /**
     * 打开书籍
     * [params] 打开书籍参数 [StartParams]
     */
    fun openBook(params: StartParams?) {
        Logger.i(tag, "openBook invoked.",true)
        // Set before opening, because every cache and cloud query in the open reads the book id
        // from it.
        startParams = params
        openBookWithCache(null, false)
    }

    /**
     * 获取章末信息并缓存
     */
    fun fetchChapterOverInfo() {
        // Needs a loaded book. On success the answer is also saved through ReaderConfig as JSON
        // keyed by the book id, and this write happens even when data is null.
        val book = bookInfo.value ?: return
        ReaderModule.ugcService?.queryChapterOver(book.id,object : CommonCallback<ChapterOverInfo> {
            override fun onSuccess(data: ChapterOverInfo?) {
                Logger.i(tag, "getChapterOverInfo succeed.",true)
                if (data != null) {
                    chapterOverInfo.postValue(data)
                }
                ReaderConfig.setChapterEndInfo(book.id.toString(), Gson().toJson(data))
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.i(tag, "getChapterOverInfo failed.",true)
            }
        })
    }

    /**
     * 请求一次新的章节列表
     */
    fun refreshChapterInfoList(): LiveData<List<ChapterInfo>?> {
        // Unlike requestLatestChapterList, this posts the cloud list, or null on failure, to a new
        // LiveData returned to the caller. chapterInfoList and chapterList are left unchanged.
        val result = MutableLiveData<List<ChapterInfo>?>()
        Logger.i(tag, "refreshChapterInfoList invoked.")
        viewModelScope.launch(Dispatchers.IO) {
            val chapterList: List<ChapterInfo>? = fetchCloudChapterList().await()
            Logger.i(tag,"refreshChapterInfoList finished. old chapterSize = ${chapterInfoList?.size}, new chapterSize = ${chapterList?.size}",true)
            result.postValue(chapterList)
        }
        return result
    }

    /**
     * 获取角色配音信息
     *
     * [ccid] 章节 id
     */
    fun fetchChapterRoleAudio(ccid: Long?) {
        // Makes no query until bookInfo has a value; only non-null answers reach roleAudioInfo.
        val book = bookInfo.value ?: return
        val callback = object : CommonCallback<ChapterRoleAudioInfo> {
            override fun onSuccess(data: ChapterRoleAudioInfo?) {
                Logger.i(tag, "ccid:$ccid chapterGoldenSentenceInfo succeed.",true)
                if (data != null) {
                    roleAudioInfo.postValue(data)
                }
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.i(tag, "ccid:$ccid chapterGoldenSentenceInfo failed. code:$code",true)
            }
        }

        ReaderModule.ugcService?.queryRoleAudio(book.id,ccid, callback)
    }

    fun currentChapterName():String{
        val curPosition = progressController?.currentPosition
        // Returns an empty string when the controller, the manager or the name lookup gives null.
        return (curPosition?.let { textChapterManager?.getChapterName(it.chapterId) }).orEmpty()
    }

    /**
     * 获取云端阅读进度
     *
     * @param bid 书籍 id
     * @param curCcid 本地进度对应的章节 id
     * @param curOffset 本地进度偏移
     *
     */
    fun fetchCloudBookProgress(bid: String?, curCcid: Long?, curOffset: Long?) {
        // Cloud progress is requested only when the account has a bound phone, TTS is not paused,
        // and the book is not in browse mode; each failed check returns silently.
        val bindPhone = ReaderModule.accountService?.isBindPhone() ?: false
        if (!bindPhone) {
            Logger.e(tag, "getCloudBookProgressInfo failed, please login",true)
            return
        }
        if (ReaderModule.ttsService?.isPaused() == true) {
            return
        }

        if (startParams?.browseMode == true) {
            return
        }
        ReaderModule.readProgressService?.queryReadProgress(bid, object : IBookGetReadProcessListener {

            override fun onProgress(bId: String?, cid: Long?, chapterSeq: Int?, name: String?, offset: Long?) {
                // Cloud progress is posted only when it is further ahead: a higher chapter id, or
                // the same id with a larger offset, with nulls counting as 0. For example, local
                // ccid 10 offset 500 against cloud ccid 10 offset 800 posts the cloud progress,
                // while cloud ccid 9 is only logged.
                if ((cid ?: 0) > (curCcid ?: 0) || (cid == curCcid && (offset ?: 0) > (curOffset ?: 0))) {
                    Logger.i(tag, "getCloudBookProgressInfo chapterName = $name ccid = $cid offset = $offset",true)
                    val cloudProgressInfo = BookCloudProgressInfo(bId, cid, chapterSeq, name, offset)
                    cloudProgress.postValue(cloudProgressInfo)
                } else {
                    Logger.i(tag, "getCloudBookProgressInfo 进度一致或小于本地进度 ccid:$cid curCcid:$curCcid offset:$offset curOffset:$curOffset",true)
                }
            }

            override fun onFail(s: String?) {
                Logger.i(tag, "getCloudBookProgressInfo fail!!! bid = $s",true)
            }
        })
    }

    /**
     * 获取当前俱乐部帖子数量
     * [cbid] 俱乐部 id
     */
    fun fetchBookClubPostCount(cbid: String) {
        ReaderModule.ugcService?.openBookClubList(cbid, 1, object : BookClubListForReadPageListener {
            override fun onSuccess(data: ReadPageClubListBean.Data?) {
                // Only the post count from the reply is used: null data posts 0, and a failure
                // posts nothing.
                postCount.postValue(data?.postCount ?: 0)
            }

            override fun onFailed(msg: String) {
            }

        })
    }

    /**
     * 开启广告信息轮询
     */
    fun startAdPolling() {
        // Repeated calls do nothing until onCleared resets the flag.
        if (adPollStarted) return
        Logger.i(tag, "[startAdUpdateConfig] start poll ad info.",true)
        adPollStarted = true
        adPollSignal.postValue(0)
    }

    /**
     * 重置指定字体的 size 字段
     * [selectId]
     */
    fun clearFontSelection(selectId: Int) {
        // Edits the matching items in place and posts the same list object back. Ids that do not
        // match are untouched, and a null list posts null.
        val list = fontList.value
        list?.forEach {
            if (it.id == selectId) {
                it.size = ""
            }
        }
        fontList.postValue(list)
    }

    /**
     * 书籍互动
     *
     * [ccid] 章节 Id
     */
    fun fetchInteractiveComments(ccid: Long?) {
        val book = bookInfo.value ?: return
        val callback = object : CommonCallback<InteractiveCommentBean> {
            override fun onSuccess(data: InteractiveCommentBean?) {
                Logger.i(tag, "ccid:$ccid getInteractiveCommentList succeed.",true)
                // Both values are posted even when data is null; paraComment then carries a null
                // paragraph list.
                interactiveComment.postValue(data)
                paraComment.postValue(ParaCommentBean(book.id, ccid, data?.paraList))
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.i(tag, "ccid:$ccid getInteractiveCommentList failed. code:$code",true)
            }
        }
        ReaderModule.ugcService?.queryInteractiveComment(book.id, ccid, callback)
    }

    /**
     * 追更数据上报
     * [ccid] 章节 Id
     */
    fun uploadChaseUpdate(activity: Activity?, ccid: Long) {
        Logger.i(tag, "[uploadChaseUpdate] ${bookInfo.value?.id} $ccid",true)
        // The content service jump happens only for a chapter the manager knows and that is marked
        // publish48hourChapter. An unknown ccid does nothing, and other chapters are only logged.
        chapterManager?.getChapterInfoById(ccid)?.let {
            if (it.publish48hourChapter == true) {
                ReaderModule.contentService?.jumpToChapter(activity, bookInfo.value?.id?.toString(), ccid.toString())
            } else {
                Logger.i(tag, "[uploadChaseUpdate] failed not latest chapter.",true)
            }
        }
    }

    /**
     * 加载字体列表
     */
    fun loadFontList() {
        ReaderModule.fontService?.fetchOnlineFonts(object : CommonCallback<List<OnlineFontInfo>> {
            override fun onSuccess(data: List<OnlineFontInfo>?) {
                // The list always starts with a system font entry with id -1, on failure too, so
                // the posted list is never empty.
                val fonts: MutableList<OnlineFontInfo> = mutableListOf()
                fonts.add(OnlineFontInfo().apply {
                    id = -1
                    name = "系统字体"
                    size = ""
                })
                val fileDir = ReaderModule.fontService?.getName()
                data?.forEach {
                    // A font counts as downloaded when fileDir + id + ".ttf" exists, and then its
                    // size is blanked. For example, id 12 checks fileDir followed by 12.ttf, so
                    // fileDir must already end with a path separator.
                    val file = File(fileDir + it.id + ".ttf")
                    if (file.exists()) {
                        it.size = ""
                    }
                    fonts.add(it)
                }
                fontList.postValue(fonts)
            }

            override fun onFailed(code: Int, msg: String) {
                fontList.postValue(listOf(OnlineFontInfo().apply {
                    id = -1
                    name = "系统字体"
                    size = ""
                }))
            }
        })
    }

    /**
     * 校验章节是否可读
     * @param ccid 章节id
     */
    fun isChapterPurchased(ccid: Long?):Boolean{
        // A null ccid or a missing content service counts as not purchased.
        if(ccid == null){
            return false
        }
        return ReaderModule.contentService?.isChapterPurchased(bookInfo.value?.id, ccid) ?: false
    }


    /**
     * 根据广告位 id 判断是否展示阅读页广告
     */
    fun checkShowReadAd(adid: Int, isDynamicAd:Boolean) : Boolean {
        Logger.d(tag, "checkShowReadAd checkShowReadAd adid $adid isDynamicAd $isDynamicAd", true)
        val configs:List<BookAdConfigBean>?  = if(!isDynamicAd){
            adConfigs.value
        }else{
            dynamicAdConfigs.value
        }
        // Takes the first config whose positionId equals adid from the chosen list. conf is null
        // when nothing matches, and the ad service decides; a missing service gives false.
        val conf = configs?.firstOrNull { it?.positionId == adid}
        return ReaderModule.bookAdvService?.canShowAd(conf) ?: false
    }
    /**
     * 刷新段尾气泡
     * [ccid] 章节 Id
     */
    fun refreshParaEndBubble(ccid: Long?) {
        val book = bookInfo.value ?: return
        val callback = object : CommonCallback<InteractiveCommentBean> {
            override fun onSuccess(data: InteractiveCommentBean?) {
                Logger.i(tag, "ccid:$ccid refreshParaEndBubble succeed.",true)
                // Posts only paraComment, unlike fetchInteractiveComments, which also posts
                // interactiveComment; failures are ignored.
                paraComment.postValue(ParaCommentBean(book.id, ccid, data?.paraList))
            }

            override fun onFailed(code: Int, msg: String) {
            }
        }
        ReaderModule.ugcService?.queryInteractiveComment(book.id, ccid, callback)
    }



    /**
     * 请求广告配置信息
     */
    @Synchronized
    fun fetchAdConfig(adIds: IntArray, isDynamic:Boolean = false ) {
    // The id array is copied, so later changes to the caller's array do not reach the query. The
    // flag picks which LiveData receives the answer.
    ReaderModule.bookAdvService?.queryAdConfig(startParams?.bookId, adIds.copyOf(), object : CommonCallback<List<BookAdConfigBean>> {
        override fun onSuccess(data: List<BookAdConfigBean>?) {
            if(isDynamic){
                dynamicAdConfigs.postValue(data)
            }else{
                adConfigs.postValue(data)
            }
        }
        override fun onFailed(code: Int, msg: String) {
            Logger.i(tag, "getAdConfig failed.")
        }
    })
    }

    /**
     * 根据广告id获取广告配置信息
     */
    fun findAdConfig(id : Int, isDynamicAd:Boolean) : BookAdConfigBean? {
        val configs:List<BookAdConfigBean>?  = if(!isDynamicAd){
            adConfigs.value
        }else{
            dynamicAdConfigs.value
        }
      return configs?.firstOrNull { it?.positionId == id}
    }

    /**
     * 获取书籍角色识别信息
     */
    fun fetchBookRoleInfo(bookId: Long?) {
        val listener = object : CommonCallback<BookRolesInfo> {
            override fun onSuccess(data: BookRolesInfo?) {
                // Stores true only for a non-empty role list; null data stores false. For a null
                // bookId, the key becomes the text "null".
                ReaderConfig.setMenuRole(bookId.toString(), data?.roleList?.isNotEmpty() ?: false)
                bookRoles.postValue(data)
                data?.roleList?.let {
                    // Saves, as JSON, a new BookRolesInfo holding only a copy of the role list, so
                    // no other fields of the answer are stored.
                    val info = BookRolesInfo()
                    val list: MutableList<BookRolesInfo.Role> = java.util.ArrayList()
                    list.addAll(it)
                    info.roleList = list
                    ReaderConfig.setInteractiveComment(bookId.toString(), Gson().toJson(info))
                }
            }

            override fun onFailed(code: Int, msg: String) {
            }
        }

        ReaderModule.bookstoreService?.queryBookRoles(bookId, listener)
    }

    override fun onCleared() {
        super.onCleared()
        // Resets the poll guard so a later startAdPolling call on this instance would post again.
        adPollStarted = false
    }

}

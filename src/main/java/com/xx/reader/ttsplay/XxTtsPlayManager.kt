/*
 * Runs one book's read-aloud session behind the ITtsService interface. start and openBook resolve
 * a start point and store it in pendingStart. Once the book is known, ensureReadinessOf builds the
 * YWReaderTTS engine and, when init and voice loading succeed, plays from that point. When either
 * fails, readThroughPlatform drops the engine and hands the book to PlatformReading, which speaks
 * through the platform TextToSpeech. Most controls (resume, pause, skip, seek, progress) check
 * platformReading first and fall back to the engine. playState is only assigned in
 * dispatchPlayState, which also notifies observers. release clears all per-book state so the next
 * openBook starts fresh.
 */
package com.xx.reader.ttsplay

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.widget.FrameLayout
import com.qq.reader.common.config.CommonConfig
import com.qq.reader.component.logger.Logger
import com.qq.reader.wxtts.parse.Sentence
import com.qq.reader.wxtts.parse.SentenceProducer
import com.qq.reader.wxtts.parse.SentenceUtils
import com.qq.reader.wxtts.sdk.BookLangType
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.ReadProgressInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.tts.ITtsService
import com.xx.reader.api.tts.ITtsStateObserver
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.api.tts.TtsStartParams
import com.xx.reader.bookshelf.ReadProgressServiceImpl
import com.xx.reader.read.ReaderModule
import com.xx.reader.ttsplay.manager.TtsSourceManager
import com.xx.reader.ttsplay.miniplayer.MiniPlayerController
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.callback.GetChapterContentCallBack
import com.ixlefen.reader.framework.entity.ChapterContentItem
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.ting.tts.InitCallback
import com.ixlefen.ting.tts.InitConfigurations
import com.ixlefen.ting.tts.YWReaderTTS
import com.ixlefen.ting.tts.content.IContentProgressListener
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.play.IOnPlaySettingsChangeListener
import com.ixlefen.ting.tts.play.IPlayStateChangeListener
import com.ixlefen.ting.tts.resouce.offline.MultiDownloadListener
import com.ixlefen.ting.tts.resouce.offline.OfflineVoiceLoader
import com.ixlefen.ting.tts.timer.IStateListener
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceLoadCallBack
import com.ixlefen.ting.tts.voice.VoiceRequestParams
import com.ixlefen.ting.tts.voice.VoiceType
import format.txt.book.TxtChapter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's read-aloud session: one book at a time, played by [YWReaderTTS]. Listeners registered
 * here get the engine's callbacks through the small forwarding classes of this package.
 */
object XxTtsPlayManager : ITtsService {

    private const val TAG = "XxTtsPlayManager"

    /**
     * Intent extra key under which start passes the book id to XxTtsPlayActivity.
     */
    const val EXTRA_BOOK_ID = "tts_book_id"
    const val EXTRA_CCID = "tts_ccid"
    const val EXTRA_OFFSET = "tts_offset"

    /**
     * Returns the object itself, so callers can reach it through an instance property as well.
     */
    val instance: XxTtsPlayManager
        get() = this

    /**
     * Set by start from the context's application context; while it is null, ensureReadinessOf and
     * readThroughPlatform return without doing anything.
     */
    var application: Application? = null
        private set

    /** Speed names and their values share the index; 1.0x is the default. */
    val speedNames = arrayListOf("0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "2.0x", "3.0x")
    /**
     * Index-aligned with speedNames, so both lists must change together; for example "1.5x" sits
     * at index 4 and maps to 1.5f.
     */
    val speedValues = arrayListOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f, 3.0f)
    const val speedDefaultIndex = 2

    /**
     * refreshAuthorWords queues its callback here while the engine is not yet initialised.
     */
    val initCallbacks = CopyOnWriteArrayList<InitCallback>()
    val contentProgressListeners = CopyOnWriteArrayList<IContentProgressListener>()
    val playStateListeners = CopyOnWriteArrayList<IPlayStateChangeListener>()
    internal val playSettingsListeners = CopyOnWriteArrayList<IOnPlaySettingsChangeListener>()
    val multiDownloadListeners = CopyOnWriteArrayList<MultiDownloadListener<OfflineVoiceType>>()
    val uiActionListeners = CopyOnWriteArrayList<IUIActionListener>()
    /**
     * Notified in order by dispatchPlayState; addStateObserver ignores null and observers already
     * present.
     */
    private val stateObservers = CopyOnWriteArrayList<ITtsStateObserver>()
    /**
     * Kept here as well as on the engine, so ensureReadinessOf can attach every one of them to an
     * engine created later.
     */
    private val autoCloseListeners = CopyOnWriteArrayList<IStateListener>()

    /**
     * Replaced by a fresh instance in release, so a reference taken earlier keeps pointing at the
     * previous book's manager.
     */
    var chapterManager: XxTtsTxtChapterManager = ChapterManagerFactory()
        private set
    val voicesData: XxVoicesData = CurVoicesDataFactory()
    @get:JvmName("voicesInfo")
    val voicesInfo: XxVoicesData
        get() = voicesData

    /**
     * The engine, possibly still initialising; release and readThroughPlatform set it back to
     * null.
     */
    private var tts: YWReaderTTS? = null

    /** The engine once it has finished initialising; null before that. */
    val readerTts: YWReaderTTS?
        get() = tts?.takeIf { it.isInitialized() }

    var timeReporter: XxTtsTimeReporter? = null
        private set
    var currentChapter: TxtChapter? = null

    private var bookInfo: BookInfo? = null
    private var chapterList: List<ChapterInfo>? = null
    /**
     * Ccids of the actual chapters in list order, filled by collectChapterCcidsOf; they validate a
     * start chapter and let PlatformReading step between chapters.
     */
    private val chapterCcids = ArrayList<Long>()
    /**
     * The last dispatched state, read by isPlaying and isPaused; getPlayState instead derives a
     * state from the reader's numeric state.
     */
    private var playState = TtsPlayState.IDLE
    /**
     * Chapter and offset to begin from once the engine initialises; the first init callback that
     * uses it sets it to null.
     */
    private var pendingStart: Pair<Long?, Long?>? = null
    /**
     * An offset in the current chapter to play from on resume; -1 means none.
     */
    private var pendingSeekOffset = -1L
    private var autoPlay = true

    /**
     * Recomputed on every read from the saved speed name, so PlatformReading picks up a change at
     * its next sentence.
     */
    val playSpeed: Float
        get() = getSpeedValueFromName()

    /**
     * Falls back to index 2 ("1.0x") when nothing is saved or the saved name is not in speedNames.
     */
    fun getCurrentSpeedName(): String {
        val last = XxTtsLocalConfig.getLastUsedSpeed()
        return if (last != null && speedNames.contains(last)) last else speedNames[speedDefaultIndex]
    }

    fun getSpeedValueFromName(name: String = getCurrentSpeedName()): Float {
        // An unknown name gives the default; for example "4x" has index -1, so speedValues[2] =
        // 1.0f is returned.
        val index = speedNames.indexOf(name)
        return speedValues[if (index >= 0) index else speedDefaultIndex]
    }

    /** Stores the chosen speed and hands it to the engine. */
    fun setSpeed(name: String) {
        // The name is saved first; the engine is only notified here and is not given the value in
        // this call.
        XxTtsLocalConfig.saveLastUsedSpeed(name)
        tts?.notifySpeedChanged()
    }

    // ---- session ----

    private var miniPlayerRegistered = false

    /** The reader module's read-aloud service, and the mini player over the screens that allow it. */
    override fun init() {
        ReaderModule.setTtsService(this)
        // start calls init on every call, so this flag keeps the lifecycle callbacks from being
        // registered more than once.
        if (!miniPlayerRegistered) {
            miniPlayerRegistered = true
            ReaderApplication.getApplicationImp().registerActivityLifecycleCallbacks(MiniPlayerController.instance)
        }
    }

    /**
     * There are three cases: a different book id opens that book; the same book with a ccid seeks
     * inside it; otherwise a loaded book that is not playing resumes. For example, the same book
     * with a null ccid resumes. With no book id and no book loaded, nothing plays, but the
     * activity still opens.
     */
    override fun start(context: Context?, params: TtsStartParams?) {
        context ?: return
        application = context.applicationContext as? Application
        init()
        val bookId = params?.bookId
        if (bookId != null && bookId != bookInfo?.id) {
            openBook(bookId, params.ccid, params.offset)
        } else if (bookId != null && params.ccid != null) {
            seekTo(bookId, params.ccid, params.offset)
        } else if (bookInfo != null && !isPlayingState()) {
            resumePlayback()
        }
        val intent = Intent(context, XxTtsPlayActivity::class.java)
        bookId?.let { intent.putExtra(EXTRA_BOOK_ID, it) }
        // The platform requires NEW_TASK when an activity is started from a context that is not an
        // Activity.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun startPlay(context: Context?, params: TtsStartParams?) = start(context, params)

    /**
     * Releases any previous book first, which saves its progress and resets the engine and chapter
     * state.
     */
    private fun openBook(bookId: Long, ccid: Long?, offset: Long?) {
        Logger.i(TAG, "openBook $bookId ccid:$ccid offset:$offset", true)
        if (bookInfo != null) {
            release()
        }
        // Without a chapter the book's read progress is the start point.
        var startCcid = ccid
        var startOffset = offset
        // With no ccid and no saved progress, the start chapter stays null, and findChapterCcidOf
        // later turns that into the first chapter.
        if (startCcid == null) {
            ReadProgressServiceImpl.getReadProgress(bookId)?.let {
                startCcid = it.ccid
                startOffset = it.offset
            }
        }
        // Stored before the book info is fetched, so the engine's init success can start from this
        // point.
        pendingStart = Pair(startCcid, startOffset)
        TtsSourceManager.getBookInfo(bookId, OpenBookCallback(startCcid, startOffset))
    }

    fun setBookInfo(info: BookInfo?) {
        bookInfo = info
        // Keeps the chapter manager on the same book as the session.
        chapterManager.bookInfo = info
    }

    override fun getBookInfo(): BookInfo? = bookInfo

    fun getCurrentBookInfo(): BookInfo? = bookInfo

    fun setChapterList(list: List<ChapterInfo>?) {
        chapterList = list
    }

    fun getChapterList(): List<ChapterInfo>? = chapterList

    fun collectChapterCcidsOf(list: List<ChapterInfo>) {
        // Cleared first so a new list replaces the old one; entries with a null ccid or that are
        // not actual chapters are skipped.
        chapterCcids.clear()
        list.forEach { info -> info.ccid?.takeIf { info.isActualChapter() }?.let { chapterCcids.add(it) } }
    }

    /** The given chapter when the book has it, else the first chapter. */
    fun findChapterCcidOf(ccid: Long?): Long {
        // For example, with chapterCcids [11, 12]: 12 gives 12, 99 gives 11, and null gives 11.
        // With an empty list, 99 gives 99 and null gives 0.
        if (ccid != null && chapterCcids.contains(ccid)) {
            return ccid
        }
        return chapterCcids.firstOrNull() ?: (ccid ?: 0L)
    }

    fun getChapterManagerOf(): XxTtsTxtChapterManager = chapterManager

    /** Creates and initialises the engine for the current book; playback waits for it. */
    fun ensureReadinessOf() {
        // Returns quietly without a book or an application, or when the engine is already
        // initialised; an engine that exists but is not initialised is reused.
        val info = bookInfo ?: return
        val app = application ?: return
        if (tts?.isInitialized() == true) {
            return
        }
        val engine = tts ?: YWReaderTTS().also { tts = it }
        // OfflineVoiceLoader.listener is a single shared slot, and it is overwritten on each init.
        OfflineVoiceLoader.listener = MultiDownloadListenerFactory()
        autoCloseListeners.forEach { engine.addAutoCloseListener(it) }
        val readBookInfo = YWReadBookInfo()
        readBookInfo.setOnlineBook(true)
        readBookInfo.setBookId(info.id.toString())
        readBookInfo.setBookName(info.title)
        readBookInfo.setBookReadType(2)
        val configurations = InitConfigurations.Builder(app, readBookInfo)
            .withChapterManager(chapterManager)
            .withNotificationProvider(NotificationProviderFactory())
            .withPlayInterceptor(TTSPlayInterceptor(chapterManager, uiActionListeners))
            .withSettingProvider(PlaySettingProvider())
            .withPlayStateChangeListener(PlayStateChangeListenerProvider())
            .withPlaySettingsChangeListener(PlaySettingsChangeListenerFactory())
            .withContentProgressListener(ContentChangeListenerFactory())
            .withVoiceListChangeListener(VoiceListChangeHandlerProvider())
            .build()
        // Observers see IDLE while the engine initialises, not a state left from before.
        dispatchPlayState(TtsPlayState.IDLE)
        engine.init(configurations, SourceLoadProgressListenerProvider(), object : InitCallback {
            override fun onSuccess() {
                InitCallbackFactory().onSuccess()
                pendingStart?.let { (ccid, offset) ->
                    pendingStart = null
                    val position = QTextPosition()
                    position.setRelativeOffset(findChapterCcidOf(ccid), offset ?: 0L)
                    // The chapter manager learns the start chapter before the voices load, so
                    // getCurrentChapter reports it in the meantime.
                    chapterManager.setCurrentChapter(position.chapterId)
                    // the engine plays with its voices (its packages, the online voice service); where
                    // none can be had, the platform's speech reads
                    YWReaderTTS.loadVoiceTypes(app, info.id.toString(), position.chapterId, voiceRequestParams,
                        object : VoiceLoadCallBack {
                            override fun onSuccess(voices: List<VoiceType>) {
                                // The loaded voice list is not used here; play starts at the
                                // resolved position.
                                engine.startPlay(position)
                            }

                            override fun onError(exception: TTSException) {
                                // readThroughPlatform releases this engine, so controls route to
                                // the platform speech from then on.
                                readThroughPlatform(position.chapterId, position.chapterOffset)
                            }
                        })
                    // Recording starts only when init consumed a pending start, and only if
                    // createTimeReporter has made a reporter.
                    timeReporter?.startRecord()
                }
            }

            override fun onError(exception: TTSException) {
                InitCallbackFactory().onError(exception)
                // the engine's voices can't be had (their packages don't load): the platform's speech reads
                pendingStart?.let { (ccid, offset) ->
                    pendingStart = null
                    // Same fallback as a voice-load failure, with the chapter resolved and a null
                    // offset read as 0.
                    readThroughPlatform(findChapterCcidOf(ccid), offset ?: 0L)
                }
            }
        })
    }

    fun isInitialized(): Boolean = tts?.isInitialized() == true

    /** A book is loaded into the read-aloud session. */
    fun isTtsMode(): Boolean = (tts != null || platformReading != null) && bookInfo != null

    fun createTimeReporter() {
        // Any previous reporter is stopped before it is replaced.
        timeReporter?.stop()
        timeReporter = XxTtsTimeReporter(application)
    }

    fun reportTtsTime() {
        val info = bookInfo ?: return
        // A missing chapter or voice is sent as empty text, not skipped.
        timeReporter?.report(
            info.id.toString(),
            getCurrentChapter()?.ccid?.toString() ?: "",
            voicesData.findCurrentVoice()?.type?.toString() ?: "",
            getCurrentSpeedName()
        )
    }

    fun saveReadProgress(immediately: Boolean) {
        // Under platform speech, progress is null until the chapter has loaded, and then nothing
        // is saved.
        platformReading?.let { reading ->
            val (ccid, offset) = reading.progress() ?: return
            TtsSourceManager.saveTtsProgress(bookInfo, chapterManager.getChapterInfoById(ccid), offset, immediately)
            return
        }
        val position = tts?.curPlayPosition ?: return
        val chapter = chapterManager.getChapterInfoById(position.chapterId)
        // The engine's Long offset is narrowed to Int for saving.
        TtsSourceManager.saveTtsProgress(bookInfo, chapter, position.chapterOffset.toInt(), immediately)
    }

    fun refreshPlayState() {
        // Re-derives the state from the reader's numeric state, not from the cached playState.
        dispatchPlayState(getPlayState())
    }

    // ---- play control ----

    override fun play() {
        resumePlayback()
    }

    fun resumePlayback() {
        // Only one of the two readers resumes; the engine resumes only from state 3, which
        // getPlayState maps to PAUSED.
        platformReading?.let {
            it.resume()
            return
        }
        val engine = readerTts ?: return
        if (engine.playState == 3) {
            val seek = pendingSeekOffset
            pendingSeekOffset = -1L
            // For example, with a pending offset of 500, playback switches to the current chapter
            // at offset 500, and the pending value goes back to -1.
            if (seek != -1L) {
                val position = QTextPosition()
                position.setRelativeOffset(chapterManager.getCurrentChapter(), seek)
                engine.switchChapter(position)
            } else {
                engine.resume()
            }
        }
    }

    fun resume() = resumePlayback()

    override fun pause() {
        // Both readers are told to pause; after readThroughPlatform only the platform reader
        // exists.
        readerTts?.pause()
        platformReading?.pause()
    }

    override fun stop() {
        // Progress is saved before stopping, while the position is still available.
        saveReadProgress(true)
        tts?.stop()
        platformReading?.stop()
        dispatchPlayState(TtsPlayState.IDLE)
    }

    fun release() {
        Logger.i(TAG, "release", true)
        if (bookInfo != null) {
            // Time is reported and progress saved before the engine is released, because both read
            // the live position.
            reportTtsTime()
            saveReadProgress(true)
        }
        timeReporter?.stop()
        timeReporter = null
        tts?.release()
        tts = null
        platformReading?.shutdown()
        platformReading = null
        bookInfo = null
        chapterList = null
        chapterCcids.clear()
        currentChapter = null
        pendingStart = null
        pendingSeekOffset = -1L
        // A new manager, so no chapter state carries over to the next book.
        chapterManager = ChapterManagerFactory()
        dispatchPlayState(TtsPlayState.IDLE)
    }

    fun skipNext() {
        // Platform speech steps through chapterCcids; the engine moves only when it reports a
        // chapter on that side.
        platformReading?.let {
            it.skip(1)
            return
        }
        readerTts?.takeIf { it.hasNextChapter2() }?.nextChapter()
    }

    fun skipPrevious() {
        platformReading?.let {
            it.skip(-1)
            return
        }
        readerTts?.takeIf { it.hasPreChapter2() }?.preChapter()
    }

    override fun seekTo(bookId: Long?, ccId: Long?, offset: Long?) {
        bookId ?: return
        // A different book is opened instead, and the seek becomes its start point.
        if (bookId != bookInfo?.id) {
            openBook(bookId, ccId, offset)
            return
        }
        val engine = readerTts
        if (engine == null) {
            // With no initialised engine, only an existing platform reader seeks; otherwise
            // nothing happens. A null ccid means the current chapter.
            platformReading?.open(findChapterCcidOf(ccId ?: chapterManager.getCurrentChapter()), offset ?: 0L)
            return
        }
        val position = QTextPosition()
        position.setRelativeOffset(findChapterCcidOf(ccId ?: chapterManager.getCurrentChapter()), offset ?: 0L)
        // Cleared so a later resume does not jump back to an older paused seek.
        pendingSeekOffset = -1L
        chapterManager.setCurrentChapter(position.chapterId)
        engine.switchChapter(position)
    }

    /** While paused, a seek is kept and played from on resume. */
    fun setPendingSeekOffset(offset: Long) {
        // Setting -1 clears it.
        pendingSeekOffset = offset
    }

    fun getPendingSeekOffset(): Long = pendingSeekOffset

    fun getCurrentPosition(): QTextPosition? = tts?.curPlayPosition

    // ---- state ----

    fun getReaderState(): Int = platformReading?.state ?: tts?.playState ?: 0

    fun isPlayingState(): Boolean = playState == TtsPlayState.PLAYING

    override fun isPlaying(): Boolean = isPlayingState()

    override fun isPaused(): Boolean = playState == TtsPlayState.PAUSED

    override fun getPlayState(): TtsPlayState = when (getReaderState()) {
        2 -> TtsPlayState.PLAYING
        3 -> TtsPlayState.PAUSED
        else -> TtsPlayState.IDLE
    }

    fun dispatchPlayState(state: TtsPlayState) {
        playState = state
        // Observers run on the calling thread, one after another.
        stateObservers.forEach { it.onStateChanged(state) }
    }

    override fun addStateObserver(ttsStateObserver: ITtsStateObserver?) {
        if (ttsStateObserver != null && !stateObservers.contains(ttsStateObserver)) {
            stateObservers.add(ttsStateObserver)
        }
    }

    override fun removeStateObserver(ttsStateObserver: ITtsStateObserver?) {
        stateObservers.remove(ttsStateObserver)
    }

    override fun attachToView(rootView: FrameLayout?, params: FrameLayout.LayoutParams) {
        MiniPlayerController.instance.addMiniPlayerView(rootView, params)
    }

    override fun detachFromView(rootView: FrameLayout?) {
        MiniPlayerController.instance.removeMiniPlayerView(rootView)
    }

    override fun setAutoPlay(isAutoPlay: Boolean) {
        autoPlay = isAutoPlay
    }

    override fun getReadProgress(): ReadProgressInfo? =
        bookInfo?.id?.let { ReadProgressServiceImpl.getReadProgress(it) }

    // ---- chapters ----

    fun getCurrentChapter(): ChapterInfo? {
        // The engine's live position when it has one, else the chapter manager's current chapter,
        // which is also the path under platform speech.
        val ccid = tts?.curPlayPosition?.chapterId ?: chapterManager.getCurrentChapter()
        return chapterManager.getChapterInfoById(ccid)
    }

    fun getCurrentTxtChapter(): TxtChapter? = currentChapter

    /** Loads the current chapter's text; onSuccess gets it with true once its content is there. */
    fun loadCurrentChapter(onSuccess: (TxtChapter, Boolean) -> Unit, onFailure: () -> Unit) {
        val ccid = tts?.curPlayPosition?.chapterId ?: chapterManager.getCurrentChapter()
        chapterManager.loadChapterContent(ccid, true, ChapterTotalDurationCallback(onSuccess, onFailure))
    }

    fun refreshAuthorWords(hide: Boolean) {
        // Runs at once when the engine is initialised, else waits in initCallbacks.
        val callback = RefreshAuthorWordCallback(hide)
        if (isInitialized()) {
            callback.onSuccess()
        } else {
            initCallbacks.add(callback)
        }
    }

    // ---- voices ----

    fun getVoicesInfo(): XxVoicesData = voicesData

    fun updateVoices(bookId: String?, voices: List<VoiceType>?) {
        voicesData.updateVoices(bookId, voices)
        // Download states are refreshed against the application, which is null before start.
        voicesData.refreshDownloadStates(application)
    }

    fun saveVoiceType(bookId: String, voiceType: VoiceType) {
        XxTtsLocalConfig.saveBookUsedVoice(bookId, voiceType.type)
    }

    /** Chooses a voice for the current book and hands it to the engine. */
    fun selectVoice(voiceType: VoiceType) {
        // With no book loaded, the key becomes the text "null", since Kotlin's toString on a null
        // receiver gives that.
        saveVoiceType(bookInfo?.id.toString(), voiceType)
        tts?.notifyVoiceTypeChanged()
    }

    fun addMultiDownloadListener(listener: MultiDownloadListener<OfflineVoiceType>) {
        // A listener is added at most once.
        if (!multiDownloadListeners.contains(listener)) {
            multiDownloadListeners.add(listener)
        }
    }

    fun removeMultiDownloadListener(listener: MultiDownloadListener<OfflineVoiceType>) {
        multiDownloadListeners.remove(listener)
    }

    /**
     * Only checks multi-voice support and reports it through the callback; it answers false at
     * once without a context or book id, and a null ccid is sent as 0.
     */
    override fun startPlayWithCallback(context: Context?, bookId: Long?, ccId: Long?, callback: ((Boolean) -> Unit)?) {
        if (context == null || bookId == null) {
            callback?.invoke(false)
            return
        }
        YWReaderTTS.checkSupportMultiVoice(context, bookId.toString(), ccId ?: 0L, voiceRequestParams, callback)
    }

    fun queryMultiRoleVoice(context: Context?, bookId: Long?, ccId: Long?, callback: CommonCallback<Boolean>?) {
        // Adapts the Kotlin callback to CommonCallback, with the result always sent to onSuccess.
        startPlayWithCallback(context, bookId, ccId) { callback?.onSuccess(it) }
    }

    // ---- auto close timer: status 1 by time (seconds), 2 by chapters ----

    fun addStateListener(listener: IStateListener) {
        // Kept for engines created later and also attached to the current one, if any.
        if (!autoCloseListeners.contains(listener)) {
            autoCloseListeners.add(listener)
        }
        tts?.addAutoCloseListener(listener)
    }

    fun removeStateListener(listener: IStateListener) {
        autoCloseListeners.remove(listener)
        tts?.removeAutoCloseListener(listener)
    }

    fun getReaderStatus(): Int = tts?.autoCloseCountdown ?: 0

    fun getReaderProgress(): Int = tts?.autoCloseType ?: 0

    fun getReaderDuration(): Int = tts?.autoCloseChapterCount ?: 0

    fun getCountdownRemaining(): Int = getReaderDuration()

    fun setReaderRange(type: Int, value: Int) {
        // Only the engine has an auto-close timer; under platform speech this does nothing.
        tts?.setAutoCloseRange(type, value)
    }

    fun prepareReader() {
        tts?.cancelAutoClose()
    }

    fun stopPlayingReader() {
        tts?.pauseAutoClose()
    }

    fun cancelCountdown() {
        tts?.cancelAutoClose()
    }

    // ---- the platform's speech, where the engine's own voices can't be had ----

    private var platformReading: PlatformReading? = null

    /**
     * The voice request params the engine makes of its configurations, where none are given, with the
     * device id that the app's requests carry (their qrsn, the SDK's device id in the engine's player).
     */
    internal val voiceRequestParams: VoiceRequestParams
        get() = VoiceRequestParams().apply {
            appId = ""
            userId = ""
            token = ""
            deviceId = CommonConfig.SysConfig.getQimei(ReaderApplication.getApplicationImp())
            channel = ""
            appVersion = ""
        }

    /** Reads the book from this chapter and offset on through the platform's speech, in place of the engine. */
    private fun readThroughPlatform(ccid: Long, offset: Long) {
        // Releases the engine so every control routes to the platform reader; an existing reader
        // is reused and reopened at the new point.
        val app = application ?: return
        tts?.release()
        tts = null
        (platformReading ?: PlatformReading(app).also { platformReading = it }).open(ccid, offset)
    }

    /**
     * The book read aloud by the platform's TextToSpeech, as the older reader reads an imported book
     * ([com.qq.reader.module.tts.manager.TtsManager]), where the engine's own voices (its voice packages
     * and the online voice service) can't be had: the chapter manager loads a chapter, the read-aloud
     * SDK's splitter cuts it into sentences, spoken one after another from the offset on, then the next
     * chapter of the list. A chapter that doesn't load goes to the play interceptor as the engine's
     * content getter hands it on (a chapter the authorisation refuses opens the buy panel).
     */
    private class PlatformReading(context: Context) : UtteranceProgressListener(), TextToSpeech.OnInitListener {
        /**
         * UtteranceProgressListener callbacks come on other threads, so state changes are posted
         * here and run on the main thread.
         */
        private val main = Handler(Looper.getMainLooper())
        /**
         * Construction starts the platform engine's setup, which finishes later in onInit.
         */
        private val speech = TextToSpeech(context, this)
        private val sentences = ArrayList<Sentence>()
        /**
         * The chapter being read; posted load results for any other chapter are dropped.
         */
        private var chapterId = 0L
        private var sentence = 0
        /**
         * True once onInit reports success; speak waits for it.
         */
        private var ready = false
        /**
         * True once sentences hold the current chapter; progress and speak depend on it.
         */
        private var loaded = false

        /** As the engine's play state: 2 playing, 3 paused, 0 stopped. */
        var state = 0
            private set

        init {
            speech.setOnUtteranceProgressListener(this)
        }

        fun open(ccid: Long, offset: Long) {
            // Speaking stops, and state becomes playing at once; speak waits until the text has
            // loaded.
            speech.stop()
            chapterId = ccid
            loaded = false
            state = 2
            // the load makes the chapter the current one, which the screens show with the play state
            chapterManager.loadChapterContent(ccid, false, object : GetChapterContentCallBack {
                override fun onSuccess(item: ChapterContentItem?, id: Long, fromCache: Boolean) {
                    // A missing item or a chapter that is not a TxtChapter ends here; the state
                    // stays at playing with nothing loaded.
                    val chapter = item?.renderChapter as? TxtChapter ?: return
                    // If skip or seek opened another chapter meanwhile, chapterId differs and this
                    // result is ignored.
                    main.post { if (chapterId == ccid) split(chapter.content, offset) }
                }

                override fun onError(code: Int, msg: String?, extra: Any?, id: Long) {
                    main.post {
                        // Pausing leaves loaded false, so a later resume asks for the chapter
                        // again.
                        pause()
                        TTSPlayInterceptor(chapterManager, uiActionListeners)
                            .interceptException(ccid, TTSException(code, msg ?: "", null, arrayListOf(extra)))
                    }
                }
            })
            dispatchPlayState(TtsPlayState.PLAYING)
        }

        /** Goes [step] chapters on in the book's list (1 the next, -1 the previous), where there is one. */
        fun skip(step: Int) {
            // indexOf gives -1 for a chapter not in the list, so step 1 then opens the first
            // chapter and step -1 does nothing. For example, with [11, 12, 13] at 12, step -1
            // opens 11, and step 1 at 13 does nothing.
            chapterCcids.getOrNull(chapterCcids.indexOf(chapterId) + step)?.let { open(it, 0L) }
        }

        /** The chapter and the offset of the sentence being read, once the chapter has loaded. */
        fun progress(): Pair<Long, Int>? =
            sentences.getOrNull(sentence)?.takeIf { loaded }?.let { Pair(chapterId, it.startIndex.toInt()) }

        private fun split(text: String?, offset: Long) {
            sentences.clear()
            sentence = 0
            SentenceUtils.splitSentences(text, 0, 0, BookLangType.defaultLangType, bookInfo?.id.toString(),
                chapterId.toString(), object : SentenceProducer.SentenceSplitListener {
                    override fun onSplit(list: List<Sentence>) {
                        sentences.addAll(list)
                    }

                    override fun onComplete() {
                    }

                    override fun onFail(err: String?) {
                    }
                })
            // Moves to the last sentence starting at or before the offset; for example, with
            // starts 0, 40 and 90 and offset 50, sentence ends at 1.
            while (sentence + 1 < sentences.size && sentences[sentence + 1].startIndex <= offset) {
                sentence++
            }
            loaded = true
            speak()
        }

        /** Speaks the current sentence; past the chapter's end, goes on with the next chapter. */
        private fun speak() {
            // Both onInit and split call this, so whichever of setup and loading finishes last
            // starts the speech.
            if (!ready || !loaded || state != 2) {
                return
            }
            if (sentence >= sentences.size) {
                val next = chapterCcids.getOrNull(chapterCcids.indexOf(chapterId) + 1)
                // At the end of the last chapter in the list, reading stops and IDLE is
                // dispatched.
                if (next != null) open(next, 0L) else stop()
                return
            }
            val s = sentences[sentence]
            // The speed is applied per sentence, so a changed speed takes effect at the next
            // sentence.
            speech.setSpeechRate(playSpeed)
            // QUEUE_FLUSH drops anything still queued; the start index is the utterance id that
            // onDone matches.
            speech.speak(s.content, TextToSpeech.QUEUE_FLUSH, null, s.startIndex.toString())
        }

        fun pause() {
            // Only a playing reader pauses, so repeated pauses dispatch once.
            if (state == 2) {
                state = 3
                speech.stop()
                dispatchPlayState(TtsPlayState.PAUSED)
            }
        }

        fun resume() {
            // State 3 with nothing loaded means the chapter failed, so it is opened again from
            // offset 0.
            if (state == 3 && !loaded) {
                // a chapter that didn't load (refused, not downloaded) is asked for again
                open(chapterId, 0L)
            } else if (state == 3) {
                state = 2
                dispatchPlayState(TtsPlayState.PLAYING)
                speak()
            }
        }

        fun stop() {
            state = 0
            speech.stop()
            dispatchPlayState(TtsPlayState.IDLE)
        }

        fun shutdown() {
            // Unlike stop, nothing is dispatched; release dispatches IDLE after calling this.
            state = 0
            speech.shutdown()
        }

        override fun onInit(status: Int) {
            // posted: an engine that fails at once tells it from within the constructor
            main.post {
                ready = status == TextToSpeech.SUCCESS
                speak()
            }
        }

        override fun onStart(utteranceId: String?) {
        }

        /**
         * Advances only if this reader is still the active one, is playing and loaded, and the
         * finished id is the current sentence's, so an utterance cut off by stop or open does not
         * skip ahead.
         */
        override fun onDone(utteranceId: String?) {
            main.post {
                if (platformReading === this && state == 2 && loaded && sentence < sentences.size
                    && utteranceId == sentences[sentence].startIndex.toString()) {
                    sentence++
                    speak()
                }
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String?) {
            // A failed utterance pauses reading; resume speaks the same sentence again.
            main.post { pause() }
        }
    }
}

/*
 * Drives book text-to-speech playback by tying together a content getter that produces chapter
 * text, a play manager that speaks it, a progress controller that tracks and underlines the
 * current position, and a per-chapter cache of available voices. init runs realInit once, and
 * realInit builds these collaborators only after resource preparation succeeds; until then most
 * calls do nothing because the nullable fields are still null. Playing goes from startPlayInternal
 * through a forced voice lookup to switchBuff or openBook, and the content getter answers through
 * callbacks that call startPlayContent or its offline variant. The play listener then chains from
 * chapter to chapter as each one completes, honouring the auto-close countdown. release tears
 * everything down and clears the listeners.
 */
package com.ixlefen.ting.tts

import android.content.Context
import android.os.SystemClock
import android.util.LruCache
import androidx.annotation.WorkerThread
import com.qq.reader.wxtts.sdk.YWVoiceType
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.coroutines.YWReaderDispatchers
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.formatter.ContentBuff
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.content.ContentGetterCallback
import com.ixlefen.ting.tts.content.ContentGetterFactory
import com.ixlefen.ting.tts.content.IContentGetter
import com.ixlefen.ting.tts.content.IContentGetterFactory
import com.ixlefen.ting.tts.content.IContentProgressListener
import com.ixlefen.ting.tts.coroutine.TTSScope
import com.ixlefen.ting.tts.eventtracking.EventReporter
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.keepalive.KeepAliveHelper
import com.ixlefen.ting.tts.play.IOnPlaySettingsChangeListener
import com.ixlefen.ting.tts.play.IPlayerFactory
import com.ixlefen.ting.tts.play.OnPlayListener
import com.ixlefen.ting.tts.play.PlayManager
import com.ixlefen.ting.tts.play.PlayerFactory
import com.ixlefen.ting.tts.play.progress.TtsProgressController
import com.ixlefen.ting.tts.render.ITTSRender
import com.ixlefen.ting.tts.render.ITTSRenderFactory
import com.ixlefen.ting.tts.render.TTSRenderFactory
import com.ixlefen.ting.tts.repo.TTSPreferencesRepository
import com.ixlefen.ting.tts.resouce.ResourceGuarantor
import com.ixlefen.ting.tts.resouce.ResourceLoadListener
import com.ixlefen.ting.tts.resouce.ResourceLoadProgressListener
import com.ixlefen.ting.tts.resouce.collector.BuiltInOfflineResourcesCollector
import com.ixlefen.ting.tts.setting.DefaultSettingProvider
import com.ixlefen.ting.tts.setting.ISettingProvider
import com.ixlefen.ting.tts.timer.IStateListener
import com.ixlefen.ting.tts.timer.TTSAutoCloseManager
import com.ixlefen.ting.tts.utils.TTSPath
import com.ixlefen.ting.tts.utils.TTSRecorder
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceListChangeListener
import com.ixlefen.ting.tts.voice.VoiceLoadCallBack
import com.ixlefen.ting.tts.voice.VoiceLoader
import com.ixlefen.ting.tts.voice.VoiceRequestParams
import com.ixlefen.ting.tts.voice.VoiceType
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds all playback state for one book session; the resource guarantor and voice loader in the
 * companion are shared by every instance.
 */
class YWReaderTTS : Releasable {

    /**
     * Assigned only in realInit, so any path that reads it before init runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context

    /**
     * Set when resource preparation succeeds, so it stays null until initialization completes and
     * startPlayInternal reports an error while it is null.
     */
    private var bookInfo: YWReadBookInfo? = null
    /**
     * Built in realInit around the content getter; its loaded state chooses between switchBuff and
     * openBook when playback starts.
     */
    private var bookReader: YWBookReader? = null

    /**
     * Produces chapter text and answers through the ContentGetterCallback set in realInit; null
     * until init succeeds and again after release.
     */
    private var contentGetter: IContentGetter? = null
    val contentGetterFactory: IContentGetterFactory = ContentGetterFactory()

    /**
     * Wraps the player created by playerFactory and receives playListener; every playback command
     * is null-safe against it.
     */
    private var playManager: PlayManager? = null
    val playerFactory: IPlayerFactory = PlayerFactory()

    private val renderFactory: ITTSRenderFactory = TTSRenderFactory()
    /**
     * Render for the attached reader view; replaced on attach and cleared on detach.
     */
    private var render: ITTSRender? = null

    /**
     * Tracks the playing position and draws underlines; created on init success with the
     * configured panel height.
     */
    private var progressController: TtsProgressController? = null
    /**
     * The reader currently showing this book, used to clear floating underlines; distinct from
     * bookReader, which this class builds itself.
     */
    private var attachedReader: YWBookReader? = null

    private var keepAliveHelper: KeepAliveHelper? = null
    private var preferencesRepository: TTSPreferencesRepository? = null
    /**
     * Makes the first-play timing event fire at most once per instance, even if content starts
     * many times.
     */
    private val firstPlayReported = AtomicBoolean(false)

    /**
     * Volatile because init reads and writes it from a coroutine on the init dispatcher while
     * other threads call isInitialized.
     */
    @Volatile
    private var initState = 0 // 0: init, 1: initializing, 2: initialized
    /**
     * elapsedRealtime snapshot taken in realInit; onContentStart subtracts it to measure time to
     * first audio.
     */
    private var initTimeMillis: Long = 0L

    var voiceListChangeListener: VoiceListChangeListener? = null
        private set
    private var contentProgressListener: IContentProgressListener? = null
    private var settingsChangeListener: IOnPlaySettingsChangeListener? = null
    private var abnormalDetector: TTSAbnormalDetector? = null

    /**
     * Set when the auto-close chapter count runs out at a chapter boundary; resume then moves to
     * the next chapter instead of resuming the stopped audio.
     */
    private var pendingNextChapter = false

    /**
     * Default provider until realInit replaces it with the configured one; it supplies speed and
     * the chosen voice per book.
     */
    private var settingProvider: ISettingProvider = DefaultSettingProvider()
    /**
     * Filled once in realInit and passed to every voice and resource request made by this
     * instance.
     */
    private val voiceRequestParams = VoiceRequestParams()
    /**
     * Nullable only so release can drop it; every auto-close call is a no-op afterwards.
     */
    private var autoCloseManager: TTSAutoCloseManager? = TTSAutoCloseManager()

    /**
     * Voice lists keyed by chapter id, holding at most 10 chapters; least recently used entries
     * are evicted first.
     */
    private val voiceTypeCache = LruCache<Long, List<VoiceType>>(10)
    /**
     * Sets, so registering the same listener or callback twice delivers each notification once;
     * both are emptied when init finishes either way.
     */
    private val resourceLoadListeners = HashSet<ResourceLoadProgressListener>()
    private val initCallbacks = HashSet<InitCallback>()

    /**
     * Reads the manager's getCloseType(); onPlayComplete compares it with 2 to decide whether the
     * chapter-count countdown applies.
     */
    val autoCloseCountdown: Int?
        get() = autoCloseManager?.getCloseType()

    /**
     * Reads the manager's duration field and yields 0 after release.
     */
    val autoCloseType: Int
        get() = autoCloseManager?.duration ?: 0

    /**
     * Remaining count from the auto-close manager, 0 once released.
     */
    val autoCloseChapterCount: Int
        get() = autoCloseManager?.getRemaining() ?: 0

    /**
     * Falls back to 0 when no play manager exists, before init or after release.
     */
    val playState: Int
        get() {
            Logger.info(TAG, "isPlaying playState:${playManager?.playState}")
            return playManager?.playState ?: 0
        }

    /**
     * Null until the progress controller exists.
     */
    val curPlayPosition: QTextPosition?
        get() {
            Logger.info(TAG, "getCurPlayPos curPlayPos:${progressController?.getCurPosition()}")
            return progressController?.getCurPosition()
        }

    /**
     * Receives player events; onPlayComplete is what advances playback chapter by chapter without
     * user action.
     */
    private var playListener: OnPlayListener? = object : OnPlayListener {
        // Reports the end position first, then decides between stopping, pausing at the chapter
        // boundary for auto-close, or loading voices and starting the next buffer.
        override fun onPlayComplete(mode: Int) {
            Logger.info(TAG, "playComplete type:$mode")
            contentProgressListener?.onEndPosition(curPlayPosition)
            // Mode 1 ends playback outright without checking for a next buffer.
            if (mode == 1) {
                stop()
                return
            }
            // A missing content getter counts as no next buffer, which stops playback and cancels
            // auto-close below.
            val hasNextBuff = contentGetter?.hasNextBuff2() ?: false
            if (hasNextBuff) {
                // Example: close type 2 with a remaining count of 1 ticks the counter, marks
                // pendingNextChapter and returns with audio halted; with a remaining count of 3 it
                // ticks once and the next chapter plays.
                val autoCloseTimer = autoCloseCountdown
                if (autoCloseTimer == 2) {
                    if (autoCloseChapterCount == 1) {
                        resetAutoClose()
                        // 播放完当前章节需要停止播放
                        pendingNextChapter = true
                        return
                    }
                    // Ticks down the chapter countdown for the chapter just finished before moving
                    // on.
                    resetAutoClose()
                }
                // Both ids fall back to NO_CHAPTER_ID when no position or chapter manager is
                // available.
                val curChapterId = curPlayPosition?.chapterId ?: IChapterManager.NO_CHAPTER_ID
                val nextChapterId = bookReader?.chapterManager?.getNextChapterId(curChapterId) ?: IChapterManager.NO_CHAPTER_ID
                Logger.info(TAG, "playComplete hasNextBuff nextChapterId:$nextChapterId")
                // Uses the non-forced lookup, so a voice list cached by the earlier preload is
                // reused instead of refetched.
                loadVoiceTypes(nextChapterId, object : VoiceLoadCallBack {
                    override fun onSuccess(voices: List<VoiceType>) {
                        TTSScope.main.launch {
                            // Compares the next chapter's voices against the cached list of the
                            // chapter just played and only notifies when the types differ.
                            if (!isSameVoicesList(voiceTypeCache[curChapterId], voices)) {
                                voiceListChangeListener?.onVoiceListChanged(voices)
                            }
                            // The voice is resolved again for each chapter and applied before
                            // playback starts; a missing voice or a missing next position is
                            // reported as a play error.
                            val curVoice = settingProvider.findVoiceType(bookInfo?.bookId)
                            if (curVoice != null) {
                                playManager?.setVoice(curVoice)
                                contentGetter?.getNextBuffPosition()?.run {
                                    startPlayInternal(this)
                                } ?: notifyPlayError(TTSException(-18, "\u6ca1\u6709\u5bf9\u5e94\u7ae0\u8282", null, null))
                            } else {
                                notifyPlayError(TTSException(-16, "\u5f53\u524d\u97f3\u8272\u4e3a\u7a7a", null, null))
                            }
                        }
                    }

                    // A failed voice lookup leaves playback stopped and surfaces the error through
                    // the play manager.
                    override fun onError(exception: TTSException) {
                        notifyPlayError(exception)
                    }
                })
            } else {
                Logger.info(TAG, "playComplete no NextBuff")
                stop()
                cancelAutoClose()
            }
        }

        // Forwards the sentence's paragraph id and offset so the host can follow along.
        override fun onSentenceStart(paragraphId: Int, offset: Int) {
            contentProgressListener?.onSegmentChanged(paragraphId, offset)
        }

        // Maps the player's numeric voice type back to a VoiceType using the current chapter's
        // cached list; nothing is reported if that list is missing or empty.
        override fun onVoiceChange(voiceType: Int) {
            Logger.info(TAG, "onVoiceChange voiceType:$voiceType")
            TTSScope.main.launch {
                // Returns silently when there is no content getter or it reports no current
                // chapter.
                val curBuffId = contentGetter?.getCurrentChapterId() ?: return@launch
                val voices = voiceTypeCache[curBuffId]
                if (voices.isNullOrEmpty()) {
                    return@launch
                }
                Logger.info(TAG, "onVoiceChange voiceType:$voiceType buffId:$curBuffId list.size:${voices.size}")
                // Every entry with a matching type is reported, so a list with duplicate types
                // notifies more than once.
                voices.forEach { voice ->
                    if (voice.type == voiceType) {
                        Logger.info(TAG, "onVoiceChange voice found. voice:$voice")
                        settingsChangeListener?.onVoiceTypeChanged2(voice)
                    }
                }
            }
        }

        // Passes the new per-character duration to the settings listener as a speed change on the
        // main scope.
        override fun onCharDurationChange(time: Int) {
            Logger.info(TAG, "onCharDurationChange millis:$time")
            TTSScope.main.launch {
                settingsChangeListener?.onSpeedChanged(time)
            }
        }

        override fun onOfflineModeError(code: Int): Boolean {
            Logger.info(TAG, "onOfflineModeError code:$code")
            return true
        }

        override fun onBuffering() {
            Logger.info(TAG, "onBuffering")
        }

        override fun onProgress(progress: Int, beginPos: Int, endPos: Int) {
            contentProgressListener?.onProgressChanged(progress, beginPos, endPos)
        }

        // Records time-to-first-play once, then reports the start position on every content start.
        override fun onContentStart() {
            Logger.info(TAG, "onContentStart")
            // Example: init at elapsedRealtime 10,000 ms and first content at 12,500 ms reports a
            // cost of 2,500 ms; later starts skip this block.
            if (firstPlayReported.compareAndSet(false, true)) {
                val costTime = SystemClock.elapsedRealtime() - initTimeMillis
                val extraInfo = JSONObject().apply {
                    put("bid", bookInfo?.bookId)
                    put("cid", curPlayPosition?.chapterId)
                }
                EventReporter.reportEventWithParams(
                    "readertts_first_play_time_cost",
                    "",
                    costTime,
                    extraInfo,
                    true,
                    100,
                )
            }
            // Runs on every content start, including after the first-play report.
            contentProgressListener?.onStartPosition(curPlayPosition)
        }
    }

    /**
     * Returns the voice list for a chapter, from the cache unless forced or empty, then warms the
     * cache for the following chapter.
     */
    private fun getAndPreloadVoiceTypes(
        curChapterId: Long,
        isForce: Boolean,
        callback: VoiceLoadCallBack,
    ) {
        Logger.info(TAG, "getAndPreloadVoiceTypes initState:$initState curChapterId:$curChapterId forceFetch:$isForce")
        // Fails immediately before initialization, since the request parameters and context are
        // not set yet.
        if (!isInitialized()) {
            callback.onError(TTSException(-3, "\u672a\u521d\u59cb\u5316", null))
            return
        }
        // The cache read and loader call run on the main scope, so onSuccess always arrives
        // asynchronously relative to the caller.
        TTSScope.main.launch {
            val voiceList = voiceTypeCache[curChapterId]
            // A forced call refetches even when cached, which is how startPlayInternal refreshes
            // the list whenever playback starts.
            if (voiceList.isNullOrEmpty() || isForce) {
                val chapterId = curChapterId
                voiceLoader.getSupportVoice(
                    applicationContext, bookInfo?.bookId ?: "", chapterId, voiceRequestParams,
                    object : VoiceLoadCallBack {
                        override fun onSuccess(voices: List<VoiceType>) {
                            // Stores the list under the requested chapter id before passing it on,
                            // so later non-forced calls for that chapter hit the cache.
                            voiceTypeCache.put(chapterId, voices)
                            Logger.info(
                                TAG,
                                "getAndPreloadVoiceTypes getSupportVoice onSuccess voices:${voices.size} ",
                            )
                            callback.onSuccess(voices)
                        }

                        override fun onError(exception: TTSException) {
                            Logger.info(
                                TAG,
                                "getAndPreloadVoiceTypes getSupportVoice onFail exception:$exception ",
                            )
                            callback.onError(exception)
                        }
                    },
                )
            } else {
                Logger.info(
                    TAG,
                    "getAndPreloadVoiceTypes has Cache. bid:${bookInfo?.bookId} curChapterId:$curChapterId voiceList:${voiceList.size} onSuccess",
                )
                callback.onSuccess(voiceList)
            }
            // Starts right after the current lookup is issued, without waiting for its result.
            preloadNextChapterVoices(curChapterId)
        }
    }

    /**
     * Clears the underline before stopping so no stale highlight remains while playback is halted.
     */
    fun stop() {
        Logger.info(TAG, "stop")
        progressController?.clearUnderline()
        playManager?.stop()
    }

    /**
     * Acts only on the attached reader view; the progress controller's own underline is cleared in
     * stop.
     */
    private fun hideUnderLine() {
        Logger.info(TAG, "tryHideUnderLine")
        attachedReader?.floatingController?.clearUnderlines()
    }

    /**
     * True between the start of realInit and the result of resource preparation.
     */
    fun isInitializing(): Boolean = initState == 1

    private fun stopKeepAlive() {
        keepAliveHelper?.unKeepAlive()
    }

    /**
     * Called before a fresh init and after init completes so callbacks from a finished attempt are
     * not invoked again.
     */
    private fun clearCallbacks() {
        resourceLoadListeners.clear()
        initCallbacks.clear()
    }

    /**
     * Fetches and caches voices for the chapter after curChapterId when they are not cached yet;
     * errors are ignored because nothing waits for this result.
     */
    private fun preloadNextChapterVoices(curChapterId: Long) {
        Logger.info(TAG, "getNextChapterVoiceTypes initState:$initState curChapterId:$curChapterId")
        if (!isInitialized()) {
            return
        }
        // Falls back to NO_CHAPTER_ID when there is no reader, no chapter manager or no next
        // chapter.
        val chapterId = bookReader?.let { reader ->
            reader.chapterManager?.getNextChapterId(curChapterId)
        } ?: IChapterManager.NO_CHAPTER_ID
        // The request is only made on a cache miss; a hit only logs the cached size.
        if (voiceTypeCache[chapterId].isNullOrEmpty()) {
            voiceLoader.getSupportVoice(
                applicationContext, bookInfo?.bookId ?: "", chapterId,
                voiceRequestParams,
                object : VoiceLoadCallBack {
                    override fun onSuccess(voices: List<VoiceType>) {
                        voiceTypeCache.put(chapterId, voices)
                    }
                    override fun onError(exception: TTSException) {}
                },
            )
        } else {
            Logger.info(
                TAG,
                "getSupportVoice bid:${bookInfo?.bookId} chapterId:$chapterId voiceList:${
                    voiceTypeCache[chapterId]?.size
                } onSuccess",
            )
        }
    }

    /**
     * Attaches a reader view so playback can be underlined in it; a reader showing a different
     * book is ignored when both book ids are known.
     */
    fun attachReadBookReader(bookReader: YWBookReader) {
        Logger.info(TAG, "attachReadBookReader curReadBookInfo:${bookReader.bookInfo}")
        // If either id is null the check is skipped and the reader is attached regardless.
        if (bookInfo?.bookId != null && bookReader.bookInfo?.bookId != null) {
            if (bookReader.bookInfo!!.bookId != bookInfo?.bookId) {
                return
            }
        }
        // Creates a fresh render for the new reader each time and replaces the previous one.
        attachedReader = bookReader
        val attachRender = renderFactory.createRender(bookReader)
        render = attachRender
        // Only reaches the progress controller if it already exists; before init the render is
        // just stored.
        progressController?.attachRender(attachRender!!)
    }

    /**
     * Only detaches when the given reader is the attached one, so a stale detach from another view
     * leaves the current attachment intact.
     */
    fun detachReadBookReader(bookReader: YWBookReader) {
        Logger.info(TAG, "detachReadBookReader bookReader:${bookReader.bookInfo}")
        if (attachedReader == bookReader) {
            attachedReader = null
            render = null
            progressController?.detachRender()
        }
    }

    /**
     * Delegates to the manager's tick, which onPlayComplete uses to count down chapters.
     */
    fun resetAutoClose() {
        autoCloseManager?.tick()
    }

    /**
     * Starts online playback of a loaded chunk once audio focus is granted; if focus is refused
     * nothing is played and no error is raised.
     */
    private fun startPlayContent(
        bid: String,
        content: String,
        atom: Int,
        contentBuffList: List<ContentBuff>,
        qTextPosition: QTextPosition,
    ) {
        Logger.info(TAG, "startPlayContent bid:$bid charOffset:$atom pos:$qTextPosition")
        val manager = playManager
        // When no manager exists the focus check is skipped, but the play call below is then a
        // no-op too.
        if (manager == null || manager.requestAudioFocus()) {
            Logger.info(TAG, "startPlayContent hasAudioFocus")
            // The progress controller is started with the chunk's buffers before the audio so
            // position callbacks have something to map against.
            bookInfo?.also { info ->
                progressController?.startPlaying(info, qTextPosition, contentBuffList)
            }
            playManager?.startPlayContent(bid, content, atom, qTextPosition)
        }
    }

    /**
     * Same focus and progress steps as startPlayContent, but hands the text to the offline speaker
     * without an offset.
     */
    private fun startPlayContentOffline(
        bid: String,
        content: String,
        contentBuffList: List<ContentBuff>,
        qTextPosition: QTextPosition,
    ) {
        Logger.info(TAG, "startPlayContentOffline content:$content")
        val manager = playManager
        if (manager == null || manager.requestAudioFocus()) {
            Logger.info(TAG, "startPlayContentOffline hasAudioFocus")
            bookInfo?.also { info ->
                progressController?.startPlaying(info, qTextPosition, contentBuffList)
            }
            playManager?.speakOffline(bid, content)
        }
    }

    /**
     * Public entry that resets the touch timer before the shared start path, so a user-started
     * play is not treated as a recent page turn.
     */
    fun startPlay(qTextPosition: QTextPosition) {
        Logger.info(TAG, "startPlay qTextPosition:$qTextPosition")
        progressController?.resetTouchTimer()
        startPlayInternal(qTextPosition)
    }

    /**
     * Common start path for user plays, chapter changes and automatic chapter advance.
     */
    private fun startPlayInternal(qTextPosition: QTextPosition) {
        Logger.info(TAG, "startPlayInternal qTextPosition:$qTextPosition")
        // Stops any current audio first so callbacks for the old chunk cannot mix with the new
        // one.
        stop()
        // A fresh start cancels any chapter-boundary pause left by auto-close.
        pendingNextChapter = false
        // Speed is reapplied from the setting provider on every start so changes made while
        // stopped take effect.
        playManager?.let { it.setSpeed(settingProvider.getSpeed()) }
        bookInfo?.also { bookInfo ->
            val cid = qTextPosition.chapterId
            Logger.info(TAG, "startPlayInternal cid:$cid")
            // Forces a voice refetch for the target chapter; the list is always pushed to the
            // listener on success.
            getAndPreloadVoiceTypes(
                cid, isForce = true,
                callback = object : VoiceLoadCallBack {
                    override fun onSuccess(voices: List<VoiceType>) {
                        TTSScope.main.launch {
                            Logger.info(TAG, "startPlayInternal getAndPreloadVoiceTypes onSuccess")
                            voiceListChangeListener?.onVoiceListChanged(voices)
                            // With a voice and a content getter, a loaded book switches buffers
                            // directly and an unloaded one opens at the position; the getter's
                            // callbacks then start the audio.
                            val curVoice = settingProvider.findVoiceType(bookInfo.bookId)
                            if (curVoice != null) {
                                playManager?.setVoice(curVoice)
                                val reader = bookReader
                                // return@launch is only reached inside the run blocks, so a null
                                // content getter falls through to the error below just like a
                                // missing voice.
                                if (reader?.isBookLoaded == true) {
                                    contentGetter?.run {
                                        switchBuff(qTextPosition)
                                        return@launch
                                    }
                                } else {
                                    contentGetter?.run {
                                        openBook(qTextPosition)
                                        return@launch
                                    }
                                }
                            }
                            // Reached when no voice is found for the book or no content getter
                            // exists.
                            notifyPlayError(TTSException(-16, "\u5f53\u524d\u97f3\u8272\u4e3a\u7a7a", null, null))
                        }
                    }

                    // Playback stays stopped when the voice list cannot be obtained.
                    override fun onError(exception: TTSException) {
                        Logger.info(TAG, "startPlayInternal getAndPreloadVoiceTypes onFail exception:$exception")
                        notifyPlayError(exception)
                    }
                })
        } ?: kotlin.run {
            notifyPlayError(TTSException(-17, "\u4e66\u7c4d\u4e3a\u7a7a", null, null))
        }
    }

    /**
     * Pauses the audio only; the auto-close timer is managed separately through pauseAutoClose.
     */
    fun pause() {
        Logger.info(TAG, "pause")
        playManager?.pause()
    }

    /**
     * After an auto-close chapter stop, resume moves on to the next chapter, because the stopped
     * chapter cannot be resumed.
     */
    fun resume() {
        Logger.info(TAG, "resume")
        // nextChapter goes through startPlayInternal, which clears this flag.
        if (pendingNextChapter) {
            nextChapter()
        } else {
            playManager?.resume()
        }
    }

    /**
     * Moves playback to the start of the previous buffer and reports an error when there is none
     * or no content getter exists.
     */
    fun preChapter() {
        Logger.info(TAG, "preChapter")
        contentGetter?.run {
            if (hasPreviousBuff()) {
                stop()
                val qTextPosition = getPrevBuffPosition()
                Logger.info(TAG, "preChapter qTextPosition:$qTextPosition")
                if (qTextPosition != null) {
                    progressController?.updateCurPosition(qTextPosition)
                    startPlayInternal(qTextPosition)
                } else {
                    notifyPlayError(TTSException(-18, "\u6ca1\u6709\u5bf9\u5e94\u7ae0\u8282", null, null))
                }
            } else {
                Logger.error(TAG,"preChapter no preBuff")
                notifyPlayError(TTSException(-18, "\u6ca1\u6709\u5bf9\u5e94\u7ae0\u8282", null, null))
            }
        } ?: kotlin.run {
            notifyPlayError(TTSException(-18, "\u6ca1\u6709\u5bf9\u5e94\u7ae0\u8282", null, null))
        }
        // The reader view's underline is cleared even on error.
        hideUnderLine()
    }

    /**
     * Mirror of preChapter for the following buffer; it is also the content getter's fallback when
     * a chapter has no content.
     */
    fun nextChapter() {
        Logger.info(TAG, "nextChapter ")
        contentGetter?.run {
            if (hasNextBuff2()) {
                stop()
                val qTextPosition = getNextBuffPosition()
                Logger.info(TAG, "nextChapter qTextPosition:$qTextPosition")
                if (qTextPosition != null) {
                    progressController?.updateCurPosition(qTextPosition)
                    startPlayInternal(qTextPosition)
                } else {
                    notifyPlayError(TTSException(-18, "\u6ca1\u6709\u5bf9\u5e94\u7ae0\u8282", null, null))
                }
            } else {
                Logger.error(TAG,"nextChapter no nextBuff")
                notifyPlayError(TTSException(-18, "\u6ca1\u6709\u5bf9\u5e94\u7ae0\u8282", null, null))
            }
        } ?: kotlin.run {
            notifyPlayError(TTSException(-18, "\u6ca1\u6709\u5bf9\u5e94\u7ae0\u8282", null, null))
        }
        // Runs after any outcome so the old chapter's underline never stays visible.
        hideUnderLine()
    }

    /**
     * Jumps to an arbitrary position; the position is recorded before playing so progress reports
     * start from it.
     */
    fun switchChapter(playPosition: QTextPosition) {
        Logger.info(TAG, "switchChapter playPosition:$playPosition")
        // startPlayInternal stops again; this earlier stop also covers the error branch.
        stop()
        if (contentGetter != null) {
            progressController?.updateCurPosition(playPosition)
            startPlayInternal(playPosition)
        } else {
            notifyPlayError(TTSException(-18, "\u6ca1\u6709\u5bf9\u5e94\u7ae0\u8282", null, null))
        }
        hideUnderLine()
    }

    /**
     * Both chapter queries return false when no content getter exists.
     */
    fun hasNextChapter2(): Boolean {
        val hasNextChapter = contentGetter?.hasNextBuff2() ?: false
        Logger.info(TAG, "hasNextChapter() hasNextChapter:$hasNextChapter")
        return hasNextChapter
    }

    fun hasPreChapter2(): Boolean {
        val hasPreChapter = contentGetter?.hasPreviousBuff() ?: false
        Logger.info(TAG, "hasPreChapter() hasPreChapter:$hasPreChapter")
        return hasPreChapter
    }

    /**
     * Applies the provider's current voice for this book; a missing voice or missing play manager
     * is reported as a play error.
     */
    fun notifyVoiceTypeChanged() {
        Logger.info(TAG, "notifyVoiceTypeChanged")
        val curVoice = settingProvider.findVoiceType(bookInfo?.bookId)
        if (curVoice != null) {
            Logger.info(TAG, "notifyVoiceTypeChanged curVoice:$curVoice")
            val manager = playManager
            if (manager != null) {
                manager.setVoice(curVoice)
                return
            }
        }
        // Reached when the voice cannot be found or the play manager is gone; in the latter case
        // notifyPlayError itself delivers nothing.
        notifyPlayError(TTSException(-16, "\u5f53\u524d\u97f3\u8272\u4e3a\u7a7a", null, null))
    }

    /**
     * Pushes the provider's speed to the player immediately.
     */
    fun notifySpeedChanged() {
        val speed = settingProvider.getSpeed()
        Logger.info(TAG, "notifySpeedChanged speed:$speed")
        playManager?.setSpeed(speed)
    }

    /**
     * Starts the progress controller's touch timer; startPlay resets it.
     */
    fun onUserTurnPage() {
        Logger.info(TAG, "onUserTurnPage")
        progressController?.startTouchTimer()
    }

    /**
     * Turning highlighting off also clears any underline already drawn in the reader view.
     */
    fun setHighlight(highlightable: Boolean) {
        Logger.info(TAG, "setHighlight highlightable:$highlightable")
        progressController?.setHighlightable(highlightable)
        if (!highlightable) {
            hideUnderLine()
        }
    }

    /**
     * Writes the manager's duration field, which autoCloseType reads back.
     */
    fun setAutoCloseType(type: Int) {
        autoCloseManager?.duration = type
    }

    /**
     * Starts a countdown by seconds and chapters; the chapter part is decremented in
     * onPlayComplete.
     */
    fun setAutoCloseRange(second: Int, chapterCount: Int) {
        autoCloseManager?.startCountDown(second, chapterCount)
    }

    fun addAutoCloseListener(listener: IStateListener) {
        autoCloseManager?.addListener(listener)
    }

    fun removeAutoCloseListener(listener: IStateListener) {
        autoCloseManager?.removeListener(listener)
    }

    /**
     * Also called when playback runs out of chapters.
     */
    fun cancelAutoClose() {
        autoCloseManager?.stop()
    }

    fun pauseAutoClose() {
        autoCloseManager?.pause()
    }

    /**
     * A stored play state of 1 or 2 at startup is reported to the abnormal detector, then reset to
     * 0 so it is reported only once.
     */
    private fun recoverAbnormalState() {
        val preferencesRepository = preferencesRepository ?: return
        val playState = preferencesRepository.getPlayState(0)
        Logger.info(TAG, "Last TTS playState:$playState")
        // Any other stored value, including the default 0, is left as is.
        if (playState == 1 || playState == 2) {
            abnormalDetector?.onAbnormalDetected()
            preferencesRepository.setPlayState(0)
        }
    }

    /**
     * Releases collaborators in dependency order and nulls them so later calls become no-ops.
     */
    override fun release() {
        Logger.info(TAG, "release")
        // Runs before the detach below, while attachedReader is still set.
        hideUnderLine()
        voiceTypeCache.evictAll()
        // Removes offline extra voice types registered for this book id.
        bookInfo?.also { bookInfo ->
            bookInfo.bookId?.also { bid ->
                YWVoiceType.removeOfflineExtraVoiceTypes(bid)
            }
        }
        playManager?.release()
        playManager = null
        progressController?.release()
        progressController = null
        contentGetter?.release()
        contentGetter = null
        // Goes through detachReadBookReader so the progress controller also drops its render.
        attachedReader?.run {
            detachReadBookReader(this)
        }
        bookReader?.release()
        bookReader = null
        // Listeners are cleared before stopping so they are not notified of the stop.
        autoCloseManager?.run {
            clearListeners()
            stop()
        }
        autoCloseManager = null
        voiceListChangeListener = null
        settingsChangeListener = null
        contentProgressListener = null
        playListener = null
        stopKeepAlive()
    }

    /**
     * Errors are dropped when no play manager exists; otherwise delivery is posted to the main
     * scope.
     */
    private fun notifyPlayError(e: TTSException) {
        Logger.info(TAG, "notifyPlayError exception:$e")
        // Inside run the call resolves against the play manager receiver, which delivers it to the
        // play state listener side.
        playManager?.run {
            TTSScope.main.launch {
                notifyPlayError(e)
            }
        }
    }

    /**
     * Notifies every callback registered while initialization was in progress.
     */
    private fun notifyInitFailure(e: TTSException) {
        initCallbacks.forEach {
            it.onError(e)
        }
    }

    private fun notifyInitSuccess() {
        initCallbacks.forEach {
            it.onSuccess()
        }
    }

    private fun dispatchLoadProgress(cur: Long, total: Long) {
        resourceLoadListeners.forEach {
            it.onProgress(cur, total)
        }
    }

    /**
     * Safe to call repeatedly: a first call starts initialization, calls during it join the
     * pending result, and calls after success get onSuccess at once.
     */
    fun init(
        initConfigurations: InitConfigurations,
        resourceLoadProgressListener: ResourceLoadProgressListener?,
        initCallback: InitCallback,
    ) {
        EventReporter.reportEvent("readertts_used")
        // Runs on the init dispatcher so the state check and realInit happen off the caller's
        // thread.
        TTSScope.main.launch(YWReaderDispatchers.initDispatcher) {
            Logger.info(
                TAG,
                "init isDebug:${initConfigurations.enableDebug} bookInfo:${initConfigurations.bookInfo} initState:$initState this:${this@YWReaderTTS}",
            )
            // Failure resets the state to 0, so a later init retries from scratch.
            when (initState) {
                // Callbacks left from an earlier attempt are cleared before registering this
                // caller.
                0 -> {
                    clearCallbacks()
                    registerCallbacks(resourceLoadProgressListener, initCallback)
                    realInit(initConfigurations)
                }

                // Joins the pending initialization; the listener and callback fire when it
                // finishes.
                1 -> {
                    registerCallbacks(resourceLoadProgressListener, initCallback)
                }

                // The new progress listener is ignored since resources are already prepared.
                2 -> {
                    initCallback.onSuccess()
                }
            }
        }
    }

    /**
     * Copies configuration, prepares the session's bookkeeping, then builds the playback pipeline
     * only once resources are ready.
     */
    private fun realInit(configurations: InitConfigurations) {
        initState = 1
        Logger.info(TAG, "realInit initState:$initState")
        applicationContext = configurations.context
        settingProvider = configurations.settingProvider
        contentProgressListener = configurations.contentProgressListener
        settingsChangeListener = configurations.playSettingsChangeListener
        voiceListChangeListener = configurations.voiceListChangeListener
        abnormalDetector = configurations.abnormalDetector
        // Fields are copied across under their own names as they stand, for example userId takes
        // areaId and token takes qimei.
        voiceRequestParams.run {
            appId = configurations.appId
            userId = configurations.areaId
            token = configurations.qimei
            deviceId = configurations.ywGuid
            channel = configurations.ywKey
            appVersion = configurations.clientVersion
            debugUrl = configurations.enableDebug
        }
        // Taken before resources load, so the first-play cost includes resource preparation.
        initTimeMillis = SystemClock.elapsedRealtime()
        // The recorder gets the repository before it reports an abnormal finish from the previous
        // session.
        preferencesRepository = TTSPreferencesRepository(applicationContext).also {
            TTSRecorder.setPreferencesRepository(it)
            TTSRecorder.tryReportAbnormalFinish(applicationContext)
        }
        // Must follow creating the repository, since it returns early when none exists.
        recoverAbnormalState()
        ReaderTTSCrashFacade.initCrashTracking(applicationContext)
        configurations.notificationProvider?.also {
            // Any previous keep-alive helper is stopped before being replaced so two helpers never
            // run at once.
            stopKeepAlive()
            keepAliveHelper = KeepAliveHelper(configurations.context, it)
        }
        val bookId = configurations.bookInfo.bookId
        // All playback objects are created in the success callback, so nothing can play until
        // resources are present.
        resourceGuarantor.prepareResources(
            applicationContext, bookId, voiceRequestParams,
            object : ResourceLoadListener {
                override fun onProgress(cur: Long, total: Long) {
                    Logger.info(
                        TAG,
                        "init prepareResources onLoading cur:$cur total:$total",
                    )
                    dispatchLoadProgress(cur, total)
                }

                override fun onSuccess() {
                    Logger.info(TAG, "init prepareResources onSuccess")
                    // The progress controller is created first because the play manager registers
                    // it as its speak listener.
                    progressController = TtsProgressController(configurations.panelHeight)
                    // playListener is handed over here, so every player event reaches the
                    // chapter-chaining logic above.
                    playManager = PlayManager(playerFactory.createPlayer(), playListener).apply {
                        init(
                            applicationContext,
                            buildInitParameters(configurations),
                            configurations.loseFocusInterceptor,
                        )
                        setSpeakListener(progressController)
                        setPlayStateListener(configurations.playStateChangeListener)
                    }
                    // The book is recorded before building the content getter, which captures it
                    // for the callbacks below.
                    bookInfo = configurations.bookInfo
                    bookInfo?.also { bookInfo ->
                        contentGetter = contentGetterFactory.createContentGetter(
                            bookInfo,
                            configurations.playInterceptor,
                        ).apply {
                            // Closes the loop from content loading to playback: the position is
                            // recorded, then the chunk is spoken.
                            callback = object : ContentGetterCallback {
                                override fun onContentError(msg: String, buffList: List<ContentBuff>, qTextPosition: QTextPosition) {
                                    Logger.info(TAG, "contentGetter load fail, pos:$qTextPosition msg is $msg")
                                    stop()
                                    progressController?.updateCurPosition(qTextPosition)
                                    startPlayContentOffline(bookInfo.bookId, msg, buffList, qTextPosition)
                                }

                                override fun onContentLoaded(content: String, atom: Int, buffList: List<ContentBuff>, qTextPosition: QTextPosition) {
                                    Logger.info(TAG, "contentGetter load success, pos is $qTextPosition")
                                    progressController?.updateCurPosition(qTextPosition)
                                    startPlayContent(bookInfo.bookId, content, atom, buffList, qTextPosition)
                                }

                                // A chapter with nothing to read is skipped by moving straight to
                                // the next one.
                                override fun onContentEmpty() {
                                    Logger.info(TAG, "contentGetter loadNextChapter ")
                                    nextChapter()
                                }
                            }
                        }
                    }
                    // The book reader is built only when a content getter exists, since the getter
                    // is installed as its page format interceptor and needs the reader back.
                    contentGetter?.also { getter ->
                        bookReader = YWBookReader.Builder(applicationContext).apply {
                            setChapterManager(configurations.chapterManager)
                            setOnlineFileProvider(configurations.onlineFileProvider)
                            // Building does not load the book, which is why startPlayInternal
                            // checks isBookLoaded to choose between openBook and switchBuff.
                            setInitOnBuild(false)
                            setPageFormatInterceptor(getter)
                            setFileProcessor(configurations.fileProcessor)
                            setOnlineFileProvider(object : IOnlineFileProvider {
                                override fun getFileUrl(chapterId: Long, offset: Long, key: String, isImageTXT: Boolean): String {
                                    return configurations.onlineFileProvider.getFileUrl(chapterId, offset, key, isImageTXT)
                                }
                            })
                            setLog(configurations.logger)
                        }.build()
                        // The getter is given the reader it intercepts; this must happen before
                        // any play request reaches the getter.
                        getter.ywBookReader = bookReader!!
                    }
                    // Only the first collected root is used; its offline voices are injected into
                    // the play manager for this book.
                    BuiltInOfflineResourcesCollector().collect().firstOrNull().also { root ->
                        root?.offlineVoiceTypes.also { offlineVoiceTypes ->
                            if (offlineVoiceTypes != null) {
                                setOfflineVoices(bookId, offlineVoiceTypes)
                            }
                        }
                    }
                    // State becomes 2 before callbacks run, so a callback that calls isInitialized
                    // already sees true.
                    initState = 2
                    notifyInitSuccess()
                    // Clears the callbacks so repeated init calls after success do not re-notify
                    // them.
                    clearCallbacks()
                }

                // Resets the state so a later init call starts over, and stops the keep-alive
                // started below.
                override fun onError(exception: TTSException) {
                    Logger.info(TAG, "init prepareResources onFailure")
                    initState = 0
                    stopKeepAlive()
                    notifyInitFailure(exception)
                    clearCallbacks()
                }
            },
        )
        // Keep-alive starts once the resource request has been issued; the error path stops it
        // again.
        startKeepAlive()
    }

    /**
     * A null progress listener is skipped, but the init callback is always registered.
     */
    private fun registerCallbacks(resourceLoadProgressListener: ResourceLoadProgressListener?, callback: InitCallback) {
        resourceLoadProgressListener?.run {
            resourceLoadListeners.add(this)
        }
        initCallbacks.add(callback)
        Logger.info(TAG, "registerCallbacks size:${initCallbacks.size}")
    }

    /**
     * No-op when no play manager exists.
     */
    private fun setOfflineVoices(bid: String, offlineVoiceTypes: List<OfflineVoiceType>) {
        playManager?.injectOfflineVoice(bid, offlineVoiceTypes)
    }

    /**
     * Maps the configuration onto player init parameters; offline support is always enabled and
     * forced updates follow the debug flag.
     */
    private fun buildInitParameters(configurations: InitConfigurations): InitParameters {
        val extraInitParams = InitParameters().apply {
            offlineEnabled = true
            forceUpdate = configurations.enableDebug
            appId = configurations.appId
            areaId = configurations.areaId
            ywKey = configurations.ywKey
            ywGuid = configurations.ywGuid
            clientVersion = configurations.clientVersion
            qimei = configurations.qimei
            hashKey = configurations.hashKey
            cacheDir = TTSPath.getCacheTtsPath(configurations.context)
            offlineResPath = TTSPath.getTtsDirPath(configurations.context, 1)
            soDir = TTSPath.getAbiTtsPath(configurations.context, 1)
        }
        Logger.info(TAG, "extraInitParams InitParameters:$extraInitParams")
        return extraInitParams
    }

    /**
     * Non-forced wrapper used by chapter chaining so cached voice lists are reused.
     */
    private fun loadVoiceTypes(curChapterId: Long, callback: VoiceLoadCallBack) {
        getAndPreloadVoiceTypes(curChapterId, false, callback)
    }

    private fun startKeepAlive() {
        keepAliveHelper?.keepAlive()
    }

    /**
     * Compares voice lists by type only and in order. Example: types [1, 2] vs [1, 2] is the same;
     * [1, 2] vs [2, 1] is different; a null list is never the same, so an uncached current chapter
     * always triggers a change notification.
     */
    private fun isSameVoicesList(list1: List<VoiceType>?, list2: List<VoiceType>?): Boolean {
        if (list1 == null || list2 == null || list1.size != list2.size) {
            Logger.info(TAG, "isSameVoicesList return false")
            return false
        } else {
            for (i in list1.indices) {
                if (list1[i].type != list2[i].type) {
                    Logger.info(TAG, "isSameVoicesList return false")
                    return false
                }
            }
        }
        Logger.info(TAG, "isSameVoicesList return true")
        return true
    }

    /**
     * True only after resource preparation succeeded and the pipeline was built.
     */
    fun isInitialized(): Boolean = initState == 2

    /**
     * Shared helpers usable without an instance, all backed by single loader and guarantor
     * objects.
     */
    companion object {

        private const val TAG = "YWReaderTTS"

        /**
         * One guarantor for all instances, so resource preparation state is shared across
         * sessions.
         */
        private val resourceGuarantor = ResourceGuarantor()

        fun getResourceGuarantor() = resourceGuarantor

        /**
         * One voice loader for all instances and for the static voice queries below.
         */
        private val voiceLoader = VoiceLoader()

        fun getVoiceLoader() = voiceLoader

        /**
         * Scans offline resource files, so it must not run on the main thread.
         */
        @WorkerThread
        @JvmStatic fun getOfflineResourceSize(context: Context?): Long {
            // A null context or an empty resource set gives 0 rather than an error.
            context ?: return 0L
            return getResourceGuarantor().getOfflineResources(context).let { resources ->
                if (resources.isEmpty()) {
                    return 0L
                } else {
                    getResourceGuarantor().calculateTotalFileLength(resources)
                }
            }
        }

        /**
         * Requests voices directly from the loader, bypassing any instance's per-chapter cache.
         */
        @JvmStatic fun loadVoiceTypes(context: Context, bid: String, cid: Long, params: VoiceRequestParams, callback: VoiceLoadCallBack) {
            getVoiceLoader().getSupportVoice(context, bid, cid, params, callback)
        }

        /**
         * Reports true when any returned voice has kind 2 according to YWVoiceType.getVoiceKind,
         * and false when none does or the request fails.
         */
        @JvmStatic fun checkSupportMultiVoice(context: Context, bid: String, cid: Long, params: VoiceRequestParams, callback: ((Boolean) -> Unit)?) {
            getVoiceLoader().requestMultiVoice(context, bid, cid, params, object : VoiceLoadCallBack {
                override fun onSuccess(voices: List<VoiceType>) {
                    // An empty list therefore reports false.
                    val isSupport = voices.any { YWVoiceType.getVoiceKind(it.type) == 2 }
                    callback?.invoke(isSupport)
                }

                // Errors are folded into false, so callers cannot tell a failure from a lack of
                // support.
                override fun onError(exception: TTSException) {
                    callback?.invoke(false)
                }
            })
        }
    }
}

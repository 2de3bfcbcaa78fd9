/*
 * Drives one of three players, chosen in prepare from the bundle: the audio book service for a
 * recording, the older reader's read-aloud for an imported book, or the app's read-aloud session.
 * Each control (play, pause, stop, next, previous, playChapter) first checks localMark, then
 * audioType 2, and otherwise uses the session. State reaches the screen through a one-second poll
 * on the main handler (for the service or the imported book) or through ttsObserver (for the
 * session), and both end in updateState. Network answers are posted to the main handler before
 * they are parsed. prepare must run before any control, release undoes the poll, binding and
 * observer, and switchAudio runs stop, release and prepare in that order.
 */
package com.qq.reader.audio

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.qq.reader.appconfig.Config
import com.qq.reader.common.utils.AudioTimerHolder
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.audio.loader.AudioAuthChaptersTask
import com.qq.reader.module.audio.loader.QueryAudioChapterBuyInfoTask
import com.qq.reader.module.tts.manager.TtsManager
import com.qq.reader.plugin.audiobook.core.AudioPlayerClient
import com.qq.reader.plugin.audiobook.core.SongInfo
import com.qq.reader.plugin.audiobook.download.DownloadInfo
import com.qq.reader.plugin.audiobook.download.DownloadParams
import com.qq.reader.plugin.audiobook.download.DownloadSegment
import com.qq.reader.plugin.audiobook.download.DownloadTaskDispatcher
import com.qq.reader.plugin.audiobook.model.MusicChapter
import com.qq.reader.readengine.fileparse.TxtBookParser
import com.qq.reader.readengine.model.BookFileUtils
import com.qq.reader.readengine.model.QRTxtBook
import com.qq.reader.view.AudioTimerDialog
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.SpeedSettingDialog
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.tts.ITtsStateObserver
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.api.tts.TtsStartParams
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.xx.reader.ttsplay.manager.TtsOpenBookCallback
import com.xx.reader.ttsplay.manager.TtsSourceManager
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

/**
 * The older audio player screen's player: a recording ("audio_type" 2) plays through the audio
 * book service ([AudioPlayerClient]: its episodes from the book's chapter buy info, each episode's
 * address from the chapter authorisation, which answers only for chapters the user may hear), a
 * text book read aloud ("audio_type" 1) through the app's read-aloud session ([XxTtsPlayManager]),
 * an imported text book (a "local_mark" with no book id) through the older reader's ([TtsManager]).
 * Play state: 0 idle, 1 playing, 2 paused. The sleep timer is one for the app (it outlives the
 * screen) and tells [AudioTimerHolder]'s listener, else the one it was started with.
 */
class AudioManager {

    /**
     * Set in prepare and reused by switchAudio to prepare again; the timer and speed dialogs open
     * only when it is an Activity.
     */
    private var context: Context? = null
    private var callback: AudioPlaybackCallback? = null
    /**
     * 2 means a recording and any other value means reading aloud; it stays 1 until prepare reads
     * "audio_type".
     */
    private var audioType = 1
    /**
     * The book id as text; it is compared with the service's playing book id and the session's
     * book id to tell whether the shared player is playing this book.
     */
    private var sourceId = ""
    /**
     * Replaced as a whole, never edited in place. An id is a chapter's start offset for an
     * imported book, an episode id for a recording, or a ccid for reading aloud.
     */
    private var chapters: List<AudioChapterInfo> = emptyList()
    /**
     * Only created for a recording; the controls reach the player through the static
     * AudioPlayerClient.service, not through this client.
     */
    private var client: AudioPlayerClient? = null
    /** The shelf mark of an imported text book read aloud, else null. */
    private var localMark: Mark? = null
    /** The imported book's length in chars (its last chapter ends there). */
    private var localLength = 0L
    /**
     * Main-thread handler: the poll and every network answer run on it, so chapters and
     * chapterInfo are only changed on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    var audioBookInfo: AudioBookInfo? = null
        private set
    /**
     * Written by the poll, pollLocal, playChapter and parseBuyInfo; playNext and playPrevious find
     * their place in chapters by this object.
     */
    var chapterInfo: AudioChapterInfo? = null
        private set
    /** The chapter the screen was last told of with the play state. */
    private var shownChapter: AudioChapterInfo? = null
    /**
     * Changed only through updateState, except that switchAudio resets it to 0.
     */
    var audioState = 0
        private set
    /** Chapters play in the list's order. */
    val playMode = 0
    var isCopyrightValid = true
        private set
    /**
     * The display name of the speed. For a recording, the stored value's index in speedValues
     * picks the name in speedNames; a stored value not in that list gives index -1 and so null.
     */
    var speed: String? = null
        private set
    /**
     * Null while no sleep timer runs; otherwise the milliseconds left, as last reported by the
     * shared timer.
     */
    val timerMillis: Long?
        get() = timerRemain.takeIf { timer != null }

    /**
     * Any state reported while the session holds another book maps to 0, so the screen shows idle:
     * with the session on book 42 and sourceId "7", PLAYING still gives 0.
     */
    private val ttsObserver = object : ITtsStateObserver {
        override fun onStateChanged(state: TtsPlayState) {
            updateState(if (XxTtsPlayManager.getBookInfo()?.id?.toString() != sourceId) 0 else when (state) {
                TtsPlayState.PLAYING -> 1
                TtsPlayState.PAUSED -> 2
                else -> 0
            })
        }
    }

    /**
     * Posts itself again every 1000 ms. When no service is bound it returns without posting again,
     * so polling stops until onServiceConnected posts it anew.
     */
    private val poll = object : Runnable {
        override fun run() {
            if (localMark != null) {
                pollLocal()
                handler.postDelayed(this, 1000)
                return
            }
            val service = AudioPlayerClient.service ?: return
            try {
                callback?.onPlayProgressChanged(service.position, service.duration)
                // The current chapter follows the service only when the service plays this book
                // and the episode is in the list.
                service.playingSong?.takeIf { it.bookId.toString() == sourceId }?.let { song ->
                    chapters.firstOrNull { it.id == song.chapterId }?.let { chapterInfo = it }
                }
                // Service state 0 becomes 1 (playing), states 1 and 6 become 2 (paused), and any
                // other state, or another book playing, becomes 0.
                updateState(if (service.playingSong?.bookId.toString() != sourceId) 0 else when (service.state) {
                    0 -> 1
                    1, 6 -> 2
                    else -> 0
                })
            } catch (e: Exception) {
                // The exception is only logged: the call to postDelayed after the catch keeps the
                // poll running.
                Logger.e(TAG, "poll ${e.message}")
            }
            handler.postDelayed(this, 1000)
        }
    }

    /** The imported book's chapter read aloud, the place in it (chars) and the play state. */
    private fun pollLocal() {
        val tts = TtsManager.getInstance()
        // When the older reader holds another file (or nothing), the screen shows idle and no
        // progress is sent.
        if (!tts.isCurrentFile(localMark?.id)) {
            updateState(0)
            return
        }
        val position = tts.currentPosition
        chapters.getOrNull(position.chapterIndex)?.let { chapter ->
            chapterInfo = chapter
            // Progress is counted in chars within the chapter, and a chapter's length is the next
            // chapter's start minus its own. With chapters at 0, 5000 and 12000 and a text of
            // 20000, offset 300 in chapter 2 reports (300, 8000).
            val end = chapters.getOrNull(position.chapterIndex + 1)?.id ?: localLength
            callback?.onPlayProgressChanged(position.chapterOffset, end - chapter.id)
        }
        updateState(tts.state)
    }

    fun setCallback(callback: AudioPlaybackCallback?) {
        this.callback = callback
    }

    /** Loads the book of "source_id" for the kind of "audio_type" (2 a recording, else read aloud). */
    fun prepare(context: Context, bundle: Bundle) {
        this.context = context
        // The keys are "audio_type" (default 1), "source_id" (default empty) and "local_mark".
        audioType = bundle.getInt("audio_type", 1)
        sourceId = bundle.getString("source_id", "") ?: ""
        // The mark is kept only when the bundle does not ask for a recording and the mark has no
        // book id (bookId 0 or less).
        localMark = (bundle.getSerializable("local_mark") as? Mark)?.takeIf { audioType != 2 && it.bookId <= 0 }
        speed = if (audioType == 2) {
            // A recording's speed comes from the stored play speed; reading aloud takes the
            // session's current speed name.
            Config.ReadConfig.getPlaySpeed(context).let { v -> XxTtsPlayManager.speedNames.getOrNull(XxTtsPlayManager.speedValues.indexOf(v)) }
        } else XxTtsPlayManager.getCurrentSpeedName()
        Logger.i(TAG, "prepare audioType = $audioType, sourceId = $sourceId", true)
        if (audioType == 2) {
            // Binding is asynchronous: the poll starts and the screen is told it is ready only
            // once the service connects.
            client = AudioPlayerClient(context, object : AudioPlayerClient.OnServiceListener {
                override fun onServiceConnected(service: AudioPlayerClient.PlayerService) {
                    // Removing the poll before posting it keeps a single poll chain, even after a
                    // reconnect.
                    handler.removeCallbacks(poll)
                    handler.post(poll)
                    callback?.onInitFinish(true, null)
                }

                override fun onServiceDisconnected() {
                    handler.removeCallbacks(poll)
                }
            }).apply { bind() }
        } else if (localMark != null) {
            // The chapters are parsed before play(), because play() calls pollLocal, which maps
            // the reader's chapter index into this list.
            refreshChapterList()
            // the listen button opened the player: reading starts at the mark unless the book is read already
            if (!TtsManager.getInstance().isCurrentFile(localMark?.id)) play()
            handler.removeCallbacks(poll)
            handler.post(poll)
            callback?.onInitFinish(true, null)
            // Returning here skips the shared refreshChapterList below, which the imported book
            // has already run.
            return
        } else {
            // The observer is registered first; if the session already holds this book, it is fed
            // the current state once, so the screen need not wait for the next change.
            XxTtsPlayManager.addStateObserver(ttsObserver)
            if (XxTtsPlayManager.getBookInfo()?.id?.toString() == sourceId) {
                ttsObserver.onStateChanged(XxTtsPlayManager.getPlayState())
            }
            callback?.onInitFinish(true, null)
        }
        // For a recording this asks for the buy info; for reading aloud it opens the book through
        // TtsSourceManager.
        refreshChapterList()
    }

    fun refreshChapterList() {
        localMark?.let { mark ->
            // the chapters as the reader's parser finds them; an id is the chapter's start in the text
            val parser = TxtBookParser(QRTxtBook(mark.bookName, mark.id, "", BookFileUtils.detectEncoding(mark.id), "", 0L))
            // When the parser cannot open the file, the book info and chapters stay as they were
            // and the screen hears nothing.
            if (parser.open()) {
                audioBookInfo = AudioBookInfo(mark.bookName, mark.author, null)
                localLength = parser.textLength
                chapters = parser.chapters.map { AudioChapterInfo(it.startOffset, it.title) }
                callback?.onObtainChapterList(chapters, 1)
            }
            // An imported book never reaches the network branches below.
            return
        }
        // Without a source id there is nothing to load, for either kind.
        if (sourceId.isBlank()) return
        if (audioType == 2) {
            refreshBuyState(0)
            return
        }
        // A source id that is not a number is passed on as null.
        TtsSourceManager.getBookInfo(sourceId.toLongOrNull(), object : TtsOpenBookCallback {
            override fun onBookOpened(bookInfo: BookInfo, chapters: List<ChapterInfo>) {
                audioBookInfo = AudioBookInfo(bookInfo.title, bookInfo.author, null)
                // Only entries for which isActualChapter is true are kept; a null ccid becomes 0
                // and a null title becomes "".
                this@AudioManager.chapters = chapters.filter { it.isActualChapter() }
                        .map { AudioChapterInfo(it.ccid ?: 0L, it.title ?: "") }
                callback?.onObtainChapterList(this@AudioManager.chapters, 1)
            }

            override fun onFailed(code: Int, errorMsg: String) {
                Logger.w(TAG, "tts chapters failed $code $errorMsg", true)
            }
        })
    }

    /**
     * Asks for the recording's episodes and what the user has bought of them (the argument tells
     * where the ask comes from: 0 the screen, 1 a purchase).
     */
    fun refreshBuyState(from: Int) {
        // Called directly, for example after a purchase, so it checks for itself that a recording
        // with a source id is loaded.
        if (audioType != 2 || sourceId.isBlank()) return
        Logger.i(TAG, "refreshBuyState from = $from", true)
        QueryAudioChapterBuyInfoTask(sourceId).apply {
            registerNetTaskListener(object : NetTaskListener {
                override fun onConnectionRecieveData(task: ReaderProtocolTask?, data: String?, contentLength: Long) {
                    // The answer arrives on the task's listener, so it is posted to the main
                    // handler before it is parsed and the fields change.
                    handler.post { parseBuyInfo(data) }
                }

                override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                    Logger.w(TAG, "buy info failed ${e?.message}", true)
                }
            })
            ReaderTaskHandler.getInstance().addTask(this)
        }
    }

    private fun parseBuyInfo(data: String?) {
        try {
            // A null answer returns at once; malformed JSON throws inside the try and is only
            // logged.
            val root = JSONObject(data ?: return)
            // A missing "code" defaults to -1, so any answer whose code is not 0 is dropped
            // entirely and changes nothing.
            if (root.optInt("code", -1) != 0) return
            isCopyrightValid = root.optBoolean("copyrightValid", true)
            root.optJSONObject("book")?.let {
                audioBookInfo = AudioBookInfo(it.optString("title"), it.optString("anchor"), it.optString("cover"))
            }
            val list = mutableListOf<AudioChapterInfo>()
            root.optJSONArray("chapters")?.let { array ->
                for (i in 0 until array.length()) {
                    val c = array.getJSONObject(i)
                    // An episode missing "free" counts as not free here, unlike AudioChapterInfo's
                    // own default of true.
                    list.add(AudioChapterInfo(c.optLong("id"), c.optString("title"), c.optLong("duration"), c.optBoolean("free", false)))
                }
            }
            // Replaced even when "chapters" is missing, in which case the list becomes empty.
            chapters = list
            // The first episode becomes current only when none is current yet.
            if (chapterInfo == null) chapterInfo = list.firstOrNull()
            callback?.onObtainChapterList(list, 2)
            if (root.optBoolean("paidWholeBook", false)) {
                callback?.onBuyWholeBook()
            }
            root.optJSONArray("payedChapterIds")?.let { array ->
                callback?.onObtainBuyRecordSuccess((0 until array.length()).map { array.optInt(it) })
            }
        } catch (e: Exception) {
            Logger.e(TAG, "parseBuyInfo ${e.message}", true)
        }
    }

    /**
     * Same three-way choice as the other controls: the imported book, then a recording, then the
     * session.
     */
    fun play() {
        val mark = localMark
        if (mark != null) {
            val tts = TtsManager.getInstance()
            // A file already read is resumed; otherwise reading starts from the mark's own
            // position.
            if (tts.isCurrentFile(mark.id)) {
                tts.resume()
            } else {
                tts.start(com.qq.reader.module.tts.manager.TtsStartParams().apply { this.mark = mark })
            }
            // Polled at once, so the screen shows the new state without waiting up to a second for
            // the next tick.
            pollLocal()
        } else if (audioType == 2) {
            val service = AudioPlayerClient.service
            // Only a paused episode with a bound service is resumed; any other case asks for
            // authorisation again through playChapter, for the current episode or else the first.
            if (audioState == 2 && service != null) {
                service.resume()
            } else {
                (chapterInfo ?: chapters.firstOrNull())?.let { playChapter(it) }
            }
        } else if (XxTtsPlayManager.getBookInfo()?.id?.toString() == sourceId) {
            XxTtsPlayManager.resume()
        } else {
            sourceId.toLongOrNull()?.let { bookId ->
                XxTtsPlayManager.start(context, TtsStartParams().apply { this.bookId = bookId })
            }
        }
    }

    fun pause() {
        when {
            // Polled right after pausing, so the paused state is shown at once.
            localMark != null -> TtsManager.getInstance().pause().also { pollLocal() }
            audioType == 2 -> AudioPlayerClient.service?.pause()
            else -> XxTtsPlayManager.pause()
        }
    }

    fun stop() {
        when {
            localMark != null -> TtsManager.getInstance().stop()
            audioType == 2 -> AudioPlayerClient.service?.stop()
            else -> XxTtsPlayManager.stop()
        }
    }

    /** A recording's next and previous episodes go through [playChapter], as the catalogue's do. */
    fun playNext() {
        when {
            // With no current chapter, indexOf gives -1, so "next" plays the first chapter; past
            // the last chapter nothing happens.
            localMark != null || audioType == 2 -> chapters.getOrNull(chapters.indexOf(chapterInfo) + 1)?.let { playChapter(it) }
            else -> XxTtsPlayManager.skipNext()
        }
    }

    fun playPrevious() {
        when {
            // From the first chapter, or with none current, the index is negative and nothing
            // plays.
            localMark != null || audioType == 2 -> chapters.getOrNull(chapters.indexOf(chapterInfo) - 1)?.let { playChapter(it) }
            else -> XxTtsPlayManager.skipPrevious()
        }
    }

    /** A recording seeks to the position in ms; reading aloud has no time line to seek on. */
    fun seekTo(positionMs: Int) {
        // The Int of milliseconds is widened to the service's Long.
        if (audioType == 2) AudioPlayerClient.service?.seekTo(positionMs.toLong())
    }

    /**
     * Plays the chapter (an [AudioChapterInfo] of the list): a recording asks the authorisation of
     * the episodes from this one on and plays those that come with an address; the read-aloud
     * session seeks to the chapter.
     */
    fun playChapter(chapter: Any) {
        // Anything that is not an AudioChapterInfo is ignored.
        val target = chapter as? AudioChapterInfo ?: return
        // Set before any request, so the screen and the poll treat the target as current even
        // before the authorisation answers.
        chapterInfo = target
        localMark?.let { mark ->
            val tts = TtsManager.getInstance()
            if (tts.isCurrentFile(mark.id)) {
                // For a file already read, the reader jumps to the chapter's start offset and
                // resumes if it was paused.
                tts.playFrom(com.ixlefen.readbase.position.ReadPosition().apply { position = target.id })
                if (tts.state == TtsManager.STATE_PAUSED) tts.resume()
            } else {
                // Otherwise the mark's start point is moved to the chapter, and play() starts the
                // file from there.
                mark.setStartPoint(target.id)
                play()
            }
            pollLocal()
            return
        }
        if (audioType != 2) {
            // The session seeks to the start (offset 0) of the chapter with that ccid, in the book
            // of sourceId.
            XxTtsPlayManager.seekTo(sourceId.toLongOrNull(), target.id, 0L)
            return
        }
        // A target missing from the list gives -1, which becomes 0, so every episode is asked for.
        // With ids 10, 11 and 12 and target 11, the ids sent are "11,12"; with an empty list only
        // the target's id is sent.
        val from = chapters.indexOfFirst { it.id == target.id }.coerceAtLeast(0)
        val ids = chapters.drop(from).ifEmpty { listOf(target) }.joinToString(",") { it.id.toString() }
        AudioAuthChaptersTask(sourceId, ids).apply {
            registerNetTaskListener(object : NetTaskListener {
                override fun onConnectionRecieveData(task: ReaderProtocolTask?, data: String?, contentLength: Long) {
                    handler.post { playAuthorized(target, data) }
                }

                override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                    Logger.w(TAG, "auth failed ${e?.message}", true)
                }
            })
            ReaderTaskHandler.getInstance().addTask(this)
        }
    }

    private fun playAuthorized(target: AudioChapterInfo, data: String?) {
        val songs = mutableListOf<SongInfo>()
        try {
            // A null answer parses as "", which throws, so it is logged and nothing plays.
            val root = JSONObject(data ?: "")
            root.optJSONArray("chapters")?.let { array ->
                for (i in 0 until array.length()) {
                    val c = array.getJSONObject(i)
                    val url = c.optString("url")
                    // Episodes without an address are dropped, as are ids the list does not hold.
                    if (url.isBlank()) continue
                    val info = chapters.firstOrNull { it.id == c.optLong("id") } ?: continue
                    songs.add(SongInfo().apply {
                        id = info.id
                        // A source id that is not a number gives book id 0.
                        bookId = sourceId.toLongOrNull() ?: 0L
                        filePath = url
                        mIsNeedDecrypt = c.optBoolean("encrypt", false)
                        relatedChapter = MusicChapter().apply {
                            chapterId = info.id
                            chapterName = info.title
                        }
                    })
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "playAuthorized ${e.message}", true)
            return
        }
        // The index is taken in songs, not in chapters: the service gets the list starting at the
        // target, and later authorised episodes follow it.
        val index = songs.indexOfFirst { it.id == target.id }
        if (index < 0) {
            // Not authorised: the chapter is not the user's to hear (not bought, or off sale).
            context?.let { ReaderToast.makeText(it, "本集需购买后收听", Toast.LENGTH_SHORT).show() }
            return
        }
        // Plays only if a service is bound when the answer arrives.
        AudioPlayerClient.service?.play(songs, index)
    }

    /** Switches between the recording (2) and reading aloud (1): the other player stops, the new one is prepared. */
    fun switchAudio(type: Int, bundle: Bundle) {
        // Switching to the same kind and the same source does nothing.
        if (type == audioType && bundle.getString("source_id") == sourceId) return
        // stop() runs while audioType is still the old kind, so the player that stops is the old
        // one; release then unbinds the service and drops the poll and observer.
        stop()
        release()
        // Cleared so that stale chapters and state do not carry over into the new kind.
        chapters = emptyList()
        chapterInfo = null
        audioState = 0
        // prepare reads the kind from the bundle's "audio_type"; the type argument is only
        // compared above and passed to onVoiceChange.
        context?.let { prepare(it, bundle) }
        callback?.onVoiceChange(type)
    }

    /** Downloads the episode that plays to the file the player takes before the address. */
    fun showDownloadDialog() {
        val ctx = context ?: return
        val song = AudioPlayerClient.service?.playingSong
        // Works only for a recording whose playing episode has an address.
        if (audioType != 2 || song == null || song.filePath.isNullOrBlank()) {
            ReaderToast.makeText(ctx, "请先播放要下载的音频", Toast.LENGTH_SHORT).show()
            return
        }
        // The target file is found by the episode's book id and chapter id.
        val path = OnlineTagHandle.getDownloadedPath(song.bookId.toString(), song.chapterId)
        val dispatcher = DownloadTaskDispatcher(DownloadParams(song.filePath, path, song.mIsNeedDecrypt,
                song.bookId.toString(), song.chapterId.toString()))
        dispatcher.setDownloadListener(object : DownloadTaskDispatcher.DownloadListener {
            // Per download: total comes from onDownloadReady, and done sums each finished
            // segment's length; progress is posted to the main handler.
            private var total = 0L
            private var done = 0L

            override fun onDownloadReady(downloadInfo: DownloadInfo, segments: Array<out DownloadSegment>) {
                total = downloadInfo.totalLength
            }

            override fun onSegmentFinished(segment: DownloadSegment) {
                done += segment.length
                handler.post { callback?.onDownloadProgressChanged(done, total) }
            }

            override fun onAllFinished() {
                // The end is reported as total of total, whatever the segment sum reached.
                handler.post { callback?.onDownloadProgressChanged(total, total) }
            }

            override fun onSegmentFailed(segment: DownloadSegment, msg: String) {
                Logger.w(TAG, "download failed $msg", true)
            }
        })
        ReaderTaskHandler.getInstance().addTask(dispatcher)
    }

    fun showTimerDialog(listener: AudioTimerDialog.TimerListener) {
        val activity = context as? Activity ?: return
        // The timer's kinds reverse audioType: a recording is 1 and reading aloud is 2, as in
        // AudioMoreMenu.
        val type = if (audioType == 2) 1 else 2
        // Any choice first cancels a running timer; 0 minutes only cancels, while 30 minutes
        // starts a timer of 1,800,000 ms.
        AudioTimerDialog(activity, timer != null) { minutes ->
            cancelTimer(type, listener)
            if (minutes > 0) startTimer(type, minutes * 60_000L, listener)
        }.show()
    }

    private fun startTimer(type: Int, millis: Long, listener: AudioTimerDialog.TimerListener) {
        // Set before the first tick, so timerMillis is correct right away.
        timerRemain = millis
        // Captured because this inside the object below refers to the timer, not to the manager.
        val manager = this
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Each event goes to AudioTimerHolder's listener if one is set at that moment, so
                // a screen opened later receives the remaining ticks.
                timerRemain = millisUntilFinished
                (AudioTimerHolder.timerListener ?: listener).onTimerTick(type, millisUntilFinished)
            }

            override fun onFinish() {
                // Cleared before pausing, so timerMillis is already null when the finish event is
                // sent.
                timer = null
                manager.pause()
                (AudioTimerHolder.timerListener ?: listener).onTimerFinish(type)
            }
        }.start()
        (AudioTimerHolder.timerListener ?: listener).onTimerStart(type)
    }

    private fun cancelTimer(type: Int, listener: AudioTimerDialog.TimerListener) {
        // With no timer running nothing happens, and no cancel event is sent.
        timer?.let {
            it.cancel()
            timer = null
            (AudioTimerHolder.timerListener ?: listener).onTimerCancel(type)
        }
    }

    fun showSpeedDialog(listener: SpeedSettingDialog.OnSpeedChangeListener) {
        val activity = context as? Activity ?: return
        // The speed dialog lists the session's speed names for both kinds and marks the current
        // one.
        SpeedSettingDialog(activity, XxTtsPlayManager.speedNames, speed) { name ->
            speed = name
            if (audioType == 2) {
                // the service takes the speed each time it starts playing: a playing episode restarts with it
                Config.ReadConfig.setPlaySpeed(activity, XxTtsPlayManager.getSpeedValueFromName(name))
                if (audioState == 1) AudioPlayerClient.service?.let { it.pause(); it.resume() }
            } else {
                // Reading aloud hands the new name straight to the session.
                XxTtsPlayManager.setSpeed(name)
            }
            listener.onSpeedChange(name)
        }.show()
    }

    /**
     * Counts the read-aloud session's voice types.
     */
    fun getTtsVoiceCount(bookId: String): Int = XxTtsPlayManager.getVoicesInfo().getVoiceTypes().size

    /** Nothing of the player holds the back key. */
    fun interceptExit(): Boolean = false

    /** Playing goes on behind other screens. */
    fun onPause() {
    }

    /** Lets the screen go; what plays goes on (the service in the foreground, the read-aloud session). */
    fun release() {
        // Playback goes on; only the screen's links are dropped. The sleep timer is not touched,
        // as it lives in the companion.
        handler.removeCallbacks(poll)
        client?.unbind()
        client = null
        XxTtsPlayManager.removeStateObserver(ttsObserver)
    }

    /** The screen hears of the play state and of the chapter that plays, each time either changes. */
    private fun updateState(state: Int) {
        // Sends the state when it differs, or when chapterInfo is another object than the one last
        // sent. A poll that finds the same state and the same object sends nothing, while an equal
        // chapter from a new list counts as a change.
        if (state != audioState || chapterInfo !== shownChapter) {
            audioState = state
            shownChapter = chapterInfo
            callback?.onChangeAudioState(state)
        }
    }

    companion object {
        private const val TAG = "AudioManager"
        /**
         * Held in the companion, so every AudioManager shares one sleep timer and it outlives
         * release.
         */
        private var timer: CountDownTimer? = null
        private var timerRemain = 0L
    }
}

/*
 * Runs the audiobook player screen, which plays either a recorded reading ("[@audio_real]") or
 * text-to-speech ("[@audio_tts]") of a book, and draws its detail, controls and recommendations.
 * Loading follows a chain. resetAndLoad resolves the audio id and type from the intent, then
 * requests the detail. Parsing the detail calls finishDetailLoad, which posts message 1002. That
 * runs downloadTtsPlugin, which leads to initAudio and AudioManager.prepare; the manager reports
 * back through the AudioPlaybackCallback methods. The requestStates flags gate each step: false
 * means started but not finished, true means done, and a missing key means never started.
 * Listeners and callbacks change audioDetailInfo and post message 1000, and handleMessageImp turns
 * that into a redraw on the handler.
 */
package com.qq.reader.audio.player

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.valnevo.Lib.DLPluginManager
import com.valnevo.Lib.DLPluginPackage
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.SpeakerSettingActivity
import com.qq.reader.ad.AdConfig
import com.qq.reader.ad.AdvManager
import com.qq.reader.appconfig.AppConfigTimestamp
import com.qq.reader.audio.AudioBookInfo
import com.qq.reader.audio.AudioChapterInfo
import com.qq.reader.audio.AudioManager
import com.qq.reader.audio.AudioMoreMenu
import com.qq.reader.audio.AudioPlaybackCallback
import com.qq.reader.audio.VoicesSelectDialog
import com.qq.reader.audio.tts.PluginDownloadListener
import com.qq.reader.audio.tts.TtsPluginChecker
import com.qq.reader.audio.tts.TtsPluginInitializer
import com.qq.reader.common.db.handle.BookshelfDbHelper
import com.qq.reader.common.db.handle.ChannelReporter
import com.qq.reader.common.db.handle.ListenHistoryHandler
import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.login.ILoginNextTask
import com.qq.reader.common.monitor.channel.ChannelStatParams
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.AudioTimerHolder
import com.qq.reader.common.web.js.JSAddToBookShelf
import com.qq.reader.component.logger.Logger
import com.qq.reader.framework.mark.DownloadMark
import com.xx.reader.bookshelf.model.LocalMark
import com.xx.reader.bookshelf.model.Mark
import com.qq.reader.framework.mark.TtsBookMark
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.module.readpage.readerui.dialog.ReaderDialogFactory
import com.qq.reader.module.tts.adv.TtsAdManager
import com.qq.reader.module.tts.listener.OnVoiceSelectListener
import com.qq.reader.module.tts.manager.TTSSourceManager
import com.qq.reader.plugin.tts.TtsFacade
import com.qq.reader.qplugin.local.TingBookMark
import com.qq.reader.statistics.AudioPageStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.ExposureStatistics
import com.qq.reader.statistics.data.model.DefaultPageStat
import com.qq.reader.statistics.data.model.DynamicPageIdProvider
import com.qq.reader.statistics.data.model.PageStatProvider
import com.qq.reader.utils.IReturnYoungerModeCallback
import com.qq.reader.utils.YoungerModeUtil
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.AudioTimerDialog
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.SpeedSettingDialog
import com.qq.reader.view.UserTrialModeDialog
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xx.reader.R
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.task.ReaderTaskHandler
import com.qq.reader.ad.AdConfigManager
import com.qq.reader.ad.AdManager
import com.qq.reader.ad.AdRequestHelper
import com.ixlefen.cooperate.adsdk.listener.ConfigRequestListener
import com.ixlefen.cooperate.adsdk.model.ErrorBean
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWHandlerMsgUtil
import com.ixlefen.baseutil.YWNetUtil
import com.xx.reader.ReaderApplication
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class QRAudioActivity : ReaderBaseActivity(), AudioPlaybackCallback, DynamicPageIdProvider {

    /**
     * Extras this page reads its ids and options from. onNewIntent replaces them, and one-shot
     * flags such as "book_add_shelf" are removed once used.
     */
    private var intentExtras: Bundle? = null

    /**
     * Bookshelf mark for the book, taken from the LOCAL_MARK extra or from the shelf database. A
     * bookId of zero or less marks an imported book, which skips the network detail request and
     * the add-to-shelf dialog on exit.
     */
    private var localMark: Mark? = null
    private var detailView: AudioDetailView? = null
    private var recBookView: RecBookView? = null
    /**
     * Set when the detail response returns code 6000. refreshDetailUI then shows the young-mode
     * empty view in place of the content.
     */
    private var youngMode: Boolean = false

    /**
     * True while a TTS plugin download started by downloadTtsPlugin is still pending. It stops a
     * second download and is cleared by every listener outcome.
     */
    private var downloadingTtsPlugin: Boolean = false
    private var copyrightWarningShown: Boolean = false
    private var voicesSelectDialog: VoicesSelectDialog? = null
    private var chapterListDialog: ChapterListDialog? = null
    private var audioManager = AudioManager()
    private var audioDetailInfo = AudioDetailInfo()
    private var recBookList = mutableListOf<AudioRecBook>()
    /**
     * Load-step flags keyed by step name ("get_id", "detail_info", "adv_config",
     * "tts_plugin_download", "audio_init", "chapter_list"). A check written as == false means the
     * step is in progress or failed; != false means the step finished or never started.
     */
    private val requestStates = ConcurrentHashMap<String, Boolean>(5) // 加载此页面需要的数据
    private var jumpFrom = -1
    private var firstResume = true

    companion object {
        const val FROM_NOTIFICATION = "from_notification"
        const val LOCAL_MARK = "local_mark"
        const val IS_USE_RECENT_RECORD = "use_recent_record"
        const val TTS_ID = "tts_id"
        const val REAL_ID = "real_id"
        const val JUMP_FROM = "jump_from"
        const val CUR_CHAPTER_ID = "cur_chapter_id"

        /**
         * Holds a single id-to-response pair shared by every instance of this page.
         * requestAudioDetail replays it when there is no network and the id matches. A failed
         * parse of the cached text clears it.
         */
        @JvmStatic
        var sDetailInfoCache: Pair<String, String>? = null

        fun cacheDetailInfo(pair: Pair<String, String>?) {
            sDetailInfoCache = pair
        }
    }

    /**
     * Uses the audio id as the statistics page id, so it stays blank until resolveAudioId has set
     * it.
     */
    override fun getDynamicPageId() = audioDetailInfo.id

    /**
     * Login and logout broadcasts (registered in onCreate) reload the detail and the
     * recommendations, since both can depend on the account.
     */
    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            this@QRAudioActivity.requestAudioDetail()
            this@QRAudioActivity.requestRecBook()
        }
    }

    private val clickListener = object : INoDoubleOnClickListener() {

        // Several branches share one guard. If the TTS plugin state is false, they retry the
        // download first. The action itself runs only when the plugin state is not false, or when
        // the audio is a recorded reading, which needs no plugin.
        override fun onNoDoubleClick(view: View?) {
            when (view?.id) {
                R.id.iv_back_btn -> {
                    handleExit()
                }
                R.id.iv_more_btn -> {
                    // The more menu gets type 1 for recorded audio and 2 for every other type.
                    val type = if (audioDetailInfo.audioType != "[@audio_real]") 2 else 1
                    AudioMoreMenu(this@QRAudioActivity, audioManager).show(audioDetailInfo.id, type)
                }
                R.id.ll_more -> {
                    requestRecBook()
                }
                R.id.empty_page_button -> {
                    // Once younger mode is closed (result type 0), the page clears the flag and
                    // reloads everything from the current extras.
                    YoungerModeUtil.closeYoungerMode(this@QRAudioActivity, object : IReturnYoungerModeCallback {
                        override fun onResult(type: Int) {
                            if (type == 0) {
                                youngMode = false
                                resetAndLoad()
                            }
                        }
                    })
                }
                R.id.view_vip_guide_bg -> {
                    if (LoginManager.isLoggedIn()) {
                        // Source code "by029" is used for recorded audio and "by083" otherwise.
                        // When the user is not logged in, the same jump is deferred as a login
                        // next-task and runs only if login reports status 1.
                        JumpActivityUtil.openVipPage(this@QRAudioActivity,
                                if (audioDetailInfo.audioType == "[@audio_real]") "by029" else "by083")
                    } else {
                        setLoginNextTask(object : ILoginNextTask {
                            override fun onNextStep(status: Int) {
                                if (status == 1) {
                                    JumpActivityUtil.openVipPage(this@QRAudioActivity,
                                            if (audioDetailInfo.audioType == "[@audio_real]") "by029" else "by083")
                                }
                            }
                        })
                        startLogin()
                    }
                }
                R.id.layout_book_cover,
                R.id.tv_book_name -> {
                    // Recorded audio opens the audio book detail. Other types open the text book
                    // detail only when an id exists, so imported books with a blank id do nothing.
                    if (audioDetailInfo.audioType == "[@audio_real]") {
                        JumpActivityUtil.goAudioBookDetail(this@QRAudioActivity, audioDetailInfo.id, null, null, null)
                    } else if (audioDetailInfo.id.isNotBlank()) {
                        JumpActivityUtil.openBookDetail(this@QRAudioActivity, audioDetailInfo.id, null, null, null)
                    }
                }
                R.id.iv_prev_btn -> {
                    if (requestStates["tts_plugin_download"] == false) {
                        downloadTtsPlugin()
                    }
                    if (requestStates["tts_plugin_download"] != false || audioDetailInfo.audioType == "[@audio_real]") {
                        audioManager.playPrevious()
                    }
                }
                R.id.iv_play_btn -> {
                    if (requestStates["tts_plugin_download"] == false) {
                        downloadTtsPlugin()
                    }
                    if (requestStates["tts_plugin_download"] != false || audioDetailInfo.audioType == "[@audio_real]") {
                        when (audioDetailInfo.audioState) {
                            0,
                            2 -> audioManager.play()
                            1 -> audioManager.pause()
                        }
                    }
                }
                R.id.iv_next_btn -> {
                    if (requestStates["tts_plugin_download"] == false) {
                        downloadTtsPlugin()
                    }
                    if (requestStates["tts_plugin_download"] != false || audioDetailInfo.audioType == "[@audio_real]") {
                        audioManager.playNext()
                    }
                }
                R.id.iv_pre_15 -> {
                    // Jumps back 15 s from the last reported position: a position of 40000 ms
                    // seeks to 25000. With no progress recorded yet, the seek goes to 0.
                    val time = audioDetailInfo.playProgress?.let { it.position - 15000 }?.toInt() ?: 0
                    audioManager.seekTo(time)
                }
                R.id.iv_next_15 -> {
                    // Jumps forward 15 s the same way: a position of 40000 ms seeks to 55000, and
                    // no progress yet gives 0.
                    val time = audioDetailInfo.playProgress?.let { it.position + 15000 }?.toInt() ?: 0
                    audioManager.seekTo(time)
                }
                R.id.tv_audio_announcer -> {
                    if (requestStates["tts_plugin_download"] == false) {
                        downloadTtsPlugin()
                    }
                    if (requestStates["tts_plugin_download"] != false || audioDetailInfo.audioType == "[@audio_real]") {
                        val dialog = getOrCreateVoicesDialog()
                        dialog?.show(this@QRAudioActivity.supportFragmentManager)
                    }
                }
                R.id.tv_source_text_book -> {
                    // Optional channel statistic passed in by the opener, reported against the
                    // text book before the jump.
                    val dotStr = intentExtras?.getString("stat_params", null)
                    if (dotStr != null) {
                        ChannelReporter.getInstance().report(ChannelStatParams(audioDetailInfo.ttsBook.id, dotStr))
                    }
                    if (audioDetailInfo.audioType != "[@audio_real]") {
                        val speakerSettingManager = TTSSourceManager.getInstance()
                        // With no TTS voice chosen, the text book opens in the reader. Otherwise
                        // TTSSourceManager starts reading aloud from this activity.
                        if (speakerSettingManager.currentVoice.voiceId.isNullOrBlank()) {
                            JumpActivityUtil.openReader(this@QRAudioActivity, audioDetailInfo.ttsBook.id, -1, -1L, null)
                        } else {
                            val speakerSettingManager = TTSSourceManager.getInstance()
                            speakerSettingManager.startReadWithTts(this@QRAudioActivity)
                        }
                    } else {
                        JumpActivityUtil.openReader(this@QRAudioActivity, audioDetailInfo.ttsBook.id, -1, -1L, null)
                    }
                }
                R.id.tv_book_author -> {
                    if (audioDetailInfo.ttsBook.authorId.isNotBlank()) {
                        JumpActivityUtil.openAuthorPage(this@QRAudioActivity, audioDetailInfo.ttsBook.authorId, audioDetailInfo.ttsBook.authorName, null, null)
                    }
                }
                R.id.ph_add_shelf_btn -> {
                    addBookToShelf()
                }
                R.id.ph_download_btn -> {
                    if (requestStates["tts_plugin_download"] == false) {
                        downloadTtsPlugin()
                    }
                    if (requestStates["tts_plugin_download"] != false || audioDetailInfo.audioType == "[@audio_real]") {
                        audioManager.showDownloadDialog()
                    }
                }
                R.id.ph_timer_btn -> {
                    if (requestStates["tts_plugin_download"] == false) {
                        downloadTtsPlugin()
                    }
                    if (requestStates["tts_plugin_download"] != false || audioDetailInfo.audioType == "[@audio_real]") {
                        audioManager.showTimerDialog(timerListener)
                    }
                }
                R.id.ph_speed_btn -> {
                    if (requestStates["tts_plugin_download"] == false) {
                        downloadTtsPlugin()
                    }
                    if (requestStates["tts_plugin_download"] != false || audioDetailInfo.audioType == "[@audio_real]") {
                        audioManager.showSpeedDialog(speedListener)
                    }
                }
                R.id.ph_catalog_btn -> {
                    if (requestStates["tts_plugin_download"] == false) {
                        downloadTtsPlugin()
                    }
                    if (requestStates["tts_plugin_download"] != false || audioDetailInfo.audioType == "[@audio_real]") {
                        // The chapter list is refreshed first, but the dialog opens with whatever
                        // list is already cached. It opens only when a list exists and
                        // chapterListType lies in 0..3; any other value returns without showing
                        // it.
                        audioManager.refreshChapterList()
                        val chapterList = audioDetailInfo.chapterList ?: return
                        val curChapterIndex = audioDetailInfo.chapterListType
                        if (curChapterIndex < 0 || curChapterIndex > 3) {
                            return
                        }
                        val dialog = getChapterListDialog(
                                chapterList,
                                audioDetailInfo.chapterListType,
                                false,
                                audioManager.chapterInfo,
                                null,
                                null)
                        dialog.setOnChapterClickListener(chapterClickListener)
                        dialog.show(this@QRAudioActivity.supportFragmentManager)
                    }
                }
            }
        }

    }

    private val seekBarListener = object : AudioSeekBar.OnDragListener() {

        // A drag in progress is only logged; the seek happens once, when the drag ends.
        override fun onSliderDrag(progress: Float, duration: Float) {
            Logger.i("QRAudioActivity", "onSliderDrag | progress = $progress, duration = $duration")
        }

        override fun onDragFinish(progress: Float, duration: Float) {
            Logger.i("QRAudioActivity", "onDragFinish | progress = $progress, duration = $duration", true)
            // Holds the detail view's seek lock for 1500 ms after the drag, using the base class's
            // mHandler, while seekTo receives the dropped position.
            AudioDetailView.setSeekLocked(true)
            mHandler.postDelayed({
                AudioDetailView.setSeekLocked(false)
            }, 1500)
            this@QRAudioActivity.audioManager.seekTo(progress.toInt())

        }

    }

    private val timerListener = object : AudioTimerDialog.TimerListener() {
        // Each timer event carries the audio type it belongs to, and events for the other type are
        // ignored. This listener encodes recorded audio as 1 and TTS as 2, unlike the 2 and 1 that
        // initAudio sends to prepare.
        override fun onTimerFinish(audioType: Int) {
            if (getAudioType(audioDetailInfo.audioType) != audioType) return
            Logger.i("QRAudioActivity", "onTimerFinish | audioType = ${audioDetailInfo.audioType}", true)
            audioDetailInfo.timerMillis = null
            YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
        }

        override fun onTimerCancel(audioType: Int) {
            if (getAudioType(audioDetailInfo.audioType) != audioType) return
            Logger.i("QRAudioActivity", "onTimerCancel | audioType = ${audioDetailInfo.audioType}", true)
            // Clearing timerMillis hides the countdown on the next redraw, the same as when the
            // timer finishes.
            audioDetailInfo.timerMillis = null
            YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
        }

        override fun onTimerStart(audioType: Int) {
        }

        override fun onTimerTick(audioType: Int, remainTime: Long) {
            if (getAudioType(audioDetailInfo.audioType) != audioType) return
            Logger.i("QRAudioActivity", "onTimerTick | audioType = ${audioDetailInfo.audioType}, millis = $remainTime")
            // Each tick stores the remaining milliseconds and redraws, so the countdown follows
            // the timer.
            audioDetailInfo.timerMillis = remainTime
            YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
        }

        private fun getAudioType(type: String?): Int {
            return when (type) {
                "[@audio_real]" -> 1
                else -> 2
            }
        }
    }

    private val speedListener = object : SpeedSettingDialog.OnSpeedChangeListener {

        override fun onSpeedChange(speed: String?) {
            Logger.i("QRAudioActivity", "onSpeedChange | speed = $speed", true)
            // A null speed is stored as an empty string, because audioDetailInfo.speed is
            // non-null.
            audioDetailInfo.speed = speed ?: ""
            YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
        }

    }

    private val chapterClickListener = object : ChapterListDialog.OnChapterClickListener {

        // Uses the same plugin guard as the player buttons before playing the chosen chapter.
        override fun onChapterClick(chapter: Any) {
            if (requestStates["tts_plugin_download"] == false) {
                downloadTtsPlugin()
            }
            if (requestStates["tts_plugin_download"] != false || audioDetailInfo.audioType == "[@audio_real]") {
                audioManager.playChapter(chapter)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is set before super.onCreate, and finish sets the matching exit
        // animation R.anim.bd.
        overridePendingTransition(R.anim.bc, 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_layout)
        // All view setup and loading wait for the trial-mode check. State -1 closes the page, so
        // detailView and recBookView stay null and loginReceiver is never registered. This is why
        // those fields are nullable and why onDestroy guards the unregister.
        UserTrialModeDialog.checkTrialMode(this, object : UserTrialModeDialog.StateListener() {
            override fun onState(state: Int) {
                if (state == -1) {
                    finish()
                    return
                }

                intentExtras = intent.extras ?: Bundle()
                adjustTitleBarHeight()
                detailView = AudioDetailView(findViewById(R.id.cl_content)).apply {
                    setClickListener(this@QRAudioActivity.clickListener)
                    setOnDragListener(seekBarListener)
                }
                recBookView = RecBookView(findViewById(R.id.layout_book_recommend)).apply {
                    setClickListener(clickListener)
                }
                findViewById<ImageView>(R.id.iv_more_btn).setOnClickListener(clickListener)
                findViewById<ImageView>(R.id.iv_back_btn).setOnClickListener(clickListener)
                findViewById<EmptyView>(R.id.ev_young_mode).setButtonClickListener(clickListener)
                // Resolves ids and starts the requests before the login receiver and statistics
                // are set up. As a result, reportPageEvent below sees the audio type resolved
                // here.
                resetAndLoad()
                try {
                    registerReceiver(loginReceiver, IntentFilter().apply {
                        addAction("com.xx.reader.loginok")
                        addAction("com.xx.reader.login.out")
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Registers this page as the global timer listener. onDestroy clears it only if it
                // still points here.
                AudioTimerHolder.timerListener = timerListener
                ExposureStatistics.setPageStat(this@QRAudioActivity, object : PageStatProvider(this@QRAudioActivity) {
                    override fun getDynamicPageId(): String? {
                        return audioDetailInfo.id
                    }
                })

                reportPageEvent()
                val speakerSettingManager = TTSSourceManager.getInstance()
                speakerSettingManager.initVoices()

            }
        })

    }

    /**
     * Sets the title background's height to the status bar height plus R.dimen.e2, so the title
     * bar sits below the status bar.
     */
    private fun adjustTitleBarHeight() {
        val root = findViewById<ConstraintLayout>(R.id.cl_root)
        val constraintSet = ConstraintSet().apply { clone(root) }
        constraintSet.constrainHeight(R.id.view_title_bg, YWDeviceUtil.getStatusBarHeight() + resources.getDimensionPixelSize(R.dimen.e2))
        constraintSet.applyTo(root)
    }

    /**
     * Starts a load from scratch. The step flags, detail data and recommendations are all dropped
     * before the id is resolved again. The two requests then proceed only if resolveAudioId left
     * "get_id" true.
     */
    private fun resetAndLoad() {
        jumpFrom = intentExtras?.getInt(JUMP_FROM, -1) ?: -1
        showProgress(R.string.jr)
        requestStates.clear() // 重新开始获取数据
        audioDetailInfo = AudioDetailInfo()
        recBookList.clear()
        resolveAudioId()
        requestAudioDetail()
        requestRecBook()
    }

    /**
     * Adds the book to the shelf once per intent, without login and with the tip. The flag is
     * removed in both branches so a later detail load does not add it again.
     */
    private fun addBookToShelfIfRequested() {
        if (intentExtras?.getBoolean("book_add_shelf", false) == true) {
            intentExtras?.remove("book_add_shelf")
            addBookToShelf(false, true)
        } else {
            intentExtras?.remove("book_add_shelf")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Extras may be null here, so every later read falls back to its default value.
        intentExtras = intent?.extras
        resetAndLoad()
        reportPageEvent()
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) firstResume = false
    }

    /**
     * The dialog is built once and reused. The real-voice name, the TTS availability and the
     * listeners are fixed at creation, while the id, book id and last audio type are updated on
     * every call.
     */
    private fun getOrCreateVoicesDialog(): VoicesSelectDialog? {
        if (voicesSelectDialog == null) {
            voicesSelectDialog = VoicesSelectDialog().apply {
                setRealVoiceName(audioDetailInfo.realBook.authorName)
                setHasTts(isRealAudioOnly().not())
                setBid(audioDetailInfo.ttsBook.id)
                setSelectListener(object : OnVoiceSelectListener {

                    override fun onVoiceSelect(type: Int) {
                        // Type 2 selects recorded audio and any other type selects TTS. On a real
                        // change, the recommendations and the page-statistics source are
                        // refreshed. switchAudio runs in every case, even when the type is
                        // unchanged.
                        val newAudioType = when (type) {
                            2 -> "[@audio_real]"
                            else -> "[@audio_tts]"
                        }
                        if (audioDetailInfo.audioType != newAudioType) {
                            audioDetailInfo.audioType = newAudioType
                            requestRecBook()
                            AudioPageStat.setSource(this@QRAudioActivity, when (audioDetailInfo.audioType) {
                                "[@audio_tts]" -> if (audioDetailInfo.ttsBook.id.isNotBlank()) {
                                    "StoreTts"
                                } else {
                                    "ImportTts"
                                }
                                "[@audio_real]" -> "StoreReal"
                                else -> "Unknown"
                            })
                            ExposureStatistics.updatePageStat(this@QRAudioActivity)
                        }
                        audioManager.switchAudio(type, Bundle().apply {
                            putInt("audio_type", type)
                            putString("source_id", audioDetailInfo.id)
                            putSerializable(LOCAL_MARK, localMark)
                        })
                    }

                    override fun onVoiceClick(view: View?) {
                        super.onVoiceClick(view)
                        // Saves the current id and type under both the text book id and the
                        // recorded book id. When the page is opened with IS_USE_RECENT_RECORD,
                        // resolveAudioId reads this record back.
                        if (audioDetailInfo.ttsBook.id.isNotBlank()) {
                            AppConfigTimestamp.AudioConfig.saveAudioRecord(
                                    audioDetailInfo.ttsBook.id,
                                    AudioRecord(audioDetailInfo.id, audioDetailInfo.audioType).toString()
                            )
                        }
                        if (audioDetailInfo.realBook.id.isNotBlank()) {
                            AppConfigTimestamp.AudioConfig.saveAudioRecord(
                                    audioDetailInfo.realBook.id,
                                    AudioRecord(audioDetailInfo.id, audioDetailInfo.audioType).toString()
                            )
                        }
                    }

                    override fun onVoiceSetting() {
                        val intent = Intent(this@QRAudioActivity, SpeakerSettingActivity::class.java)
                        intent.putExtra("tag", "local")
                        // Request code 11002 returns to onActivityResult, which resumes TTS and
                        // refreshes this dialog.
                        this@QRAudioActivity.startActivityForResult(intent, 11002)
                    }

                })
                setOnDialogDismissListener(object : BaseDialogFragment.OnDismissListener {
                    override fun onDismiss() {
                        // Redraws on dismiss, so any voice change made in the dialog shows on the
                        // page.
                        YWHandlerMsgUtil.sendEmptyMessage(this@QRAudioActivity.handler, 1000)
                    }
                })
            }
        }
        voicesSelectDialog?.setId(audioDetailInfo.id)
        voicesSelectDialog?.setBid(audioDetailInfo.ttsBook.id)
        voicesSelectDialog?.setLastAudioType(audioDetailInfo.audioType)

        return voicesSelectDialog
    }

    private fun getChapterListDialog(chapterList: List<Any>?, curChapterIndex: Int?, hasMoreBook: Boolean,
                                     loadMoreCallback: AudioChapterInfo?, paidWholeBook: Boolean?,
                                     payedChapterIds: List<Int>?): ChapterListDialog {
        Logger.i("QRAudioActivity", "getChapterListDialog | start", true)
        // Builds the summary text. A finished book with 120 entries gives "完结共120集" for recorded
        // audio or "完结共120章" for TTS. An unfinished book gives "连载至…", and a missing list counts
        // as 0.
        val isWholeBook = audioDetailInfo.isFinished
        val bookLength = "${if (isWholeBook) "完结共" else "连载至"}${audioDetailInfo.chapterList?.count()
                ?: 0}${if (audioDetailInfo.audioType == "[@audio_real]") "集" else "章"}"
        // The dialog is created once and later calls only push new data into it. The buy-record
        // callbacks pass null for the fields they do not carry.
        if (chapterListDialog == null) {
            Logger.i("QRAudioActivity", "getChapterListDialog | first create dialog", true)
            chapterListDialog = ChapterListDialog(audioDetailInfo.ttsBook.id, chapterList, curChapterIndex,
                    hasMoreBook, loadMoreCallback, paidWholeBook, payedChapterIds, bookLength)
        } else {
            Logger.i("QRAudioActivity", "getChapterListDialog | refresh dialog data", true)
            chapterListDialog!!.notifyDataChanged(chapterList, curChapterIndex, hasMoreBook, loadMoreCallback,
                    paidWholeBook, payedChapterIds, bookLength)
        }
        chapterListDialog!!.setId(audioDetailInfo.id)
        return chapterListDialog!!
    }

    private fun resolveAudioId() {
        Logger.i("QRAudioActivity", "getTtsOrAudioId | start", true)
        // Stays false if the recent-record branch finds nothing, which keeps requestAudioDetail
        // and requestRecBook from running.
        requestStates["get_id"] = false
        val ttsId = intentExtras?.getString(TTS_ID, null)
        val realId = intentExtras?.getString(REAL_ID, null)
        val useRecent = intentExtras?.getBoolean(IS_USE_RECENT_RECORD, false) ?: false
        localMark = intentExtras?.getSerializable(LOCAL_MARK) as Mark?
        Logger.i("QRAudioActivity", "getTtsOrAudioId | ttsId = $ttsId, realId = $realId, localMark = ${localMark != null}", true)
        // The shelf database is consulted only when no mark came in the intent. The local val
        // holds that lookup's result and is null whenever an intent mark exists.
        val localMark = if (this.localMark != null) {
            null
        } else {
            BookshelfDbHelper.getInstance().getAudioMark(ttsId, realId)
        }?.apply {
            this@QRAudioActivity.localMark = if (id != bookId.toString() && this is LocalMark) this else localMark
        }
        audioDetailInfo.also { audioDetailInfo ->
            if (useRecent) {
                Logger.i("QRAudioActivity", "getTtsOrAudioId | find recent audio type ${localMark?.javaClass?.simpleName}", true)
                // The recent record is looked up under the TTS id, or under the recorded id when
                // the TTS id is blank.
                val useId = if (ttsId.isNullOrBlank()) realId else ttsId
                val audioRecord = AudioRecord.parse(AppConfigTimestamp.AudioConfig.getAudioRecord(useId))
                // Order of precedence: saved record type, intent mark (always TTS), shelf mark
                // class (TtsBookMark gives TTS, TingBookMark gives recorded), then the TTS id,
                // then the recorded id. When none apply, the method returns before "get_id" is set
                // to true.
                when {
                    audioRecord?.audioType == "[@audio_tts]" -> {
                        audioDetailInfo.audioType = "[@audio_tts]"
                        audioDetailInfo.id = audioRecord.id
                    }
                    audioRecord?.audioType == "[@audio_real]" -> {
                        audioDetailInfo.audioType = "[@audio_real]"
                        audioDetailInfo.id = audioRecord.id
                    }
                    this.localMark != null -> {
                        audioDetailInfo.audioType = "[@audio_tts]"
                        // An imported book has bookId zero or less, which gives an empty id. For
                        // example, bookId 0 becomes "" and bookId 1234 becomes "1234".
                        audioDetailInfo.id =
                                this.localMark!!.bookId.takeIf { it > 0 }?.toString() ?: ""
                    }
                    localMark is TtsBookMark -> {
                        audioDetailInfo.audioType = "[@audio_tts]"
                        audioDetailInfo.id = localMark.id
                    }
                    localMark is TingBookMark -> {
                        audioDetailInfo.audioType = "[@audio_real]"
                        audioDetailInfo.id = localMark.id
                    }
                    !ttsId.isNullOrBlank() -> {
                        audioDetailInfo.audioType = "[@audio_tts]"
                        audioDetailInfo.id = ttsId
                    }
                    !realId.isNullOrBlank() -> {
                        audioDetailInfo.audioType = "[@audio_real]"
                        audioDetailInfo.id = realId
                    }
                    else -> {
                        Logger.e("QRAudioActivity", "getTtsOrAudioId | error = no record && no id", true)
                        return
                    }
                }
            } else {
                // Without the recent-record option, a recorded id wins over a TTS id. When nothing
                // is found, the error is only logged and the load continues with an empty id.
                when {
                    !realId.isNullOrBlank() -> {
                        audioDetailInfo.audioType = "[@audio_real]"
                        audioDetailInfo.id = realId
                    }
                    !ttsId.isNullOrBlank() -> {
                        audioDetailInfo.audioType = "[@audio_tts]"
                        audioDetailInfo.id = ttsId
                    }
                    this.localMark != null -> {
                        audioDetailInfo.audioType = "[@audio_tts]"
                        audioDetailInfo.id = this.localMark?.bookId?.takeIf { it > 0 }?.toString() ?: ""
                    }
                    else -> {
                        Logger.e("QRAudioActivity", "getTtsOrAudioId | no id && no localMark", true)
                    }
                }
            }
            requestStates["get_id"] = true
            // Uses the shelf lookup result, so isInBookShelf is true only when the database
            // returned a mark for these ids.
            audioDetailInfo.isInBookShelf = localMark != null
            Logger.i("QRAudioActivity", "getTtsOrAudioId | audioType = ${audioDetailInfo.audioType}, isInBookShelf = ${audioDetailInfo.isInBookShelf}", true)
            audioDetailInfo.isFromNotification = intentExtras?.getBoolean(FROM_NOTIFICATION) ?: false
        }
        // Statistics source: TTS with a text book id gives "StoreTts", TTS without one gives
        // "ImportTts", recorded audio gives "StoreReal", and anything else gives "Unknown".
        AudioPageStat.setSource(
                this@QRAudioActivity,
                when (audioDetailInfo.audioType) {
                    "[@audio_tts]" -> if (audioDetailInfo.ttsBook.id.isNotBlank()) {
                        "StoreTts"
                    } else {
                        "ImportTts"
                    }
                    "[@audio_real]" -> "StoreReal"
                    else -> "Unknown"
                }
        )
    }

    private fun requestAdvConfig() {
        Logger.i("QRAudioActivity", "requestAdvConfig | start", true)
        // Ad configuration is per text book, so recorded audio without a linked text book skips
        // the request and never sets "adv_config".
        if (audioDetailInfo.ttsBook.id.isBlank()) {
            Logger.w("QRAudioActivity", "requestAdvConfig | no associate text book", true)
            return
        }
        requestStates["adv_config"] = false
        Logger.i("QRAudioActivity", "requestAdvConfig | bid = ${audioDetailInfo.ttsBook.id}", true)
        AdManager.getInstance().requestBookConfig(
                audioDetailInfo.ttsBook.id,
                AdRequestHelper.getUserInfo(),
                AdRequestHelper.getAppInfo(),
                object : ConfigRequestListener {
                    override fun onFail(bean: ErrorBean?) {
                        Logger.e("QRAudioActivity", "requestAdvConfig | error = ${bean?.errorMsg}", true)
                        // Failure also marks the step finished, so "adv_config" never stays false
                        // after a response.
                        requestStates["adv_config"] = true
                    }

                    override fun onSuccess() {
                        Logger.i("QRAudioActivity", "requestAdvConfig | success", true)
                        requestStates["adv_config"] = true
                        // On success, ads for the text book are switched on or off according to
                        // AdConfigManager.hasAd().
                        AdConfigManager.getInstance()
                                .updateBookConfig(audioDetailInfo.ttsBook.id, 1)
                        TtsAdManager.getInstance()
                                .setAdEnabled(
                                        audioDetailInfo.ttsBook.id,
                                        AdConfigManager.getInstance().hasAd()
                                )
                    }
                }
        )
    }

    private fun requestAudioDetail() {
        Logger.i("QRAudioActivity", "requestAudioDetail: start | ttsId = ${audioDetailInfo.ttsBook.id}, realId = ${audioDetailInfo.realBook.id}", true)
        // Returns while the id is still unresolved. resetAndLoad and the login receiver can call
        // this at any time.
        if (requestStates["get_id"] == false) {
            Logger.w("QRAudioActivity", "requestAudioDetail | wait get_id", true)
            return
        }
        requestStates["detail_info"] = false
        // Imported books take their name from the mark and get the "导入书" category, then finish
        // loading without a network call.
        if (localMark != null && localMark!!.bookId <= 0) { // 本地导入图书不拉取音频信息
            Logger.w("QRAudioActivity", "requestAudioDetail: end | import book no need request detail", true)
            audioDetailInfo.ttsBook.name = localMark!!.bookName
            audioDetailInfo.ttsBook.categoryName = "导入书"
            requestStates["detail_info"] = true
            finishDetailLoad()
            return
        }
        RequestAudioDetailTask(audioDetailInfo.realBook.id, audioDetailInfo.ttsBook.id, object : NetTaskListener {

            override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
                Logger.w("QRAudioActivity", "requestAudioDetail | error = ${exception?.message}", true)
                finishDetailLoad()
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, responseText: String?, length: Long) {
                parseAudioDetail(responseText ?: "", false)
                if (responseText.isNullOrBlank().not()) {
                    // Only non-blank responses are cached, paired with the id they were fetched
                    // for.
                    cacheDetailInfo(audioDetailInfo.id to responseText!!)
                }
            }

        }).apply {
            setPriority(3)
            ReaderTaskHandler.getInstance().addTask(this)
        }
        // With no network, a cached response for the same id is parsed at once. The queued task
        // still reports later, so finishDetailLoad can run a second time, and the step flags stop
        // the plugin and audio setup from repeating.
        if (YWNetUtil.isNetworkAvailable(this).not()) { // 使用缓存
            sDetailInfoCache?.let {
                if (it.first == audioDetailInfo.id) {
                    parseAudioDetail(it.second, true)
                }
            }
        }
    }

    private fun parseAudioDetail(responseText: String, isCache: Boolean) {
        try {
            // An empty body leaves the step flags unchanged and does not call finishDetailLoad.
            if (responseText.isNullOrBlank().not()) {
                val rootObj = JSONObject(responseText)
                val code = rootObj.optInt("code", -1)
                // Code 6000 switches on young mode, but only for a live response. A cached 6000
                // falls through to the code != 0 error path.
                if (code == 6000 && isCache.not()) {
                    youngMode = true
                    YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
                    progressCancel()
                    return
                }
                if (code != 0) {
                    throw Exception(rootObj.optString("msg", ""))
                }
                youngMode = false
                Logger.i("QRAudioActivity", "requestAudioDetail | get data, isCache = $isCache", true)
                // AudioDetailInfo.parse receives the current object, so the type and id set by
                // resolveAudioId feed into the parsed result.
                audioDetailInfo = AudioDetailInfo.parse(rootObj, audioDetailInfo)
                Logger.i("QRAudioActivity", "requestAudioDetail | build data, isCache = $isCache", true)
                requestStates["detail_info"] = true
                Logger.i("QRAudioActivity", "requestAudioDetail | end, isCache = $isCache", true)
                finishDetailLoad()
            }
        } catch (e: Exception) {
            Logger.e("QRAudioActivity", "requestAudioDetail | error = ${e.message}, isCache = $isCache", true)
            // A bad cached entry is dropped silently, while a bad live response shows the
            // R.string.jq toast. Both paths still finish the load so the page can go on.
            if (isCache) {
                sDetailInfoCache = null
            } else {
                YWHandlerMsgUtil.sendMessage(
                        handler,
                        YWHandlerMsgUtil.MessageBuilder(handler, 1003)
                                .setObj(resources.getString(R.string.jq))
                                .build()
                )
            }
            finishDetailLoad()
        }
    }

    /**
     * Order matters: the shelf flag and ad config use the parsed book ids. Message 1002 then
     * starts the plugin and audio chain, and 1000 redraws with the new detail.
     */
    private fun finishDetailLoad() {
        addBookToShelfIfRequested()
        requestAdvConfig()
        YWHandlerMsgUtil.sendEmptyMessage(handler, 1002)
        YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
    }

    private fun requestRecBook() {
        Logger.i("QRAudioActivity", "requestRecBook | start", true)
        if (requestStates["get_id"] == false) {
            Logger.w("QRAudioActivity", "requestRecBook | wait get_id", true)
            return
        }
        // The recommendation request uses type 2 for recorded audio and 1 otherwise, the same
        // encoding initAudio uses.
        val type = when (audioDetailInfo.audioType) {
            "[@audio_real]" -> 2
            else -> 1
        }
        RequestAudioRecBookTask(audioDetailInfo.realBook.id, audioDetailInfo.ttsBook.id, type, object : NetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
                Logger.i("QRAudioActivity", "requestRecBook | error = ${exception?.message}", true)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, responseText: String?, length: Long) {
                try {
                    val rootObj = JSONObject(responseText)
                    val code = rootObj.optInt("code", -1)
                    if (code != 0) {
                        throw Exception("code = $code")
                    }
                    Logger.i("QRAudioActivity", "requestRecBook | get data", true)
                    // The old list is cleared before parsing. Entries for which AudioRecBook.parse
                    // returns null are skipped, and 1001 redraws the recommendations on the
                    // handler.
                    recBookList.clear()
                    rootObj.optJSONArray("bookList")?.let {
                        for (i in 0 until it.length()) {
                            (it.get(i) as JSONObject).let {
                                AudioRecBook.parse(it)?.let {
                                    recBookList.add(it)
                                }
                            }
                        }
                    }
                    Logger.i("QRAudioActivity", "requestRecBook | bookCount = ${recBookList.size}", true)
                    handler.sendEmptyMessage(1001)
                } catch (e: Exception) {
                    Logger.i("QRAudioActivity", "requestRecBook | error = ${e.message}", true)
                }
            }

        }).apply {
            ReaderTaskHandler.getInstance().addTask(this)
        }
        Logger.i("QRAudioActivity", "requestRecBook | end, start request recommend book", true)
    }

    fun downloadTtsPlugin() {
        Logger.i("QRAudioActivity", "downloadTtsPlugin | start", true)
        // Runs once per load: it is skipped while a download is pending or after the plugin is
        // known to be ready. A page with no text book and no mark has no TTS, so it goes straight
        // to initAudio.
        if (downloadingTtsPlugin.not() && requestStates["tts_plugin_download"] != true) {
            if (isRealAudioOnly()) {
                Logger.w("QRAudioActivity", "downloadTtsPlugin | only real audio no need download tts plugin", true)
                initAudio()
                return
            }
            // The checker's return value is stored as the plugin state. False means the plugin is
            // not ready yet, and the listener then sets it to true on success.
            requestStates["tts_plugin_download"] = TtsPluginChecker.checkAndDownloadPlugin(this, audioDetailInfo.ttsBook.id, audioDetailInfo.audioType == "[@audio_real]", object : PluginDownloadListener {

                override fun onSuccess() {
                    Logger.i("QRAudioActivity", "downloadTtsPlugin checkAndDownloadPlugin | success", true)
                    requestStates["tts_plugin_download"] = true
                    downloadingTtsPlugin = false
                    // After a download, the plugin package is loaded asynchronously. TTS is
                    // initialised and initAudio runs only once the load succeeds, and a load error
                    // is only logged.
                    DLPluginManager.getInstance().asyncLoadPackage("com.qq.reader.xunfeiplugin", object : DLPluginManager.OnApkLoadListener {
                        override fun onLoadSuccess(path: String?, pkg: DLPluginPackage?) {
                            try {
                                TtsPluginInitializer.init()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            this@QRAudioActivity.initAudio()

                        }

                        override fun onLoadError(path: String?, errorId: Int, e: Throwable?) {
                            Logger.e("TTS", "讯飞tts无法加载")
                        }

                        override fun getNotifyHandler(): Handler? {
                            return null
                        }

                    })
                }

                override fun onFailure() {
                    Logger.i("QRAudioActivity", "downloadTtsPlugin checkAndDownloadPlugin | failure", true)
                    downloadingTtsPlugin = false
                }

                override fun onCancel() {
                    Logger.i("QRAudioActivity", "downloadTtsPlugin checkAndDownloadPlugin | cancel", true)
                    downloadingTtsPlugin = false
                }

            })
            // The pending-download flag is set only for TTS audio. initAudio then starts playback
            // at once for recorded audio, or for TTS whose plugin is already ready.
            if (audioDetailInfo.audioType == "[@audio_tts]") {
                downloadingTtsPlugin = requestStates["tts_plugin_download"] == false
            }
            initAudio()
        }
    }

    private fun isRealAudioOnly(): Boolean {
        return audioDetailInfo.ttsBook.id.isBlank() && localMark == null
    }

    private fun initAudio() {
        Logger.i("QRAudioActivity", "initAudio | start", true)
        // TTS cannot be prepared while the plugin state is false, so this returns and waits for
        // the plugin listener to call again.
        if (audioDetailInfo.audioType != "[@audio_real]" && requestStates["tts_plugin_download"] == false) {
            Logger.w("QRAudioActivity", "initAudio | wait tts_plugin_download", true)
            return
        }
        requestStates["audio_init"] = false
        requestStates["chapter_list"] = false
        audioManager.setCallback(this)
        // Prepare arguments: audio_type 2 for recorded audio or 1 for TTS, and the source id. The
        // mark is omitted for a DownloadMark. CUR_CHAPTER_ID defaults to -1 when absent.
        audioManager.prepare(this, Bundle().apply {
            putInt(
                    "audio_type", when (audioDetailInfo.audioType) {
                "[@audio_real]" -> 2
                else -> 1
            })
            putString("source_id", audioDetailInfo.id) // 书籍id
            if (localMark !is DownloadMark) {
                putSerializable(LOCAL_MARK, localMark)
            }
            putInt(CUR_CHAPTER_ID, intentExtras?.getInt(CUR_CHAPTER_ID, -1) ?: -1)
        })
    }

    private fun refreshDetailUI() {
        Logger.i("QRAudioActivity", "refreshDetailUI | isYoungMode = $youngMode")
        if (youngMode) {
            findViewById<EmptyView>(R.id.ev_young_mode).visibility = View.VISIBLE
            findViewById<ScrollView>(R.id.sv_content).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_more_btn).visibility = View.GONE
        } else {
            findViewById<EmptyView>(R.id.ev_young_mode).visibility = View.GONE
            findViewById<ScrollView>(R.id.sv_content).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_more_btn).visibility = if (audioDetailInfo.hideMoreButton) View.GONE else View.VISIBLE
            // The play mode is copied from the manager on each redraw, so the bound data shows the
            // manager's current mode.
            audioDetailInfo.playMode = audioManager.playMode
            detailView?.bindData(audioDetailInfo)
        }
    }

    private fun refreshRecBookUI() {
        Logger.i("QRAudioActivity", "refreshRecBookUI | bookCount = ${recBookList.size}", true)
        if (recBookList.isEmpty()) {
            recBookView?.setVisibility(View.GONE)
        } else {
            recBookView?.setVisibility(View.VISIBLE)
            // Passes a copy of the list, so a later clear in requestRecBook does not change data
            // already bound to the view.
            recBookView?.bindData(recBookList.toMutableList(), "猜你喜欢听")
        }
    }

    /**
     * Handler messages: 1000 redraws the detail, 1001 redraws the recommendations, 1002 starts the
     * plugin and audio setup, and 1003 shows its String obj as a toast. Other codes return false.
     */
    override fun handleMessageImp(msg: Message?): Boolean {
        when (msg?.what) {
            1000 -> {
                refreshDetailUI()
            }

            1001 -> {
                refreshRecBookUI()
            }

            1002 -> {
                downloadTtsPlugin()
            }

            1003 -> {
                (msg.obj as String?)?.run {
                    ReaderToast.makeText(this@QRAudioActivity, this, Toast.LENGTH_SHORT).show()
                }
            }

            else -> return false
        }
        return true
    }

    override fun createDialog(id: Int, bundle: Bundle?): Dialog? {
        // Dialog 304 asks whether to add the book to the shelf on exit. Yes adds it and closes the
        // page, and No just closes it.
        if (id == 304) {
            return (ReaderDialogFactory.create(this, id, Bundle().apply { putString("message", getString(R.string.add_to_bookshelf_tip)) })).apply {
                setPositiveButton(R.string.fr) { dialog, which ->
                    addBookToShelf()
                    finish()
                    EventTrackAgent.trackDialogButtonClick(dialog, which)
                }
                setNegativeButton(R.string.aw) { dialog, which ->
                    finish()
                    EventTrackAgent.trackDialogButtonClick(dialog, which)
                }
                setStatistical(DefaultPageStat(audioDetailInfo.id))
            }.mDialog
        }
        return super.createDialog(id, bundle)
    }

    fun addBookToShelf(needLogin: Boolean = true, showTip: Boolean = true) {
        // Without login, the add is deferred to a login next-task that reruns this method with
        // default arguments when login reports status 1.
        if (needLogin && LoginManager.isLoggedIn().not()) {
            setLoginNextTask(object : ILoginNextTask {
                override fun onNextStep(status: Int) {
                    if (status == 1) {
                        addBookToShelf()
                    }
                }

            })
            startLogin()
        } else {
            val dotStr = intentExtras?.getString("stat_params", null)
            if (dotStr != null && audioDetailInfo.ttsBook.id.isNotBlank()) {
                ChannelReporter.getInstance().report(ChannelStatParams(audioDetailInfo.ttsBook.id, dotStr))
            }
            // The last argument is true for every type except recorded audio. The page marks
            // itself as on the shelf right away and redraws, without waiting for a result.
            JSAddToBookShelf(this).audioAddBookByIdWithCallBack(
                    audioDetailInfo.ttsBook.id,
                    audioDetailInfo.realBook.id,
                    audioDetailInfo.ttsBook.name,
                    audioDetailInfo.realBook.name,
                    audioDetailInfo.audioType != "[@audio_real]"
            )
            audioDetailInfo.isInBookShelf = true
            YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
            if (showTip) {
                YWHandlerMsgUtil.sendMessage(
                        handler,
                        YWHandlerMsgUtil.MessageBuilder(handler, 1003)
                                .setObj(getString(R.string.g6))
                                .build()
                )
            }
        }
        Logger.i("QRAudioActivity", "addBookToShelf | audioType = ${audioDetailInfo.audioType}", true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun handleExit() {
        // The audio manager may consume the exit first. Imported books close directly. Otherwise
        // the shelf database decides between the add-to-shelf dialog and finishing.
        if (audioManager.interceptExit()) return
        if (localMark != null && localMark!!.bookId <= 0) {
            finish()
            return
        }
        if (BookshelfDbHelper.getInstance().getAudioMark(audioDetailInfo.ttsBook.id, audioDetailInfo.realBook.id) == null) {
            showFragmentDialog(304)
        } else {
            finish()
        }
    }

    override fun finish() {
        // When opened with "need_back_main_act", the main activity is started before this page
        // closes.
        if (intent.getBooleanExtra("need_back_main_act", false)) {
            JumpActivityUtil.goMain(this, null)
        }
        // Recorded audio always saves a listening-history entry, while TTS saves one only when it
        // has an id.
        if (audioDetailInfo.audioType == "[@audio_real]") {
            ListenHistoryHandler.getInstance().saveRealHistory(2, audioDetailInfo.id, audioDetailInfo.title)
        } else if (audioDetailInfo.id.isNotBlank()) {
            ListenHistoryHandler.getInstance().saveTtsHistory(audioDetailInfo.id, audioDetailInfo.title, audioDetailInfo.realBook.id)
        }
        disableUseAnimation()
        super.finish()
        overridePendingTransition(0, R.anim.bd)
    }

    override fun onPause() {
        super.onPause()
        audioManager.onPause()
    }

    override fun onDestroy() {
        audioManager.release()
        try {
            // Registration happens only after the trial-mode check passes, so the receiver may not
            // be registered here.
            unregisterReceiver(loginReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The timer holder is cleared only if it still points at this page's listener, so a
        // listener set by another page is kept.
        if (AudioTimerHolder.timerListener == timerListener) {
            AudioTimerHolder.timerListener = null
        }
        super.onDestroy()
    }

    override fun onInitFinish(success: Boolean, reason: String?) {
        progressCancel()
        refreshTipVisibility()
        // On failure, the reason is shown only if it is not blank, and "audio_init" stays false.
        if (success.not()) {
            if (reason.isNullOrBlank().not()) {
                YWHandlerMsgUtil.sendMessage(handler,
                        YWHandlerMsgUtil.MessageBuilder(handler, 1003)
                                .setObj(reason)
                                .build()
                )
            }
            return
        }
        Logger.i("QRAudioActivity", "onInitFinish | audio is ready", true)
        requestStates["audio_init"] = true
        val info = audioManager.audioBookInfo
        // Copies the player's state, timer, speed and book info into the detail data before
        // redrawing.
        audioDetailInfo.apply {
            val state = audioManager.audioState
            audioState = state
            val millis = audioManager.timerMillis
            timerMillis = millis
            val speed = audioManager.speed
            this.speed = speed ?: ""
            applyAudioBookInfo(info)
            Logger.i("QRAudioActivity", "onInitFinish | audioState = $state, timeMillis = $millis, speed = $speed, audioBookInfo: $info", true)
        }
        YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
    }

    /**
     * Each field is filled only when the detail data left it blank, so values from the server
     * response win over the player's.
     */
    private fun applyAudioBookInfo(info: AudioBookInfo?) {
        info?.let {
            if (it.title.isNullOrBlank().not() && audioDetailInfo.title.isBlank()) {
                audioDetailInfo.title = it.title!!
            }
            if (it.author.isNullOrBlank().not() && audioDetailInfo.author.isBlank()) {
                audioDetailInfo.author = it.author!!
            }
            if (it.coverUrl.isNullOrBlank().not() && audioDetailInfo.coverUrl.isBlank()) {
                audioDetailInfo.coverUrl = it.coverUrl!!
            }
        }
    }

    private fun refreshTipVisibility() {
        if (AppConfigTimestamp.AudioConfig.isVoiceTipShown()) {
            findViewById<Group>(R.id.group_tip).visibility = View.GONE
            return
        }
        // Counts the voices on offer: the TTS voices for the text book, plus 1 when a recorded
        // reader name exists. For example, 2 TTS voices plus a reader gives 3, so the tip shows. A
        // single voice hides it.
        val audioCount = 0 + (if (audioDetailInfo.ttsBook.id.isNotBlank()) audioManager.getTtsVoiceCount(audioDetailInfo.ttsBook.id) else 0) +
                (if (audioDetailInfo.realBook.authorName.isNotBlank()) 1 else 0)
        if (audioCount > 1) {
            val tipBg = BubbleDrawable(ContextCompat.getColor(this, R.color.fz), YWCommonUtil.dpToPx(8.0f), 3, 1, 0, YWCommonUtil.dpToPx(16.0f), YWCommonUtil.dpToPx(8.0f))
            findViewById<TextView>(R.id.tv_tip).background = tipBg
            findViewById<Group>(R.id.group_tip).visibility = View.VISIBLE
            // The tip is marked shown as soon as it appears, so it shows at most once however it
            // is dismissed.
            AppConfigTimestamp.AudioConfig.markVoiceTipShown()
            findViewById<View>(R.id.view_tip_mask).setOnClickListener { v: View? ->
                findViewById<Group>(R.id.group_tip).visibility = View.GONE
                EventTrackAgent.onClick(v)
            }
        } else {
            findViewById<Group>(R.id.group_tip).visibility = View.GONE
        }
    }

    private fun reportPageEvent() {
        // Reports "event_P108" for TTS and "event_P112" for any other type, unless the detail data
        // turns reporting off.
        if (!audioDetailInfo.needReportEvent) {
            return
        }
        if (audioDetailInfo.audioType == "[@audio_tts]") {
            RDM.stat("event_P108", null, ReaderApplication.getApplicationImp())
        } else {
            RDM.stat("event_P112", null, ReaderApplication.getApplicationImp())
        }
    }

    override fun onPlayProgressChanged(offset: Long, duration: Long) {
        audioDetailInfo.apply {
            // Redraws only when the offset or duration has changed.
            if (playOffset != offset || playDuration != duration) {
                Logger.i("QRAudioActivity", "onPlayProgressChanged | offset = $offset, duration = $duration")
                playOffset = offset
                playDuration = duration
                YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
            }
        }
    }

    override fun onDownloadProgressChanged(offset: Long, duration: Long) {
        // The download progress is a 0..1 ratio: 512 of 1024 gives 0.5. A redraw is sent only when
        // the ratio changes.
        val ratio = offset.toFloat() / duration
        audioDetailInfo.apply {
            if (downloadProgress != ratio) {
                Logger.i("QRAudioActivity", "onDownloadProgressChanged | offset = $offset, duration = $duration")
                downloadProgress = ratio
                YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
            }
        }
    }

    override fun onObtainChapterList(chapterList: List<Any>?, type: Int) {
        Logger.i("QRAudioActivity", "onObtainChapterList | count = ${chapterList?.size}, type = $type", true)
        // Stores the list and its type, which the catalog button checks against 0..3, then fills
        // any blank title, author or cover from the player.
        audioDetailInfo.updateChapterList(chapterList, type)
        audioDetailInfo.chapterInfo = audioManager.chapterInfo
        requestStates["chapter_list"] = true
        applyAudioBookInfo(audioManager.audioBookInfo)
        YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
    }

    override fun onObtainBuyRecordSuccess(payedChapterIds: List<Int>) {
        Logger.i("QRAudioActivity", "onObtainBuyRecordSuccess | payedChapterIds = $payedChapterIds", true)
        getChapterListDialog(null, null, false, null, null, payedChapterIds)
    }

    override fun onBuyWholeBook() {
        Logger.i("QRAudioActivity", "onBuyWholeBook", true)
        getChapterListDialog(null, null, false, null, true, null)
    }

    override fun onChangeAudioState(audioState: Int) {
        Log.d("QRAudioActivity", "onChangeAudioState() called with: audioState = $audioState")
        if (audioManager.isCopyrightValid.not() && copyrightWarningShown.not()) {
            YWHandlerMsgUtil.sendMessage(handler,
                    YWHandlerMsgUtil.MessageBuilder(handler, 1003)
                            .setObj("版权限制，本书不支持人声朗读")
                            .build()
            )
            audioManager.stop()
            finish()
            copyrightWarningShown = true
            return
        }
        if (audioManager.isCopyrightValid.not()) {
            audioManager.stop()
            finish()
            return
        }
        audioDetailInfo.audioState = audioState
        audioDetailInfo.chapterInfo = audioManager.chapterInfo
        YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
    }

    override fun onVoiceChange(audioType: Int) {
        Logger.i("QRAudioActivity", "onVoiceChange | audioType = $audioType", true)
        YWHandlerMsgUtil.sendEmptyMessage(handler, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results: 20002 reloads the detail and refreshes buy state 0. 1 adds the book to the
        // shelf silently and refreshes buy state 0. 60001 refreshes buy state 1. 11002 comes back
        // from voice settings.
        when (requestCode) {
            20002 -> {
                requestAudioDetail()
                audioManager.refreshBuyState(0)
            }
            1 -> {
                addBookToShelf(false, false)
                audioManager.refreshBuyState(0)
            }
            60001 -> {
                audioManager.refreshBuyState(1)
            }

            11002 -> {
                try {
                    // Resumes TTS and refreshes the voice dialog after the settings page.
                    // Exceptions are caught so a TTS error cannot crash the result handling.
                    TtsFacade.myFacade().resume()
                    val dialog = getOrCreateVoicesDialog()
                    dialog?.notifyDataChanged()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onPostThemeChanged() {
        // Both areas are redrawn so they pick up the new theme's resources.
        super.onPostThemeChanged()
        refreshRecBookUI()
        refreshDetailUI()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Passes window focus changes to the Matrix trace's AppMethodBeat.
        AppMethodBeat.at(this, hasFocus)
    }

}

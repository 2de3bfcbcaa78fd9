/*
 * Renders one role audio clip as a play/pause control with a lock icon, a loading spinner, a
 * looping PAG rhythm animation and a seconds label, and drives playback through the shared
 * AvPlayerManager. bindVoiceData stores the Audio, creates a fresh player event listener and picks
 * one of three looks from unlockStatus, unlockTime and login state. Clicks pass a login check and
 * the same unlock rules before handlePlayStatus starts, pauses or resumes the player. Player and
 * error callbacks write playStatus back into the bound Audio object and redraw the child views, so
 * that object holds the state the next bind or click reads. Listeners are added only through
 * setPlayerListeners and are removed on every rebind and on detach.
 */
package com.xx.reader.ugc.role.widget

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.event.OnErrorEventListener
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.Event
import com.qq.reader.statistics.OnClickEventListener
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.xx.reader.ugc.role.AvPlayerManager
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import org.libpag.PAGView

/**
 * Extends HookRelativeLayout; the JvmOverloads constructors let the view be built from code or
 * inflated from XML with the GoldVoiceView styleable attributes.
 */
class GoldVoiceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookRelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced on every bindVoiceData call and null until the first bind, so adding or removing it
     * before then passes null to AvPlayerManager.
     */
    private var playerEventListener: OnPlayerEventListener? = null

    /**
     * Kept by reference: player callbacks change its playStatus and currentProgress, so a later
     * bind of the same object sees the last status the player reported.
     */
    private var audio: RoleDocumentBean.RoleAudio.Audio? = null
    // 是否显示播放时长
    var showProgress: Boolean = true
    /**
     * init overwrites this from XML and applies it once with setBackgroundResource, so assigning
     * it afterwards does not change the background.
     */
    var bgResId: Int = R.drawable.bg_view_gold_voice_r20
    /**
     * Shown whenever the player is not started, paused, buffering, stopped or failed; it is read
     * each time a state is drawn, so a change applies at the next state change.
     */
    var ivPlayResId: Int = R.drawable.ic_voice_play
    /**
     * Shown while audio plays; it is set on the prepared and resume events, in the playing bind
     * state and by setViewBackgroundResource.
     */
    var ivPauseResId: Int = R.drawable.ic_voice_pause
    /**
     * Used only by the need-more-power state; the plain locked state always uses ic_voice_lock
     * instead.
     */
    var needMorePowerIvResId: Int = R.drawable.ic_voice_lock
    // 播放时长的文字颜色
    @ColorInt
    var tvDurationColor: Int = Color.WHITE
    /**
     * 区分来自哪个页面的
     */
    var from: Int = -1

    // 锁图标
    private var ivLock: ImageView? = null
    // 加载进度条
    private var progressBar: ProgressBar? = null
    // 播放节奏
    private var pagViewRhythm: PAGView? = null
    // 播放时长
    private var tvDuration: TextView? = null
    // 播放/暂停图标
    private var ivPlayPause: ImageView? = null

    /**
     * Order matters here: the layout must be inflated before findViewById, and the PAG view must
     * be found before setPageFilePath, otherwise the path is applied to a null view and skipped by
     * the safe calls.
     */
    init {
        // 加载布局文件
        inflate(context, R.layout.view_gold_voice, this)
        // The indices passed to the getters below are positions in the GoldVoiceView styleable
        // array; each getter returns the given default when that attribute is absent.
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.GoldVoiceView)
        // If a getter throws, the fields not yet read keep their property defaults, and the array
        // is still read for the PAG path and recycled below.
        try {
            // 获取背景图片
            bgResId = array.getResourceId(0, R.drawable.bg_view_gold_voice_r20)
            // 获取播放图片
            ivPlayResId = array.getResourceId(4, R.drawable.ic_voice_play)
            // 获取暂停图片
            ivPauseResId = array.getResourceId(3, R.drawable.ic_voice_pause)
            // 获取需要更多人气值的锁的图片
            needMorePowerIvResId = array.getResourceId(1, R.drawable.ic_voice_lock)
            // 获取播放时长文字颜色
            tvDurationColor = array.getColor(5, YWResUtil.getColor(context, R.color.palette_neutral_100))
        } catch (e: Exception) {
            Logger.i("GoldVoiceView", "获取自定义属性异常")
        }
        // 设置背景图片
        setBackgroundResource(bgResId)
        // 获取Pag文件路径
        val getPagViewRhythmAsset: String = array.getString(2) ?: "assets://pag/sound_wave_white.pag"
        // 释放TypedArray以避免资源泄漏
        array.recycle()
        // 初始化视图
        ivLock = findViewById(R.id.iv_lock)
        progressBar = findViewById(R.id.progress_bar_loading)
        pagViewRhythm = findViewById(R.id.pag_view_rhythm)
        pagViewRhythm?.setRepeatCount(-1)
        // Applies the XML path or, when that attribute is absent, the white sound-wave asset
        // chosen above.
        setPageFilePath(getPagViewRhythmAsset)
        tvDuration = findViewById(R.id.tv_duration)
        ivPlayPause = findViewById(R.id.iv_play_pause)
        // 设置监听器
        setListeners(context)
    }

    /**
     * 处理播放按钮点击事件
     */
    var onClickCallback: IClickCallBack? = null
    /**
     * 根据当前播放状态处理播放、暂停或停止操作，并在点击播放时执行指定的回调
     */
    private fun handlePlayStatus(audio: RoleDocumentBean.RoleAudio.Audio) {
        // Only three statuses act; a click while the status is buffering falls through the when
        // and does nothing, so loading is not interrupted.
        val status = audio.playStatus
        when (status) {
            // onClickCallback fires only for a fresh start, after playback was requested, never
            // for pause or resume.
            RoleDocumentBean.RoleAudio.Audio.statusNotStart -> {
                // 开始播放
                startPlayback()
                onClickCallback?.onClick()
            }
            RoleDocumentBean.RoleAudio.Audio.statusPlaying -> {
                // 正在播放，点击暂停
                pausePlayback()
            }
            RoleDocumentBean.RoleAudio.Audio.statusPaused -> {
                // 已暂停，点击继续播放
                resumePlayback()
            }
        }
    }

    /**
     * 切换到需要更高人气值的状态
     */
    private fun showNeedPowerState() {
        // 设置播放按钮可点击
        ivPlayPause?.isEnabled = true

        // 显示锁图标
        ivLock?.visibility = View.VISIBLE

        // 隐藏进度条
        progressBar?.visibility = View.GONE

        // 隐藏Pag视图
        pagViewRhythm?.apply {
            // INVISIBLE hides the animation but keeps its layout space, unlike GONE used for the
            // spinner.
            visibility = View.INVISIBLE
            stop()  // 停止显示
        }

        // 显示或隐藏时长
        if (showProgress) {
            tvDuration?.visibility = View.VISIBLE
            // The label shows the full clip length, e.g. a duration of 15 gives "15s".
            tvDuration?.text = "${audio?.duration}s"
        }
        // The colour is applied even when showProgress is false and the label is not made visible.
        tvDuration?.setTextColor(tvDurationColor)

        // 设置锁定图标和播放按钮图标
        ivLock?.setImageResource(needMorePowerIvResId)
        ivPlayPause?.setImageResource(ivPlayResId)

        // 根据来源设置透明度
        if (from == 1) {
            // from == 1 dims the need-power state to the same 0.4 alpha as the locked state; any
            // other value keeps the view fully opaque.
            this.alpha = 0.4f
        } else {
            this.alpha = 1f
        }
    }

    /**
     * 处理锁定状态，禁用播放按钮。
     */
    private fun showLockedState() {

        // 禁用播放按钮
        ivPlayPause?.isEnabled = false

        // 显示锁
        ivLock?.visibility = View.VISIBLE

        // 隐藏加载进度条
        progressBar?.visibility = View.GONE

        // 隐藏Pag视图
        pagViewRhythm?.apply {
            visibility = View.INVISIBLE
            stop()  // 停止显示
        }

        // 隐藏或显示音频的时长
        if (showProgress) {
            // As in the need-power state the label shows the full duration, but here the text
            // colour and play icon are left as they were, from is ignored, and the button is
            // disabled so clicks never reach the debounced listener.
            tvDuration?.visibility = View.VISIBLE
            tvDuration?.text = "${audio?.duration}s"
        }

        // 设置锁图标为锁定图标
        ivLock?.setImageResource(R.drawable.ic_voice_lock)
        // 设置透明度为锁定状态的透明度
        this.alpha = 0.4f
    }

    /**
     * 创建新的 OnPlayerEventListener 实例，用于处理播放事件。
     * @return OnPlayerEventListener 返回一个 OnPlayerEventListener 实例。
     */
    private fun getNewOnPlayerEventListener(): OnPlayerEventListener {
        // The returned listener captures this view and reads the audio field at event time; each
        // branch updates audio.playStatus and the child views together so the model and the UI
        // agree.
        return object : OnPlayerEventListener {
            override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
                when (eventCode) {
                    // Data source set means loading has begun: the status becomes buffering and
                    // the spinner replaces the animation until the prepared or start event.
                    OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET -> {
                        // 收到了播放器状态变化的事件了
                        Logger.i(
                            "GoldVoiceView",
                            "hashcode ${this@GoldVoiceView.hashCode()} " +
                                    "收到了播放器状态变化的事件了 PLAYER_EVENT_ON_DATA_SOURCE_SET：" +
                                    " = $eventCode"
                        )
                        audio?.apply {
                            playStatus = RoleDocumentBean.RoleAudio.Audio.statusBuffering
                        }
                        progressBar?.visibility = View.VISIBLE
                        pagViewRhythm?.visibility = View.INVISIBLE
                    }

                    // Prepared is treated as playing: the spinner is hidden, the animation shown
                    // and started, and the pause icon set.
                    OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED -> {
                        // 收到调用解码准备好了的事件
                        Logger.i(
                            "GoldVoiceView",
                            "hashcode ${this@GoldVoiceView.hashCode()} " +
                                    "收到调用解码准备好了的事件："
                                    +
                                    "PLAYER_EVENT_ON_PREPARED = $eventCode"
                        )
                        audio?.apply {
                            playStatus = RoleDocumentBean.RoleAudio.Audio.statusPlaying
                        }
                        progressBar?.visibility = View.INVISIBLE
                        pagViewRhythm?.visibility = View.VISIBLE
                        // isPlaying() != false is true both when the animation runs and when the
                        // view is null, so play() is only called on an existing, stopped
                        // animation.
                        if (pagViewRhythm?.isPlaying() != false) {
                            Logger.i(
                                "GoldVoiceView",
                                "hashcode ${this@GoldVoiceView.hashCode()} " +
                                        "收到调用解码准备好了的事件：" +
                                        "pagViewRhythm = ${pagViewRhythm?.hashCode() ?: 0} 正在播放"
                            )
                        } else {
                            Logger.i(
                                "GoldVoiceView",
                                "hashcode ${this@GoldVoiceView.hashCode()} " +
                                        "收到调用解码准备好了的事件： pagViewRhythm = " +
                                        "${pagViewRhythm?.hashCode() ?: 0} 没有播放"
                            )
                            pagViewRhythm?.play()
                        }
                        ivPlayPause?.setImageResource(ivPauseResId)
                    }

                    // Start only swaps the spinner for the animation; it neither changes
                    // playStatus nor starts the animation, which the prepared event or a later
                    // timer tick does.
                    OnPlayerEventListener.PLAYER_EVENT_ON_START -> {
                        Logger.i(
                            "GoldVoiceView",
                            "hashcode ${this@GoldVoiceView.hashCode()} " +
                                    "收到调用player.start方法事件：" +
                                    "PLAYER_EVENT_ON_START = $eventCode"
                        )
                        progressBar?.visibility = View.INVISIBLE
                        pagViewRhythm?.visibility = View.VISIBLE
                    }

                    // Completion only logs; the reset to not started happens on the stop event.
                    OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE -> {
                        Logger.i(
                            "GoldVoiceView",
                            "hashcode ${this@GoldVoiceView.hashCode()} " +
                                    "收到播放完成事件：" +
                                    "PLAYER_EVENT_ON_PLAY_COMPLETE = $eventCode"
                        )
                    }

                    // Stop restores the initial look: status not started, animation visible but
                    // stopped, play icon shown, and the label reset from the countdown back to the
                    // full duration.
                    OnPlayerEventListener.PLAYER_EVENT_ON_STOP -> {
                        Logger.i(
                            "GoldVoiceView",
                            "hashcode ${this@GoldVoiceView.hashCode()} " +
                                    "收到播放停止事件：" +
                                    "PLAYER_EVENT_ON_STOP = $eventCode"
                        )
                        audio?.apply {
                            playStatus = RoleDocumentBean.RoleAudio.Audio.statusNotStart
                        }
                        pagViewRhythm?.visibility = View.VISIBLE
                        pagViewRhythm?.stop()
                        progressBar?.visibility = View.INVISIBLE
                        ivPlayPause?.visibility = View.VISIBLE
                        ivPlayPause?.setImageResource(ivPlayResId)
                        if (showProgress) {
                            tvDuration?.text = "${audio?.duration}s"
                        }
                    }

                    // Pause keeps the animation visible but frozen and leaves the countdown label
                    // at its last value, so resume continues from what the user saw.
                    OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE -> {
                        Logger.i(
                            "GoldVoiceView",
                            "hashcode ${this@GoldVoiceView.hashCode()} " +
                                    "收到播放暂停事件：" +
                                    "PLAYER_EVENT_ON_PAUSE = $eventCode"
                        )
                        audio?.apply {
                            playStatus = RoleDocumentBean.RoleAudio.Audio.statusPaused
                        }
                        progressBar?.visibility = View.INVISIBLE
                        pagViewRhythm?.visibility = View.VISIBLE
                        pagViewRhythm?.stop()
                        ivPlayPause?.visibility = View.VISIBLE
                        ivPlayPause?.setImageResource(ivPlayResId)
                    }

                    // Resume sets playing again and restarts the animation only if it was stopped.
                    OnPlayerEventListener.PLAYER_EVENT_ON_RESUME -> {
                        Logger.i(
                            "GoldVoiceView",
                            "hashcode ${this@GoldVoiceView.hashCode()} " +
                                    "收到播放resume事件：" +
                                    "PLAYER_EVENT_ON_RESUME = $eventCode"
                        )
                        audio?.apply {
                            playStatus = RoleDocumentBean.RoleAudio.Audio.statusPlaying
                        }
                        progressBar?.visibility = View.INVISIBLE
                        pagViewRhythm?.visibility = View.VISIBLE
                        if (pagViewRhythm?.isPlaying() == false) {
                            pagViewRhythm?.play()
                        }
                        ivPlayPause?.visibility = View.VISIBLE
                        ivPlayPause?.setImageResource(ivPauseResId)
                    }

                    // Mid-playback buffering reuses the buffering status, so a click during it is
                    // ignored by handlePlayStatus.
                    OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START -> {
                        Logger.i(
                            "GoldVoiceView",
                            "hashcode ${this@GoldVoiceView.hashCode()} " +
                                    "收到缓冲开始事件：" +
                                    "PLAYER_EVENT_ON_BUFFERING_START = $eventCode"
                        )
                        audio?.apply {
                            playStatus = RoleDocumentBean.RoleAudio.Audio.statusBuffering
                        }
                        progressBar?.visibility = View.VISIBLE
                        pagViewRhythm?.visibility = View.INVISIBLE
                    }

                    // Buffering end assumes playback continues and sets playing without touching
                    // the animation or the icon.
                    OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END -> {
                        Logger.i(
                            "GoldVoiceView",
                            "hashcode ${this@GoldVoiceView.hashCode()} " +
                                    "收到缓冲结束事件：" +
                                    "PLAYER_EVENT_ON_BUFFERING_END = $eventCode"
                        )
                        audio?.apply {
                            playStatus = RoleDocumentBean.RoleAudio.Audio.statusPlaying
                        }
                        progressBar?.visibility = View.INVISIBLE
                        pagViewRhythm?.visibility = View.VISIBLE
                    }

                    // Each tick restarts the animation when it is not running, so it keeps moving
                    // even though the start and buffering-end events only make it visible.
                    OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE -> {
                        val pagView = pagViewRhythm
                        if (pagView != null) {
                            if (pagView.isPlaying()) {
                                Logger.i(
                                    "GoldVoiceView",
                                    "pagViewRhythm 正在播放 ${pagView.isAttachedToWindow()}"
                                )
                            } else {
                                Logger.i(
                                    "GoldVoiceView",
                                    "pagViewRhythm 没有在播放，启动播放 ${pagView.isAttachedToWindow()}"
                                )
                                pagView.play()
                            }
                        }
                        // int_arg1 and int_arg2 are read as the current position and the total
                        // length, in milliseconds given the division by 1000 below.
                        if (bundle != null && showProgress) {
                            val cp = bundle.getInt("int_arg1")
                            val dur = bundle.getInt("int_arg2")
                            // 剩余秒数
                            val progressNum = (dur - cp) / 1000
                            // Integer division truncates: position 12500 of 30000 leaves 17500 ms,
                            // shown as "17s"; the same number is stored in currentProgress as a
                            // string.
                            this@GoldVoiceView.audio?.currentProgress = progressNum.toString()
                            tvDuration?.text = "${progressNum}s"
                        }
                    }

                }
            }
        }
    }

    /**
     * 设置可以收听状态的方法，用于处理音频的播放、缓冲和暂停等状态变化。
     * @param audio 音频对象，包含音频的URL、播放状态等信息。
     */
    private fun setCanListenStatus(audio: RoleDocumentBean.RoleAudio.Audio) {
        // 允许点击播放按钮
        ivPlayPause?.isEnabled = true

        // The lock is hidden with GONE in every unlocked case, and the button is re-enabled after
        // a possible locked state from an earlier bind.
        ivLock?.visibility = View.GONE

        // 判断是否需要显示时长，并设置相应的TextView
        if (showProgress) {
            tvDuration?.visibility = View.VISIBLE
            tvDuration?.setTextColor(tvDurationColor)
            // This uses durationText, while the locked states and the stop event use duration.
            tvDuration?.text = "${audio.durationText}s"  // 设置显示的时长
        }

        // 根据播放状态显示或隐藏进度条
        when (audio.playStatus) {
            // Not started attaches no player listener, so events from other playback do not reach
            // this view until startPlayback registers them.
            RoleDocumentBean.RoleAudio.Audio.statusNotStart -> {
                // 播放未开始状态
                progressBar?.visibility = View.INVISIBLE
                pagViewRhythm?.visibility = View.VISIBLE
                pagViewRhythm?.stop()
                ivPlayPause?.setImageResource(ivPlayResId)
            }

            // Playing, paused and buffering attach the fresh listener from bindVoiceData so the
            // view keeps following playback that is already in progress.
            RoleDocumentBean.RoleAudio.Audio.statusPlaying -> {
                // 播放中状态
                progressBar?.visibility = View.INVISIBLE
                pagViewRhythm?.visibility = View.VISIBLE
                if (pagViewRhythm?.isPlaying() == false) {
                    pagViewRhythm?.play()
                }
                ivPlayPause?.setImageResource(ivPauseResId)
                setPlayerListeners()
            }

            RoleDocumentBean.RoleAudio.Audio.statusPaused -> {
                // 暂停状态
                progressBar?.visibility = View.INVISIBLE
                pagViewRhythm?.visibility = View.VISIBLE
                pagViewRhythm?.stop()
                ivPlayPause?.setImageResource(ivPlayResId)
                // A paused audio needs the listeners too, so that a resume reaches this view.
                setPlayerListeners()
            }

            // Buffering shows the spinner with the play icon; the prepared event later switches to
            // the pause icon.
            RoleDocumentBean.RoleAudio.Audio.statusBuffering -> {
                progressBar?.visibility = View.VISIBLE
                pagViewRhythm?.visibility = View.INVISIBLE
                pagViewRhythm?.stop()
                ivPlayPause?.setImageResource(ivPlayResId)
                Logger.i(
                    "GoldVoiceView",
                    "${hashCode()}缓冲状态下设置播放监听器"
                )
                setPlayerListeners()
            }
        }

        // Unlocked views are always fully opaque, undoing the 0.4 dim the locked states may have
        // set on this view.
        this.alpha = 1.0f
    }

    /**
     * 设置监听器以响应用户交互。
     * @param context 用于检查网络和弹出提示的上下文。
     */
    private fun setListeners(context: Context) {
        // 当播放/暂停按钮被点击时，处理播放状态的变化
        ivPlayPause?.setOnClickListener(
            object : INoDoubleOnClickListener() {
                // The gates run in order: login first, then a network toast, then the unlock
                // rules; only a logged-in click can change playback.
                override fun onDebouncedClick(v: View?) {
                    Logger.i("GoldVoiceView", "onNoDoubleClick ${this@GoldVoiceView.hashCode()}")
                    // When not logged in, it posts xx_gold_voice_login_event and, if the top
                    // activity is a ReaderBaseActivity, queues a task for after login and starts
                    // login; this click itself never plays.
                    if (!LoginManager.isLogin()) {
                        val topActivity = ReaderApplication.getInstance()?.topAct
                        LiveDataBus.getInstance().with("xx_gold_voice_login_event").postValue(true)
                        (topActivity as? ReaderBaseActivity)?.apply {
                            setLoginNextTask { loginState ->
                                when {
                                    // Only loginState 1 acts, and only for from == 1, which posts
                                    // the adapter login event; every other state or source does
                                    // nothing.
                                    loginState == 1 -> {
                                        if (this@GoldVoiceView.from == 1) {
                                            LiveDataBus.getInstance().with("xx_gold_voice_adapter_login_event").postValue(true)
                                        }
                                    }
                                }
                            }
                            startLogin()
                        }
                        return
                    }
                    // The toast does not stop the click: execution continues into the unlock
                    // checks below.
                    if (!YWNetUtil.isNetworkAvailable(context)) {
                        ReaderToast.makeTextWithMessage(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                    audio?.run {
                        when (unlockStatus) {
                            // These rules mirror bindVoiceData: 1 plays, 2 plays only once
                            // unlockTime is 0 or less, 3 only logs; a null audio or any other
                            // status does nothing.
                            1 -> {
                                handlePlayStatus(this)
                                return
                            }

                            2 -> {
                                // 解锁时间不大于0时，直接处理播放状态
                                if (unlockTime <= 0) {
                                    handlePlayStatus(this)
                                }
                            }

                            3 -> {
                                Logger.i("GoldVoiceView", "人气值不够不允许播放。")
                            }
                        }
                    }
                }
            }
        )

        // The statistics hook branches on playStatus but adds nothing for any status.
        StatisticsBinder.setClickEventListener(ivPlayPause,
            object : OnClickEventListener {
                override fun onClickEvent(view: View?, event: Event?) {
                    // 按播放状态区分点击，各状态均不附加统计参数
                    when (audio?.playStatus) {
                        RoleDocumentBean.RoleAudio.Audio.statusNotStart -> {
                        }
                        RoleDocumentBean.RoleAudio.Audio.statusPaused -> {
                        }
                        RoleDocumentBean.RoleAudio.Audio.statusPlaying -> {
                        }
                    }
                }
            })
    }

    /**
     * 绑定语音数据到视图
     *
     * @param voiceData 语音数据相关信息的类对象
     */
    fun bindVoiceData(voiceData: RoleDocumentBean.RoleAudio.Audio) {
        Logger.i("GoldVoiceView", "this hashcode = ${this.hashCode()} bindVoiceData")
        // Any unlockStatus other than 1, 2 or 3 leaves the child views exactly as the previous
        // bind drew them.
        this.audio = voiceData
        // The previous listener is removed before a fresh one replaces it on every bind.
        removePlayerListeners()
        // The old listener was removed above; this new one is only attached later, by
        // setCanListenStatus or startPlayback.
        playerEventListener = getNewOnPlayerEventListener()
        // 判断解锁状态并执行相应操作
        if (voiceData.unlockStatus == 1) {
            // 解锁状态为1时的处理：视为可听状态
            setCanListenStatus(voiceData)
        } else if (voiceData.unlockStatus == 2) {
            // 解锁状态为2时的处理：根据解锁时间决定是否可听
            if (voiceData.unlockTime <= 0L) {
                setCanListenStatus(voiceData)
            } else {
                showLockedState()
            }
        } else if (voiceData.unlockStatus == 3) {
            // 解锁状态为3时的处理：如果用户已登录，视为需要更多人气值状态，否则视为可听状态
            if (LoginManager.isLogin()) {
                // Logged-in users with status 3 see the need-more-power lock; logged-out users see
                // the listenable look, and their click goes to login first.
                showNeedPowerState()
            } else {
                setCanListenStatus(voiceData)
            }
        }
    }

    /**
     * 设置背景资源。
     */
    fun setViewBackgroundResource() {
        // Only switches the button to the pause image; playStatus and the other child views are
        // unchanged.
        ivPlayPause?.setImageResource(ivPauseResId)
    }

    /**
     * 暂停播放
     */
    fun pausePlayback() {
        // Only asks the shared player to pause; the icon and status change when the pause event
        // arrives.
        AvPlayerManager.pause()
    }

    /**
     * 移除播放器事件监听器和错误事件监听器。
     */
    fun removePlayerListeners() {
        // Both removals target the shared manager, so a rebound or detached view stops reacting to
        // whatever audio is playing.
        AvPlayerManager.removePlayerEventListener(playerEventListener)
        AvPlayerManager.removeErrorEventListener(errorEventListener)
    }

    /**
     * 恢复播放
     */
    fun resumePlayback() {
        // Only asks the shared player to resume; the view updates on the resume event.
        AvPlayerManager.resume()
    }

    /**
     * 开始播放音频。
     */
    fun startPlayback() {
        AvPlayerManager.reset()
        // Listeners are added before play so the early data-source-set event already reaches this
        // view.
        setPlayerListeners()
        val dataSource = DataSource().apply {
            // A null audio gives a data source whose data is null.
            setData(audio?.audioUrl)
        }
        AvPlayerManager.play(dataSource)
    }

    /**
     * Set through onClickCallback and called only when a click starts fresh playback.
     */
    interface IClickCallBack {
        /**
         * 点击事件
         */
        fun onClick()
    }

    /**
     * 当视图从窗口分离时调用，移除播放器监听并停止节奏动画。
     */
    override fun onDetachedFromWindow() {
        // Detach removes the listeners and stops the animation but does not pause the player, so
        // audio may keep playing; a later bind with a playing status attaches a listener again.
        super.onDetachedFromWindow()

        // 移除播放器监听
        removePlayerListeners()

        // 停止节奏动画
        pagViewRhythm?.let {
            if (it.isPlaying()) {
                it.stop()
            }
        }

        // 记录资源释放日志
        Logger.i(
            "GoldVoiceView", "this hashcode = ${hashCode()}" +
                    " onDetachedFromWindow pagViewRhythm hahshcode = ${pagViewRhythm?.hashCode() ?: 0}" +
                    " is Playing == ${pagViewRhythm?.isPlaying()} "
        )
    }

    /**
     * 设置PAG文件的路径并刷新视图。
     * @param pagFileName PAG文件的名称或路径。
     */
    fun setPageFilePath(pagFileName: String) {
        // 停止当前动画
        pagViewRhythm?.stop()

        // 加载新的PAG文件
        pagViewRhythm?.setPath(pagFileName)

        // 刷新视图以应用新的内容
        pagViewRhythm?.flush()
    }

    /**
     * 设置播放器事件监听器和错误事件监听器。
     */
    fun setPlayerListeners() {
        // Adds the listener made by the last bindVoiceData together with the shared error
        // listener; before any bind the event listener is null.
        AvPlayerManager.addPlayerEventListener(
            playerEventListener
        )
        AvPlayerManager.addErrorEventListener(errorEventListener)
    }

    /**
     * 设置ProgressBar的不确定模式下的进度条颜色。
     * @param color 要设置的颜色值。
     */
    fun setProgressBarTintColor(@ColorInt color: Int) {
        // Recolours the indeterminate spinner, which is seen only while loading or buffering.
        progressBar?.indeterminateTintList =
            ColorStateList.valueOf(color)  // 设置颜色
    }

    // 播放器错误事件监听器
    private var errorEventListener: OnErrorEventListener? = object : OnErrorEventListener {
        /**
         * 当播放器发生错误时调用此方法。
         *
         * @param eventCode 错误的事件码。
         * @param bundle 错误的附加信息。
         */
        override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
            // Handles one error, then unregisters itself, so later errors are not seen until
            // setPlayerListeners adds it again.
            Logger.i(
                "GoldVoiceView", "播放器错误事件：" +
                        "eventCode = $eventCode"
            )
            // On error the status goes back to not-started and the spinner is hidden; the
            // rhythm animation stops and the play icon is shown.
            audio?.apply {
                playStatus = RoleDocumentBean.RoleAudio.Audio.statusNotStart
            }
            progressBar?.visibility = View.INVISIBLE
            pagViewRhythm?.visibility = View.VISIBLE
            pagViewRhythm?.stop()
            ivPlayPause?.setImageResource(ivPlayResId)
            // The toast uses the application's top activity and is skipped when there is none.
            val topAct = ReaderApplication.getInstance()?.topAct
            topAct?.run {
                ReaderToast.makeTextWithMessage(this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
            AvPlayerManager.removeErrorEventListener(this)
        }
    }

    companion object

}

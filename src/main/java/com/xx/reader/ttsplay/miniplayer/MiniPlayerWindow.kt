/*
 * Floating player view with a rounded background, a rotating book cover, a play/pause button and a
 * close button. Its init inflates the layout, pairs each click handler with a statistics binder
 * that fills the tracking DataSet with the book id and an element id, and starts the cover
 * rotation. Play and close clicks go to miniButtonClickListener, set by the owner, while a cover
 * click opens the player through XxTtsPlayManager. Setting bookInfo posts a cover load, and
 * updatePlayState reads the manager to choose the icon and run or pause the rotation. The animator
 * is created lazily and dropped on detach.
 */
package com.xx.reader.ttsplay.miniplayer

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.R
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toJson2
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * 听书小窗播放器
 */
class MiniPlayerWindow @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null
) : HookFrameLayout(ctx, attrs) {

    private val playOrResumeButton: ImageView
    val ivBookCover: ImageView
    private val closeButton: ImageView
    private val progressBar: ProgressBar

    init {
        // With attachToRoot true the inflated children become children of this view, so the
        // findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.xx_tts_mini_player_window, this, true)
        background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWResUtil.getDimension2(context, R.dimen.common_dp_24).toInt())
            .setSolidColor(YWResUtil.getColor(context, R.color.extension_surface_player))
            .build()

        progressBar = findViewById(R.id.mini_player_progress)
        playOrResumeButton = findViewById(R.id.mini_player_play_or_resume)
        ivBookCover = findViewById(R.id.mini_player_book_cover)
        closeButton = findViewById(R.id.mini_player_close)
        // Exposure report for the whole window, tagged as a page rather than a button.
        StatisticsBinder.bindStatistical(this) {
            reportWindowExposure(it)
        }
        closeButton.setOnClickListener {
            onCloseClick(it)
        }
        StatisticsBinder.bindStatistical(closeButton) {
            reportCloseClick(it)
        }
        playOrResumeButton.setOnClickListener {
            onPlayOrResumeClick(it)
        }
        StatisticsBinder.bindStatistical(playOrResumeButton) {
            reportPlayOrResumeClick(it)
        }
        ivBookCover.setOnClickListener {
            onBookCoverClick(it)
        }
        StatisticsBinder.bindStatistical(ivBookCover) {
            reportBookCoverClick(it)
        }
        // Rotation starts at construction before playback state is known. A following
        // updatePlayState pauses it when not playing.
        startOrResumeBookCoverAnimation()
    }

    interface OnMiniButtonClickListener {
        fun onPlayOrResume()
        fun close()
    }

    /**
     * While null, clicks are only tracked.
     */
    var miniButtonClickListener: OnMiniButtonClickListener? = null

    /**
     * Setting null keeps whatever cover is already shown. A non-null value loads its cover later
     * through post.
     */
    var bookInfo: BookInfo? = null
        set(value) {
            field = value
            if (value != null) {
                post {
                    loadBookCover(value)
                }
            }
        }

    private fun onPlayOrResumeClick(v: View) {
        miniButtonClickListener?.onPlayOrResume()
        EventTrackAgent.onClick(v)
    }

    private fun reportPlayOrResumeClick(it: DataSet?) {
        val map = HashMap<String, String>()
        // With no book the safe call gives null, and toString turns it into the string "null" in
        // the report.
        map["bid"] = bookInfo?.id.toString()
        it?.put("dt", "button")
        it?.put("did", "play_and_pause")
        it?.put("x2", "3")
        it?.put("x5", toJson2(map))
    }

    private fun onCloseClick(v: View) {
        // The listener's close runs 200 ms after the click, while the click event is tracked at
        // once.
        v.postDelayed({
            dispatchClose()
        }, 200)
        EventTrackAgent.onClick(v)
    }

    private fun reportCloseClick(it: DataSet?) {
        val map = HashMap<String, String>()
        map["bid"] = bookInfo?.id.toString()
        it?.put("dt", "button")
        it?.put("did", "close")
        it?.put("x2", "3")
        it?.put("x5", toJson2(map))
    }

    private fun dispatchClose() {
        miniButtonClickListener?.close()
    }

    private fun onBookCoverClick(v: View) {
        if (bookInfo != null) {
            // Opens the player with a null second argument only when a book is set. Otherwise the
            // click is only tracked.
            XxTtsPlayManager.start(this.context, null)
        }
        EventTrackAgent.onClick(v)
    }

    private fun reportBookCoverClick(it: DataSet?) {
        val map = HashMap<String, String>()
        map["bid"] = bookInfo?.id.toString()
        it?.put("dt", "button")
        it?.put("did", "book_cover")
        it?.put("x2", "3")
        it?.put("x5", toJson2(map))
    }

    private fun reportWindowExposure(it: DataSet?) {
        val map = HashMap<String, String>()
        map["bid"] = bookInfo?.id.toString()
        it?.put("pdid", "small_player")
        it?.put("dt", "page")
        it?.put("x2", "0")
        it?.put("x5", toJson2(map))
    }

    private fun loadBookCover(bookInfo: BookInfo) {
        YWImageLoader.displayImage(
            ivBookCover,
            UniteCover.getCoverUrl(bookInfo.id ?: 0)
        )
    }

    private var bookCoverAnimator: ObjectAnimator? = null

    /**
     * isStarted stays true while paused, so a paused rotation resumes from its current angle
     * instead of restarting at 0°. Only a never-started animator is started.
     */
    private fun startOrResumeBookCoverAnimation() {
        if (getBookCoverAnimation().isStarted) {
            if (getBookCoverAnimation().isPaused) {
                getBookCoverAnimation().resume()
            }
        } else {
            getBookCoverAnimation().start()
        }
    }

    private fun pauseBookCoverAnimation() {
        // Pausing twice is skipped.
        if (getBookCoverAnimation().isPaused) {
            return
        }
        getBookCoverAnimation().pause()
    }

    /**
     * Rotates 0° to 360° over 10 s with a linear interpolator, repeating forever: one
     * constant-speed turn every 10 seconds. After detach nulls it, the next call builds a fresh
     * one starting at 0°.
     */
    private fun getBookCoverAnimation(): ObjectAnimator {
        if (bookCoverAnimator == null) {
            bookCoverAnimator = ObjectAnimator.ofFloat(ivBookCover, "rotation", 0f, 360f)
            bookCoverAnimator?.repeatCount = ObjectAnimator.INFINITE
            bookCoverAnimator?.interpolator = LinearInterpolator()
            bookCoverAnimator?.repeatMode = ObjectAnimator.RESTART
            bookCoverAnimator?.duration = 10 * 1000L
        }
        return bookCoverAnimator!!
    }

    fun updatePlayState() {
        // Both icons are tinted with the same color.
        val tintColor = YWResUtil.getColor(context, R.color.neutral_content_on_inverse)
        if (XxTtsPlayManager.isPlayingState()) {
            startOrResumeBookCoverAnimation()
            val playPauseDrawable = YWResUtil.getDrawable2(
                context, R.drawable.xx_ic_mini_player_pause
            )
            playPauseDrawable.setTint(tintColor)
            playOrResumeButton.setImageDrawable(playPauseDrawable)
        } else {
            val playPauseDrawable = YWResUtil.getDrawable2(
                context, R.drawable.xx_ic_mini_player_play
            )
            playPauseDrawable.setTint(tintColor)
            playOrResumeButton.setImageDrawable(playPauseDrawable)
            pauseBookCoverAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the endless rotation when the view leaves the window. Nulling it makes any later
        // start build a new animator.
        bookCoverAnimator?.cancel()
        bookCoverAnimator = null
    }
}

/*
 * Binds an AudioDetailInfo onto detail views that the constructor looks up once under root.
 * setClickListener sends taps on sixteen views to one listener, and setOnDragListener passes
 * seek-bar drags on. bindData rewrites every view from the info on each call, so it can run for
 * every progress report. The cover reloads only when its URL changes, and a seek lock held in the
 * companion, shared by all instances, stops progress reports from moving the bar.
 */
package com.qq.reader.audio.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * The audio player screen's detail part (the view `cl_content`): cover, title, author, chapter,
 * the voice, the text book link, the progress bar with its times, the play controls and the
 * shelf, download, timer, speed and catalogue buttons, shown from an [AudioDetailInfo].
 */
class AudioDetailView(private val root: View) {

    /**
     * Each lookup runs once here, so root must already contain every one of these ids.
     */
    private val cover: ImageView = root.findViewById(R.id.iv_book_cover)
    private val name: TextView = root.findViewById(R.id.tv_book_name)
    private val author: TextView = root.findViewById(R.id.tv_book_author)
    private val chapter: TextView = root.findViewById(R.id.tv_chapter_name)
    private val announcer: TextView = root.findViewById(R.id.tv_audio_announcer)
    private val sourceBook: TextView = root.findViewById(R.id.tv_source_text_book)
    private val vipGuide: View = root.findViewById(R.id.view_vip_guide_bg)
    private val seekBar: AudioSeekBar = root.findViewById(R.id.sb_audio_progress)
    private val playTime: TextView = root.findViewById(R.id.tv_play_time)
    private val totalTime: TextView = root.findViewById(R.id.tv_total_time)
    private val play: ImageView = root.findViewById(R.id.iv_play_btn)
    private val shelf: TextView = root.findViewById(R.id.ph_add_shelf_btn)
    private val download: TextView = root.findViewById(R.id.ph_download_btn)
    private val timer: TextView = root.findViewById(R.id.ph_timer_btn)
    private val speed: TextView = root.findViewById(R.id.ph_speed_btn)
    private var coverUrl: String? = null

    fun setClickListener(listener: View.OnClickListener) {
        // The listener must tell the views apart by id; an id missing under root fails on its null
        // view.
        intArrayOf(R.id.layout_book_cover, R.id.tv_book_name, R.id.tv_book_author, R.id.tv_audio_announcer,
                R.id.tv_source_text_book, R.id.view_vip_guide_bg, R.id.iv_pre_15, R.id.iv_prev_btn, R.id.iv_play_btn,
                R.id.iv_next_btn, R.id.iv_next_15, R.id.ph_add_shelf_btn, R.id.ph_download_btn, R.id.ph_timer_btn,
                R.id.ph_speed_btn, R.id.ph_catalog_btn).forEach { root.findViewById<View>(it).setOnClickListener(listener) }
    }

    fun setOnDragListener(listener: AudioSeekBar.OnDragListener) {
        seekBar.setOnDragListener(listener)
    }

    fun bindData(info: AudioDetailInfo) {
        val real = info.audioType == "[@audio_real]"
        // Loading only a new, non-blank URL keeps frequent binds from restarting the image load; a
        // blank URL leaves the old cover.
        if (info.coverUrl.isNotBlank() && info.coverUrl != coverUrl) {
            coverUrl = info.coverUrl
            YWImageLoader.loadImage(cover, info.coverUrl)
        }
        name.text = info.title
        // The text book's author wins even while a recording plays; the work's author is only the
        // fallback.
        author.text = info.ttsBook.authorName.ifBlank { info.author }
        chapter.text = info.chapterInfo?.title ?: ""
        announcer.text = if (real) info.realBook.authorName.ifBlank { "真人播讲" } else "AI朗读"
        sourceBook.visibility = if (info.ttsBook.id.isNotBlank()) View.VISIBLE else View.GONE
        // Null chapter info hides the guide; only a chapter known not to be free shows it.
        vipGuide.visibility = if (info.chapterInfo?.free == false) View.VISIBLE else View.GONE
        // While locked the bar keeps the dragged spot, but the time labels below still follow the
        // reported offset.
        if (!seekLocked) {
            seekBar.setProgress(info.playOffset, info.playDuration)
        }
        playTime.text = formatTime(info.playOffset)
        totalTime.text = formatTime(info.playDuration)
        play.isSelected = info.audioState == 1
        play.contentDescription = if (info.audioState == 1) "暂停" else "播放"
        shelf.text = if (info.isInBookShelf) "已在书架" else "加入书架"
        shelf.isEnabled = !info.isInBookShelf
        // Only progress above 0 and up to 0.999 shows a percentage, truncated: 0.427 gives "42%",
        // while 0 and 1 show the plain label.
        download.text = if (info.downloadProgress in 0f..0.999f && info.downloadProgress > 0f) {
            "${(info.downloadProgress * 100).toInt()}%"
        } else "下载"
        // A set timer is shown through formatTime, for example 90000 as "01:30"; null shows the
        // label.
        timer.text = info.timerMillis?.let { formatTime(it) } ?: "定时"
        speed.text = info.speed.ifBlank { "倍速" }
    }

    companion object {
        /** While locked (a drag has just sought), progress reports do not move the bar. */
        private var seekLocked = false

        @JvmStatic
        fun setSeekLocked(locked: Boolean) {
            // Callers must clear the lock after a seek, or the bar of every view stops following
            // playback.
            seekLocked = locked
        }

        /** mm:ss, or h:mm:ss from an hour on. */
        private fun formatTime(ms: Long): String {
            // Negative input counts as 0; 3725000 ms gives 3725 s, shown as "1:02:05", and 65000
            // ms shows as "01:05".
            val s = (ms / 1000).coerceAtLeast(0)
            return if (s >= 3600) String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
            else String.format("%02d:%02d", s / 60, s % 60)
        }
    }
}

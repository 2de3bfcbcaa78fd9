/*
 * Shows one picture placed inside the reader text, with a comment bar under it, and keeps it in
 * step with image loading and with media updates for its chapter. bind stores the book, chapter,
 * bean and draw size, then refreshView sizes the image, starts loadImage and rebuilds the comment
 * data and the click handler. One shared image listener moves loadingState to SUCCESS or FAILED
 * and reports the load time. A tap retries after a failure and otherwise opens the full comment
 * screen. While the view is attached, a local broadcast receiver refreshes the bean when its
 * chapter's media changes.
 */
package com.xx.reader.read.ui.line.media

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.bean.ImageCommentBean
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.media.MediaTextEventReporter
import com.xx.reader.read.ui.ImageCommentActivity
import com.xx.reader.read.ui.view.ImageCommentView
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.imageloader.strategy.OnImageListener
import com.ixlefen.reader.framework.YWBookReader

import org.json.JSONObject

/**
 * chapterManager is used only to look up the chapter name that goes into the comment data.
 */
class MediaTextImageWidget(context: Context?, val chapterManager:XXTxtChapterManager) : HookRelativeLayout(context) {

    private var imageView : ImageView
    private var rootLayout:MediaLinearLayout
    private var commentView : ImageCommentView
    private var stateText : TextView

    private var bookInfo :BookInfo ?= null
    private var chapterId :Long = 0
    private var mediaBean:MediaTextImageBean ?= null
    private var drawInfo: MediaTextImageDrawInfo?= null
    /**
     * Only FAILED makes a tap retry the load; every other state opens the comment screen on tap.
     */
    private var loadingState = LoadingState.LOADING
    /**
     * Created on the first loadImage and reused for every later load, so its callbacks read
     * mediaBean, startLoadTime and chapterId as they stand when a load ends.
     */
    private var imageListener:OnImageListener?= null

    init {
        LayoutInflater.from(context).inflate(R.layout.xx_reader_line_pic, this, true)
        imageView = findViewById(R.id.picture_iv)
        rootLayout = findViewById<MediaLinearLayout>(R.id.root)
        commentView = findViewById(R.id.view_image_comment)
        stateText = findViewById(R.id.picture_state_tv)
    }

    fun setBookReader(bookReader: YWBookReader) {
        rootLayout.bookReader = bookReader
    }

    /**
     * Does nothing until bind has set both drawInfo and mediaBean. Each call resets the state to
     * LOADING, hides the state text and starts a new load. It then builds a fresh
     * ImageCommentBean, so the click handler and the comment view see the current bean and chapter
     * name.
     */
    fun refreshView() {
        val info = this.drawInfo?:return
        val bean = this.mediaBean ?:return

        // Edits the existing layout params in place to the precomputed draw size; for example, a
        // drawInfo of 900 x 600 makes the image view 900 by 600 pixels.
        val layoutParams = imageView.layoutParams
        layoutParams.width = info.drawWidth
        layoutParams.height = info.drawHeight
        imageView.scaleType = ImageView.ScaleType.MATRIX
        loadingState = LoadingState.LOADING
        stateText.visibility = View.INVISIBLE
        loadImage()
        val commentBean = ImageCommentBean(bookInfo?.id.toString(), chapterId, bean, bookInfo, chapterManager.getChapterName(chapterId))
        imageView.setOnClickListener {
            // During LOADING, RELOADING or SUCCESS a tap opens the comment screen, and only from
            // an Activity context; in any other context the tap does nothing but tracking.
            if (loadingState == LoadingState.FAILED) {
                loadingState = LoadingState.RELOADING
                stateText.visibility = VISIBLE
                stateText.text = "正在加载"
                loadImage()
            } else {
                // The comment screen gets the full url with the bean's width and height, while
                // loadImage displays thumbNailUrl.
                val imageItem = ImageItem(bean.url, bean.width, bean.height)
                val context = context
                if(context is Activity) {
                    ImageCommentActivity.start(context, 60019, imageItem, commentBean)
                }
            }
            // Every tap is tracked, whether it retries the load or opens the screen.
            EventTrackAgent.onClick(it)
        }
        commentView.bindBean(commentBean)
        commentView.bindStatistics(commentBean)
    }

    /**
     * Set by each loadImage and read by the shared listener, so overlapping loads measure from the
     * latest start.
     */
    var startLoadTime = 0L
    private fun loadImage() {
        startLoadTime = SystemClock.uptimeMillis()
        // The placeholder and the error image are the same loading color, so after a failure only
        // the state text tells the user that the load failed.
        val option = RequestOptionsConfig.getRequestConfig().newBuilder()
                .placeholder(R.color.image_loading)
                .error(R.color.image_loading)
                .build()
        if(imageListener == null) {
            imageListener = object : OnImageListener {
                override fun onSuccess(drawable: Drawable) {
                    loadingState = LoadingState.SUCCESS
                    stateText.visibility = View.INVISIBLE
                    // 加载耗时 单位ms
                    val elapsed = SystemClock.uptimeMillis()-startLoadTime
                    reportLoadTime(mediaBean?.thumbNailUrl, elapsed, true)
                }

                override fun onFail(msg: String) {
                    loadingState = LoadingState.FAILED
                    stateText.visibility = View.VISIBLE
                    stateText.text = "加载失败，点击重试"
                    // 加载耗时 单位ms
                    val elapsed = SystemClock.uptimeMillis()-startLoadTime
                    reportLoadTime(mediaBean?.thumbNailUrl, elapsed, false)
                }

                // 图片加载上报
                private fun reportLoadTime(key: String?, elapsed:Long, success:Boolean) {
                    // Without a thumbnail url nothing is reported.
                    if(key.isNullOrEmpty()) {
                        return
                    }
                    // 避免重复上报
                    if (success) {
                        // Only successes are deduplicated. The last reported thumbnail url is kept
                        // as a tag on the image view, so a second success for the same url, for
                        // example after refreshView reloads it, is skipped. Every failure is
                        // reported.
                        if (key == imageView.getTag(R.string.tag_media)) {
                            return
                        } else {
                            imageView.setTag(R.string.tag_media, key)
                        }
                    }
                    val ext =  JSONObject()
                    ext.put("bookId", bookInfo?.id)
                    ext.put("cid", chapterId)
                    // Sends the elapsed milliseconds, keyed by the thumbnail url, with the book id
                    // and chapter id as extra fields.
                    MediaTextEventReporter.reportEvent(
                        "picture_in_txt_load_time",
                        key,
                        elapsed,
                        ext,
                        success,
                        100
                    )
                }

            }
        }
        YWImageLoader.displayImageWithConfigAndListener(imageView, mediaBean?.thumbNailUrl, option, imageListener)
    }

    /**
     * RELOADING is set only by a retry tap, and the listener later replaces it with SUCCESS or
     * FAILED.
     */
    enum class LoadingState {
        LOADING, // 首次加载
        FAILED, // 失败
        RELOADING, // 重新加载
        SUCCESS,
    }

    /**
     * Replaces all bound data at once and reloads; until it is called, refreshView returns without
     * doing anything.
     */
    fun bind(bookInfo: BookInfo?, chapterId: Long, mediaImageBean: MediaTextImageBean, drawInfo: MediaTextImageDrawInfo) {
        this.bookInfo = bookInfo
        this.chapterId = chapterId
        this.mediaBean = mediaImageBean
        this.drawInfo = drawInfo
        refreshView()
    }

    /**
     * Keeps the shown picture and counts current when another screen broadcasts that a chapter's
     * media has changed.
     */
    private val mediaInfoUpdateReceiver = object :BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            // A missing extra gives -1, which matches no chapter unless chapterId is itself -1.
            val updateCid = intent.getLongExtra("ccid", -1)
            if (updateCid == chapterId) {
                val mediaLineBean = mediaBean ?: return
                val mediaBean = ReaderModule.contentService
                    ?.getMediaText(bookInfo?.id.toString(), updateCid, mediaLineBean.id)
                        as MediaTextImageBean? ?:return

                // Copies the fresh counts, like flag and urls onto the bound bean object itself
                // rather than swapping in the new one. refreshView then reloads the image and
                // rebuilds the comment data from it.
                mediaLineBean.likeCount = mediaBean.likeCount
                mediaLineBean.selfLike = mediaBean.selfLike
                mediaLineBean.commentCount = mediaBean.commentCount
                mediaLineBean.thumbNailUrl = mediaBean.thumbNailUrl
                mediaLineBean.url = mediaBean.url
                refreshView()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attachment and is undone in onDetachedFromWindow, so a detached
        // widget gets no updates.
        LocalBroadcastManager.getInstance(context).registerReceiver(mediaInfoUpdateReceiver,
            IntentFilter().apply {
                addAction("action_refresh_media_list")
            }
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ReceiverMonitor.unregisterReceiver(
            LocalBroadcastManager.getInstance(context), mediaInfoUpdateReceiver)
    }

}

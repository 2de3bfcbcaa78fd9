/*
 * Shows one comment image full screen: the thumbnail loads first, then the original loads over it
 * with the thumbnail as placeholder, and the thumbnail's load time and outcome are reported.
 * Callers open it through start() for a result. onCreate reads the comment bean from the intent,
 * and image loading, statistics and ImageCommentView all draw on that bean. Back or a single tap
 * returns cbid and ccid, with RESULT_OK only when the comment view reports needUpdate.
 */
package com.xx.reader.read.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.StringRes
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.imagepicker.ImagePicker
import com.qq.reader.common.imagepicker.activity.ImagePreviewBaseActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.imagepicker.loader.IpImgLoader
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.PhotoView
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SensorMonitor
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.read.R
import com.xx.reader.read.bean.ImageCommentBean
import com.xx.reader.read.media.MediaTextEventReporter
import com.xx.reader.read.ui.view.ImageCommentView
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.imageloader.strategy.OnImageListener
import org.json.JSONObject

/**
 * 图片评论页：先加载缩略图，再以缩略图为占位图加载原图
 */
class ImageCommentActivity : ImagePreviewBaseActivity() {

    /**
     * Stays null if the intent lacks the extra or holds another type, so every read of it is
     * null-safe.
     */
    private var commentBean: ImageCommentBean? = null

    /**
     * Assigned in onCreate; onBackPressed reads needUpdate from it, so back must not arrive before
     * onCreate finishes.
     */
    private lateinit var imageCommentView: ImageCommentView

    /**
     * 重置PhotoView的缩放比例
     */
    private fun resetPhotoZoom(view: ImageView?) {
        if (view is PhotoView) {
            view.resetZoom()
        }
    }

    /**
     * Called once the original image finishes loading, whether it succeeded or failed.
     */
    private fun enableOrientation(view: ImageView) {
        if (view is PhotoView) {
            SensorMonitor.orientEnable(view)
        }
    }

    /**
     * Set at the start of each preview load and read by both thumbnail callbacks; a new load
     * overwrites it.
     */
    private var loadStartTime = 0L

    companion object {
        const val EXTRA_CBID = "cbid"
        const val EXTRA_CCID = "ccid"

        /**
         * Wraps the single item in a one-element list at position 0. Because it uses
         * startActivityForResult, the result set in onBackPressed reaches the caller under
         * requestCode. Passing 0 and 0 to overridePendingTransition turns off the enter animation.
         */
        fun start(activity: Activity, requestCode: Int, item: ImageItem, imageCommentBean: ImageCommentBean) {
            val intent = Intent(activity, ImageCommentActivity::class.java)
            intent.putExtra("selected_image_position", 0)
            intent.putExtra("extra_image_items", ArrayList<ImageItem>().apply { add(item) })
            //是否从外面的list进入
            intent.putExtra("extra_from_items", true)

            // onCreate reads the bean back under this same key, so the two strings must match.
            intent.putExtra("extra_comment_info", imageCommentBean)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(0, 0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_comment
    }

    override fun createImagePicker(): ImagePicker {
        return ImagePicker().apply {
            //设置图片加载器
            setImageLoader(object : IpImgLoader {
                override fun displayImage(activity: Activity?, path: String?, view: ImageView?, width: Int, height: Int) {
                }

                override fun clearMemoryCache() {
                }

                // Runs two stages of loading. The thumbnail from the bean loads first, and the url
                // argument then loads in its success or failure callback.
                override fun displayImagePreview(
                    activity: Activity?,
                    url: String?,
                    view: ImageView?,
                    width: Int,
                    height: Int
                ) {
                    if (view != null) {
                        resetPhotoZoom(view)
                    }
                    // The clock starts before the thumbnail request, so the reported time runs
                    // from here to the thumbnail callback.
                    loadStartTime = SystemClock.uptimeMillis()
                    val defaultDrawable = YWImageOptionUtil.getInstance().defaultConfig()

                    // Zoom reset and timing happen before this check, but no load starts without a
                    // view.
                    if (view == null) {
                        return
                    }

                    // This first request uses the bean's thumbnail URL, not the url parameter.
                    YWImageLoader.displayImageWithConfigAndProgress(
                        view,
                            commentBean?.mediaTextImageBean?.thumbNailUrl,
                            defaultDrawable,
                        object : OnImageListener {
                            // If the thumbnail fails, the failure is reported and the original
                            // loads with the default config, with no thumbnail placeholder.
                            override fun onFail(msg: String) {
                                val cbid = commentBean?.cbid
                                val ccid = commentBean?.ccid
                                val sourceUrl =
                                    commentBean?.mediaTextImageBean?.url
                                // The report is sent only when the book id, chapter id and source
                                // URL are all present, otherwise it is skipped silently.
                                if (cbid != null && ccid != null && sourceUrl != null) {
                                    reportImageLoad(
                                        cbid,
                                        ccid.toString(),
                                        sourceUrl,
                                        SystemClock.uptimeMillis() - loadStartTime,
                                        false
                                    )
                                }
                                // A zero delay posts the next load to the view's message queue. It
                                // therefore starts after this callback returns, not inside it.
                                view.postDelayed({

                                    YWImageLoader.displayImageWithConfigAndProgress(
                                        view,
                                        url,
                                        defaultDrawable, object : SimpleImageListener() {

                                            override fun onLoadFinished() {
                                                enableOrientation(view)
                                            }
                                        })
                                }, 0L)

                            }

                            /**
                             * 收到了缩略图drawable，以其为占位图加载原图
                             */
                            override fun onSuccess(drawable: Drawable) {
                                // Same reporting as onFail, but with the success flag set to true.
                                val cbid = commentBean?.cbid
                                val ccid = commentBean?.ccid
                                val sourceUrl =
                                    commentBean?.mediaTextImageBean?.url
                                if (cbid != null && ccid != null && sourceUrl != null) {
                                    reportImageLoad(
                                        cbid,
                                        ccid.toString(),
                                        sourceUrl,
                                        SystemClock.uptimeMillis() - loadStartTime,
                                        true
                                    )
                                }
                                view.postDelayed({

                                    // The thumbnail is both placeholder and error image, so it
                                    // stays visible while the original loads and also if the
                                    // original fails.
                                    val options = RequestOptionsConfig.builder().withDefaults().placeholder(drawable)
                                        .error(drawable).build()

                                    YWImageLoader.displayImageWithConfigAndProgress(
                                        view,
                                        url,
                                        options,
                                        object : SimpleImageListener() {

                                            override fun onLoadFinished() {
                                                enableOrientation(view)
                                            }
                                        })
                                }, 0L)
                            }
                        })
                }

            })

        }
    }

    /**
     * Builds a JSON object with bookId and cid. It sends the fixed event "raw_picture_load_time"
     * with a report rate of 100, and isSuccess goes as the boolean argument of reportEvent.
     */
    private fun reportImageLoad(
        cbid: String,
        ccid: String,
        imageUrl: String,
        loadTime: Long,
        isSuccess: Boolean
    ) {
        // An empty URL ends the call with no event; the callers have already ruled out null.
        if (imageUrl.isNullOrEmpty()) return
        val eventParams = JSONObject()
        eventParams.put(
            "bookId", cbid
        )
        eventParams.put(
            "cid", ccid
        )
        MediaTextEventReporter.reportEvent(
            "raw_picture_load_time",
            imageUrl,
            loadTime,
            eventParams,
            isSuccess,
            100
        )
    }

    /**
     * The result always carries cbid and ccid, falling back to "" and 0L when there is no bean.
     * RESULT_OK is set only when the comment view needs an update, otherwise RESULT_CANCELED.
     * Calling overridePendingTransition after finish suppresses the exit animation.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(EXTRA_CBID, commentBean?.cbid ?: "")
        intent.putExtra(EXTRA_CCID, commentBean?.ccid ?: 0L)
        setResult(if (imageCommentView.needUpdate) Activity.RESULT_OK else Activity.RESULT_CANCELED, intent)
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * A single tap closes the page the same way as back, so the caller still gets the result.
     */
    override fun onImageSingleTap(v: View?, item: ImageItem?) {
        onBackPressed()
    }


    override fun onImageItemAction(v: View?, item: ImageItem?) {

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // The bean must be set before the view binding below and before any image callback reads
        // it.
        commentBean = intent.getSerializableExtra("extra_comment_info") as? ImageCommentBean

        // The statistics callback reads commentBean when it runs, so it sees the bean set above.
        StatisticsBinder.bindStatistical(previewContainer) { dataSet -> addStatisticsData(dataSet) }
        imageCommentView = findViewById(R.id.view_image_comment)
        imageCommentView.bindBean(commentBean)
        imageCommentView.bindStatistics(commentBean)
    }

    override fun onUserInteraction() {
        // The monitor is told about the interaction before the base class handles it.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    private fun addStatisticsData(dataSet: DataSet) {
        dataSet.put("pdid", "illustration_view_pic")
        dataSet.put("x2", "1")
        // A null cbid is passed as-is to buildBidJson.
        dataSet.put("x5", StatisticsUtils.buildBidJson(commentBean?.cbid))
    }

    /**
     * Turns both success and failure into one onLoadFinished call, so subclasses react once
     * whatever the outcome.
     */
    open class SimpleImageListener : OnImageListener {

        override fun onFail(msg: String) {
            onLoadFinished()
        }

        override fun onSuccess(drawable: Drawable) {
            onLoadFinished()
        }

        open fun onLoadFinished() {}
    }

    /**
     * Shows the progress dialog through ProgressDialogHelper with the given string resource.
     */
    override fun showProgress(@StringRes message: Int) {
        ProgressDialogHelper.show(this, message)
    }
}

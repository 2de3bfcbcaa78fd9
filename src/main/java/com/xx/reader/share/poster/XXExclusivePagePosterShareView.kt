/*
 * Shows a bottom sheet for sharing a poster image. It inflates a layout, puts a save-to-album item
 * in the share row, builds a ShareWaysView for the share ways, and sends both the cancel button
 * and dismissal to finishShareListener. The poster file path is not stored here; each click asks
 * onItemClickCallback for it. setActivity builds the items and reads xxSharePosterBean's page info
 * for statistics JSON, so the bean should be set before it.
 */
package com.xx.reader.share.poster

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.share.dft.DefaultShareRequestForImage
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.ShareWaysView
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.share.SharePageInfo
import com.xx.reader.share.XXSharePosterBean
import com.xx.reader.utils.BitmapUtil
import com.xx.reader.utils.OnSaveBitmapCallBack
import com.ixlefen.baseutil.YWCommonUtil

import java.io.File

import kotlin.jvm.JvmOverloads

import org.json.JSONException
import org.json.JSONObject

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be
 * created from code or inflated from XML.
 */
class XXExclusivePagePosterShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookConstraintLayout(context, attrs, defStyleAttr) {

    private var mContext: Context? = null
    lateinit var mConstraintLayout: ConstraintLayout
    private lateinit var mCancel: TextView
    private var activity: Activity? = null
    var xxSharePosterBean: XXSharePosterBean? = null
    var mType: Int = -1
    lateinit var shareView: LinearLayout
    private var shareWaysView: ShareWaysView? = null

    var finishShareListener: Runnable? = null
    var mPath: String? = null
    var onItemClickCallback: OnItemClickCallback? = null

    init {
        // Runs during construction, so shareView and the cancel listener exist before any setter,
        // including setActivity, is called.
        init(context)
    }

    private fun init(context: Context) {
        this.mContext = context
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.xx_homepage_share_poster_bottom_view, this, true)
        shareView = view.findViewById(R.id.share_way_layout) as LinearLayout
        mCancel = view.findViewById(R.id.cancel_button) as TextView
        mCancel.setOnClickListener { v ->
            notifyFinished()
            EventTrackAgent.onClick(v)
        }
    }

    /**
     * Building the items needs the activity, so this is where the share row is filled in.
     */
    fun setActivity(act: Activity) {
        this.activity = act
        setShareItem(shareView)
    }

    private fun setShareItem(layout: LinearLayout) {
        addSaveItem(layout)

        val shareItems = ArrayList<Int>()
        shareItems.add(4)
        shareItems.add(1)
        shareItems.add(0)
        shareItems.add(2)
        shareItems.add(3)
        val request = DefaultShareRequestForImage(mContext)
        request.requestCode = 1
        //设置打点
        request.content = buildPageInfoJson(xxSharePosterBean?.pageInfo)
        shareWaysView = ShareWaysView(
            layout,
            activity,
            request,
            shareItems,
            null,
            { showItem -> onShareWayClick(showItem) },
            { onShareDismiss() }
        )
    }

    private fun onShareDismiss() {
        notifyFinished()
    }

    private fun onShareWayClick(showItem: Int) {
        val path = getSharePath()
        Logger.d("XXMedalViewPageView", "获取的海报分享路径路径：$path", true)
        // With no callback the path is null and the request already on shareWaysView stays
        // unchanged; otherwise a fresh image request with the path replaces it.
        path?.let {
            val request = DefaultShareRequestForImage(mContext)
            request.imageUrl = it
            request.maxLength = 1
            request.shareType = 0
            request.requestCode = 0
            // The mini-app path is set to the request's own sourceName value.
            request.setMiniAppPath(request.sourceName)
            shareWaysView?.setShareRequest(request)
        }
    }

    private fun getSharePath(): String? {
        return onItemClickCallback?.getPath()
    }

    private fun addSaveItem(view: ViewGroup?) {
        val itemContent = LayoutInflater.from(mContext)
            .inflate(R.layout.sharedialog_item, null) as RelativeLayout
        val imgIcon = itemContent.findViewById(R.id.img) as ImageView
        val txtIcon = itemContent.findViewById(R.id.txt) as TextView
        txtIcon.text = "保存图片"
        imgIcon.setImageResource(R.drawable.xx_dialog_save_pic)

        val pointBuilder = AppStaticButtonStat("save_poster", buildPageInfoJson(xxSharePosterBean?.pageInfo))
        StatisticsBinder.bindStatistical(itemContent, pointBuilder)

        // Saving is skipped when no path is available, and the click is still tracked. The album
        // save uses the activity if set, else this view's context, while the result toasts use the
        // application context.
        itemContent.setOnClickListener { v ->
            val path = getSharePath()
            path?.let {
                BitmapUtil.saveImageToAlbum(
                    activity ?: context,
                    File(path),
                    object : OnSaveBitmapCallBack {
                        override fun onSaveSuccess(outFile: File?) {
                            ReaderToast.makeTextWithMessage(
                                ReaderApplication.getApplicationImp(),
                                "保存图片成功",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        override fun onSaveFailed() {
                            ReaderToast.makeTextWithMessage(
                                ReaderApplication.getApplicationImp(),
                                "保存图片失败，请重试",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                )
            }
            EventTrackAgent.onClick(v)
        }
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // A 10dp right margin separates the save item from the share-way items, which are built
        // into the same layout after this call.
        layoutParams.setMargins(0, 0, YWCommonUtil.dpToPx(10f), 0)
        view?.addView(itemContent, layoutParams)
    }

    /**
     * Null page info or fields are handed to put as null, which in org.json drops that key.
     * supportsStatus 0 gives state 0 and is_assist 0. A value of 1 gives state 1 and is_assist 1.
     * Null or any other value, e.g. 2, gives state 1 and is_assist 0.
     */
    fun buildPageInfoJson(pageInfo: SharePageInfo?): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("aid", pageInfo?.extra?.activityId)
            jsonObject.put("bid", pageInfo?.bookId)
            val supports = pageInfo?.extra?.supportsStatus
            val state = if (supports == 0) 0 else 1
            val is_assist = if (supports == 1) 1 else 0
            jsonObject.put("state", state)
            jsonObject.put("is_assist", is_assist)
        } catch (e: JSONException) {
            // If put throws, the keys already added are still returned.
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * Called both by the cancel button and by ShareWaysView dismissal; it does nothing when no
     * listener is set.
     */
    private fun notifyFinished() {
        finishShareListener?.run()
    }

    companion object

    /**
     * The host supplies the poster file path, and it is asked again on every save or share-way
     * click.
     */
    interface OnItemClickCallback {
        fun getPath(): String
    }

}

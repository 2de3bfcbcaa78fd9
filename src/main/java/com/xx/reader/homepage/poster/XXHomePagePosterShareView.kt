/*
 * Builds the bottom share bar for a poster. Construction inflates the bar and wires the cancel
 * button, and setActivity then fills shareView with a save-image button and a ShareWaysView. The
 * image is never held here: each save or share click asks onItemClickCallback for a file path at
 * that moment. A share click turns that path into a fresh DefaultShareRequestForImage and pushes
 * it into the ShareWaysView. Cancel and a finished share both end in finishShareListener.
 */
package com.xx.reader.homepage.poster

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.xx.reader.homepage.poster.bean.XXShareInfo
import com.xx.reader.utils.BitmapUtil
import com.xx.reader.utils.OnSaveBitmapCallBack
import com.ixlefen.baseutil.YWCommonUtil
import java.io.File

class XXHomePagePosterShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookConstraintLayout(context, attrs, defStyleAttr) {

    companion object {}

    private var mContext: Context? = null

    lateinit var mConstraintLayout: ConstraintLayout
    private lateinit var mCancel:TextView

    private var mActivity: Activity? = null
    var xXShareInfo: XXShareInfo? = null
    lateinit var shareView: LinearLayout
    /**
     * This runs on cancel and when ShareWaysView reports a finished share. When it is null, both
     * do nothing.
     */
    var finishShareListener: Runnable? = null
    var mPath: String? = null
    var mType: Int = -1
    /**
     * This is asked for the image path at every save or share click rather than once at setup, so
     * the file may be written after the bar is built.
     */
    var onItemClickCallback: OnItemClickCallback? = null
    private var shareWays: ShareWaysView? = null

    init {
        init(context)
    }

    private fun finishShare() {
            runFinishShareListener()
    }

    interface OnItemClickCallback{
        fun getSharePath2() : String
    }

    /**
     * Adds 'save bitmap' button to socialize bar.
     */
    private fun addSaveItem(shareItems: ViewGroup?) {

        val inflater = LayoutInflater.from(mContext)
        val shareItem: RelativeLayout

        // The item is inflated with no parent, so the XML root's layout params are dropped. lp
        // below supplies its width, height and right margin when it is added.
        shareItem = inflater.inflate(R.layout.sharedialog_item, null) as RelativeLayout

        val way = shareItem.findViewById<View>(R.id.img) as ImageView

        val wayName: String = "保存图片"
        val nameView = shareItem.findViewById<View>(R.id.txt) as TextView
        nameView.text = wayName

        val imgId: Int = R.drawable.xx_dialog_save_pic
            way.setImageResource(imgId)
        // The bid is read from xXShareInfo at this call, so xXShareInfo must be set before
        // setActivity for the save button's statistics to carry it.
        StatisticsBinder.bindStatistical(
            shareItem,
            AppStaticButtonStat(
                "save_poster",
                xXShareInfo?.bid
            )
        )
        shareItem.setOnClickListener {
            onSaveClick(this, it)
        }


        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val margin: Int = YWCommonUtil.dpToPx(10F)
        lp.setMargins(0, 0, margin, 0)
        shareItems?.addView(shareItem, lp)
    }

    /**
     * This returns null when no callback is registered. Otherwise it returns whatever the callback
     * gives now, which may differ between clicks.
     */
    private fun getSharePath(): String? {
        if (onItemClickCallback != null) {
            return onItemClickCallback!!.getSharePath2()
        }
        return null
    }

    /**
     * 初始化
     */
    private fun init(context: Context) {
        mContext = context
        val mView: View = LayoutInflater.from(context).inflate(R.layout.xx_homepage_share_poster_bottom_view,this,true)
        shareView = mView.findViewById<View>(R.id.share_way_layout) as LinearLayout
        mCancel = (mView.findViewById<View>(R.id.cancel_button) as TextView).apply {
            setOnClickListener {
                onCancelClick(this@XXHomePagePosterShareView, it)
            }
        }
    }

    private fun runFinishShareListener(){
        finishShareListener?.run()
    }

    /**
     * 添加保存图片按钮及各分享渠道
     * @param shareItems 分享场景view
     */
    private fun setShareItem(shareItems: LinearLayout) {

        // These platform codes are handed to ShareWaysView as they stand, in this order.
        val methodPlatform = arrayListOf(
            1,
            0,
            2,
            3,
            4
        )
        // The save button goes into shareItems before ShareWaysView is built on the same layout.
        // Each setActivity call repeats this, so a second call adds another save button and a new
        // ShareWaysView.
        addSaveItem(shareItems)
        // This initial request carries only a title and no image. The image request is built per
        // click in onShareWayClick and swapped in through setShareRequest.
        val request: DefaultShareRequestForImage = DefaultShareRequestForImage(mContext)

        request.requestCode = 0
        request.setTitle(xXShareInfo?.bid)
        shareWays = ShareWaysView(shareItems, mActivity, request, methodPlatform,
            null, { onShareWayClick(this, it) },
            { onShareWayFinish(this, it) })
    }

    /**
     * setActivity is the call that builds every share item. mActivity is set first because
     * ShareWaysView receives it during setShareItem.
     */
    fun setActivity(act: Activity){
        mActivity = act
        setShareItem(shareView)
    }

    private fun onCancelClick(owner: XXHomePagePosterShareView, view: View) {
        owner.runFinishShareListener()
        EventTrackAgent.onClick(view)
    }

    private fun onSaveClick(owner: XXHomePagePosterShareView, view: View){
        // The album save uses the activity when setActivity has run, else the view's own context.
        // The outcome is reported only through a toast.
        BitmapUtil.saveImageToAlbum(owner.mActivity ?: owner.context,File(owner.getSharePath()),object : OnSaveBitmapCallBack {
            override fun onSaveFailed() {
                ReaderToast.makeTextWithMessage(
                    ReaderApplication.getApplicationImp(),
                    "保存图片失败，请重试",
                    0
                ).show()

            }

            override fun onSaveSuccess(file: File?) {
                ReaderToast.makeTextWithMessage(
                    ReaderApplication.getApplicationImp(),
                    "保存图片成功",
                    0
                ).show()
            }

        })
        EventTrackAgent.onClick(view)

    }

    private fun onShareWayClick(owner: XXHomePagePosterShareView, index: Int) {
        val sharePath = owner.getSharePath()
        Logger.d("XXMedalViewPageView", "获取的海报分享路径路径：$sharePath",true)
        // With no path, the click is dropped and the request already held by shareWays is left
        // unchanged.
        if (sharePath == null) return
        // A new request is built on every click, so it carries the path current at this click
        // together with the bid from xXShareInfo.
        val request: DefaultShareRequestForImage = DefaultShareRequestForImage(owner.mContext)
        request.setImageUrl(sharePath)
        request.setMaxLength(1)
        request.setShareType(0)
        request.setRequestCode(0)
        request.miniAppPath = request.sourceName
        request.setTitle(owner.xXShareInfo?.bid)
        owner.shareWays?.setShareRequest(request)
    }

    private fun onShareWayFinish(owner: XXHomePagePosterShareView, index: Int) {
        owner.finishShare()
    }

}

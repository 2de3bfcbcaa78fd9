/*
 * Shows one role image entry in one of three states, chosen by its unlockStatus. The first is a
 * tinted, clickable preview. The second is a plain image with a filling label and no click. The
 * third hides the image and shows a locked text giving the missing popularity value. Each setData
 * call resets the visibility and click listeners of every child view, so the new state fully
 * replaces the old one when the view is reused. Clicks open a preview activity and are reported to
 * statistics, and host colors are applied only when the context is a RoleActivity.
 */
package com.xx.reader.ugc.role.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.imagepicker.utils.Utils
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.ugc.role.RoleActivity
import com.xx.reader.ugc.role.share.RoleImagePreviewShareActivity
import com.ixlefen.baseutil.YWBitmapUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.imageloader.strategy.OnBitmapListener

class RoleImageView : HookConstraintLayout {

    private var lockText: TextView? = null
    private var fillingText: TextView? = null
    private var officialUnlockText: TextView? = null
    private var imageView: ImageView? = null
    private var moreText: TextView? = null

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    /**
     * With no primary constructor, this block runs in each secondary constructor after its super
     * call, so every constructor inflates the layout and caches the child views that setData
     * reads.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.xx_role_image_view, this, true)
        lockText = findViewById(R.id.role_image_view_lock)
        fillingText = findViewById(R.id.role_image_view_unlock_filling)
        officialUnlockText = findViewById(R.id.role_image_view_unlock_by_official)
        imageView = findViewById(R.id.role_image_view_image)
        moreText = findViewById(R.id.role_image_view_image_more)
    }

    @SuppressLint("SetTextI18n")
    fun setData(data: RoleDocumentBean.RoleImg, roleId: String) {
        // Status 4, 6 or 8 takes the interactive branch, and only 4 also shows the official-unlock
        // label; any value other than 3 to 8 falls through to the locked branch.
        if (data.unlockStatus == 4 || data.unlockStatus == 6 || data.unlockStatus == 8) {
            // 已解锁，可点击预览大图
            lockText?.visibility = View.GONE
            fillingText?.visibility = View.GONE
            officialUnlockText?.visibility = if (data.unlockStatus == 4) View.VISIBLE else View.GONE
            loadImage(data)
            // One listener serves both the image and the more text, so both open the same preview
            // with the data and roleId of this call.
            val imgClickListener = View.OnClickListener {
                onImageClick(data, this, roleId, it)
            }
            imageView?.setOnClickListener(imgClickListener)
            // The statistics payload is filled lazily through fillStatistics when the binder asks
            // for it.
            imageView?.let { image ->
                StatisticsBinder.bindStatistical(image) {
                    fillStatistics(roleId, it)
                }
            }
            imageView?.visibility = View.VISIBLE
            // The more link appears only for a non-empty URL; the compound drawable tint needs API
            // 23, so older devices get only the c2Color text color.
            if (!TextUtils.isEmpty(data.imgUrl)) {
                (context as? RoleActivity)?.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        moreText?.compoundDrawableTintList =
                            ColorStateList.valueOf(it.c2Color)
                    }
                    moreText?.setTextColor(it.c2Color)
                }
                moreText?.setOnClickListener(imgClickListener)
                moreText?.visibility = View.VISIBLE
            } else {
                moreText?.setOnClickListener(null)
                moreText?.visibility = View.GONE
            }
        } else if (data.unlockStatus == 3 || data.unlockStatus == 5 || data.unlockStatus == 7) {
            // 展示图片，但不可点击预览
            lockText?.visibility = View.GONE
            officialUnlockText?.visibility = View.GONE
            fillingText?.visibility = View.VISIBLE
            // This branch loads the URL directly, without the scaling, cropping and gradient that
            // loadImage applies.
            YWImageLoader.displayImageWithConfig(imageView, data.imgUrl, null)
            imageView?.requestLayout()
            imageView?.setOnClickListener(null)
            imageView?.visibility = View.VISIBLE
            moreText?.setOnClickListener(null)
            moreText?.visibility = View.GONE
        } else {
            // 未解锁，提示还需的人气值
            fillingText?.visibility = View.GONE
            officialUnlockText?.visibility = View.GONE
            imageView?.setOnClickListener(null)
            imageView?.visibility = View.GONE
            // Example: needPopularityValue 120 shows 还差120人气值可解锁.
            lockText?.text = "还差${data.needPopularityValue}人气值可解锁"
            lockText?.visibility = View.VISIBLE
            moreText?.setOnClickListener(null)
            moreText?.visibility = View.GONE
        }
    }

    /**
     * Loads the bitmap asynchronously and post-processes it before display; a null scaled result
     * leaves the current drawable untouched, while a load failure hides the image view.
     */
    private fun loadImage(img: RoleDocumentBean.RoleImg) {
        YWImageLoader.loadBitmapAsync(context, img.imgUrl, object : OnBitmapListener {
            override fun onSuccess(bitmap: Bitmap?) {
                // The target width is the screen width minus 16dp on each side; for example, a
                // 1080px screen at density 3 gives 1080 - 96 = 984px.
                var result = YWBitmapUtil.scaleToWidth(bitmap,
                    YWDeviceUtil.getScreenWidth() - YWCommonUtil.dpToPx(16f) * 2
                )
                if(result != null){
                    // Keeps only the top 150dp of the scaled bitmap across its full width.
                    var resultBitmap : Bitmap = YWBitmapUtil.cropBitmap(result, Rect().apply{
                        left = 0
                        top = 0
                        right = result.width
                        bottom = YWCommonUtil.dpToPx(150f)
                    })
                    (context as? RoleActivity)?.also {
                        val solidPaint = Paint()
                        // The vertical gradient spans the bottom 90dp, running from transparent
                        // c4Color through 80% alpha at the midpoint to opaque at the bottom edge.
                        // CLAMP keeps everything above the start transparent, so with a 150dp
                        // height the fade begins at 60dp.
                        solidPaint.shader = LinearGradient(
                            0f,
                            (resultBitmap.height - YWCommonUtil.dpToPx(90f)).toFloat(),
                            0f,
                            resultBitmap.height.toFloat(),
                            intArrayOf(
                                adjustColorAlpha(it.c4Color, 0f),
                                adjustColorAlpha(it.c4Color, 0.8f),
                                adjustColorAlpha(it.c4Color, 1f),
                            ),
                            floatArrayOf(0f, 0.5f, 1f),
                            Shader.TileMode.CLAMP
                        )
                        // Drawing through this Canvas changes resultBitmap in place before it is
                        // wrapped in the drawable below.
                        val bitmapCanvas = Canvas(resultBitmap)
                        bitmapCanvas.drawRect(
                            0f,
                            0f,
                            resultBitmap.width.toFloat(),
                            resultBitmap.height.toFloat(),
                            solidPaint
                        )
                    }
                    imageView?.setImageDrawable(BitmapDrawable(resources, resultBitmap))
                    imageView?.requestLayout()
                }
            }

            override fun onFail(s: String?) {
                imageView?.visibility = View.GONE
            }
        })
    }

    private companion object {
        /**
         * Builds an ImageItem from the URL, the declared size (0 when absent) and the image view's
         * on-screen rectangle. It starts the preview only inside a RoleActivity, while the click
         * is reported in every case.
         */
        private fun onImageClick(
            data: RoleDocumentBean.RoleImg,
            roleImageView: RoleImageView,
            roleId: String,
            view: View
        ) {
            val item = ImageItem()
            item.path = data.imgUrl
            item.width = data.width ?: 0
            item.height = data.height ?: 0
            item.displayRect = Utils.getViewDisplayRect(roleImageView.imageView)
            (roleImageView.context as? RoleActivity)?.let {
                RoleImagePreviewShareActivity.startPreviewActivity(
                    it,
                    item,
                    roleId,
                    it.c3Color,
                    it.baseInfo
                )
            }
            EventTrackAgent.onClick(view)
        }

        /**
         * Tags the payload as the role picture button, with x5 carrying the role id as key-value
         * JSON; a null DataSet turns every put into a no-op.
         */
        private fun fillStatistics(roleId: String, it: DataSet?) {
            it?.put("pdid", "role_page")
            it?.put("dt", "button")
            it?.put("did", "role_picture")
            it?.put("x2", "3")
            it?.put(
                "x5", AppStaticUtils.buildKeyValueJson(
                    "role_id",
                    roleId
                )
            )
        }
    }
}

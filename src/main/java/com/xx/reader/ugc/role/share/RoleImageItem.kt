/*
 * An open constraint layout that inflates the role poster image layout into itself. It loads the
 * bean's share image into the small image view and overlays the cover with a vertical gradient.
 * The gradient fades from transparent at the top to the bean's colour at the bottom, with 12dp
 * rounded corners. setCoverGradient can also be called on its own with any colour.
 */
package com.xx.reader.ugc.role.share

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.ColorUtils
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.xx.reader.ugc.role.bean.RoleShareBean
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader
import kotlin.jvm.JvmOverloads

open class RoleImageItem @JvmOverloads constructor(
    context: Context
    , attrs: AttributeSet? = null
    , defStyleAttr: Int = 0
): HookConstraintLayout(context, attrs, defStyleAttr) {

    private var smallImage: ImageView? = null
    private var coverView: RoundImageView? = null

    init {
        initView(context)
    }
    @SuppressLint("InflateParams")
    private fun initView(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.xx_layout_role_poster_image, this)
        smallImage = view.findViewById<View>(R.id.xx_role_poster_small_img) as ImageView
        coverView = view.findViewById<View>(R.id.xx_alpha_role_cover) as RoundImageView
    }

    fun setCoverGradient(color: Int) {
        // The start colour is the same RGB with alpha 0. For example, 0xFF336699 gives a gradient
        // from 0x00336699 at the top to 0xFF336699 at the bottom.
        val colors = intArrayOf(ColorUtils.setAlphaComponent(color, 0), color)
        val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        drawable.cornerRadius = YWCommonUtil.dpToPx(12f).toFloat()
        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        coverView?.background = drawable
    }

    /**
     * A null bean or share item passes a null URL to the image loader.
     */
    fun setData(pData: RoleShareBean?){
        YWImageLoader.displayImageSized(
            smallImage,
            pData?.shareItem?.shareRoleImgUrl
        )

        // When the color is null, setCoverGradient is skipped and the cover keeps whatever
        // background it had before.
        pData?.color?.let {
            setCoverGradient(
                it.toInt()
            )
        }

    }


}

/*
 * Fills the single world-barrage view for the item at a given index: a rounded left-to-right
 * gradient background, the normal layout shown with the cheer layout hidden, a circular avatar, a
 * gift image and one line of text. Views are looked up once through findViewCached and then reused
 * from viewCache.
 */
package com.qq.reader.rewardvote.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.rewardvote.R
import com.qq.reader.rewardvote.model.WorldBarrageModel
import com.qq.reader.worldbarrage.WorldBarrageController
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.YWImageLoader
import kotlinx.android.extensions.LayoutContainer

class WorldBarrageBindView(override val containerView: View?) : WorldBarrageController.OnBindView<WorldBarrageModel>,
    LayoutContainer {
    override fun onBind(barrages: MutableList<out WorldBarrageModel>, index: Int) {
        // The model's icon and nickName are parsed as the two gradient colors and userName is
        // loaded as the avatar image, so icon and nickName must be strings Color.parseColor
        // accepts, or it throws.
        val barrageModel = barrages[index] as WorldBarrageModel
        findViewCached(R.id.norWBBg)!!.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(8f).toFloat())
            .setGradientColors(intArrayOf(Color.parseColor(barrageModel.icon), Color.parseColor(barrageModel.nickName)), GradientDrawable.Orientation.LEFT_RIGHT)
            .build()
        findViewCached(R.id.norContainer)!!.visibility = View.VISIBLE
        findViewCached(R.id.cheerContainer)!!.visibility = View.GONE

        YWImageLoader.loadImage(
            (findViewCached(R.id.norWBIvIcon) as ImageView?),
            barrageModel.userName,
            requestConfig
        )
        YWImageLoader.loadImage(
            (findViewCached(R.id.norWBIvGift) as ImageView?),
            barrageModel.giftUrl
        )

        (findViewCached(R.id.norWBTvLine1) as TextView).text = barrageModel.content
    }

    /**
     * Built once per instance; the default user icon serves as both placeholder and error image,
     * and the avatar is cropped to a circle.
     */
    private val requestConfig: RequestOptionsConfig.RequestConfig =
        RequestOptionsConfig.getRequestConfig().newBuilder().setPlaceholder(R.drawable.skin_user_center_default_user_icon)
            .setErrorDrawable(R.drawable.skin_user_center_default_user_icon).setCircleCrop(true).build()

    val viewCache = mutableMapOf<Int, View>()
    fun findViewCached(id: Int): View? {
        val view = viewCache[id]
        // Without a containerView the lookup yields null and nothing is cached.
        return if (view != null) view else containerView?.findViewById<View>(id)
            ?.let { foundView ->
                viewCache[id] = foundView
                foundView
            }
    }
}

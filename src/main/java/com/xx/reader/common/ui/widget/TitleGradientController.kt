/*
 * Fades a title area in as a RecyclerView scrolls. configGradientStyle gives each footer view a
 * solid ColorDrawable background, sets everything fully transparent, then registers a scroll
 * listener. On each scroll the listener turns the vertical offset into an alpha from 0 to 1
 * against a threshold. applyGradientAlpha then applies that value to the footer backgrounds on a
 * 0–255 scale and to the header views on a 0–1 scale. The same params object serves the setup and
 * every later scroll callback.
 */
package com.xx.reader.common.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.basic.R
import com.ixlefen.baseutil.YWResUtil
import kotlin.math.abs

class TitleGradientController {

    // 未配置时使用 215 作为透明度达到 1 的滚动距离
    private fun resolveScrollThreshold(params: GradientStyleParams): Int = params.footerId ?: 215

    /**
     * 应用渐变透明度到布局
     * @param alpha 透明度(0f-1f)
     */
    private fun applyGradientAlpha(params: GradientStyleParams, alpha: Float) {
        // mutate() keeps the alpha change from reaching drawables that share state with this
        // background; 255 * 0.5 becomes 127 after toInt truncation.
        params.footerViews.forEach { it.background.mutate().alpha = (255 * (alpha)).toInt() }
        // Header views fade as a whole, children included, while footer views keep their content
        // opaque and only their background fades.
        params.headerViews.forEach { it.alpha = alpha }
    }

    /**
     *  参数配置式渐变控制器
     *  @param context 用于读取默认背景色
     *  @param params 渐变样式参数
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun configGradientStyle(context: Context, params: GradientStyleParams) {
        // 1. 记录footview初始背景
        val backgroundColor = params.headerId ?: YWResUtil.getColor(context, R.color.neutral_background)
        // 2. 初始全透明状态
        params.footerViews.forEach { it.background = ColorDrawable(backgroundColor) }
        // This must run after the backgrounds are replaced, so that the new ColorDrawables, not
        // the old backgrounds, start at alpha 0.
        applyGradientAlpha(params, 0f)
        // 3. 滚动监听实现渐变
        params.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 计算滚动距离并换算透明度
                val computeVerticalScrollOffset = params.recyclerView.computeVerticalScrollOffset()
                Log.d("TitleGradientController", "configGradientStyle | onScrolled computeVerticalScrollOffset: $computeVerticalScrollOffset")
                // With the default threshold of 215, an offset of 100 gives 100 / 215 ≈ 0.47, an
                // offset of exactly 215 gives 1 from the division, and anything above 215 is held
                // at 1.
                val targetColor = if (computeVerticalScrollOffset > resolveScrollThreshold(params)) {
                    1f
                } else {
                    abs(computeVerticalScrollOffset / resolveScrollThreshold(params).toFloat())
                }
                // 应用渐变透明度(header/footer)
                applyGradientAlpha(params, targetColor)
            }
        })
    }
}

/*
 * Binds one PropModel into an energy card with a title, a used/total count and a two-layer
 * progress bar. Models with propType 2 get an animated gradient outline and a gradient-filled
 * track, with the count hidden. All other models get the card background, a visible count and an
 * inner bar whose width is a share of the track. That width is set inside a post on the track
 * view, so it runs after layout, when the track width is known. A tap goes to the listener held by
 * the owning MyDreamEnergyAdapter.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.common.ui.AnimatedGradientDrawable
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.prop.model.PropModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.util.dpToPx
import java.math.BigDecimal

class MyDreamEnergyViewHolder(private val context: Context, itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    private val descView: TextView = itemView.findViewById(R.id.tv_desc)
    private val numView: TextView = itemView.findViewById(R.id.tv_num)
    private val progressMaxLayout: LinearLayout = itemView.findViewById(R.id.ll_progress_max)
    private val progressLayout: LinearLayout = itemView.findViewById(R.id.ll_progress)



    fun bind(myDreamEnergyModel: PropModel) {

        // 点击事件
        itemView.setOnClickListener { clickView ->
            // 点击事件
            (bindingAdapter as MyDreamEnergyAdapter).itemClickListener?.onItemClick(myDreamEnergyModel)
            EventTrackAgent.onClick(clickView)
        }

        // 设置道具名字
        descView.text = myDreamEnergyModel.title

        // 判断是否是空心
        if (myDreamEnergyModel.propType == 2) {
            val animatedGradientDrawable = AnimatedGradientDrawable()
            animatedGradientDrawable.setColors(
                intArrayOf(
                    -8876801,
                    -12665345,
                    -10630259
                )
            )
            animatedGradientDrawable.setStyle(Paint.Style.STROKE)
            animatedGradientDrawable.setStrokeWidth(2.dpToPx(context))
            animatedGradientDrawable.setCornerRadius(12.dpToPx(context))
            itemView.background = animatedGradientDrawable

            // 设置progress为渐变色
            val animatedGradientDrawable1 = AnimatedGradientDrawable()
            animatedGradientDrawable1.setColors(
                intArrayOf(
                    -8876801,
                    -12665345,
                    -10630259
                )
            )
            progressMaxLayout.background = animatedGradientDrawable1
            // Clearing the inner bar's background stops a recycled row from showing the solid fill
            // that the other branch sets.
            progressLayout.background = null

            numView.visibility = View.GONE
        } else {
            // Resetting the background matters because a recycled propType 2 row would otherwise
            // keep its gradient outline.
            itemView.background = YWResUtil.getDrawable2(context, R.drawable.bg_my_dream_card)
            numView.visibility = View.VISIBLE

            // 设置progress的数量
            numView.text = "${myDreamEnergyModel.usedNum}/${myDreamEnergyModel.allNum}"

            // 分两个部分
            progressMaxLayout.post(Runnable { // 设置progressMax的背景
                progressMaxLayout.background = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadius(YWCommonUtil.dpToPx(3f))
                    .setSolidColor(YWResUtil.getColor(context, R.color.neutral_surface))
                    .build()

                // 设置progress的背景
                progressLayout.background = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadius(YWCommonUtil.dpToPx(3f))
                    .setSolidColor(
                        YWResUtil.getColor(
                            context,
                            R.color.primary_surface_emphasis
                        )
                    )
                    .build()

                // 计算当前的进度值
                var decimal: BigDecimal? = null
                val usedNum = myDreamEnergyModel.usedNum
                if (usedNum != null) {
                    decimal = BigDecimal(usedNum)
                }

                var progress: Float? = null

                // Progress is usedNum divided by allNum, rounded half-up to 3 decimals, so 1 of 3
                // gives 0.333. An allNum of 0 gives 0 instead of dividing by zero, and a null
                // usedNum leaves progress null.
                if (myDreamEnergyModel.allNum != 0) {
                    if (decimal != null) {
                        val finalValue: BigDecimal? = myDreamEnergyModel.allNum?.let { BigDecimal(it) }
                        progress = decimal.divide(finalValue, 3, BigDecimal.ROUND_HALF_UP).toFloat()
                    }
                } else {
                    progress = 0.0f
                }

                // 设置progress的宽度
                val layoutParams = progressLayout.layoutParams
                if (layoutParams != null) {
                    // A null progress is drawn as 0; with a 300 px track and progress 0.333, the
                    // bar is 99 px wide after truncation.
                    layoutParams.width =
                        (progressMaxLayout.width * (progress ?: 0f)).toInt()
                }
                // Assigning layoutParams again requests a layout pass, so the new width takes
                // effect.
                progressLayout.layoutParams = layoutParams
            })


            // setOnClickListener above already made the row clickable; this line turns it off
            // again for a model marked invalid, which propType 2 rows never do.
            itemView.isClickable = !myDreamEnergyModel.isInValid
        }
    }
}

/*
 * Builds a vertical prop card in code: a 64dp center-cropped icon, a single-line name ellipsized
 * at the end, and a 12sp description line. The setters fill these parts. setProgTime and
 * setProDesc both write the same description view, so whichever runs last decides what the card
 * shows. setFreeBackground gives free packages a rounded tinted background and clears it for every
 * other card.
 */
package com.xx.reader.virtualcharacter.ui.prop.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * A prop card: icon, name, and below it either the period of use or the price line of a shop good.
 */
class PropBagView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    private val nameView = TextView(context)
    private val descView = TextView(context)
    private val density = resources.displayMetrics.density

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val pad = (8 * density).toInt()
        setPadding(pad, pad, pad, pad)
        val icon = (64 * density).toInt()
        iconView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(iconView, LayoutParams(icon, icon))
        nameView.gravity = Gravity.CENTER
        nameView.maxLines = 1
        nameView.ellipsize = TextUtils.TruncateAt.END
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        descView.gravity = Gravity.CENTER
        descView.textSize = 12f
        addView(descView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Before the view has layout params (not yet added to a parent) the height is applied as a
     * minimum height instead.
     */
    fun setProgHeight(height: Int) {
        val lp = layoutParams
        if (lp != null) {
            lp.height = height
            layoutParams = lp
        } else {
            minimumHeight = height
        }
    }

    fun setProgIcon(url: String?) {
        YWImageLoader.displayImage(iconView, url)
    }

    fun setProgName(name: String?) {
        nameView.text = name
    }

    fun setProgTime(time: String?) {
        descView.text = time
        // An empty or null time hides the line; setProDesc below always makes it visible again.
        descView.visibility = if (TextUtils.isEmpty(time)) View.GONE else View.VISIBLE
    }

    /**
     * goodsType -1 is a free package (no price); otherwise the (discount) price and, when more than
     * one, the count of the package.
     */
    fun setProDesc(goodsType: Int?, price: Int?, discountPrice: Int?, skuNum: Int?) {
        descView.visibility = View.VISIBLE
        if (goodsType == -1) {
            descView.text = "免费领取"
            return
        }
        // A discount of null or 0 falls back to the price, and a missing price shows 0. For
        // example, price 30, discount 20 and skuNum 3 give "20", the unit and " x3", while price
        // 30 with discount 0 gives "30" with no count.
        val shown = if (discountPrice != null && discountPrice != 0) discountPrice else price ?: 0
        val count = if (skuNum != null && skuNum > 1) " x$skuNum" else ""
        descView.text = "${shown}币$count"
    }

    fun setFreeBackground(goodsType: Int?) {
        background = if (goodsType == -1) {
            GradientDrawable().apply {
                cornerRadius = 12 * density
                setColor(0x1A7B61FF)
            }
        } else {
            // Clearing it matters when the card is reused for a good that is not free.
            null
        }
    }
}

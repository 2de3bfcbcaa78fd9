/*
 * A constraint layout that inflates the role poster file layout into itself and colours its
 * background view by gender. setData builds a GradientDrawable with 12dp rounded corners. Gender 1
 * takes the man colour, and any other value, including null, takes the woman colour. The drawable
 * replaces the background view's background.
 */
package com.xx.reader.ugc.role.share

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import kotlin.jvm.JvmOverloads

class RoleFileItem @JvmOverloads constructor(
    context: Context
    , attrs: AttributeSet? = null
    , defStyleAttr: Int = 0
) : HookConstraintLayout(context, attrs, defStyleAttr) {
    private var backgroundView: RoundImageView? = null

    init {
        initView(context)
    }

    @SuppressLint("InflateParams")
    private fun initView(context: Context) {
        // Inflating with `this` as root attaches the layout directly to this view, so there is no
        // separate child to add.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.xx_layout_role_poster_file, this)
        backgroundView = view.findViewById(R.id.role_file_item_background)

    }

    @SuppressLint("ResourceAsColor")
    fun setData(pGender: Int?){

        val drawable = GradientDrawable().apply {
            cornerRadius = YWCommonUtil.dpToPx(12f).toFloat()
        }

        // Only the exact value 1 selects the man colour, so an unknown or missing gender falls
        // back to the woman colour.
        when (pGender) {
            1 -> {
                drawable.setColor( resources.getColorStateList(R.color.xx_role_man) )
            }
            else -> {
                drawable.setColor( resources.getColorStateList(R.color.xx_role_woman) )
            }
        }

        backgroundView?.background = drawable
    }


}

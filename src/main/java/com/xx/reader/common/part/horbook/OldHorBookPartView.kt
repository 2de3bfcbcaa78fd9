/*
 * Shows one horizontal book entry in the older layout from an OldHorBookPartViewModel.
 * Construction inflates the layout into the view, and setPartViewModel writes model fields into
 * the children. title goes to the cover image loader and author to tvTitle. label goes to tvAlias,
 * subTitle to tvCenterText, and score, strikeThroughText and tag to the three bottom tags. intro
 * goes to tvCoverTag and extra to tvHonorTag. A null strikeThroughText, tag, intro or extra hides
 * its view. A null title, author, subTitle or score leaves earlier content in place.
 */
package com.xx.reader.common.part.horbook

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.pageframe.part.IPartView
import com.qq.reader.pageframe.part.IPartViewModel
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.xx.reader.utils.SpanUtils
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.component.imageloader.YWImageLoader

class OldHorBookPartView : HookConstraintLayout, IPartView<IPartViewModel> {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context)
            .inflate(R.layout.xx_layout_item_old_horbook, this, true)
        layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }


    override val containerView: View
        get() = this

    /**
     * Any model that is not an OldHorBookPartViewModel makes this cast throw ClassCastException.
     */
    override fun setPartViewModel(model: IPartViewModel) {
        setPartViewModel(model as OldHorBookPartViewModel)
    }

    fun setPartViewModel(model: OldHorBookPartViewModel) {
        model.title?.apply {
            YWImageLoader.displayImageWithPlaceholders(findViewById<RoundImageView>(R.id.ivCover), this)
        }
        model.author?.apply {
            findViewById<TextView>(R.id.tvTitle).text = this
        }
        // 添加别名
        val cornerRadius = YWCommonUtil.dpToPx(4f)
        // The rounded background is rebuilt on every bind with a 4 dp radius and the surface11
        // color. Then tvAlias is hidden, so it stays gone unless a non-empty label turns it back
        // on.
        val drawable: GradientDrawable = ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadius(cornerRadius).setSolidColor(YWResUtil.getColor(context, R.color.surface11)).build()
        findViewById<TextView>(R.id.tvAlias) .background = drawable
        findViewById<TextView>(R.id.tvAlias).visibility = View.GONE
        model.label?.apply {
            if (!TextUtils.isEmpty(this)) {
                findViewById<TextView>(R.id.tvAlias).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAlias).text = this
                // The 150 dp cap leaves room for the alias beside the title. When label is null
                // this whole block is skipped, so whatever maxWidth the last bind set stays in
                // place.
                findViewById<TextView>(R.id.tvTitle).maxWidth = YWCommonUtil.dpToPx(150f)
            } else {
                findViewById<TextView>(R.id.tvAlias).visibility = View.GONE
                findViewById<TextView>(R.id.tvTitle).maxWidth = Integer.MAX_VALUE
            }
        }
        model.subTitle?.apply {
            findViewById<TextView>(R.id.tvCenterText).text = YWStringUtils.formatParagraphs(this.toString(), false)
        }
        // A null score leaves tvBottomTag1's text and visibility unchanged.
        model.score?.apply {
            findViewById<TextView>(R.id.tvBottomTag1).text = this
            findViewById<TextView>(R.id.tvBottomTag1).visibility = View.VISIBLE
        }
        model.strikeThroughText?.apply {
            findViewById<TextView>(R.id.tvBottomTag2).text = this
            findViewById<TextView>(R.id.tvBottomTag2).visibility = View.VISIBLE
            // Assigning flags replaces every paint flag with strike-through plus anti-alias.
            // Nothing clears them when strikeThroughText is null; the view is only hidden.
            findViewById<TextView>(R.id.tvBottomTag2).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }?:kotlin.run{
            findViewById<TextView>(R.id.tvBottomTag2).visibility = View.GONE
        }

        model.tag?.apply {
            findViewById<TextView>(R.id.tvBottomTag3).text = this
            findViewById<TextView>(R.id.tvBottomTag3).visibility = View.VISIBLE
        }?: kotlin.run {
            findViewById<TextView>(R.id.tvBottomTag3).visibility = View.GONE
        }
        model.intro?.apply {
            findViewById<TextView>(R.id.tvCoverTag).text = this
            findViewById<TextView>(R.id.tvCoverTag).visibility = View.VISIBLE
        }?:kotlin.run {
            findViewById<TextView>(R.id.tvCoverTag).visibility = View.GONE

        }
        model.extra?.apply {
            findViewById<TextView>(R.id.tvHonorTag).text = SpanUtils.setNonChineseSpans(this)
            findViewById<TextView>(R.id.tvHonorTag).visibility = View.VISIBLE
        }?:kotlin.run {
            findViewById<TextView>(R.id.tvHonorTag).visibility = View.GONE
        }
    }
}

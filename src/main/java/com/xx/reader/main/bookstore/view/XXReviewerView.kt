/*
 * Shows one reviewer card by inflating a fixed layout into this view and filling its children from
 * an XXReviewerModel. Each of the three constructors inflates the layout first. setPartViewModel
 * then reaches every child through findCachedView, which keeps found views in viewCache so later
 * binds skip the tree search. Null fields leave their view as it was, while empty score, tag or
 * content hide their label. The review line is built apart as a span string with a bold prefix and
 * an indented first line.
 */
package com.xx.reader.main.bookstore.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.pageframe.part.IPartView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.xx.reader.utils.SpanUtils
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.component.imageloader.YWImageLoader

class XXReviewerView : HookConstraintLayout, IPartView<XXReviewerModel> {
 companion object{

 }
    override val containerView: View get() = this

    /**
     * Maps layout ids to views already found; a lookup that finds nothing is not stored, so it is
     * searched again on every call.
     */
    val viewCache = mutableMapOf<Int, View>()

    constructor(context: Context) : super(context) {
        initLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout(context)
    }

    /**
     * attachToRoot is true, so the inflated views become direct children of this layout before any
     * lookup runs; the view then gets full width and wraps its height.
     */
    private fun initLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.xx_layout_reviewer_view, this, true)
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * name, desc, time and likeCount are applied only when non-null and are never cleared, so a
     * second bind keeps earlier values for missing fields; the three tags are always either set or
     * hidden.
     */
    override fun setPartViewModel(model: XXReviewerModel) {
        model.name?.let {
            YWImageLoader.displayImage(findCachedView(R.id.ivCover) as RoundImageView, it)
        }
        model.desc?.let {
            (findCachedView(R.id.tvTitle) as TextView).text = it
        }
        // time is turned into a string and passed through formatParagraphs with false before
        // display.
        model.time?.let {
            (findCachedView(R.id.tvCenterText) as TextView).text =
                YWStringUtils.formatParagraphs(it.toString(), false)
        }
        // TextUtils.isEmpty treats null and "" alike, and GONE removes the tag's space from the
        // layout instead of leaving a blank gap.
        if (!TextUtils.isEmpty(model.score)) {
            (findCachedView(R.id.tvCoverTag) as TextView).text = model.score
            (findCachedView(R.id.tvCoverTag) as TextView).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.tvCoverTag) as TextView).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(model.tag)) {
            (findCachedView(R.id.tvHonorTag) as TextView).text = model.tag?.let { SpanUtils.setNonChineseSpans(it) }
            (findCachedView(R.id.tvHonorTag) as TextView).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.tvHonorTag) as TextView).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(model.content)) {
            (findCachedView(R.id.tvRecommendTag) as TextView).text = model.content
            (findCachedView(R.id.tvRecommendTag) as TextView).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.tvRecommendTag) as TextView).visibility = View.GONE
        }
        (findCachedView(R.id.tvRecommendContent) as TextView).text =
            buildReviewText(model)
        model.likeCount?.let {
            YWImageLoader.displayImageWithConfig(
                findCachedView(R.id.ivAvatar) as ImageView,
                it,
                YWImageOptionUtil.getInstance().userIconDefaultConfig()
            )

        }
    }

    /**
     * Joins trimmed replyCount and source with a full-width colon, e.g. " Ann " and "Nice" give
     * "Ann：Nice", with "Ann：" (4 chars) bold and the first line indented 24dp while later lines
     * start at 0.
     */
    private fun buildReviewText(model: XXReviewerModel): SpannableStringBuilder {
        val source = "${model.replyCount?.trim()}：${model.source}"
        val sb = SpannableStringBuilder(source)
        sb.setSpan(
            LeadingMarginSpan.Standard(YWCommonUtil.dpToPx(24F), 0),
            0,
            sb.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The bold range end is rebuilt from the same prefix expression, so it always matches the
        // prefix length used in source.
        sb.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            "${model.replyCount?.trim()}：".length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        ) //加粗
        return sb
    }

    /**
     * Returns the cached view when present, otherwise looks it up once and stores it only if
     * found.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache[resId] ?: findViewById<View?>(resId).also {
            if (it != null) {
                viewCache[resId] = it
            }
        }
    }

}

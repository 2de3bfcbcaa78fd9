/*
 * Binds a VerBookPartViewModel to an inflated cover layout. The cover sizing rule matches
 * VerBookPartSecondView: four slots on narrow screens and fixed dimensions on wide ones. The
 * model's style picks between two layouts for the text. With style 1, coverTag and line2 are
 * merged into one styled string in tvLine2, and tvCoverTag is hidden. With any other style, line2
 * and coverTag go to their own views as plain text. buildHighlightedText produces the merged
 * string, and findCachedView caches child lookups by id.
 */
package com.xx.reader.common.part.verbook

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.pageframe.part.IPartView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class VerBookPartView : HookConstraintLayout,IPartView<VerBookPartViewModel> {

    /**
     * Maps a view id to its child view, so findViewById runs once per found id.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * The part renders as this layout itself.
     */
    override val containerView: View
        get() = this
    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    /**
     * Builds one string from coverTag followed by line2, with separate spans for each part. The
     * coverTag part gets the emphasis color and text_size_class_2. The line2 part gets the
     * disabled color, text_size_class_1 and a strikethrough. For example, coverTag "ab" and line2
     * "cde" give "abcde", with the first spans over 0–2 and the rest over 2–5.
     */
    private fun buildHighlightedText(model: VerBookPartViewModel): SpannableStringBuilder {
        // A null part adds no characters, so the result is empty only when both fields are null or
        // empty.
        val str1 = model.coverTag ?: ""
        val str2 = model.line2 ?: ""
        val combinedText = str1 + str2 // 直接拼接不添加空格

        val spannable = SpannableStringBuilder(combinedText)

        // 为 str1 设置颜色和字号
        val str1End = model.coverTag?.length ?: 0
        spannable.setSpan(
            ForegroundColorSpan(YWResUtil.getColor(context,R.color.upsell_surface_emphasis)),
            0,
            str1End,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan(YWResUtil.getDimensionPixelOffset2(context,R.dimen.text_size_class_2)), // 将sp转换为px
            0,
            str1End,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // 为 str2 设置颜色、字号和删除线
        spannable.setSpan(
            ForegroundColorSpan(YWResUtil.getColor(context,R.color.disabled_content)),
            str1End,
            spannable.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan(YWResUtil.getDimensionPixelOffset2(context,R.dimen.text_size_class_1)), // 将sp转换为px
            str1End,
            spannable.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The strikethrough covers only the line2 part, never the coverTag part.
        spannable.setSpan(
            StrikethroughSpan(), // 中划线
            str1End,
            spannable.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true, so the inflated children are added directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.xx_layout_item_verbook, this, true)
        // -2 is WRAP_CONTENT for both width and height.
        setLayoutParams(ConstraintLayout.LayoutParams(-2, -2))
    }

    /**
     * 设置数据加载
     */
    override fun setPartViewModel(model: VerBookPartViewModel) {
        model.coverUrl?.let {
            val containerView = findCachedView(R.id.ivCover) as RoundImageView
            val layoutParams = containerView.layoutParams
            val screenWidth = YWDeviceUtil.getScreenWidth()
            // Narrow screens (below common_dp_400) compute the cover size, and wider screens use
            // the fixed 84 by 109 dimensions.
            if (screenWidth < YWResUtil.getDimensionPixelOffset2(
                    context,
                    R.dimen.common_dp_400
                )
            ) {
                // 窄屏适配：左右边距16，间距12，封面比例3:4
                val params =
                    (screenWidth - YWResUtil.getDimensionPixelOffset2(
                        context,
                        R.dimen.common_dp_16
                    ) * 2 - YWResUtil.getDimensionPixelOffset2(
                        context,
                        R.dimen.common_dp_12
                    ) * 3) / 4
                // The width is what remains after two side margins and three gaps, divided by
                // four. With a 360px screen, 16px margins and 12px gaps, that is (360 - 32 - 36) /
                // 4 = 73.
                layoutParams.width = params
                // The height keeps a 3:4 width-to-height ratio with integer truncation, so 73 * 4
                // / 3 = 97.
                layoutParams.height = params * 4 / 3
            } else {
                // 宽屏保持固定尺寸
                layoutParams.width =
                    YWResUtil.getDimensionPixelOffset2(context, R.dimen.common_dp_84)
                layoutParams.height =
                    YWResUtil.getDimensionPixelOffset2(context, R.dimen.common_dp_109)
            }
            YWImageLoader.loadImage(findCachedView(R.id.ivCover) as RoundImageView, it)
        }
        model.line1?.let {
            (findCachedView(R.id.tvLine1) as TextView).setText(it)
            (findCachedView(R.id.tvLine1) as TextView).setVisibility(View.VISIBLE)
        } ?: run {
            (findCachedView(R.id.tvLine1) as TextView).setVisibility(View.GONE)
        }

        // Any style other than 1 shows line2 as plain text and the cover tag in its own view.
        if (model.style != 1) {
            // Color and size are set again on every bind, so tvLine2 returns to plain styling
            // after showing a spanned string in style 1.
            model.line2?.let {
                (findCachedView(R.id.tvLine2) as TextView).setText(it)
                (findCachedView(R.id.tvLine2) as TextView).setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.neutral_content_medium_p48
                    )
                )
                (findCachedView(R.id.tvLine2) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.VISIBLE)
            } ?: run {
                (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.GONE)
            }
            // The cover tag appears only in this branch. Style 1 folds it into tvLine2 instead.
            model.coverTag?.let {
                (findCachedView(R.id.tvCoverTag) as TextView).setText(it)
                (findCachedView(R.id.tvCoverTag) as TextView).setVisibility(View.VISIBLE)
            } ?: run {
                (findCachedView(R.id.tvCoverTag) as TextView).setVisibility(View.GONE)
            }
        } else {
            // The merged string is empty only when coverTag and line2 both add no characters. In
            // that case tvLine2 is hidden instead of showing blank text.
            if (buildHighlightedText(model).length > 0) {
                (findCachedView(R.id.tvLine2) as TextView).setText(buildHighlightedText(model))
                (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.VISIBLE)
            } else {
                (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.GONE)
            }
            (findCachedView(R.id.tvCoverTag) as TextView).setVisibility(View.GONE)
        }

    }

    /**
     * Only non-null lookups are cached. Callers cast the result without a null check, so each
     * requested id must exist in the inflated layout.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object
}

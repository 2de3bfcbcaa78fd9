/*
 * Binds a VerBookPartSecondModel to an inflated cover layout. When a cover URL is present, it
 * sizes the cover before loading the image. The cover width depends on the screen width: narrow
 * screens split their width into four slots, and wide screens use fixed dimensions. line2 and
 * line3 share the single tvLine2 view. line2 wins and is drawn as a small rounded tag, while line3
 * is drawn as plain secondary text. Child views are found once and reused through viewCache.
 */
package com.xx.reader.common.part.verbook

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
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
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader

class VerBookPartSecondView : HookConstraintLayout,IPartView<VerBookPartSecondModel> {

    /**
     * Maps a view id to the child found for it, so repeated binds skip findViewById.
     */
    private val viewCache = mutableMapOf<Int, View>()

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

    private fun initView(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true, so the inflated children are added directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.xx_layout_item_verbook_second, this, true)
        // -2 is WRAP_CONTENT for both width and height.
        setLayoutParams(ConstraintLayout.LayoutParams(-2, -2))
    }

    /**
     * 设置数据加载
     */
    override fun setPartViewModel(model: VerBookPartSecondModel) {
        model.coverUrl?.let {
            val containerView = findCachedView(R.id.ivCover) as RoundImageView
            // This params object is changed in place below, so the new size is written onto
            // ivCover's existing params.
            val layoutParams = containerView.layoutParams
            val screenWidth = YWDeviceUtil.getScreenWidth()
            // Screens narrower than common_dp_400 get a computed cover size, and all others get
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
                // The width is what remains after two side margins and three gaps, split into four
                // slots. For example, a 360px screen with 16px margins and 12px gaps gives (360 -
                // 32 - 36) / 4 = 73.
                layoutParams.width = params
                // The height is 4/3 of the width in integer math, so a width of 73 gives 292 / 3 =
                // 97.
                layoutParams.height = params * 4 / 3
            } else {
                // 宽屏保持固定尺寸
                layoutParams.width =
                    YWResUtil.getDimensionPixelOffset2(context, R.dimen.common_dp_84)
                layoutParams.height =
                    YWResUtil.getDimensionPixelOffset2(context, R.dimen.common_dp_109)
            }
            // The image loads only after the size is set, inside the same coverUrl check, so a
            // null URL changes neither size nor image.
            YWImageLoader.loadImage(findCachedView(R.id.ivCover) as RoundImageView, it)
        }
        model.line1?.let {
            (findCachedView(R.id.tvLine1) as TextView).setText(it)
            (findCachedView(R.id.tvLine1) as TextView).setVisibility(View.VISIBLE)
        } ?: run {
            (findCachedView(R.id.tvLine1) as TextView).setVisibility(View.GONE)
        }
        // Only one of line2 and line3 is shown, and line2 takes priority. Both branches fully set
        // color, size and background on tvLine2, so styling from a previous bind in the other
        // branch does not remain.
        if (model.line2 != null) {
            (findCachedView(R.id.tvLine2) as TextView).setText(model.line2)
            (findCachedView(R.id.tvLine2) as TextView).setTextColor(
                YWResUtil.getColor(
                    context,
                    R.color.secondary_content
                )
            )
            // Despite its name, this color fills the tag background, not the text.
            val textColor = YWResUtil.getColor(context, R.color.secondary_background)
            val radius = YWResUtil.getDimension2(
                context,
                R.dimen.common_dp_4
            )
            // The drawable is rebuilt on each bind with a fill color and equal rounding.
            // cornerRadii takes x and y radii for each of the four corners, which is why there are
            // eight values.
            val shape = GradientDrawable()
            shape.color = ColorStateList.valueOf(textColor)
            shape.cornerRadii =
                floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            (findCachedView(R.id.tvLine2) as TextView?)?.background = shape
            (findCachedView(R.id.tvLine2) as TextView).setPadding(
                2.toDimensionInt(), 1.toDimensionInt(),
                2.toDimensionInt(), 1.toDimensionInt()
            )
            (findCachedView(R.id.tvLine2) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.VISIBLE)
        } else if (model.line3 != null) {
            (findCachedView(R.id.tvLine2) as TextView).setText(model.line3)
            (findCachedView(R.id.tvLine2) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            (findCachedView(R.id.tvLine2) as TextView).setTextColor(
                YWResUtil.getColor(
                    context,
                    R.color.neutral_content_medium_p48
                )
            )
            (findCachedView(R.id.tvLine2) as TextView?)?.setBackgroundResource(0)
            (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.VISIBLE)

        } else {
            (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.GONE)
        }

        // Like line1, the cover tag is hidden whenever the model has none.
        model.coverTag?.let {
            (findCachedView(R.id.tvCoverTag) as TextView).setText(it)
            (findCachedView(R.id.tvCoverTag) as TextView).setVisibility(View.VISIBLE)
        } ?: run {
            (findCachedView(R.id.tvCoverTag) as TextView).setVisibility(View.GONE)
        }
    }

    /**
     * Only non-null lookups are cached. Callers cast the result to a non-null type, so every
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

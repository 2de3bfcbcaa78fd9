/*
 * Renders one tab title as a rounded pill whose views are looked up by id and cached. initView
 * inflates the layout with clipping off, and setCount then sizes the view and its text either to
 * fit the text or to an equal share of the screen width. setSelected reads the public style field
 * to choose colour, background and weight, so style must be set before selection is applied.
 */
package com.qq.reader.module.feed.card.view

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.qq.reader.module.feed.multitab.model.SingleTabModel
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

/**
 * 顶部圆角title的实现
 */
class RoundMultiTabTitleView : MultiTabTitleView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Filled lazily by findCachedView and never emptied, so after a view is found its id is not
     * searched in the hierarchy again.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Clipping starts off so children may draw past the bounds; the equal-width branch of setCount
     * turns it back on, while the fit-to-text branch leaves it off.
     */
    override fun initView(context: Context) {
        inflate(context, R.layout.qr_view_layout_muti_tab_title_blue, this)
        setClipChildren(false)
        setClipToPadding(false)
    }

    /**
     * Returns the cached view or searches the hierarchy, caching only a non-null hit, so a missing
     * id is searched again on every call. Callers cast the result without a null check.
     */
    fun findCachedView(id: Int): View? {
        var view: View? = viewCache[id]

        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }

        return view
    }

    /**
     * @param count 当前总tab数, -1 时宽度自适应
     * 设置tab数量, 以确定tab的尺寸
     */
    fun setCount(count: Int){
        // Zero leaves the layout unchanged, which also keeps the else branch from dividing by
        // zero.
        when {
            count == 0 ->{
                // 不做处理
            }
            count == -1 -> {
                // Fit-to-text mode: width is wrap content (-2), height 28dp, with an 8dp gap on
                // the right and 12dp text padding on each side.
                val tabHeight = YWCommonUtil.dpToPx(28.0f)
                val tabHeightParams = LinearLayout.LayoutParams(-2, tabHeight)
                tabHeightParams.rightMargin = YWCommonUtil.dpToPx(8.0f)
                tabHeightParams.topMargin = 0
                layoutParams = tabHeightParams
                findCachedView(R.id.muti_tab_title_tv).let { (it as TextView).setPadding(YWCommonUtil.dpToPx(12.0f), 0, YWCommonUtil.dpToPx(12.0f), 0)}
                (findCachedView(R.id.muti_tab_title_tv) as TextView).height = tabHeight
            }
            else -> {
                val dm = DisplayMetrics()
                (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
                // Worked on a 1080px screen at density 3: one tab gets 1080 - 156 = 924px; three
                // tabs get (1080 - 168) / 3 = 304px each, with integer division dropping any
                // remainder.
                val width = if (count == 1) (dm.widthPixels - YWCommonUtil.dpToPx(52.0f)) else (dm.widthPixels - YWCommonUtil.dpToPx(56.0f))
                // count == 1 时左右共留出52dp, 否则留出56dp, 剩余宽度均分给每个tab
                val singleTabWidth = width / count
                val tabHeightParams =  LinearLayout.LayoutParams(singleTabWidth, YWCommonUtil.dpToPx(30.0f))
                tabHeightParams.topMargin = YWCommonUtil.dpToPx(2.0f)
                tabHeightParams.marginStart = YWCommonUtil.dpToPx(2.0f)
                tabHeightParams.marginEnd = YWCommonUtil.dpToPx(2.0f)
                layoutParams = tabHeightParams

                // The inner container is stretched to match this view so it spans the tab width
                // computed above.
                val lp = (findCachedView(R.id.muti_tab_title_cl) as LinearLayout).layoutParams
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                (findCachedView(R.id.muti_tab_title_cl) as LinearLayout).layoutParams = lp

                setClipChildren(true)
                setClipToPadding(true)

                ( findCachedView(R.id.muti_tab_title_tv) as TextView).width = singleTabWidth

                (findCachedView(R.id.muti_tab_title_tv) as TextView).setPadding(YWCommonUtil.dpToPx(7.0f), 0, YWCommonUtil.dpToPx(7.0f), 0)
            }
        }
    }


    /**
     * Read only in setSelected, so a change shows at the next call; the default 1, like any value
     * outside 2 to 5, takes the fallback branches.
     */
    var style: Int = 1

    override fun setSelected(selected: Boolean) {
        if (selected) {
            if (style == 5) {
                (findCachedView(R.id.muti_tab_title_tv) as TextView).setTextColor(context.resources.getColor(com.xx.pay.R.color.primary0));
            } else {
                (findCachedView(R.id.muti_tab_title_tv) as TextView).setTextColor(context.resources.getColor(com.xx.pay.R.color.common_color_gray0));
            }

            // Styles 3 and 4 set no typeface when selected, so they keep the last weight applied,
            // such as NORMAL from a prior deselect or a typeface from setTextStyle.
            when (style) {
                2 -> {
                    (findCachedView(R.id.muti_tab_title_tv) as TextView).background = ResourcesCompat.getDrawable(context.resources, R.drawable.round_corner_rect_pick_20dp, null)
                    (findCachedView(R.id.muti_tab_title_tv) as TextView).setTypeface(null, Typeface.BOLD)
                }
                3 -> {
                    // pick
                    (findCachedView(R.id.muti_tab_title_tv) as TextView).background = ResourcesCompat.getDrawable(context.resources, R.drawable.round_corner_rect_pick_20dp, null)
                }
                4 -> {
                    // v3
                    (findCachedView(R.id.muti_tab_title_tv) as TextView).background = ResourcesCompat.getDrawable(context.resources, R.drawable.round_corner_rect_bluev3_20dp, null)

                }
                5 -> {
                    (findCachedView(R.id.muti_tab_title_tv) as TextView).background = ResourcesCompat.getDrawable(context.resources, com.xx.pay.R.drawable.shape_round_solid_r20_container1, null)
                    (findCachedView(R.id.muti_tab_title_tv) as TextView).setTypeface(null, Typeface.BOLD)
                }
                else -> {
                    // blue
                    (findCachedView(R.id.muti_tab_title_tv) as TextView).background = ResourcesCompat.getDrawable(context.resources, com.xx.pay.R.drawable.round_corner_rect_blue_20dp, null)
                    (findCachedView(R.id.muti_tab_title_tv) as TextView).setTypeface(null, Typeface.BOLD)
                }
            }

        } else {
            // Unselected styles 3 and 4 keep a gray rounded background while 5 and the fallback
            // clear it; every branch resets the weight to NORMAL, and the text size below is set
            // in both states.
            if (style == 3 || style == 4) {
                // pick 和 v3 走这里
                (findCachedView(R.id.muti_tab_title_tv) as TextView).setTextColor(context.resources.getColor(com.xx.pay.R.color.common_color_gray600))
                (findCachedView(R.id.muti_tab_title_tv) as TextView).setBackgroundResource(com.xx.pay.R.drawable.round_corner_rect_gray200_20dp)
                (findCachedView(R.id.muti_tab_title_tv) as TextView).setTypeface(null, Typeface.NORMAL)
            } else if (style == 5){
                (findCachedView(R.id.muti_tab_title_tv) as TextView).setTextColor(context.resources.getColor(com.xx.pay.R.color.surface6))
                (findCachedView(R.id.muti_tab_title_tv) as TextView).background = null
                (findCachedView(R.id.muti_tab_title_tv) as TextView).setTypeface(null, Typeface.NORMAL)
            } else {
                // blue 走这里
                (findCachedView(R.id.muti_tab_title_tv) as TextView).setTextColor(context.resources.getColor(com.xx.pay.R.color.common_color_gray400))
                (findCachedView(R.id.muti_tab_title_tv) as TextView).background = null
                (findCachedView(R.id.muti_tab_title_tv) as TextView).setTypeface(null, Typeface.NORMAL)
            }

        }
        (findCachedView(R.id.muti_tab_title_tv) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_2));
    }

    /**
     * A later setSelected call overrides this weight, except in selected styles 3 and 4.
     */
    override fun setTextStyle(typeface: Typeface) {
        (findCachedView(R.id.muti_tab_title_tv) as TextView).setTypeface(typeface)
    }

    /**
     * A null model is ignored, leaving the previous title shown.
     */
    override fun setViewData(data: SingleTabModel<*>?) {
        if (data == null) return

        (findCachedView(R.id.muti_tab_title_tv) as TextView).text = data.title

    }
}

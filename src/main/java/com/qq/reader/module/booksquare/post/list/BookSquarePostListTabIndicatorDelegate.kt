/*
 * Builds the tab strip for the post-list pager on top of MagicIndicatorDelegate. For each tab info
 * it creates a PostTabPagerTitleView showing that tab's title, and the indicator comes from
 * MagicIndicatorFactory in blue. Tapping a title moves the pager to that index and records the
 * click. The navigator calls onSelected and onDeselected on each title, which switches its text
 * between blue and gray.
 */
package com.qq.reader.module.booksquare.post.list

import android.content.Context
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.qq.reader.common.widget.magicindicator.MagicIndicatorDelegate
import com.qq.reader.module.feed.widget.tabs.MagicIndicatorFactory
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.widget.TabInfo
import com.xx.pay.R
import com.ixlefen.baseutil.toDimensionInt as dp2px
import com.ixlefen.baseutil.getColorFromRes as getColor
import com.ixlefen.baseutil.YWResUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * 帖子列表tab
 */
class BookSquarePostListTabIndicatorDelegate(
    context: Context?,
    indicator: MagicIndicator?,
    viewPager: ViewPager?,
    tabInfos: List<TabInfo>?
) : MagicIndicatorDelegate(context, indicator, viewPager, tabInfos) {
    /**
     * index must be a valid position in tabInfos, because the title is read from tabInfos[index]
     * with no bounds check.
     */
    override fun createTitleView(context: Context, index: Int): IPagerTitleView {
        val pagerTitleView: PostTabPagerTitleView = PostTabPagerTitleView(context)
        pagerTitleView.setTitle(tabInfos[index].title)
        pagerTitleView.setOnClickListener { v -> onTabClick(index, v) }
        return pagerTitleView
    }

    /**
     * Moves the pager first, then reports the click to event tracking.
     */
    private fun onTabClick(index: Int, v: View) {
        viewPager.setCurrentItem(index)
        EventTrackAgent.onClick(v)
    }

    /**
     * Returns null when there is no context. Otherwise the factory builds a blue500 indicator from
     * the tab list and the given size arguments.
     */
    override fun createIndicator(context: Context?): IPagerIndicator? {
        if (context == null) return null
        val indicatorViewPager = MagicIndicatorFactory.createIndicator(
            context,
            getColor(R.color.common_color_blue500, context),
            dp2px(3),
            15,
            tabInfos
        )
        return indicatorViewPager
    }


    /**
     * Title view: a single-line text view centered with 10dp horizontal padding, whose colour
     * flips on selection.
     */
    class PostTabPagerTitleView(context: Context) : CommonPagerTitleView(context) {
        private val mTitle: TextView

        init {
            // Wrapping the context in the single-line style makes that style the text view's
            // default appearance.
            val textView: TextView = HookTextView(ContextThemeWrapper(context, R.style.common_textview_single_line))
            // Size is given in raw pixels, so the value from getDimension2 for text_size_class_3
            // is applied without further scaling.
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                YWResUtil.getDimension2(
                    context,
                    R.dimen.text_size_class_3
                ).toFloat()
            )
            val padding: Int = dp2px(10)
            textView.setPadding(padding, 0, padding, 0)
            textView.gravity = Gravity.CENTER
            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the title is as wide as its text and as
            // tall as the strip.
            setContentView(textView, FrameLayout.LayoutParams(-2, -1))
            mTitle = textView
        }

        /**
         * Deselected tabs use gray700.
         */
        override fun onDeselected(index: Int, totalCount: Int) {
            super.onDeselected(index, totalCount)
            mTitle.setTextColor(
                getColor(
                    R.color.common_color_gray700,
                    context
                )
            )
        }

        /**
         * The selected tab uses the same blue500 as the indicator.
         */
        override fun onSelected(index: Int, totalCount: Int) {
            super.onSelected(index, totalCount)
            mTitle.setTextColor(
                getColor(
                    R.color.common_color_blue500,
                    context
                )
            )
        }



        fun setTitle(title: String) {
            mTitle.text = title
        }
    }

}

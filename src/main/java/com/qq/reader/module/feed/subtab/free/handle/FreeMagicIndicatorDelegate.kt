package com.qq.reader.module.feed.subtab.free.handle

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.qq.reader.common.utils.BookStoreTableIds
import com.qq.reader.common.widget.magicindicator.MagicIndicatorDelegate
import com.qq.reader.module.feed.subtab.free.model.FreeTabInfo
import com.qq.reader.module.feed.widget.tabs.ArcPageIndicator
import com.qq.reader.module.feed.widget.tabs.DefaultIndicatorView
import com.qq.reader.module.feed.widget.tabs.MagicIndicatorFactory
import com.qq.reader.module.feed.widget.tabs.PagAnimPageIndicator
import com.qq.reader.module.feed.widget.tabs.SimpleTitlePositionProvider
import com.qq.reader.module.free.tabs.FreePagerTitleView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.widget.TabInfo
import com.xx.pay.R
import com.ixlefen.baseutil.YWCommonUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class FreeMagicIndicatorDelegate(
    context: Context?,
    indicator: MagicIndicator?,
    pager: ViewPager?,
    list: List<TabInfo>?
) : MagicIndicatorDelegate(context, indicator, pager, list) {

    override fun createIndicator(context: Context): IPagerIndicator {
        return MagicIndicatorFactory.createTabMagicIndicator(
            context,
            context.resources.getColor(R.color.common_color_blue500),
            YWCommonUtil.dp2px(3f),
            tabInfos
        )
    }

    override fun createTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = FreePagerTitleView(context)
        titleView.setContentPositionDataProvider(SimpleTitlePositionProvider(0))
        // The click handler captures this tab's index, so each title switches to its own page.
        titleView.setOnClickListener { onTabClick(this, index, it) }
        val info: TabInfo = tabInfos[index]
        bindStatistics(info, titleView)
        // A tab with a non-blank icon shows the icon only. Text and text colors are set only for
        // title tabs.
        if (info is FreeTabInfo && !info.iconUrl.isBlank()) {
            titleView.setIcon(info.iconUrl, info.iconNightUrl)
        } else {
            titleView.setText(info.title)
            val colors = IntArray(2)
            val titleColors = tabTitleColors
            // Falls back to blue for selected and gray for unselected when tabTitleColors is null
            // or has fewer than two entries.
            if (titleColors != null && titleColors.size >= 2) {
                colors[0] = titleColors[0]
                colors[1] = titleColors[1]
            } else {
                colors[0] = context.resources.getColor(R.color.common_color_blue500)
                colors[1] = context.resources.getColor(R.color.common_color_gray900)
            }
            titleView.setTitleColors(colors)
            // Index 0 is the selected color and index 1 the unselected one, chosen from the
            // pager's current page at creation.
            if (viewPager.currentItem == index) {
                titleView.setTitleColor(colors[0])
            } else {
                titleView.setTitleColor(colors[1])
            }
        }
        titleViews.add(titleView)
        return titleView
    }

    private fun onTabClick(delegate: FreeMagicIndicatorDelegate, i: Int, view: View) {
        // 跨越多个tab时不使用切换动画
        if (Math.abs(delegate.viewPager.currentItem - i) > 1) {
            delegate.viewPager.setCurrentItem(i, false)
        } else {
            delegate.viewPager.setCurrentItem(i, true)
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * Indicator types other than these two keep their color. For PagAnimPageIndicator only
     * DefaultIndicatorView children are recolored.
     */
    override fun updateIndicatorColor(color: Int) {
        when (pagerIndicator) {
            is ArcPageIndicator -> {
                val arcPageIndicator = pagerIndicator as ArcPageIndicator
                arcPageIndicator.setColor(color)
                arcPageIndicator.invalidate()
            }

            is PagAnimPageIndicator -> {
                val pagAnimPageIndicator = pagerIndicator as PagAnimPageIndicator
                pagAnimPageIndicator.getIndicatorViews().forEach {
                    if (it is DefaultIndicatorView) {
                        it.setColor(color)
                    }
                }
                pagAnimPageIndicator.invalidate()
            }
        }
    }

    /**
     * Visits every title view from index 0 to the last. Each view's own color array is overwritten
     * in place, so later selection changes use the new palette. The selected tab gets its icon
     * color reset, and the others are tinted with the unselected color.
     */
    override fun updateTitleColors() {
        var i = 0
        val size = titleViews.size - 1
        if (size >= 0) {
            while (true) {
                val i2 = i + 1
                titleViews[i].run {
                    val titleColors = colors
                    if (titleColors != null && titleColors.size >= 2) {
                        titleColors[0] = this@FreeMagicIndicatorDelegate.tabTitleColors[0]
                        titleColors[1] = this@FreeMagicIndicatorDelegate.tabTitleColors[1]
                    }
                    if (this@FreeMagicIndicatorDelegate.currentIndex == i) {
                        setTitleColor(this@FreeMagicIndicatorDelegate.tabTitleColors[0])
                        resetTitleIconColor()
                    } else {
                        setTitleColor(this@FreeMagicIndicatorDelegate.tabTitleColors[1])
                        setTitleIconColor(this@FreeMagicIndicatorDelegate.tabTitleColors[1])
                    }
                }
                if (i2 <= size) {
                    i = i2
                } else {
                    return
                }
            }
        }
    }

    fun setRedDotColor(color: Int) {
        titleViews.forEach { it.setRedDotColor(color) }
    }

    /**
     * 免费tab单独进行上报
     */
    private fun bindStatistics(tabInfo: TabInfo, view: View) {
        // Only the video hot book tab gets these statistics. Other tabs are not bound here.
        if (tabInfo is FreeTabInfo && tabInfo.id == BookStoreTableIds.Free.VIDEO_HOT_BOOK) {
            StatisticsBinder.bindStatistical(view) {
                addStatParams(tabInfo, it)
            }
        }
    }

    private fun addStatParams(tabInfo: TabInfo, set: DataSet?) {
        set?.setData("dt", "button")
        set?.setData("did", "video_hot_book")
        set?.setData("x1", "12400000")
        set?.setData("x2", "3")
        set?.setData("x3", "2300000")
        set?.setData("x4", "767")
        // The item id comes from bindPid, which parseTabs fills from the same "id" field as id.
        set?.setData("x5", "{\"itemId\":\"${(tabInfo as FreeTabInfo).bindPid}\"}")
    }
}

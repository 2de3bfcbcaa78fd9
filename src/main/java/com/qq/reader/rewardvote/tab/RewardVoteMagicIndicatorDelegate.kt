/*
 * Sets up the reward/vote dialog's tab strip on top of the shared magic-indicator delegate. Tab
 * titles use RewardVotePagerTitleView, and the indicator line is hidden when there is no more than
 * one tab.
 */
package com.qq.reader.rewardvote.tab

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.qq.reader.module.feed.widget.tabs.XXCommonMagicIndicatorDelegate
import com.qq.reader.module.feed.widget.tabs.XXCommonPagerIndicator
import com.qq.reader.module.feed.widget.tabs.XXCommonPagerTitleView
import com.qq.reader.widget.TabInfo
import com.ixlefen.baseutil.YWCommonUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class RewardVoteMagicIndicatorDelegate(context: Context?, magicCategoryIndicator: MagicIndicator?, viewPager: ViewPager?, tabInfos: List<TabInfo>?,
                                       private val isFullWidth: Boolean ) : XXCommonMagicIndicatorDelegate(context, magicCategoryIndicator, viewPager, tabInfos) {
    override fun createIndicator(context: Context?): IPagerIndicator {
        // With zero or one tab, an indicator is still returned, but its height, width and y offset
        // are all 0 dp, so no line is drawn. Two or more tabs use the parent's indicator.
        return if(tabInfos.size <= 1) {
            XXCommonPagerIndicator(context).apply {
                lineHeight = YWCommonUtil.dpToPx(0f)
                lineWidth = YWCommonUtil.dpToPx(0f)
                setYOffset(YWCommonUtil.dpToPx(0f))
            }
        } else {
            super.createIndicator(context)
        }
    }

    override fun createTitleView(): XXCommonPagerTitleView {
        return RewardVotePagerTitleView(context)
    }

    /**
     * Tabs are spread evenly only when full width is requested; otherwise they keep their own widths.
     */
    override fun isAdjustMode(): Boolean {
        return isFullWidth
    }
}

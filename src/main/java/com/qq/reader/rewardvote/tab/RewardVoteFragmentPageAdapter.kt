package com.qq.reader.rewardvote.tab

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.qq.reader.bookstore.adapter.NativeBookStoreFragmentPageAdapter
import com.qq.reader.widget.TabInfo

/**
 * The pages of the reward/vote panel, one per tab: the fragment of each tab is created from its
 * TabInfo, and the panel asks which tab stands at a position.
 */
class RewardVoteFragmentPageAdapter(fm: FragmentManager, private val tabs: List<TabInfo>, viewPager: ViewPager?) :
    NativeBookStoreFragmentPageAdapter(fm, tabs, viewPager) {

    fun getTabInfo(position: Int): TabInfo = tabs[position]

    fun getPageChangeListener(): ViewPager.OnPageChangeListener = forwardingPageListener
}

/*
 * Shows a bookstore card of ranking lists, with a row of tab titles built from the card's
 * rankLists above a ViewPager2 that holds one RankingItemFragment per list. bindItem stores the
 * holder's views in the fields and sets the day or night background. It then builds the tabs and
 * the pager from the same rankLists, so tab index, page position and list index are the same
 * number. Tab clicks move the pager. The page callback restyles the tabs, re-points the more
 * button at the selected list and notifies that page's fragment.
 */
package com.xx.reader.main.bookstore.item

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.view.nightmode.NightModeConfig
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.DrawerItem
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.baseutil.toDimensionInt

class RankingListViewItem(cardRootBean: CardRootBean) : BaseBookStoreViewBindItem(cardRootBean) {

    /**
     * These fields are reassigned from the holder on each bindItem call, and the tab click
     * listeners and updateTabStyle read them later, so they refer to the views of the most recent
     * bind.
     */
    private var rootView: View? = null
    private var titleLayout: LinearLayout? = null
    private var viewPager: ViewPager2? = null
    private var moreButton: TextView? = null

    /**
     * 绘制榜单标题
     */
    private fun buildTitleTabs(
        activity: FragmentActivity,
        titleLayout: LinearLayout?,
        rankLists: List<DrawerItem>?
    ) {
        // Nothing is built when either value is null; an empty list still clears the row and
        // reaches updateTabStyle with no children to style.
        if (titleLayout == null || rankLists == null) {
            return
        }
        // Clearing first keeps a recycled holder from showing tabs left over from an earlier bind.
        titleLayout.removeAllViews()
        rankLists.forEachIndexed { index, drawerItem ->
            val titleView = LayoutInflater.from(activity)
                .inflate(R.layout.bookstore_rank_item_title, null)

            val tabTitle = titleView.findViewById<TextView>(R.id.title_item_tv)
            tabTitle.text = drawerItem.title

            // Gravity BOTTOM aligns each tab to the row's bottom edge, so the 18 selected and 16
            // unselected text sizes share a baseline area, and each tab is followed by a gap of 12
            // converted through toDimensionInt.
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.marginEnd = 12.toDimensionInt()
            layoutParams.gravity = Gravity.BOTTOM
            titleLayout.addView(titleView, layoutParams)

            // The loop index is used as the pager position because the adapter builds pages from
            // the same list in the same order; the animated move then fires onPageSelected, which
            // restyles the tabs.
            tabTitle.setOnClickListener { v ->
                viewPager?.setCurrentItem(index, true)
                EventTrackAgent.onClick(v)
            }
        }
        // The first tab is styled as selected right after building, before any page callback has
        // fired.
        updateTabStyle(activity, 0)
    }

    /**
     * Restyles each tab child by its position and rebinds the more button, and is called with 0
     * after the tabs are built and with the new position from the page callback.
     */
    private fun updateTabStyle(activity: FragmentActivity, selectedIndex: Int) {
        val normalColor = YWResUtil.getColor(activity, R.color.neutral_content_medium_p48)
        val selectedColor = YWResUtil.getColor(activity, R.color.secondary_content)
        titleLayout?.children?.forEachIndexed { index, view ->
            val titleTextView = view.findViewById<TextView>(R.id.title_item_tv)
            val decorateLeftIv = view.findViewById<ImageView>(R.id.title_decorate_left_iv)
            val decorateRightIv = view.findViewById<ImageView>(R.id.title_decorate_right_iv)
            if (index == selectedIndex) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                titleTextView.setTextColor(selectedColor)
                decorateLeftIv.visibility = View.VISIBLE
                decorateRightIv.visibility = View.VISIBLE
            } else {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                titleTextView.setTextColor(normalColor)
                decorateLeftIv.visibility = View.GONE
                decorateRightIv.visibility = View.GONE
            }
        }
        // The listener captures selectedIndex and is replaced on every call, so it opens the qurl
        // of the list styled last; the bounds check makes, for example, index 0 with an empty list
        // do nothing but record the click.
        moreButton?.setOnClickListener { v ->
            try {
                val rankLists = getItemData()?.rankLists
                if (selectedIndex >= 0 && selectedIndex < (rankLists?.size ?: 0)) {
                    val drawerItem = rankLists?.get(selectedIndex)
                    URLCenter.excuteURL(
                        activity,
                        drawerItem?.qurl
                    )
                }
            } catch (e: Exception) {
                // Any exception from the lookup or URL execution is printed and swallowed, so the
                // click is still tracked below.
                e.printStackTrace()
            }
            EventTrackAgent.onClick(v)
        }
    }

    private fun setupViewPager(
        activity: FragmentActivity,
        viewPager: ViewPager2?,
        rankLists: List<DrawerItem>?
    ) {
        if (titleLayout == null || rankLists == null) {
            return
        }
        // Swiping is disabled, so pages change through setCurrentItem, which in this code comes
        // from the tab clicks.
        viewPager?.isUserInputEnabled = false
        viewPager?.adapter = object : FragmentStateAdapter(activity) {
            override fun getItemCount(): Int = rankLists.size
            override fun createFragment(position: Int): Fragment {
                val drawerItem = rankLists[position]
                val fragment = RankingItemFragment()
                // bundleOf throws if DrawerItem is not a type a Bundle can hold.
                fragment.arguments = bundleOf("drawer_item" to drawerItem)
                return fragment
            }

            // Ids are position plus 1000, so three lists give 1000, 1001 and 1002; containsItem
            // accepts exactly that range, because FragmentStateAdapter removes saved fragments
            // whose ids it reports as absent.
            override fun getItemId(position: Int): Long {
                // 以位置偏移1000作为ViewPager项的ID
                return (position + 1000).toLong()
            }

            override fun containsItem(itemId: Long): Boolean {
                return itemId >= 1000L && itemId < 1000L + rankLists.size
            }

        }
        val pageCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateTabStyle(activity, position)
                // FragmentStateAdapter adds its fragments to the activity's fragment manager under
                // the tag "f" plus the item id, so position 2 is looked up as f1002; a page not
                // created yet yields null and nothing is notified.
                val fragment = activity.supportFragmentManager.findFragmentByTag("f" + (position + 1000L))
                (fragment as? RankingItemFragment)?.onPageSelected()
            }
        }
        // The callback is kept as a tag on the pager so the one from the previous bind is
        // unregistered before the new one is registered; without this, every rebind of a recycled
        // view would stack another callback.
        viewPager?.let { pager ->
            (pager.getTag(R.id.bookstore_ranking_section_viewpager) as? ViewPager2.OnPageChangeCallback)
                ?.let { pager.unregisterOnPageChangeCallback(it) }
            pager.setTag(R.id.bookstore_ranking_section_viewpager, pageCallback)
            pager.registerOnPageChangeCallback(pageCallback)
        }
    }

    override fun bindItem(
        holder: CommonViewHolder,
        activity: FragmentActivity
    ): Boolean {
        // The view fields must be assigned before buildTitleTabs and setupViewPager run, since
        // updateTabStyle and the guard in setupViewPager read the fields rather than parameters.
        super.bindItem(holder, activity)
        rootView = holder.getView(R.id.bookstore_main_ranking_root_view)
        titleLayout = holder.getView(R.id.bookstore_ranking_section_title)
        viewPager = holder.getView(R.id.bookstore_ranking_section_viewpager)
        moreButton = holder.getView(R.id.bookstore_ranking_section_more)

        // 本区块背景处理
        if (NightModeConfig.isNightMode(activity)) {
            rootView?.background =
                R.drawable.bookstore_category_night_bg.getDrawableFromRes(activity)
        } else {
            rootView?.background =
                R.drawable.bookstore_category_light_bg.getDrawableFromRes(activity)
        }

        // 自定义头部TAB栏
        buildTitleTabs(activity, titleLayout, getItemData()?.rankLists)

        // 内容区 ViewPager2处理
        setupViewPager(activity, viewPager, getItemData()?.rankLists)

        // This only attaches the ranklist_more statistic, while the more button's click handler is
        // set by updateTabStyle.
        StatisticsBinder.bindStatistical(
            moreButton,
            AppStaticButtonStat("ranklist_more")
        )

        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.bookstore_main_ranking_section
    }

    override fun isEnabled(): Boolean {
        // The card is enabled only when rankLists is present and non-empty and the base item also
        // allows it.
        return getItemData()?.rankLists != null && (getItemData()?.rankLists?.size != 0) && super.isEnabled()
    }
}

/*
 * Hosts a two-page ViewPager2 under a TabLayout, with page 0 as CharacterSquareFragment and page 1
 * as MineFragment. onCreateView binds the views and the search button, then onViewCreated attaches
 * the adapter and tabs, pads the title bar, binds page statistics and listens on LiveDataBus for a
 * creation event that switches to page 1. Child pages are found in childFragmentManager by the "f"
 * + itemId tag that FragmentStateAdapter gives them, which IOnResume and onSameTabClicked rely on.
 * The theme callback recolors the tab titles according to which tab is selected.
 */
package com.xx.reader.virtualcharacter.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.theme.ISkinnableActivityProcessor
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.mine.MineFragment
import com.xx.reader.virtualcharacter.ui.search.SearchActivity
import com.xx.reader.virtualcharacter.ui.square.CharacterSquareFragment
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import androidx.viewpager2.adapter.FragmentStateAdapter

class VirtualCharacterFragment : ReaderBaseFragment() {
    private val TAG = "VirtualCharacterFragment"

    private var viewPager: ViewPager2? = null
    private var pagerTab: TabLayout? = null
    private var titleBarView: View? = null
    private var vcMainSearchTv: ImageView? = null
    /**
     * Set when the adapter creates page 0, or recovered by tag in IOnResume when pages are
     * restored without createFragment being called.
     */
    private var mCharacterSquareFragment: CharacterSquareFragment? = null

    /**
     * 为标题栏顶部加上状态栏高度的内边距
     */
    private fun handleTopView() {
        val statusBarHeight = YWDeviceUtil.getStatusBarHeight()

        titleBarView?.let {
            // Adds the status bar height to the existing top padding, so each call adds it again;
            // it is only called once, from onViewCreated.
            it.setPadding(it.paddingStart, statusBarHeight + it.paddingTop, it.paddingEnd, it.paddingBottom)
        }
    }

    private fun observeCreateSuccess() {
        LiveDataBus.getInstance().with("virtual_character:create_success", String::class.java)
            .observe(viewLifecycleOwner) {
                // Only the "open_from_character_square" payload moves to page 1, the MineFragment;
                // every other payload is ignored.
                if (TextUtils.equals(it, "open_from_character_square")) {
                    viewPager?.setCurrentItem(1)
                }
            }
    }

    private fun setupViewPager() {
        val pager = viewPager
        val tab = pagerTab

        // Both views come from onCreateView; if either id is missing from the layout, the pager is
        // left without an adapter.
        if (pager == null || tab == null) {
            Logger.e(TAG, "setupViewPager failed. viewPager == null || pagerTab == null", true)
            return
        }

        pager.adapter = VCPagerAdapter(this)

        val titles = arrayOf("梦中人", "我的")

        // The mediator calls this once per adapter item; getOrNull yields a null title if the item
        // count ever exceeds the two titles.
        TabLayoutMediator( tab, pager ) { tabItem, position ->
            tabItem.text = titles.getOrNull(position)
            tabItem.setCustomView(R.layout.vc_tab_custom_view)
            val customView = tabItem.customView
            val tabTitle = customView?.findViewById<TextView>(R.id.text1)
            tabTitle?.text = titles.getOrNull(position)
            //去掉长按提示
            tabItem.view.isLongClickable = false
            // Turning off long click and setting an empty tooltip together suppress the tab's
            // long-press hint.
            ViewCompat.setTooltipText(tabItem.view, "")
        }.attach()


        pagerTab?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                customView?.findViewById<TextView>(R.id.text1)?.let {
                    // The selected title becomes 18sp in neutral_content and the unselected one
                    // 16sp in the p48 color; the theme callback later reapplies only these colors,
                    // not the sizes.
                    it.textSize = 18f
                    it.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.neutral_content))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                customView?.findViewById<TextView>(R.id.text1)?.let {
                    it.textSize = 16f
                    it.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.neutral_content_medium_p48))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        viewPager?.setCurrentItem(0)
    }

    override fun IOnResume() {
        super.IOnResume()
        // Falls back to a tag lookup; the adapter does not override getItemId, so position 0 gives
        // id 0 and the tag "f0".
        val square = mCharacterSquareFragment ?: (viewPager?.adapter?.let { childFragmentManager.findFragmentByTag("f${it.getItemId(0)}") } as? CharacterSquareFragment)
        mCharacterSquareFragment = square
        square?.checkShowAgreementDialogWhenResume()
    }

    override fun createThemeChangeCallBack(): ISkinnableActivityProcessor.Callback {
        return object : ISkinnableActivityProcessor.Callback{
            override fun onPreThemeChanged() {
            }

            override fun onPostThemeChanged() {
                // Skips the update when the fragment is no longer attached to a context.
                val ctx = context ?: return
                vcMainSearchTv?.setImageResource(R.drawable.ic_common_titlebar_search_20dp)

                // A null pagerTab gives a count of 0, so the loop does nothing; each title's color
                // depends on whether its index equals selectedTabPosition.
                for (index in 0 until (pagerTab?.tabCount ?: 0)) {
                    val customView = pagerTab?.getTabAt(index)?.customView
                    customView?.findViewById<TextView>(R.id.text1)?.let {
                        val color = YWResUtil.getColor(ctx, if (index == pagerTab?.selectedTabPosition) R.color.neutral_content else R.color.neutral_content_medium_p48)
                        it.setTextColor(color)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.vc_fragment_main, container, false)
        viewPager = view.findViewById(R.id.vc_main_viewpager)
        pagerTab = view.findViewById(R.id.vc_main_tab)
        titleBarView = view.findViewById(R.id.vc_main_titlebar)

        vcMainSearchTv = view.findViewById(R.id.vc_main_search_tv)
        // The search screen opens only while an activity is attached, but the click is tracked in
        // either case.
        vcMainSearchTv?.setOnClickListener { v ->
            activity?.let {
                it.startActivity(SearchActivity.newIntent(it))
            }
            EventTrackAgent.onClick(v)
        }
        return view
    }

    /**
     * Forwards a repeated tap to the page that is currently shown. It does nothing when the
     * fragment is not added or the pager has no adapter, and it falls back to position 0.
     */
    fun onSameTabClicked() {
        if (!isAdded) {
            return
        }
        val adapter = viewPager?.adapter ?: return
        val position = viewPager?.currentItem ?: 0
        val itemId = adapter.getItemId(position)
        (childFragmentManager.findFragmentByTag("f$itemId") as? ReaderBaseFragment)?.onSameTabClick()
    }

    @SuppressLint("ResourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pager must be set up before observeCreateSuccess, whose callback changes the current
        // item.
        setupViewPager()
        handleTopView()

        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("ai_page"))
        StatisticsBinder.bindStatistical(vcMainSearchTv, AppStaticButtonStat("search"))

        observeCreateSuccess()
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    /**
     * Declared inner so that createFragment can store the square page in the outer
     * mCharacterSquareFragment field.
     */
    inner class VCPagerAdapter(private val parentFragment: Fragment) : FragmentStateAdapter(parentFragment) {

        /**
         * Fixed at two pages to match the two titles and the two branches of createFragment.
         */
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> {
                    CharacterSquareFragment().apply {
                        mCharacterSquareFragment = this
                    }
                }
                else -> MineFragment()
            }
        }

    }
}

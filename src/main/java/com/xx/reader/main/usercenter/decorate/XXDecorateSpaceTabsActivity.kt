/*
 * Hosts a two-tab screen, avatar widgets then reading backgrounds, in a view pager with a tab
 * indicator above it. Callers start it through jumpToDecorateSpace, which packs a title, the tab
 * to open and a query type into a bundle under the "info" extra. onCreate unpacks that bundle into
 * fields, sets the layout, then initView builds the tabs, pager, adapter and indicator in that
 * order. The order of tabList fixes both the pager pages and the positions that applyTabStatistics
 * maps to tracking ids.
 */
package com.xx.reader.main.usercenter.decorate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.module.feed.widget.tabs.XXCommonMagicIndicatorDelegate
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.widget.TabInfo
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.common.ui.NoScrollViewPager
import com.xx.reader.main.usercenter.decorate.avatardress.XXAvatarDressFragment
import com.xx.reader.main.usercenter.decorate.readbackground.XXMyReadBackgroundNewFragment
import kotlin.jvm.JvmStatic
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * 我的-我的装扮
 */
class XXDecorateSpaceTabsActivity : ReaderBaseActivity() {

    private var viewPager: NoScrollViewPager? = null
    private var magicIndicator: MagicIndicator? = null
    /**
     * Requested tab index from the intent; initView clamps it into the tab range before using it.
     */
    private var selectIndex: Int = 0
    private var currentPosition = 0
    /**
     * Kept at -1 when no query type arrives and handed to the avatar tab; backgroundQueryType
     * below keeps 3 in the same case and goes to the background tab.
     */
    private var avatarQueryType: Int = -1
    private var backgroundQueryType: Int = 3

    private var tabList: ArrayList<TabInfo> = arrayListOf()

    companion object {
        @JvmStatic
        fun jumpToDecorateSpace(
            activity: Activity,
            title: String?,
            selectIndex: Int,
            queryType: Int
        ) {
            // Exceptions from building or starting the intent are caught here and not passed to
            // the caller.
            try {
                val intent = Intent()
                val bundle = Bundle()
                bundle.putString("title", title)
                bundle.putInt("select", selectIndex)
                // queryType is stored only when selectIndex is 0 or 1; for any other index the key
                // is absent and onCreate falls back to its defaults.
                when (selectIndex) {
                    0 -> {
                        bundle.putInt("queryType", queryType)
                    }
                    1 -> {
                        bundle.putInt("queryType", queryType)
                    }
                }
                intent.putExtra("info", bundle)
                intent.setClass(activity, XXDecorateSpaceTabsActivity::class.java)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.toString()
            }
        }
    }

    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundleExtra = intent.getBundleExtra("info")
        if (bundleExtra != null) {
            title = bundleExtra.getString("title")
            selectIndex = bundleExtra.getInt("select")
            // Both fields read the same key, so one passed value reaches both tabs. Jumping with
            // selectIndex 1 and queryType 5 gives 5 and 5, while a bundle without the key gives -1
            // and 3.
            avatarQueryType = bundleExtra.getInt("queryType", -1)
            backgroundQueryType = bundleExtra.getInt("queryType", 3)
        }
        // The layout must be set before initView, whose findViewById lookups depend on it.
        setContentView(R.layout.xx_decorate_space_tab_layout)
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("dress_space"))

        initView()
    }

    /**
     * 初始化Tab
     */
    fun initTabList() {
        //头像挂件
        val avatarWidgetFragment = XXAvatarDressFragment()
        // The query type travels in the launch extras of the page-frame bundle that the fragment
        // receives as its arguments.
        avatarWidgetFragment.arguments =
            LaunchParams.Builder().setExtras(Bundle().apply {
                putInt("queryType", avatarQueryType)
            }).build().toPageFrameBundle()

        //阅读背景
        val readBackgroundFragment = XXMyReadBackgroundNewFragment()
        readBackgroundFragment.arguments =
            LaunchParams.Builder().setExtras(Bundle().apply {
                putInt("queryType", backgroundQueryType)
            }).build().toPageFrameBundle().apply {
                // decorate_type is put on the built bundle itself, not inside the extras, and only
                // for the background tab.
                putInt("decorate_type", 1)
            }

        // The add order fixes page positions: 0 is the avatar tab and 1 the background tab,
        // matching applyTabStatistics. Each call appends two more entries rather than replacing
        // the list.
        tabList.add(TabInfo(avatarWidgetFragment, "", "头像挂件", null))
        tabList.add(TabInfo(readBackgroundFragment, "", "阅读背景", null))
    }

    fun initView() {

        // Tabs must exist before the adapter below reads tabList for its count and its pages.
        initTabList()
        findViewById<View>(R.id.view_back).setOnClickListener {
            onBackClick()
            EventTrackAgent.onClick(it)
        }

        viewPager = findViewById<View>(R.id.common_tab_viewpager) as NoScrollViewPager
        viewPager?.setNoScroll(true)

        // With two tabs, a limit of 3 keeps both pages alive while switching between them.
        viewPager?.setOffscreenPageLimit(3)

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                //nothing
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                //nothing
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position

            }
        })

        // The adapter hands out the fragments already built in tabList instead of creating new
        // ones per position.
        viewPager?.setAdapter(object :
            FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return tabList.size
            }

            override fun getItem(position: Int): Fragment {
                return tabList[position].mFragment
            }

        })

        // Negative indexes, and indexes at or above the tab count, fall back to 0. For example,
        // with 2 tabs, 2 and 5 become 0.
        selectIndex = if (selectIndex >= 0) {
            // The count comes from the adapter, so this clamp has to follow setAdapter. Without an
            // adapter the count would be 0 and every index would drop to 0.
            if (selectIndex >= (viewPager?.adapter?.count ?: 0))
                0
            else
                selectIndex
        } else {
            0
        }

        // Opens the pager on the clamped tab; the indicator is told the same index further down.
        viewPager?.currentItem = selectIndex

        magicIndicator = findViewById<View>(R.id.common_tab_tabs) as MagicIndicator
        // The delegate receives the same pager and tabList, so indicator tabs line up with the
        // pager pages.
        val magicIndicatorNavigatorHelper = XXCommonMagicIndicatorDelegate(
            getContext(),
            magicIndicator,
            viewPager,
            tabList
        )
        // Each tab click binds tracking data to the clicked view, keyed by the tab's position.
        magicIndicatorNavigatorHelper.setClickTabItemListener { view, position ->
            bindTabStatistics(view, position)
        }
        magicIndicatorNavigatorHelper.initNavigator()
        // Syncs the indicator's selection with the pager's starting page.
        magicIndicatorNavigatorHelper.selectNavigatorPage(selectIndex)
        // With one tab or none the indicator is hidden; the two tabs built in initTabList leave it
        // visible.
        if (tabList.size <= 1) {
            magicIndicator?.visibility = View.GONE
        } else {
            magicIndicator?.visibility = View.VISIBLE
        }
    }

    private fun bindTabStatistics(view: View, positon: Int) {
        // The lambda fills the tracking DataSet for this position through fillTabStatistics.
        StatisticsBinder.bindStatisticalWithTrack(view, {
            fillTabStatistics(positon, it)
        }, false)
    }

    private fun fillTabStatistics(positon: Int, dataSet: DataSet) {
        dataSet.put("dt", "button")
        // Fields shared by every tab click go in first; applyTabStatistics then adds the page and
        // element ids.
        dataSet.put("x2", "3")
        applyTabStatistics(dataSet, positon)
    }

    private fun applyTabStatistics(dataSet: DataSet, position: Int) {
        // Positions other than 0 and 1 add nothing, leaving only dt and x2 in the set.
        when (position) {
            0 -> {
                dataSet.put("pdid", "dress_space")
                dataSet.put("did", "tab_head_widget")
            }
            1 -> {
                dataSet.put("pdid", "dress_space")
                dataSet.put("did", "tab_read_background")
            }
        }
    }

    private fun onBackClick() {
        finish()
    }

    override fun onUserInteraction() {
        // The monitor is notified before the base class handles the interaction.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes stringId: Int) {
        // Shows the dialog with the given string resource through the helper, without calling the
        // base implementation.
        ProgressDialogHelper.show(this, stringId)
    }

}

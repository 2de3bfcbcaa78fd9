/*
 * Shows a dream-energy page: a gradient title, a horizontal list of the user's energy items, a
 * two-tab pager holding a shop fragment and an owned fragment, pull-to-refresh and an offline
 * empty view. Page data comes from reloadResult, which asks the activity-scoped view model and, on
 * a zero result code, updates the title text, tab red dots, order link and item list. reloadResult
 * runs on every resume, on pull-to-refresh, on the empty-view button and whenever pendingState
 * turns true. The tab strip and the pager stay in step: a tab click moves the pager, and each page
 * change re-highlights the tabs and resizes the pager to the page's measured height.
 */
package com.xx.reader.virtualcharacter.ui.prop.fragment

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.theme.ISkinnableActivityProcessor
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.prop.adapter.DreamEnergyAdapter
import com.xx.reader.virtualcharacter.ui.prop.adapter.MyDreamEnergyAdapter
import com.xx.reader.virtualcharacter.ui.prop.model.PropModel
import com.xx.reader.virtualcharacter.ui.prop.view.RedDotTabView
import com.xx.reader.virtualcharacter.ui.prop.viewmodel.DreamEnergyViewModel
import com.ixlefen.baseutil.YWResUtil
import java.io.Serializable

class DreamEnergyFragment : ReaderBaseFragment() {

    companion object {
        const val TAG = "DreamEnergyFragment"
    }

    /**
     * Scoped to the hosting activity rather than this fragment, so any fragment using the same
     * activity provider gets the same instance; lazy so requireActivity is first called after
     * attachment.
     */
    private val viewModel: DreamEnergyViewModel by lazy {
        ViewModelProvider(requireActivity()).get(DreamEnergyViewModel::class.java)
    }

    private var llDreamOrder: LinearLayout? = null
    private var ivDreamOrderNav: ImageView? = null

    // 我的筑梦能量
    private var tlMyDreamEnergy: LinearLayout? = null
    private var rvMyDreamEnergy: RecyclerView? = null
    private var myDreamEnergyAdapter: MyDreamEnergyAdapter? = null

    // 道具
    private var vpMyDreamEnergy: ViewPager2? = null
    private var dreamEnergyAdapter: DreamEnergyAdapter? = null

    /**
     * Recreated by initAdapter, including on theme change; the page-change callback dereferences
     * them with !!, so initAdapter must run before any page is selected.
     */
    private var shopFragment: DreamShopFragment? = null
    private var ownFragment: DreamOwnFragment? = null

    private var emptyView: CommonEmptyView? = null
    private var llDreamEnergyGroup: LinearLayout? = null
    private var tvDreamEnergyTitle: TextView? = null
    private var dreamRefresh: SwipeRefreshLayout? = null

    // 是否显示红点
    private var showRedHot: Boolean = false

    /**
     * Position 0 is the shop page and position 1 the owned page, which matches the order of
     * tabItems in initView. If dreamEnergyAdapter is still null, the pager gets a null adapter and
     * shows nothing.
     */
    private fun initAdapter() {
        shopFragment = DreamShopFragment()
        ownFragment = DreamOwnFragment()
        val fragmentList = listOf(shopFragment, ownFragment)

        dreamEnergyAdapter?.setData(fragmentList.filterNotNull())
        vpMyDreamEnergy?.adapter = dreamEnergyAdapter
    }

    private fun initView(view: View) {
        llDreamEnergyGroup = view.findViewById(R.id.ll_dream_energy_group)
        tvDreamEnergyTitle = view.findViewById(R.id.tv_dream_energy_title)
        // 设置渐变色字体
        val width = tvDreamEnergyTitle?.paint?.measureText(tvDreamEnergyTitle?.text.toString())
        val textHeight = tvDreamEnergyTitle?.paint?.textSize
        tvDreamEnergyTitle?.post {
            val shader: Shader = LinearGradient(
                0f, 0f, width!!, textHeight!!,
                Color.parseColor("#BE4E8E"),
                Color.parseColor("#6768E4"),
                Shader.TileMode.CLAMP)

            tvDreamEnergyTitle?.paint?.shader = shader
            tvDreamEnergyTitle?.invalidate()
        }

        llDreamOrder = view.findViewById(R.id.ll_dream_order)
        ivDreamOrderNav = view.findViewById(R.id.iv_dream_order_nav)

        // 我的筑梦能量
        tlMyDreamEnergy = view.findViewById(R.id.tl_my_dream_energy_group)
        rvMyDreamEnergy = view.findViewById(R.id.rv_my_dream_energy)
        rvMyDreamEnergy?.layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.HORIZONTAL, false)
        // Stays null when the fragment has no context, and the list then has no adapter.
        myDreamEnergyAdapter = context?.let { MyDreamEnergyAdapter(it) }

        myDreamEnergyAdapter?.itemClickListener = (object : IOnItemClickListener<PropModel> {
            override fun onItemClick(data: PropModel?) {
                data?: return
                // The item is marked inUse before the detail sheet opens, and the sheet is given
                // the "market" source string.
                data.inUse = true
                activity?.supportFragmentManager?.let {
                    GoodDetailSheet.newInstance(
                        data, "market"
                    ).show(it, GoodDetailSheet.getTag())
                }
            }
        })
        rvMyDreamEnergy?.adapter = myDreamEnergyAdapter


        // 道具
        vpMyDreamEnergy = view.findViewById(R.id.vp_my_dream_energy)
        // With only two pages, a limit of one keeps both page fragments alive, so updateHeight can
        // measure either one.
        vpMyDreamEnergy?.offscreenPageLimit = 1
        // This needs the activity and must exist before initAdapter runs below, because
        // initAdapter only hands the page list to an adapter that is already built.
        dreamEnergyAdapter = activity?.let { DreamEnergyAdapter(it) }
        val tabItems = listOf(
            TabItem("筑梦商店", "market"),
            TabItem("已拥有", "property"))

        initAdapter()

        vpMyDreamEnergy?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Tab highlighting follows the pager, whether the page changed by a swipe or by a
                // tab click in setupTabGroup.
                resetTabState(position)

                if (position == 0) {
                    updateHeight(shopFragment!!)
                } else {
                    updateHeight(ownFragment!!)
                }
            }
        })

        // Built after the pager is set up, because each tab's click handler moves vpMyDreamEnergy.
        setupTabGroup(tabItems, 0)

        dreamRefresh = view.findViewById(R.id.dream_refresh)
        // Reloads the page header and then the data of the visible tab's fragment. The spinner is
        // cleared only when that child fragment calls onLoaded.
        dreamRefresh?.setOnRefreshListener {
            dreamRefresh?.isRefreshing = true
            reloadResult()

            if (vpMyDreamEnergy?.currentItem == 0) {
                shopFragment?.reloadResult(object : DreamShopFragment.ILoadListener {
                    override fun onLoaded() {
                        dreamRefresh?.isRefreshing = false
                    }
                })
            } else {
                ownFragment?.reloadResult(object : DreamShopFragment.ILoadListener{
                    override fun onLoaded() {
                        dreamRefresh?.isRefreshing = false
                    }
                })
            }
        }

        // Any true emission of pendingState triggers a full header reload, and a false one is
        // ignored.
        viewModel.pendingState.observe(viewLifecycleOwner) { it ->
            if (it) {
                reloadResult()
            }
        }

        emptyView = view.findViewById(R.id.empty_view)
        emptyView?.setButton {
            // When offline, the tap does nothing and the empty view stays up; otherwise it reloads
            // the same way as pull-to-refresh.
            if (!NetWorkUtil.isNetworkAvailable(context)) return@setButton

            reloadResult()

            if (vpMyDreamEnergy?.currentItem == 0) {
                shopFragment?.reloadResult(object : DreamShopFragment.ILoadListener {
                    override fun onLoaded() {
                        dreamRefresh?.isRefreshing = false
                    }
                })
            } else {
                ownFragment?.reloadResult(object : DreamShopFragment.ILoadListener{
                    override fun onLoaded() {
                        dreamRefresh?.isRefreshing = false
                    }
                })
            }
        }

        // Only the offline case is handled at creation; reloadResult swaps these views back once a
        // zero result code arrives.
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            emptyView?.visibility = View.VISIBLE
            dreamRefresh?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs each time the fragment resumes, so the header reflects changes made elsewhere, such
        // as purchases.
        reloadResult()
    }

    private fun reloadResult() {
        // The observer is bound to the view lifecycle. Only result code 0 is handled; any other
        // code leaves the views as they were, including the empty view.
        viewModel.fetchDreamEnergy(0, 1).observe(viewLifecycleOwner) { result ->
            if (result.code == 0) {
                emptyView?.visibility = View.GONE
                dreamRefresh?.visibility = View.VISIBLE

                val data = result.data
                val myDreamEnergy = data?.myDreamEnergy

                // The listener is replaced on each reload, so it always opens the orderDetailUrl
                // from the latest data.
                llDreamOrder?.setOnClickListener {
                    URLCenter.excuteURL(activity, data?.orderDetailUrl)
                    EventTrackAgent.onClick(it)
                }

                // 第一个标签是否展示红点
                val tlChild0 = tlMyDreamEnergy?.getChildAt(0) as? RedDotTabView
                // A null data object or a null redDot both give no dot on the shop tab.
                tlChild0?.setShowRedDot(data?.redDot ?: false)

                // 第二个标签不展示红点
                val tlChild1 = tlMyDreamEnergy?.getChildAt(1) as? RedDotTabView
                tlChild1?.setShowRedDot(false)

                // 更新文案
                tvDreamEnergyTitle?.text = data?.myDreamEnergyText

                myDreamEnergyAdapter?.setData(myDreamEnergy)
            }
        }
    }

    /**
     * Children that are not RedDotTabView are skipped; for example, with selectedIndex 1 the first
     * tab is deselected and the second is selected.
     */
    private fun resetTabState(selectedIndex: Int) {
        tlMyDreamEnergy?.children?.forEachIndexed { index, child ->
            (child as? RedDotTabView)?.setTabSelected(index == selectedIndex)
        }
    }

    private fun setupTabGroup(tabs: List<TabItem>, defaultSelection: Int) {
        // Clearing the tab strip first lets this run again without duplicating tabs.
        tlMyDreamEnergy?.removeAllViews()

        tabs.forEachIndexed { index, tabItem ->
            val tabView = RedDotTabView(requireContext())
            tabView.setTabName(tabItem.name)
            tabView.setTabSelected(index == defaultSelection)
            tabView.setOnClickListener {
                // Moving the pager fires onPageSelected, which updates the tab highlight and the
                // pager height.
                vpMyDreamEnergy?.setCurrentItem(index)
                EventTrackAgent.onClick(it)
            }
            // The tab id ("market" or "property") is the statistics identifier, while the name is
            // the text the user sees.
            StatisticsBinder.bindStatistical(tabView, AppStaticButtonStat(tabItem.id))
            tlMyDreamEnergy?.addView(tabView)
        }
    }

    /**
     * The name is shown on the tab, and the id is the statistics key bound to it.
     */
    data class TabItem(
        val name: String,
        val id: String
    ) : Serializable

    /**
     * 更新 ViewPager 高度为当前页面的高度
     */
    private fun updateHeight(fragment: Fragment) {
        // The width is fixed to the page's current width and the height is left unspecified, so
        // the page reports its full content height. For example, a page 1080 wide whose content
        // measures 2400 sets the pager height to 2400. requireView throws if the page has no view
        // yet, and that exception is caught and logged.
        try {
            val desiredWidth = View.MeasureSpec.makeMeasureSpec(
                fragment.requireView().width,
                View.MeasureSpec.EXACTLY
            )
            val desiredHeight = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            fragment.requireView()
                .measure(desiredWidth, desiredHeight)
            var isHeightMatch = false
            // 修改ViewPager高度为当前显示的Fragment的高度
            if (vpMyDreamEnergy?.layoutParams?.height == fragment.requireView().measuredHeight) { //高度已经无需修改
                isHeightMatch = true
            }
            // Layout params are reassigned only when the height differs, which avoids an extra
            // layout pass on every page change.
            if (!isHeightMatch) {
                val layoutParams = vpMyDreamEnergy?.layoutParams
                layoutParams?.height = fragment.requireView().measuredHeight
                vpMyDreamEnergy?.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            Logger.i(TAG, "updateHeight $e", true)
        }
    }

    override fun createThemeChangeCallBack(): ISkinnableActivityProcessor.Callback {
        return object : ISkinnableActivityProcessor.Callback {
            override fun onPreThemeChanged() {
            }

            /**
             * Reapplies the themed drawables and rebuilds both page fragments, so shopFragment and
             * ownFragment then point to the new instances that refresh and resizing act on.
             */
            override fun onPostThemeChanged() {
                context ?: return
                llDreamEnergyGroup?.background = YWResUtil.getDrawable2(context, R.drawable.shape_round_solid_top_r16_neutral_surface)
                ivDreamOrderNav?.background = YWResUtil.getDrawable2(context, R.drawable.dream_order_nav)
                initAdapter()
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.vc_dream_energy, container, false)

        // Views and listeners are wired here rather than in onViewCreated. Observers in initView
        // still use viewLifecycleOwner, which already exists while onCreateView is running.
        initView(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tags this page's view for statistics with a fixed page id and type.
        StatisticsBinder.bindPageStatistical(view) { statPageParams ->
            statPageParams?.put("pdid", "prop_page")
            statPageParams?.put("dt", "page")
            statPageParams?.put("x2", "0")
        }
    }

    override fun showProgress(@StringRes resourceId: Int) {
        // Progress dialogs for this fragment go through ProgressDialogHelper using the given
        // string resource.
        ProgressDialogHelper.show(this, resourceId)
    }
}

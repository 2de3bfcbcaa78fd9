/*
 * Shows the avatar-frame decoration screen: a row of type tabs above a ViewPager2 of list pages,
 * plus a bottom bar that previews the current user's frame or a selected dress and offers one
 * action button. onViewCreated wires an activity-scoped XXAvatarDressViewModel whose type LiveData
 * feeds receiveData and then refreshUI, which builds the tabs and the pager adapter and restores
 * the selected tab. The bottom bar is driven by the shared user field and by
 * refreshBottomContainer, which picks wear, exchange, join-activity or disabled states from the
 * dress's userStatus, type and status fields. After choose or exchange calls succeed, the affected
 * items in the visible list page are refreshed by tag lookup in childFragmentManager, so
 * currentTabIndex must match the page on screen.
 */
package com.xx.reader.main.usercenter.decorate.avatardress

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.R
import com.xx.reader.common.ui.widget.XXCommonTabSingleView
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressConstant
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressListItem
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressListUser
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressType
import com.xx.reader.main.usercenter.decorate.avatardress.bean.XXAvatarDressChooseBean
import com.xx.reader.main.usercenter.decorate.avatardress.bean.XXAvatarDressExchangeBean
import com.xx.reader.main.usercenter.decorate.avatardress.bean.XXAvatarDressTypeBean
import com.xx.reader.main.usercenter.decorate.avatardress.list.XXAvatarDressListFragment
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * [头像框]fragment
 */
class XXAvatarDressFragment : BaseFragment() {
    companion object {
        private const val TAG = "XXAvatarDressFragment"
    }
    /**
     * Host context captured in onAttach; it is used to build the view delegate and tab views, so
     * onCreateView returns no view if it is still null.
     */
    private var mContext: Context? = null
    /**
     * Obtained from the activity's ViewModelProvider, so it outlives this fragment's view; it
     * stays null if the activity was missing or creation threw, and the retry button re-creates it
     * in that case.
     */
    private var mViewModel: XXAvatarDressViewModel? = null
    private var mViewDelegate: XXAvatarDressViewDelegate? = null
    private var mLaunchParams: LaunchParams? = null
    /**
     * Set on every pause, so the next resume re-applies the tab highlight; onViewCreated clears
     * it.
     */
    private var mNeedRefresh = false
    /**
     * Profile of the signed-in user for the bottom bar, such as the worn frame, score balance and
     * score URL; each successful choose call replaces it with the user from the response.
     */
    internal var user: AvatarDressListUser? = null
    /**
     * Index of the selected tab and pager page, null until the first data arrives; it also forms
     * the "f<index>" tag used to find the visible list page, so a null value makes those lookups
     * find nothing.
     */
    private var currentTabIndex: Int? = null
    /**
     * Kept so refreshUI can unregister the previous callback before adding a new one when type
     * data arrives again.
     */
    private var mPageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    // 选择已拥有、未使用的装扮
    private fun chooseOwnedButNotUsedDress(dress: AvatarDressListItem) {
        // 已拥有、未使用：活动头像框，需要判断是否过期
        if (dress.type == 1
            && dress.validityStatus != null && dress.validityStatus == 3) {
            // This is the expired case (validityStatus 3): the button shows the out-of-date text
            // and gets no click listener, but it still gets a tracking payload.
            mViewDelegate?.bottomButton?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_button_out_of_date)
            mViewDelegate?.bottomButton?.setOnClickListener(null)
            // Attaches tracking fields to the button; x5 carries the dress type and id built by
            // buildDressJson, and the same pattern repeats for each button state.
            StatisticsBinder.bindStatistical(mViewDelegate?.bottomButton) {
                it?.put("pdid", "dress_space_head_widget")
                it?.put("dt", "button")
                it?.put("did", "outofdate")
                it?.put("x2", "3")
                it?.put("x5", AvatarDressConstant.buildDressJson(dress.type, dress.dressId))
            }
            // Styles are plain integers passed to the delegate: this method uses 2 for the
            // disabled state and 3 for the actionable state.
            mViewDelegate?.setButtonStyle(2)
        } else {
            mViewDelegate?.bottomButton?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_button_to_use)
            mViewDelegate?.bottomButton?.setOnClickListener {
                // Swaps the worn dress from the user's current userDressId to this one; the
                // response carries both the previous (origin) and new (current) items so both rows
                // in the list can be redrawn.
                mViewModel?.chooseDress(activity, user?.userDressId, dress.userDressId,
                    object : XXAvatarDressViewModel.OnChooseDressListener{
                        override fun onFailure(code: Int?, msg: String?) {
                            ReaderToast.makeTextWithMessage(context, msg
                                ?: YWResUtil.getString2(context, R.string.avatar_dress_toast_default), 0).show()
                        }

                        override fun onSuccess(data: XXAvatarDressChooseBean?) {
                            // Origin is refreshed before current, and both go through
                            // refreshChildFragment, so null items or items with dressId 0 are
                            // skipped.
                            refreshChildFragment(data?.origin)
                            refreshChildFragment(data?.current)
                            user = data?.user
                            // Passes true, so a later cancel from this bar shows the cancelled
                            // dress as a preview instead of the default bar.
                            initBottomContainer(true)
                            ReaderToast.makeTextWithMessage(context,
                                YWResUtil.getString2(context, R.string.avatar_dress_toast_use_success), 0).show()
                        }
                    })
                EventTrackAgent.onClick(it)
            }
            StatisticsBinder.bindStatistical(mViewDelegate?.bottomButton) {
                it?.put("pdid", "dress_space_head_widget")
                it?.put("dt", "button")
                it?.put("did", "use")
                it?.put("x2", "3")
                it?.put("x5", AvatarDressConstant.buildDressJson(dress.type, dress.dressId))
            }
            mViewDelegate?.setButtonStyle(3)
        }
    }

    // 选择未拥有的兑换类装扮
    private fun chooseNotOwnedScoreDress(dress: AvatarDressListItem) {
        mViewDelegate?.bottomButton?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_button_to_exchange)
        // The button only opens the exchange dialog; what the dialog's confirm button does is
        // decided when the button is clicked, from the price and the balance at that moment.
        mViewDelegate?.bottomButton?.setOnClickListener { view ->
            val dialog = activity?.let { XXAvatarDressExchangeDialog(it) }
            // bindDress receives the balance, with 0 when the user or the score is unknown;
            // nothing happens if the fragment has no activity.
            dialog?.bindDress(dress, user?.userScoreNum ?: 0)?.setOnExchangeClickListener(
                    // 点击直接兑换
                    if (dress.num ?: 0 <= user?.userScoreNum ?: 0) {
                        View.OnClickListener {
                            exchangeDress(dress)
                            EventTrackAgent.onClick(it)
                        }
                    }
                    // 点击跳转攒阅分
                    else {
                        View.OnClickListener {
                            try {
                                // Refresh type 2 is set on the visible list page before leaving
                                // for the score page; tab and page switches use 1.
                                setRefreshTypeOfChildFragment(2)
                                // Any exception from opening the URL is caught and printed, so the
                                // click is still reported below.
                                URLCenter.excuteURL(activity, user?.scoreUrl)
                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                            }
                            EventTrackAgent.onClick(it)
                        }
                    }
                )
            dialog?.show()
            EventTrackAgent.onClick(view)
        }
        StatisticsBinder.bindStatistical(mViewDelegate?.bottomButton) {
            it?.put("pdid", "dress_space_head_widget")
            it?.put("dt", "button")
            it?.put("did", "exchange")
            it?.put("x2", "3")
            it?.put("x5", AvatarDressConstant.buildDressJson(dress.type, dress.dressId))
        }
        mViewDelegate?.setButtonStyle(3)
    }

    // 选择未拥有的活动类装扮
    private fun chooseNotOwnedActivityDress(dress: AvatarDressListItem) {
        // Any activityStatus other than 3, including null, counts as still joinable; 3 switches to
        // the completed text with no click action.
        if (dress.activityStatus == null || dress.activityStatus != 3) {
            mViewDelegate?.bottomButton?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_button_to_join)
            mViewDelegate?.bottomButton?.setOnClickListener {
                try {
                    // Marks the visible list page with refresh type 1 before opening the activity
                    // page.
                    setRefreshTypeOfChildFragment(1)
                    URLCenter.excuteURL(activity, dress.activityUrl)
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
                EventTrackAgent.onClick(it)
            }
            StatisticsBinder.bindStatistical(mViewDelegate?.bottomButton) {
                it?.put("pdid", "dress_space_head_widget")
                it?.put("dt", "button")
                it?.put("did", "join_activity")
                it?.put("x2", "3")
                it?.put("x5", AvatarDressConstant.buildDressJson(dress.type, dress.dressId))
            }
            mViewDelegate?.setButtonStyle(3)
        }
        else {
            mViewDelegate?.bottomButton?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_button_activity_complete)
            mViewDelegate?.bottomButton?.setOnClickListener(null)
            StatisticsBinder.bindStatistical(mViewDelegate?.bottomButton) {
                it?.put("pdid", "dress_space_head_widget")
                it?.put("dt", "button")
                it?.put("did", "activity_end")
                it?.put("x2", "3")
                it?.put("x5", AvatarDressConstant.buildDressJson(dress.type, dress.dressId))
            }
            mViewDelegate?.setButtonStyle(2)
        }
    }

    // 兑换装扮
    private fun exchangeDress(dress: AvatarDressListItem) {
        // Runs in two steps: exchange the dress, then wear the new user dress at once, using the
        // userDressId from the exchange response.
        mViewModel?.exchangeDress(activity, dress.dressId, object: XXAvatarDressViewModel.OnExchangeDressListener{
            override fun onFailure(code: Int?, msg: String?) {
                ReaderToast.makeTextWithMessage(context, msg
                    ?: YWResUtil.getString2(context, R.string.avatar_dress_toast_default), 0).show()
            }

            override fun onSuccess(data: XXAvatarDressExchangeBean?) {
                // The old userDressId comes from user at callback time, which is the user from the
                // last choose response or from setAvatarDressListUser.
                mViewModel?.chooseDress(activity, user?.userDressId, data?.userDress?.userDressId, object : XXAvatarDressViewModel.OnChooseDressListener{
                    override fun onFailure(code: Int?, msg: String?) {
                        // 穿戴失败，刷新该装扮并更新底部布局
                        data?.userDress?.let {
                            refreshChildFragment(it)
                            refreshBottomContainer(it)
                        }
                        ReaderToast.makeTextWithMessage(context, msg
                            ?: YWResUtil.getString2(context, R.string.avatar_dress_toast_default), 0).show()
                    }
                    override fun onSuccess(data: XXAvatarDressChooseBean?) {
                        refreshChildFragment(data?.origin)
                        refreshChildFragment(data?.current)
                        user = data?.user
                        // Same ending as a plain choose, with the exchange-success toast instead
                        // of the use-success toast.
                        initBottomContainer(true)
                        ReaderToast.makeTextWithMessage(context, YWResUtil.getString2(context, R.string.avatar_dress_toast_exchange_success), 0).show()
                    }
                })
            }
        })
    }

    // 初始化加载失败点击事件
    private fun initOnClickListener() {
        (mViewDelegate?.loadingFailedLayout as? EmptyView)?.setButtonClickListener {
            // The loading layout is shown before the request so the failed layout does not stay
            // visible during the retry.
            mViewDelegate?.showOnly(mViewDelegate?.loadingLayout)
            // A new ViewModel is created only when the earlier attempt left none; an existing one
            // keeps its observer, and only the request is sent again.
            if (mViewModel == null) {
                initViewModel()
            }
            mViewModel?.requestAvatarDressTypeData(activity)
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * Picks the initial tab: it restores currentTabIndex when one is set, and otherwise uses the
     * tab whose type matches the launch extra "queryType".
     */
    private fun initSelect(typeList : List<AvatarDressType>) {
        // 已记录选中的tab时直接恢复
        currentTabIndex?.let {
            selectTypeTab(it)
            mViewDelegate?.listViewPager?.setCurrentItem(it, false)
        } ?: kotlin.run {
            // 通过页面参数寻找对应索引
            val pageType = mLaunchParams?.extras?.getInt("queryType", -1)
            var index = 0
            // When several types match, the last one wins; with no match the index stays 0, so a
            // missing queryType selects the first tab.
            for (type in typeList.withIndex()) {
                if (type.value.type == pageType) {
                    index = type.index
                }
            }
            selectTypeTab(index)
            mViewDelegate?.listViewPager?.setCurrentItem(index, false)
            // Saved only on this path, so later deliveries of type data restore the user's tab
            // instead of the launch tab.
            currentTabIndex = index
        }
    }

    private fun initViewModel() {
        try {
            activity?.let {
                mViewModel = ViewModelProvider(it).get(XXAvatarDressViewModel::class.java)
                // Bound to viewLifecycleOwner, so the observer is removed with the view; the
                // LiveData also gives its latest value to a new observer once it is started.
                mViewModel?.getTypeData()?.observe(viewLifecycleOwner, Observer { data: XXAvatarDressTypeBean? ->
                    receiveData(data)
                })
                // Logs that the ViewModel was created and observed.
                Logger.i(TAG, "onViewCreated success", true)
            }?: kotlin.run {
                // Without an activity there is no ViewModel, so the failed layout is shown and its
                // retry button can try again.
                mViewDelegate?.showOnly(mViewDelegate?.loadingFailedLayout)
                Logger.e(TAG, "onViewCreated getActivity is null", true)
            }
        }
        catch (e: Exception) {
            // Any failure while creating or observing leaves the failed layout visible, so the
            // user can retry.
            mViewDelegate?.showOnly(mViewDelegate?.loadingFailedLayout)
            Logger.e(TAG, "onViewCreated error: ${e.message}", true)
            e.printStackTrace()
        }
    }

    // 接收标题请求成功的数据，并刷新UI
    private fun receiveData(data: XXAvatarDressTypeBean?) {
        if (data != null) {
            refreshUI(data)
        } else {
            mViewDelegate?.showOnly(mViewDelegate?.loadingFailedLayout)
            Logger.e(TAG, "receiveData bean is null", true)
        }
    }

    // FragmentStateAdapter以"f"加位置作为子fragment的tag
    internal fun refreshChildFragment(item: AvatarDressListItem?) {
        // Items whose dressId equals 0 are skipped, and a null dressId still passes; the item is
        // refreshed only within the page at currentTabIndex.
        if (item != null && (item.dressId == null || item.dressId != 0L)) {
            val listFragment = childFragmentManager.findFragmentByTag("f${currentTabIndex}") as? XXAvatarDressListFragment
            // Nothing happens if that page has not been created yet or is not an
            // XXAvatarDressListFragment.
            listFragment?.partRefresh(item)
        }
    }

    private fun refreshUI(data: XXAvatarDressTypeBean) {
        // An empty or null list shows the failed layout; otherwise the tabs and the pager are
        // rebuilt from scratch.
        val typeList: List<AvatarDressType>? = data.typeList
        if (!typeList.isNullOrEmpty()) {
            mViewDelegate?.typeTabContainer?.let {
                // Removes the old tabs so repeated data does not add duplicates.
                it.removeAllViews()
                for (type in typeList.withIndex()) {
                    val tab = mContext?.let { ctx -> XXCommonTabSingleView(ctx) }
                    tab?.setData(type.value.typeName)
                    val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Every tab except the last gets an 8dp end margin, so three tabs get two
                    // gaps.
                    if (type.index != typeList.size - 1) {
                        layoutParams.marginEnd = YWResUtil.getDimension2(mContext, R.dimen.common_dp_8).toInt()
                    }
                    tab?.setOnClickListener {
                        // The index is stored before the refresh type is set, so the refresh type
                        // goes to the list page of the tapped tab.
                        currentTabIndex = type.index
                        setRefreshTypeOfChildFragment(1)
                        selectTypeTab(type.index)
                        // Jumps without animation; the page callback then runs for the new
                        // position as well.
                        mViewDelegate?.listViewPager?.setCurrentItem(type.index, false)
                        EventTrackAgent.onClick(it)
                    }
                    StatisticsBinder.bindStatistical(tab) {
                        it?.put("pdid", "dress_space_head_widget")
                        it?.put("dt", "button")
                        it?.put("did", "tag_tab")
                        it?.put("x2", "3")
                        it?.put("x5", AppStaticUtils.buildKeyValueJson("tab_id",type.value.type.toString()))
                    }
                    it.addView(tab, layoutParams)
                }
            }
            mViewDelegate?.listViewPager?.let {
                // Created with this fragment as host, so pages live in childFragmentManager under
                // the "f"+position tags the lookups use.
                it.adapter = object : FragmentStateAdapter(this) {
                    override fun getItemCount(): Int {
                        // Page count equals the number of tabs, so tab index and page position
                        // line up one to one.
                        return typeList.size
                    }

                    override fun createFragment(position: Int): Fragment {
                        val fragment = XXAvatarDressListFragment()
                        val launchParamsBuilder = LaunchParams.Builder()
                            .setPullRefreshEnable(false)
                            .setLoadMoreEnable(true)
                        val bundle = Bundle()
                        // Each page is told its type through the "queryType" extra, or -1 when the
                        // type is null.
                        bundle.putInt("queryType", typeList[position].type ?: -1)
                        // Pages use load-more but no pull-to-refresh.
                        fragment.arguments = launchParamsBuilder.setExtras(bundle).build().toPageFrameBundle()
                        return fragment
                    }
                }
                // Removes the previous callback so repeated refreshUI calls do not leave several
                // callbacks reacting to one swipe.
                mPageChangeCallback?.let { old -> it.unregisterOnPageChangeCallback(old) }
                mPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        // Swipes keep currentTabIndex in step with the visible page, so later tag
                        // lookups and the tab highlight follow the swipe.
                        currentTabIndex = position
                        setRefreshTypeOfChildFragment(1)
                        super.onPageSelected(position)
                        selectTypeTab(position)
                    }
                }
                mPageChangeCallback?.let { cb -> it.registerOnPageChangeCallback(cb) }
            }
            // Runs after the adapter is set so setCurrentItem has pages to move to.
            initSelect(typeList)
            mViewDelegate?.showOnly(mViewDelegate?.contentView)
        }
        else {
            mViewDelegate?.showOnly(mViewDelegate?.loadingFailedLayout)
            Logger.e(TAG, "refreshUI list is null or empty", true)
        }
    }

    /**
     * Highlights the tab at index and clears the rest; only children of type XXCommonTabSingleView
     * are toggled, and an out-of-range index clears every tab.
     */
    private fun selectTypeTab(index: Int) {
        mViewDelegate?.typeTabContainer?.let {
            for (i in 0 until it.childCount) {
                val view = it.getChildAt(i)
                if (view is XXCommonTabSingleView) {
                    view.setIsSelected(i == index)
                }
            }
        }
    }

    // FragmentStateAdapter以"f"加位置作为子fragment的tag
    private fun setRefreshTypeOfChildFragment(type: Int) {
        // Resolves to nothing when currentTabIndex is null or that page has not been created.
        val listFragment = childFragmentManager.findFragmentByTag("f${currentTabIndex}") as? XXAvatarDressListFragment
        listFragment?.setRefreshType(type)
    }

    override fun IOnPause() {
        super.IOnPause()
        mNeedRefresh = true
    }

    override fun IOnResume() {
        super.IOnResume()
        // Only the tab highlight is re-applied; no data is requested again.
        if (mNeedRefresh) {
            currentTabIndex?.let { selectTypeTab(it) }
        }
    }

    // 初始化底部栏，cancel为true时取消穿戴后展示被取消的装扮
    @SuppressLint("SetTextI18n")
    fun initBottomContainer(cancel: Boolean = false) {
        // 头像
        YWImageLoader.loadImage(mViewDelegate?.bottomUserAvatar, user?.avatarUrl, YWImageOptionUtil.getInstance().userIconCircleConfig())
        // userStatus 1 means a dress is worn; any other value, null included, shows the default
        // frame.
        when(user?.userStatus) {
            // 已穿戴
            1 -> {
                // 头像框
                YWImageLoader.displayImageSized(mViewDelegate?.bottomUserDress, user?.dressUrl)
                // 标题 & 描述
                mViewDelegate?.bottomTitle?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_title_using_prefix) + user?.dressName
                // The title is the using prefix joined with the dress name.
                mViewDelegate?.bottomDesc?.text = user?.dressDesc
                // 取消穿戴
                mViewDelegate?.bottomButton?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_button_cancer)
                mViewDelegate?.bottomButton?.setOnClickListener {
                    // Passing 0L as the new userDressId takes the worn dress off.
                    mViewModel?.chooseDress(activity, user?.userDressId, 0L, object : XXAvatarDressViewModel.OnChooseDressListener{
                        override fun onFailure(code: Int?, msg: String?) {
                            ReaderToast.makeTextWithMessage(context, msg ?:
                            YWResUtil.getString2(context, R.string.avatar_dress_toast_default), 0).show()
                        }

                        override fun onSuccess(data: XXAvatarDressChooseBean?) {
                            // Only origin is refreshed, since taking a dress off leaves no new
                            // worn item.
                            refreshChildFragment(data?.origin)
                            user = data?.user
                            // With cancel true, the bar switches to previewing the dress just
                            // taken off, and its userStatus routes it to the wear button;
                            // otherwise the bar resets to the default state.
                            if (cancel) {
                                data?.origin?.let { origin -> refreshBottomContainer(origin) }
                            }
                            else {
                                initBottomContainer()
                            }
                            ReaderToast.makeTextWithMessage(context, YWResUtil.getString2(context, R.string.avatar_dress_toast_cancer), 0).show()
                        }
                    })
                    EventTrackAgent.onClick(it)
                }
                StatisticsBinder.bindStatistical(mViewDelegate?.bottomButton) {
                    it?.put("pdid", "dress_space_head_widget")
                    it?.put("dt", "button")
                    it?.put("did", "cancel_use")
                    it?.put("x2", "3")
                    // The dress info comes from user, not from a list item.
                    it?.put("x5", AvatarDressConstant.buildDressJson(user?.type, user?.dressId))
                }
                mViewDelegate?.setButtonStyle(1)
            }
            // 默认头像框
            else -> {
                // 清空头像框
                mViewDelegate?.bottomUserDress?.setImageResource(0)
                mViewDelegate?.bottomTitle?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_title_default)
                mViewDelegate?.bottomDesc?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_desc_default)
                // 清空按钮点击事件
                mViewDelegate?.bottomButton?.setOnClickListener(null)
                // Style 0 goes with the default bar, where the button has no click action.
                mViewDelegate?.setButtonStyle(0)
            }
        }
    }

    /**
     * Both attach overloads store the host, so mContext is set before onCreateView whichever one
     * the framework calls.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mContext = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.i(TAG, "onCreateView invoked", true)
        // The delegate creates the root view and holds every child view this fragment updates.
        mViewDelegate = mContext?.let { XXAvatarDressViewDelegate(it) }
        // With no context this returns null, and the fragment then has no view.
        return mViewDelegate?.rootView
    }

    /**
     * Order matters: the ViewModel and its observer are set up first, the launch params are parsed
     * before any data can reach initSelect, and only then is the type data requested.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.i(TAG, "onViewCreated invoked", true)
        super.onViewCreated(view, savedInstanceState)
        // Must come before the request below, since the request goes through the ViewModel created
        // here.
        initViewModel()
        arguments?.let { mLaunchParams = LaunchParams.parse(it) }
        // Does nothing if initViewModel failed; the failed layout is already showing in that case.
        mViewModel?.requestAvatarDressTypeData(activity)
        initOnClickListener()
        mNeedRefresh = false
    }

    /**
     * Updates the bottom bar for a dress selected in the list: dresses that are not worn get a
     * preview with an action button, and a worn dress resets the bar to the user's state.
     */
    @SuppressLint("SetTextI18n")
    fun refreshBottomContainer(dress: AvatarDressListItem) {
        // 未穿戴的装扮
        if (dress.userStatus == null || dress.userStatus != 1) {
            // 头像框
            YWImageLoader.displayImageSized(mViewDelegate?.bottomUserDress, dress.dressUrl)
            // 标题 & 描述
            mViewDelegate?.bottomTitle?.text = YWResUtil.getString2(context, R.string.avatar_dress_bottom_title_trying_prefix) + dress.dressName
            mViewDelegate?.bottomDesc?.text = dress.dressDesc
            // userStatus 2 (owned but not used) is checked before type, so an owned activity dress
            // gets the use button rather than the join button.
            when {
                dress.userStatus != null
                    && dress.userStatus == 2 -> {
                    // 已拥有、未使用
                    chooseOwnedButNotUsedDress(dress)
                }
                // 1-活动、其余-兑换
                dress.type != null && dress.type == 1 -> {
                    // 未拥有、活动
                    chooseNotOwnedActivityDress(dress)
                }
                else -> {
                    // 未拥有、积阅分兑换
                    chooseNotOwnedScoreDress(dress)
                }
            }
        }
        // 已穿戴的装扮，重置底部栏
        else {
            // The selected dress is already worn, so the bar shows the user's current frame with
            // cancel-to-preview behaviour.
            initBottomContainer(true)
        }
    }

    /**
     * Progress is shown through ProgressDialogHelper with the given string resource.
     */
    override fun showProgress(@StringRes stringId: Int) {
        ProgressDialogHelper.show(this, stringId)
    }

    /**
     * Supplies the user shown by the bottom bar; it takes effect on the next initBottomContainer
     * call.
     */
    fun setAvatarDressListUser(user: AvatarDressListUser){
        this.user = user
    }
}

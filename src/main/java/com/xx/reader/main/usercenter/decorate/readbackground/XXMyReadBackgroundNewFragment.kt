/*
 * Shows the read-background decoration screen: it asks its view model for the list of background
 * types, builds one tab view and one pager page per type, and keeps the tab highlight and pager
 * position in step. Data flows from requestReadBackgroundTypeData through typeLiveData into
 * receiveData and refreshUI, which fall back to the delegate's failure view on a null bean or an
 * empty list. The chosen index lives in currentTabIndex, which tab clicks and page changes write
 * and which is reapplied on resume and on each rebuild.
 */
package com.xx.reader.main.usercenter.decorate.readbackground

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.R
import com.xx.reader.common.ui.widget.XXCommonTabSingleView
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXMyReadBackgroundType
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXMyReadBackgroundTypeBean
import com.xx.reader.main.usercenter.decorate.readbackground.list.XXDecorateSpaceReadBackgroundFragment
import com.xx.reader.main.usercenter.decorate.readbackground.list.XXMyReadBackgroundViewModel
import com.ixlefen.baseutil.YWResUtil

/**
 * 我的-装扮-装扮空间-阅读背景
 */
class XXMyReadBackgroundNewFragment : BaseFragment() {

    companion object {
        private const val TAG = "XXMyReadBackgroundNewFragment"
    }

    /**
     * Created in onCreateView and null if the fragment has no context; every later UI call goes
     * through it with safe calls, so those calls do nothing while it is null.
     */
    private var mViewDelegate: XXMyReadBackgroundNewDelegate? = null
    /**
     * Stays null if ViewModelProvider throws in initViewModel; the retry button then tries to
     * create it again.
     */
    private var mViewModel: XXMyReadBackgroundNewViewModel? = null
    private var mLaunchParams: LaunchParams? = null

    private var type: Int? = null

    /**
     * Kept across refreshUI rebuilds; null until data first arrives, so the first selection comes
     * from the launch extras instead.
     */
    private var currentTabIndex: Int? = null
    /**
     * Held so the old callback can be unregistered before a new one is registered on each rebuild.
     */
    private var mPageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private fun initOnClickListener() {
        (mViewDelegate?.loadingFailedView as? EmptyView)?.setButtonClickListener {
            // Retry shows the loading state, recreates the view model only if its first creation
            // failed, and requests the type list again.
            mViewDelegate?.showOnly(mViewDelegate?.loadingView)
            if (mViewModel == null) {
                initViewModel()
            }
            mViewModel?.requestReadBackgroundTypeData(activity)
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * Picks the starting tab: the remembered index if there is one and the pager exists, otherwise
     * the position whose type matches the launch queryType.
     */
    private fun initSelect(list: List<XXMyReadBackgroundType>) {
        // 如果已经记忆了当前选中的 Tab，就用记忆的
        if (currentTabIndex != null) {
            val index = currentTabIndex!!
            selectTypeTab(index)
            val viewPager = mViewDelegate?.viewPager
            // When the pager is missing, control falls through to the queryType lookup, which then
            // overwrites currentTabIndex.
            if (viewPager != null) {
                viewPager.setCurrentItem(index, false)
                return
            }
        }

        // 没有记忆的就用请求的参数
        val type = mLaunchParams?.extras?.getInt("queryType", 3)

        // 找一个 type 对应的位置，没有找到就用 0
        var index = 0
        // There is no break, so the last match wins: with types [1, 3, 3] and queryType 3 the
        // index is 2, and with no match it stays 0.
        list.forEachIndexed { i, it ->
            if (it.type == type) {
                index = i
            }
        }
        selectTypeTab(index)
        mViewDelegate?.viewPager?.setCurrentItem(index, false)
        currentTabIndex = index
    }

    private fun initViewModel() {
        try {
            // Scoped to this fragment, so the same instance and its last posted bean outlive a
            // view rebuild.
            mViewModel = ViewModelProvider(this).get(XXMyReadBackgroundNewViewModel::class.java)
            // Tied to the view lifecycle, so the observer is dropped when the view is destroyed
            // and only receives data once the view is started.
            mViewModel?.typeLiveData?.observe(viewLifecycleOwner) {
                receiveData(it)
            }
            Logger.i(TAG, "onViewCreated success", true)
        } catch (e: Exception) {
            // An exception while creating or observing shows the failure view, and the retry
            // button stays usable.
            mViewDelegate?.showOnly(mViewDelegate?.loadingFailedView)
            Logger.e(TAG, "onViewCreated error: ${e.message}", true)
            e.printStackTrace()
        }
    }

    private fun receiveData(bean: XXMyReadBackgroundTypeBean?) {
        if (bean != null) {
            refreshUI(bean)
        } else {
            // A null bean, such as a response without data, counts as a load failure.
            mViewDelegate?.showOnly(mViewDelegate?.loadingFailedView)
            Logger.e(TAG, "receiveData bean is null", true)
        }
    }

    private fun refreshUI(bean: XXMyReadBackgroundTypeBean) {
        // 渲染 TAB 及对应的请求参数
        val list = bean.typeList
        if (list.isNullOrEmpty()) {
            mViewDelegate?.showOnly(mViewDelegate?.loadingFailedView)
            Logger.e(TAG, "refreshUI list is null or empty", true)
            return
        }
        mViewDelegate?.typeTabContainer?.apply {
            // Clears the tabs from an earlier load so that a retry does not duplicate them.
            removeAllViews()
            list.forEachIndexed { index, type ->
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // The margin goes between tabs only, not after the last one.
                if (index != list.size - 1) {
                    layoutParams.marginEnd =
                        YWResUtil.getDimension2(context, R.dimen.common_dp_8).toInt()
                }
                XXCommonTabSingleView(context).apply {
                    setData(type.typeName)
                    setOnClickListener {
                        // A click selects the tab at once and jumps the pager without animation;
                        // onPageSelected then repeats the same update.
                        currentTabIndex = index
                        selectTypeTab(index)
                        mViewDelegate?.viewPager?.setCurrentItem(index, false)
                        EventTrackAgent.onClick(it)
                    }
                }.let {
                    addView(it, layoutParams)
                }
            }
        }

        // 渲染 Fragment
        mViewDelegate?.viewPager?.apply {
            // A new adapter is built on each refresh and captures this list, so pager positions
            // map one to one onto tab indexes.
            adapter = object : FragmentStateAdapter(this@XXMyReadBackgroundNewFragment) {
                override fun getItemCount(): Int {
                    return list.size
                }

                override fun createFragment(position: Int): Fragment {
                    val fragment = XXDecorateSpaceReadBackgroundFragment()
                    val launchParams = LaunchParams.Builder()
                        .setLoadMoreEnable(true)
                        .setPullRefreshEnable(true)
                        .setViewModel(XXMyReadBackgroundViewModel::class.java)
                        .setExtras(Bundle().apply {
                            // A missing type falls back to 3, the same default the launch extra
                            // uses.
                            putInt("queryType", list[position].type ?: 3)
                        })
                        .build()
                    fragment.arguments = launchParams.toPageFrameBundle().apply {
                        putInt("decorate_type", 1)
                    }
                    return fragment
                }
            }
            // Removing the previous callback keeps a second refreshUI from running selectTypeTab
            // twice per page change.
            mPageChangeCallback?.let { unregisterOnPageChangeCallback(it) }
            mPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Keeps the remembered index in step with swipes as well as with tab clicks.
                    currentTabIndex = position
                    super.onPageSelected(position)
                    selectTypeTab(position)
                }
            }
            mPageChangeCallback?.let { registerOnPageChangeCallback(it) }
        }

        // 初始化选中的 Tab
        initSelect(list)

        // Content is shown only after the tabs, the pager and the selection are in place.
        mViewDelegate?.showOnly(mViewDelegate?.contentView)
    }

    /**
     * Highlights the child at index and clears all the others; an index out of range leaves every
     * tab unselected.
     */
    private fun selectTypeTab(index: Int) {
        mViewDelegate?.typeTabContainer?.apply {
            for (i in 0 until childCount) {
                (getChildAt(i) as? XXCommonTabSingleView)?.apply {
                    setIsSelected(i == index)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.i(TAG, "onCreateView invoked", true)
        mViewDelegate = context?.let { XXMyReadBackgroundNewDelegate(it) }
        return mViewDelegate?.getContainerView()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the remembered highlight on resume; nothing happens before the first data
        // arrives.
        currentTabIndex?.let {
            selectTypeTab(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is attached before the request is sent, and mLaunchParams is parsed before
        // the view starts, so initSelect can read it when data is delivered.
        initViewModel()
        arguments?.let {
            mLaunchParams = LaunchParams.parse(it)
        }
        type = mLaunchParams?.extras?.getInt("queryType", 3)
        mViewModel?.requestReadBackgroundTypeData(activity)
        initOnClickListener()
    }

    override fun showProgress(@StringRes stringResId: Int) {
        ProgressDialogHelper.show(this, stringResId)
    }
}

/*
 * Shows a paged list of avatar dresses for one query type and keeps the parent
 * XXAvatarDressFragment's user data and bottom container in step with it. onLaunchSuccess reads
 * queryType and loads page 1, and loadData adds queryType and pageIndex to each request.
 * onDataInit fills the adapter from the first page, while onDataAddMore merges later pages into
 * the first adapter item. pageIndex advances only after a page is accepted, refresh paths reset it
 * to 1, and setRefreshType chooses what IOnResume reloads.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.list

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.main.usercenter.decorate.avatardress.XXAvatarDressFragment
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressListItem
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressListUser
import com.xx.reader.main.usercenter.decorate.avatardress.bean.XXAvatarDressListBean
import com.ixlefen.reader.zebra.loader.ObserverEntity

class XXAvatarDressListFragment : BasePageFrameFragment<XXAvatarDressListViewDelegate, XXAvatarDressListViewModel>() {

    companion object {
        const val REFRESH_TYPE_NOT: Int = 0
        const val REFRESH_TYPE_PAGE: Int = 1
        const val REFRESH_TYPE_USER: Int = 2
    }

    /**
     * Set by setRefreshType and read on every IOnResume; nothing here resets it, so the chosen
     * refresh repeats on each later resume.
     */
    private var refreshType: Int = REFRESH_TYPE_NOT
    /**
     * Stays -1 until onLaunchSuccess finds queryType in the launch extras; it is sent with every
     * page and user request.
     */
    private var queryType: Int = -1
    /**
     * Page number for the next request: the first load sends pageNum 1, a successful page moves it
     * to 2, and the next load-more asks for page 2.
     */
    private var pageIndex = 1

    /**
     * Advances only when checkDataStatus accepts the entity, so a rejected page is requested again
     * with the same number.
     */
    private fun accentPageIndex(observerEntity: ObserverEntity<*>) {
        if (checkDataStatus(observerEntity)) {
            pageIndex++
        }
    }

    /**
     * PAGE reloads the list from page 1. USER fetches only the user data and hands it to the
     * parent fragment, ignoring failures. NOT does nothing.
     */
    override fun IOnResume() {
        super.IOnResume()
        when (refreshType) {
            REFRESH_TYPE_PAGE -> {
                onRefresh()
            }
            REFRESH_TYPE_USER -> {
                mViewModel.requestUser(activity,queryType, object : XXAvatarDressListViewModel.OnRequestUserListener {
                    override fun onUserLoaded(user: AvatarDressListUser?) {
                        if (user != null) {
                            val parentFragment = parentFragment
                            if (parentFragment is XXAvatarDressFragment) {
                                parentFragment.setAvatarDressListUser(user)
                            }
                        }
                    }

                    override fun onFailed(errorCode: Int?, message: String?) {

                    }
                })
            }
        }
    }

    private fun initOnClickListener() {
        (mPageFrameView?.emptyView as? EmptyView)?.setButtonClickListener { v ->
            mPageFrameView.showView(mPageFrameView.errorView)
            resetPageIndex()
            loadData(0)
            EventTrackAgent.onClick(v)
        }
    }

    /**
     * Does not append new adapter items. It copies every dress of the loaded page into the first
     * adapter item, so the adapter keeps one list item that grows with each page. A page with no
     * view items or no dresses ends load-more.
     */
    private fun makeListItemOnlyOne(observerEntity: ObserverEntity<*>) {
        val t = observerEntity.zebra.viewBindItems
        if (t.isNullOrEmpty()) {
            mAdapter.loadMoreEnd(true)
            return
        }
        // collect the dresses of every list item in the loaded page
        val arrayList = ArrayList<AvatarDressListItem>()
        for (item in t) {
            if (item is XXAvatarDressListItem) {
                arrayList.addAll(item.data)
            }
        }

        if (arrayList.size == 0) {
            mAdapter.loadMoreEnd(true)
            return
        } else {
            // With nothing loaded yet there is no item to merge into, so the empty view is shown
            // and pageIndex stays the same.
            if (mAdapter.data.size == 0) {
                mPageFrameView.showView(mPageFrameView.emptyView)
            } else {
                // all dresses are kept in the first list item
                val baseViewBindItem = mAdapter.data[0]
                if (baseViewBindItem != null) {
                    if (baseViewBindItem is XXAvatarDressListItem) {
                        val list = ArrayList<AvatarDressListItem>()
                        list.addAll(baseViewBindItem.data)
                        list.addAll(arrayList)
                        baseViewBindItem.setData(list)
                        mAdapter.setNewData(mAdapter.data)
                        mAdapter.loadMoreComplete()
                        accentPageIndex(observerEntity)
                    } else {
                        // A first item of another type cannot take the dresses, so load-more
                        // stops.
                        mAdapter.loadMoreEnd(true)
                    }
                }
            }
            // True only when the response reports hasNext as false; a missing flag leaves
            // load-more open.
            val hasNext = (observerEntity.zebra.data as? XXAvatarDressListBean)?.data?.hasNext == false
            if (hasNext) {
                mAdapter.loadMoreEnd(true)
            }
        }
    }

    private fun resetPageIndex() {
        pageIndex = 1
    }

    fun setRefreshType(type: Int) {
        refreshType = type
    }

    override fun showProgress(@StringRes msgResId: Int) {
        ProgressDialogHelper.show(this, msgResId)
    }

    /**
     * Resets to page 1 before the base refresh, so any load it triggers sends pageNum 1.
     */
    override fun onRefresh() {
        resetPageIndex()
        super.onRefresh()
    }


    /**
     * Writes queryType and pageNum into the caller's bundle, or into a new one when args is null,
     * replacing any values already under those keys.
     */
    override fun loadData(i: Int, args: Bundle?) {
        val bundle: Bundle = args ?: Bundle()
        bundle.putInt("queryType", queryType)
        bundle.putInt("pageNum", pageIndex)
        super.loadData(i, bundle)
    }

    /**
     * A successful first page whose items list is empty clears the adapter and shows the empty
     * view. A null items list takes the other branch and shows the recycler.
     */
    override fun onDataInit(observerEntity: ObserverEntity<*>) {
        if (checkDataStatus(observerEntity)) {
            val avatarDressListBean = (observerEntity.zebra.data as? XXAvatarDressListBean)
            if (avatarDressListBean?.data?.items?.isEmpty() == true) {
                mAdapter.setNewData(null)
                mPageFrameView.showView(mPageFrameView.emptyView)
            } else {
                mAdapter.setNewData(observerEntity.zebra.viewBindItems)
                mAdapter.loadMoreComplete()
                mPageFrameView.showView(mPageFrameView.recyclerView)
                accentPageIndex(observerEntity)
            }
            // When present, the user goes to the parent fragment, which then runs
            // initBottomContainer; this happens even when the list is empty.
            val user = avatarDressListBean?.data?.user
            if (user != null) {

                val parentFragment = parentFragment

                if (parentFragment is XXAvatarDressFragment) {
                    parentFragment.setAvatarDressListUser(user)
                    parentFragment.initBottomContainer()
                }
            }
            val hasNext = avatarDressListBean?.data?.hasNext == false
            if (hasNext) {
                mAdapter.loadMoreEnd(true)
            }
        } else {
            mPageFrameView.showView(mPageFrameView.emptyView)
        }
    }

    /**
     * A failed page calls loadMoreFail and leaves pageIndex unchanged, so a retry asks for the
     * same page.
     */
    override fun onDataAddMore(observerEntity: ObserverEntity<*>) {
        if (observerEntity.isSuccess()) {
            makeListItemOnlyOne(observerEntity)
        } else {
            mAdapter.loadMoreFail()
        }
    }

    override fun onCreatePageFrameViewDelegate(context: Context): XXAvatarDressListViewDelegate {
        return XXAvatarDressListViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(bundle: Bundle): Class<XXAvatarDressListViewModel> {
        return XXAvatarDressListViewModel::class.java
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * queryType is read before the statistics tag and the first loadData, both of which use it.
     */
    override fun onLaunchSuccess(contentView: View, extras: Bundle, bundle: Bundle?) {
        val launchParams = LaunchParams.parse(extras)
        launchParams?.let {
            launchParams.extras?.getInt("queryType",-1)?.let { queryType = it }
        }
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView) { set ->
            set?.put("pdid","dress_space_head_widget")
            set?.put("x2","0")
            set?.put("x5", AppStaticUtils.buildKeyValueJson("tab_id", "$queryType"))
        }
        initOnClickListener()
        resetPageIndex()
        loadData(0)
    }

    /**
     * Selecting an item shows it in the parent's bottom container, and deselecting resets the
     * container. Nothing happens unless the parent is an XXAvatarDressFragment.
     */
    fun onClickDress(selected: Boolean, item: AvatarDressListItem) {
        val parentFragment = parentFragment
        if (parentFragment is XXAvatarDressFragment) {
            if (selected) {
                parentFragment.refreshBottomContainer(item)
            } else {
                parentFragment.initBottomContainer()
            }
        }
    }

    /**
     * Updates the dress inside the single merged list item. Does nothing when the adapter is empty
     * or its first item is not an XXAvatarDressListItem.
     */
    fun partRefresh(item: AvatarDressListItem){
        if(mAdapter.data.size!=0){
            val baseViewBindItem = mAdapter.data[0] as? XXAvatarDressListItem
            baseViewBindItem?.updateDress(item)
        }
    }


}

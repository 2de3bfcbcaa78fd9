/*
 * Shows a paged list of posts inside the page-frame base class: this fragment supplies the view
 * delegate and the view model class, and it handles results in onDataInit (first page or refresh)
 * and onDataAddMore (later pages). Paging state is the start-cursor string in the params bundle.
 * onRefresh clears it, each successful page with items writes the server's nextCursor into it, and
 * an empty nextCursor ends load-more. isFirstInitData makes the first call of onLaunchSuccess or
 * requestData show the loading view and run loadData(0); later calls refresh instead. The last
 * cache key is kept so that deleting a post can drop the cached response.
 */
package com.qq.reader.module.booksquare.post.list

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.StringRes
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.common.utils.QRToastUtil
import com.qq.reader.common.utils.bindPageStat
import com.qq.reader.module.booksquare.post.PostData
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.sticky.CanScrollVerticallyDelegate
import com.tencent.theme.ISkinnableActivityProcesser
import com.xx.reader.R
import com.ixlefen.reader.zebra.cache.CacheController
import com.ixlefen.reader.zebra.loader.ObserverEntity

/**
 * 帖子列表
 */
class BookSquarePostListFragment : BasePageFrameFragment<BookSquarePostListViewDelegate, BookSquarePostListViewModel>(), CanScrollVerticallyDelegate {

    companion object {
        private const val TAG = "BookSquarePLFragment"
        /**
         * 帖子列表页面入参
         */
        const val FRAGMENT_PARAMS = "BookSquarePostListFragment/params"

        /**
         * 话题id
         */
        const val FRAGMENT_PARAM_TOPIC_ID = "BookSquarePostListFragment/params/topicId"

        /**
         * 排序，100时间优先，111默认顺序，
         */
        const val FRAGMENT_PARAM_SORT_TYPE = "BookSquarePostListFragment/params/sortType"

        /**
         * 起始游标，nextCursor 初始为空
         */
        const val FRAGMENT_PARAM_START_CURSOR = "BookSquarePostListFragment/params/startCursor"
    }

    /**
     * Cache key of the latest initial-load result. It is set at the end of onDataInit on every
     * outcome and stays null until then. delPostFromList hands it to CacheController.remove.
     */
    private var cacheKey: String? = null
    /**
     * Stays true until the first loadData(0) from onLaunchSuccess or requestData. After that, both
     * paths go through onRefresh, which resets the cursor first.
     */
    private var isFirstInitData = true

    override fun onCreatePageFrameViewDelegate(context: Context): BookSquarePostListViewDelegate {
        return BookSquarePostListViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(bundle: Bundle): Class<BookSquarePostListViewModel> {
        return BookSquarePostListViewModel::class.java
    }

    override fun initUI() {
        super.initUI()
        // Applies the shared loading animation only when both the loading view and its
        // default_progress Lottie child exist.
        mPageFrameView.loadingView?.findViewById<LottieAnimationView>(R.id.default_progress)?.let {
            LottieUtil.applyLoadingAnimation(it.context, it)
        }
        // The retry button shows the loading view, then calls onRefresh so that the cursor is
        // cleared before the first page is requested again.
        with(mPageFrameView.emptyView) {
            if (this is EmptyView) {
                //重新加载点击事件
                setButtonClickListener { v: View ->
                    mPageFrameView.showView(mPageFrameView.loadingView)
                    onRefresh()
                    EventTrackAgent.onClick(v)
                }
            }
        }
    }

    override fun showProgress(@StringRes msg: Int) {
        ProgressDialogHelper.show(this, msg)
    }

    override fun onLaunchSuccess(viewGroup: View, startBundle: Bundle, bundle: Bundle?) {
        // A missing sort type defaults to "111", so it binds the default-tab stat. Values other
        // than "111" or "100" bind no page stat.
        mPageInfo.getBundle(FRAGMENT_PARAMS)?.let {
            val sortType = it.getString(FRAGMENT_PARAM_SORT_TYPE, "111")
            if (sortType == "111") {
                mPageFrameView.rootView.bindPageStat(AppStaticPageStat("topic_detail_page_default_tab"))
            } else if (sortType == "100") {
                mPageFrameView.rootView.bindPageStat(AppStaticPageStat("topic_detail_page_new_tab"))
            }
        }

        // On the first launch the loading view is shown and page 0 is loaded directly. A relaunch
        // refreshes from an empty cursor.
        if (isFirstInitData) {
            mPageFrameView.showView(mPageFrameView.loadingView)
            loadData(0)
            isFirstInitData = false
        } else {
            onRefresh()
        }
    }

    /**
     * Clears the cursor before the base refresh, so the reload starts from the first page. If the
     * params bundle is absent, nothing is cleared.
     */
    override fun onRefresh() {
        mPageInfo.getBundle(FRAGMENT_PARAMS)?.let {
            it.putString(FRAGMENT_PARAM_START_CURSOR, "")
        }
        super.onRefresh()
    }

    /**
     * Request failure shows the retry view (type 2). Code 0 with items stores the cursor, replaces
     * the list and sets the load-more state. Code 0 with no items shows the "no posts" view (type
     * 0). A null response or nonzero code shows the retry view only when the adapter is empty;
     * otherwise it only toasts and keeps the current list.
     */
    override fun onDataInit(result: ObserverEntity<*>) {
        val response = result.zebra.getData() as BookSquarePostListNetResponse?
        val viewDataListForIndex = result.zebra.getViewBindItems()
        val emptyView: View? = mPageFrameView.emptyView
        if (result.isSuccess()) {
            if (null != response && 0 == response.code) {
                if (!viewDataListForIndex.isNullOrEmpty()) {
                    //设置startCursor
                    mPageInfo.getBundle(FRAGMENT_PARAMS)?.let {
                        // The next load-more request reads from this cursor, so it must be written
                        // before load-more can fire.
                        it.putString(FRAGMENT_PARAM_START_CURSOR, response.data.nextCursor)
                    }
                    //设置列表数据
                    mAdapter.setNewData(viewDataListForIndex)
                    //设置LoadMore状态
                    if (response.data.nextCursor.isEmpty()) {
                        // An empty nextCursor means this single page is the whole list. For
                        // example, nextCursor "" gives loadMoreEnd and no footer retry.
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                    mPageFrameView.showView(mPageFrameView.recyclerView)
                } else {
                    if (emptyView is EmptyView) {
                        emptyView.setIconResource(com.xx.pay.R.drawable.img_empty)
                        emptyView.setContentText("暂无帖子，赶快抢沙发吧")
                        emptyView.setViewType(0)
                    }
                    mPageFrameView.showView(emptyView)
                }
            } else {
                //接口不正常，有缓存使用缓存,否则显示如下页面
                if (mAdapter.itemCount == 0) {
                    if (emptyView is EmptyView) {
                        emptyView.setButtonText("重新加载")
                        emptyView.setContentText("网络不好,请检查网络设置")
                        emptyView.setViewType(2)
                    }
                    mPageFrameView.showView(emptyView)
                } else {
                    // The response may be null here because of the nullable cast. The !! below
                    // only runs when msg is non-empty, and that cannot happen with a null
                    // response.
                    if (TextUtils.isEmpty(response?.msg)) {
                        QRToastUtil.showDefaultErrorToast()
                    } else {
                        QRToastUtil.showToast(response!!.msg)
                    }
                }
            }
        } else {
            //请求失败，显示如下页面
            if (emptyView is EmptyView) {
                emptyView.setButtonText("重新加载")
                emptyView.setContentText("网络不好,请检查网络设置")
                emptyView.setViewType(2)
            }
            mPageFrameView.showView(emptyView)
        }
        // Recorded on every outcome, including failures, so a later delete always removes whatever
        // key the last load used.
        cacheKey = result.zebra.getCacheKey()

    }

    /**
     * Appends a page. The cursor is only overwritten when more pages remain; an empty nextCursor
     * appends the items and ends load-more.
     */
    override fun onDataAddMore(result: ObserverEntity<*>) {
        val response = result.zebra.getData() as BookSquarePostListNetResponse?
        val viewDataListForIndex = result.zebra.getViewBindItems()
        if (result.isSuccess()) {
            if (null != response && 0 == response.code) {
                // A successful but empty page ends paging and leaves the cursor unchanged.
                if (viewDataListForIndex.isNullOrEmpty()) {
                    mAdapter.loadMoreEnd()
                } else {
                    if (response.data.nextCursor.isEmpty()) {
                        mAdapter.addData(viewDataListForIndex)
                        mAdapter.loadMoreEnd()
                    } else {
                        //设置startCursor
                        mPageInfo.getBundle(FRAGMENT_PARAMS)?.let {
                            it.putString(FRAGMENT_PARAM_START_CURSOR, response.data.nextCursor)
                        }
                        mAdapter.addData(viewDataListForIndex)
                        mAdapter.loadMoreComplete()
                    }
                }
            } else {
                //接口不正常，设置为加载失败
                mAdapter.loadMoreFail()
            }
        } else {
            // Failure keeps both the items and the cursor, so retrying load-more requests the same
            // page again.
            mAdapter.loadMoreFail()
        }
    }

    /**
     * 外部数据添加至列表顶部
     */
    fun addPostToTop(postData: PostData) {
        // Inserts at index 0 with interceptTouch turned off, and switches to the recycler so the
        // post is visible even while the empty view was shown. The cursor and cache are left
        // untouched.
        mAdapter.addData(0, BookSquarePostListItemView(postData).apply {
            interceptTouch = false
        })
        mPageFrameView.showView(mPageFrameView.recyclerView)
    }

    /**
     * 移除列表数据
     */
    fun delPostFromList(postData: PostData) {
        // Linear scan for the first post item whose viewData.id matches. Other item types are
        // skipped. If no match is found, find stays -1 and nothing is removed, but the cache entry
        // is still dropped.
        var find = -1
        mAdapter.data.let {
            for (i: Int in 0 until it.size) {
                val view = it[i]
                if (view is BookSquarePostListItemView && view.viewData.id == postData.id) {
                    find = i
                    break
                } else {
                    continue
                }
            }
            if (find >= 0){
                mAdapter.remove(find)
            }
        }
        //清空缓存
        CacheController.getInstance().remove(cacheKey)
    }

    /**
     * Delegates to the page-frame view when it implements the interface. The post-list view
     * delegate does, and it answers false while its recycler is hidden. Any other frame view
     * returns false.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return if (mPageFrameView is CanScrollVerticallyDelegate) {
            (mPageFrameView as CanScrollVerticallyDelegate).canScrollVertically(direction)
        } else {
            false
        }
    }

    override fun createThemeChangeCallBack(): ISkinnableActivityProcesser.Callback {
        return object : ISkinnableActivityProcesser.Callback {
            override fun onPreThemeChanged() {

            }

            override fun onPostThemeChanged() {
                // Rebinds every row so that item colours follow the new theme.
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 首次进入触发数据请求
     */
    fun requestData() {
        // Same first-load-or-refresh choice as onLaunchSuccess, and it shares the same
        // isFirstInitData flag, so whichever runs first performs the initial load.
        if (isFirstInitData) {
            mPageFrameView.showView(mPageFrameView.loadingView)
            loadData(0)
            isFirstInitData = false
        } else {
            onRefresh()
        }
    }

    /**
     * 滚动到顶部
     */
    fun scrollToTop() {
        // Forwards to the view delegate, which jumps the recycler to position 0.
        mPageFrameView.scrollToTop()
    }
}

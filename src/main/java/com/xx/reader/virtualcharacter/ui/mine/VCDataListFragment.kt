/*
 * A pull-to-refresh, load-more list page built on the page-frame base. initEnterData copies
 * request parameters from the arguments into fields. onLaunchSuccess starts the first load and
 * binds page exposure stats. onDataInit then shows the list, an empty message chosen by loadType,
 * or a retry prompt. The list is reloaded from page 0 on launch, on each resume and on retry, so
 * returning to the page always refetches.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelStoreOwner
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.ixlefen.reader.zebra.loader.ObserverEntity
import org.json.JSONObject

/**
 * 数据列表页面，根据 request_type 展示不同的空页面文案
 */
class VCDataListFragment :
        BasePageFrameFragment<MyCreatedViewDelegate, MyCreatedListViewModel>() {
    private var loadType = 0
    private var pdid: String? = null
    private var characterId: String? = null
    private var roomId: String? = null
    private var chatType: Int? = null
    /**
     * Builds the stats extra JSON. chat_type is 1 only when chatType is 4 and is 0 otherwise,
     * including null. For example, chatType 4 with characterId "c1" gives
     * {"chat_type":1,"character_id":"c1"}. With org.json, a null characterId leaves that key out.
     */
    private fun getX5String():String{
        val json = JSONObject()
        try {
            if(chatType == 4){
                json.put("chat_type", 1)
            }else{
                json.put("chat_type", 0)
            }
            json.put("character_id", characterId)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return json.toString()
    }

    override fun getViewModelStoreOwner(): ViewModelStoreOwner {
        return this
    }

    override fun initEnterData(enterBundle: Bundle?): Boolean {
        mLaunchParams = LaunchParams.Builder().setPullRefreshEnable(true).setLoadMoreEnable(true).build()
        if (arguments != null) {
            mPageInfo = arguments
            // Bundle.getInt returns 0 for a missing key, so a missing request_type gives loadType
            // 0 and the first empty-text case.
            loadType = arguments?.getInt("request_type") ?: 0
            pdid = arguments?.getString("pdid") ?: ""
            characterId = arguments?.getString("request_character_id")
            roomId = arguments?.getString("request_room_id")
            // getInt gives 0 when request_chat_type is missing, so chatType is never null once
            // arguments exist; 0 maps to chat_type 0.
            chatType = arguments?.getInt("request_chat_type")
        } else {
            // Without arguments the page info is an empty bundle and the request fields keep their
            // defaults: loadType 0, the others null.
            mPageInfo = Bundle()
        }
        return true
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<MyCreatedListViewModel> {
        return MyCreatedListViewModel::class.java
    }

    override fun onCreatePageFrameViewDelegate(context: Context): MyCreatedViewDelegate {
        return MyCreatedViewDelegate(context)
    }

    /**
     * 根据请求结果展示列表、空页面或加载失败页面
     */
    override fun onDataInit(entity: ObserverEntity<*>) {
        if (entity.isSuccess()) {
            val schedules = entity.zebra.getViewBindItems()
            // A null or empty item list counts as "no content" and shows the empty view instead of
            // the list.
            if (schedules == null || schedules.isEmpty()) {
                mPageFrameView.showView(mPageFrameView.emptyView)
                val emptyView = mPageFrameView.emptyView as? CommonEmptyView
                emptyView?.let {
                    // Only types 0, 1 and 2 set texts; any other type leaves whatever the empty
                    // view already shows.
                    when(loadType){
                        0->{
                            emptyView.setTitle("还没有相关内容哦")
                            emptyView.setDesc("快创建你的梦中人")
                            emptyView.setButtonVisible(false)
                        }
                        1->{
                            emptyView.setTitle("还没有相关内容哦")
                            emptyView.setDesc("长按消息保存的梦境会出现在这里")
                            emptyView.setButtonVisible(false)
                        }
                        2->{
                            emptyView.setTitle("还没有相关内容哦")
                            emptyView.setDesc("")
                            emptyView.setButtonVisible(false)
                        }
                        else -> {}
                    }
                }
            } else {
                mPageFrameView.showView(mPageFrameView.recyclerView)
                mAdapter.setNewData(entity.zebra.getViewBindItems())
                // Ends the adapter's load-more state after the first page is set.
                mAdapter.loadMoreComplete()
            }
        } else {
            mPageFrameView.showView(mPageFrameView.emptyView)
            val emptyView = mPageFrameView.emptyView as? CommonEmptyView
            emptyView?.let {
                emptyView.setTitle("网络加载异常")
                emptyView.setDesc("请稍后再试")
                emptyView.setButtonVisible(true)
                // Retry switches to the error view first, then reloads from page 0; the new result
                // comes back through onDataInit.
                emptyView.setButton("点击重试"){
                    mPageFrameView.showView(mPageFrameView.errorView)
                    onRefresh()
                }
            }
        }
    }

    /**
     * 加载数据并绑定页面曝光统计
     */
    override fun onLaunchSuccess(fragmentView: View, enterBundle: Bundle, savedInstanceState: Bundle?) {
        loadData(0)
        val bind_view = view
        // A null pdid is sent as an empty page id.
        val stat = AppStaticPageStat(pdid?:"",getX5String())
        StatisticsBinder.bindPageStatistical(bind_view, stat)
    }

    override fun onRefresh() {
        loadData(0)
    }



    override fun onResume() {
        super.onResume()
        onRefresh()
    }
    override fun showProgress(@StringRes stringId: Int) {
        ProgressDialogHelper.show(this@VCDataListFragment, stringId)
    }
}

/*
 * Shows the search result page: a RecyclerView list, a page counter and an empty-state view from
 * one layout. showResult stores the estimated result count and sets the counter to page 1 of the
 * total at ten items per page. Scrolling then rewrites the current page from the last visible list
 * position. The empty view appears when a response has neither results nor recommendations. The
 * page-state callbacks toggle visibility.
 */
package com.xx.reader.search.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.xx.reader.R
import com.xx.reader.search.ISearchResult
import com.xx.reader.search.SearchUtil
import com.xx.reader.search.model.SearchResultResponse

/**
 * 搜索页面
 */
class XXSearchPageList : HookLinearLayout, ISearchResult {
    private var pageNumView: TextView? = null
    private var emptyView: View? = null
    private var listView: RecyclerView? = null
    /**
     * Stays null until the first showResult, so scrolls before that leave the counter untouched.
     */
    private var estimation :Int? = null
    constructor(context: Context?):super(context){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?):super(context,attrs){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr){
        init()
    }
    private fun init() {
        orientation = VERTICAL
        inflate(context, R.layout.xx_search_page_list, this)
        pageNumView = findViewById(R.id.tv_num)
        emptyView = findViewById(R.id.rl_nothing)
        listView = findViewById(R.id.list_layout)
        emptyView?.visibility = View.GONE
        listView?.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
                if(layoutManager == null)return

                // The cast assumes the list uses a LinearLayoutManager; any other manager would
                // throw here on the first scroll.
                val layoutManagerLiner = layoutManager as LinearLayoutManager
                // Despite its name, this value holds the last visible position, so the page shown
                // is the one containing the bottom item.
                val firstVisibleItemPosition =
                    layoutManagerLiner.findLastVisibleItemPosition()
                estimation?.let {
                    pageNumView?.apply {
                        // Positions are zero-based, hence the +1 before dividing by the ten items
                        // per page.
                        val current = SearchUtil.divideRoundUp(firstVisibleItemPosition + 1,10)
                        val count = SearchUtil.divideRoundUp(it,10)
                        val pageString = "${current}/${count}"
                        text = pageString
                    }
                }

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }
        })
        // Binds page statistics to the list under the result page id.
        StatisticsBinder.bindStatistical(listView,AppStaticPageStat("search_result_page"))
    }

    override fun isLoading(): Boolean {
        visibility = View.VISIBLE
        listView?.visibility = View.VISIBLE
        return true
    }

    /**
     * Hides only a visible page and reports whether it did, so a second call returns false.
     */
    override fun isEmpty(): Boolean {
        if(visibility == VISIBLE){
            visibility = View.GONE
            return true
        }
        return false
    }

    override fun hasError(): Boolean {
        visibility = View.GONE
        return true
    }

    override fun showLoading(needKeepSearchHistoryInView: Boolean) {
        // The counter is hidden while loading unless the history must stay in view, in which case
        // it keeps its last text.
        if(!needKeepSearchHistoryInView){
            pageNumView?.visibility = View.GONE
        }
    }

    override fun showResult(data: SearchResultResponse?) {
        // A null response or null estimation counts as zero results.
        val estimation = data?.data?.estimation?:0
        this.estimation = estimation
        // Integer division means at least ten results are needed to show the counter: 9 gives 0
        // and hides it, while 25 gives 2 and shows it.
        val pageCount = estimation / 10
        pageNumView?.apply {
            if(pageCount>0){
                text = ("1/" + SearchUtil.divideRoundUp(estimation,10))
                pageNumView?.visibility = View.VISIBLE
            }else{
                pageNumView?.visibility = View.GONE
            }
        }
        // A null response leaves the empty view as it was; only a real response can show or hide
        // it.
        if (data != null) {
            if (data.data?.hasResult != true && data.data?.hasRecommend != true){
                emptyView?.visibility = View.VISIBLE
            }else {
                emptyView?.visibility = View.GONE
            }
        }
    }
}

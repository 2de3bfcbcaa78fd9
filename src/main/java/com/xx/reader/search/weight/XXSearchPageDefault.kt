/*
 * Shows the default search page before a query is made. It holds a history tag flow and a
 * recommended hot-word flow, each limited to two lines, inflated into this vertical layout.
 * Callers push data through showSearchHistory and showRecommend. Each one first sets the section's
 * visibility and then rebuilds its tags from scratch. Every tag's TextView carries its data object
 * as its view tag. Each tag click goes to itemHistoryListener and is then reported to event
 * tracking. The page-state callbacks only show or hide the whole page.
 */
package com.xx.reader.search.weight

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.qq.reader.module.bookstore.search.AbsSearchWords
import com.qq.reader.module.bookstore.search.SearchHistory
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.utils.YoungerModeUtil
import com.xx.reader.R
import com.xx.reader.search.IPageState
import com.xx.reader.search.ISearchDefault
import com.xx.reader.search.handler.SearchStatistics
import com.xx.reader.search.model.SearchRecommendResponse
import com.xx.reader.search.model.SearchRecommendResponse.HotWord

/**
 * 搜索页面
 */
class XXSearchPageDefault : HookLinearLayout, IPageState, ISearchDefault {
    private val pageTag = "XXSearchPageDefault"
    private var recommendTitleView: TextView? = null
    private var historyLayout: LinearLayout? = null
    private var localFlowLayout: XXSearchFlowLayout? = null
    private var recommendFlowLayout: XXSearchFlowLayout? = null
    /**
     * The click target for every tag in both flows; setItemClickListener writes the same field,
     * and while it is null a tag click is only tracked.
     */
    var itemHistoryListener:OnClickListener? = null
    constructor(context: Context?):super(context){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?):super(context,attrs){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr){
        init()
    }
    /**
     * The layout is inflated straight into this view, so initDefault can look up its children;
     * calling it before inflate would leave every field null.
     */
    private fun init() {
        orientation = VERTICAL
        inflate(context, R.layout.xx_search_page_default, this)
        initDefault()
    }


    private fun initDefault(){
        val flKeywordLocal: XXSearchFlowLayout? = findViewById(R.id.flow_keyword_local)
        // Both flows get the same two-line cap; a missing view leaves its field null, and each
        // later use skips it through the safe calls.
        flKeywordLocal?.apply {
            limitLines = 2
            localFlowLayout = this
        }
        historyLayout = findViewById(R.id.ll_search_history_local)
        val flKeywordRecommend: XXSearchFlowLayout? = findViewById(R.id.flow_keyword_recommend)
        flKeywordRecommend?.apply {
            limitLines = 2
            recommendFlowLayout = this
        }
        recommendTitleView = findViewById(R.id.tv_xx_search_recommend)
    }
    override fun showSearchHistory(data: List<SearchHistory>?) {
        // Younger mode hides history even when data exists, but the tags below are still rebuilt
        // into the hidden flow.
        if(data.isNullOrEmpty() || YoungerModeUtil.isYoungerModeOn()){
            localFlowLayout?.visibility = View.GONE
            historyLayout?.visibility = View.GONE
        }else{
            localFlowLayout?.visibility = View.VISIBLE
            historyLayout?.visibility = View.VISIBLE
        }
        // Runs for empty or null data as well, which clears any tags left from the previous call.
        localFlowLayout?.apply {
            fillHistoryTags(data,false,this)
        }
    }

    override fun showRecommend(data: SearchRecommendResponse?) {
        // A null response, null inner data or an empty hot-word list all hide both the flow and
        // its title.
        if(data?.data?.hotWords.isNullOrEmpty() || YoungerModeUtil.isYoungerModeOn()){
            recommendFlowLayout?.visibility = View.GONE
            recommendTitleView?.visibility = View.GONE
        }else{
            recommendFlowLayout?.visibility = View.VISIBLE
            recommendTitleView?.visibility = View.VISIBLE
        }
        // Always fills in recommend mode, so each hot word must be a HotWord for the statistics
        // cast.
        recommendFlowLayout?.apply {
            fillHotTags(data?.data?.hotWords, true, this)
        }
    }
    /**
     * 每一次刷新历史是清除所有item重新添加
     */
    private fun  <T : AbsSearchWords> fillHistoryTags(data: List<T>?, isRcmnd :Boolean, fl: XXSearchFlowLayout) {
        // Old tags are removed before the null check, so null data leaves the flow empty rather
        // than stale.
        fl.removeAllViews()
        if(data == null)return
        val inflater = LayoutInflater.from(context)

        data.forEach { history ->
            val ll = inflater.inflate(R.layout.xx_search_history_tag, fl, false)
            val tvLength: View = ll.findViewById(R.id.tv_length)
            // measure(0, 0) passes unspecified specs, so the measured width is the hidden view's
            // natural width from its layout text and style.
            tvLength.measure(0, 0)
            val textView: TextView = ll.findViewById(R.id.search_tag_text)
            // 限制最大字数比较复杂，这里用时工具测量的方式来限制
            (ll as ViewGroup).removeView(tvLength)
            // That width then caps every history tag; the measuring view is removed first so it
            // never shows in the tag.
            textView.maxWidth = tvLength.measuredWidth
            textView.requestLayout()
            textView.text = history.keyWord
            textView.tag = history
            textView.setOnClickListener {
                itemHistoryListener?.onClick(it)
                EventTrackAgent.onClick(it)
            }
            // With isRcmnd true the element is cast to HotWord for its params, so any other
            // AbsSearchWords type would throw there; showSearchHistory always passes false.
            if(!isRcmnd){
                SearchStatistics.getInstance().statText(textView,textView.text.toString(),"search_page","29780"," ","")
            }else{
                SearchStatistics.getInstance().statText(textView,textView.text.toString(),"search_page","29799"," ",(history as HotWord).params)
            }
            fl.addView(ll)
        }
    }

    /**
     * 每一次刷新历史是清除所有item重新添加
     */
    private fun  <T : AbsSearchWords> fillHotTags(data: List<T>?, isRcmnd :Boolean, fl: XXSearchFlowLayout) {
        fl.removeAllViews()
        if(data == null)return
        val inflater = LayoutInflater.from(context)

        data.forEach { history ->
            val ll = inflater.inflate(R.layout.xx_search_hot_tag, fl, false)
            // The hot label is only ever made visible here, never hidden, so its resting state
            // comes from the tag layout.
            val tagLabel:View = ll.findViewById(R.id.xx_iv_hot_tag)
            val textView: TextView = ll.findViewById(R.id.search_tag_text)
            textView.requestLayout()
            // TextView.maxWidth is in pixels, so this fixed 408 is not scaled by screen density.
            textView.maxWidth = 408
            textView.text = history.keyWord
            textView.tag = history
            if(history is HotWord){
                // Only a highlight value of exactly 1 shows the label; null or any other value
                // leaves it as inflated.
                if(history.highlight!=null &&  1 ==  history.highlight){
                    tagLabel.visibility = View.VISIBLE
                }
            }
            textView.setOnClickListener {
                itemHistoryListener?.onClick(it)
                EventTrackAgent.onClick(it)
            }
            if(!isRcmnd){
                SearchStatistics.getInstance().statText(textView,textView.text.toString(),"search_page","29780"," ","")
            }else{
                SearchStatistics.getInstance().statText(textView,textView.text.toString(),"search_page","29799"," ",(history as HotWord).params)
            }
            fl.addView(ll)
        }
    }

    override fun setItemClickListener(listener: OnClickListener) {
        this.itemHistoryListener = listener
    }

    /**
     * Showing the page while loading; the true result does not depend on any state.
     */
    override fun isLoading(): Boolean {
        visibility = View.VISIBLE
        return true
    }

    /**
     * Never changes visibility, and always reports false.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    /**
     * Any error hides the whole default page.
     */
    override fun hasError(): Boolean {
        visibility = View.GONE
        return true
    }

}

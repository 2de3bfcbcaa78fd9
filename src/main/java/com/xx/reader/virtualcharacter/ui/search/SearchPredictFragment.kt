/*
 * Hosts the suggestion list and connects it to the SearchViewModel shared by the activity.
 * onViewCreated builds the adapter, attaches it with a linear layout and starts observing
 * suggestions, and each change replaces every row. A tapped item that has a qurl is opened and
 * saved to search history; one without a qurl has its name posted to keywordEvents on the shared
 * view model.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.SearchAssociationItem

class SearchPredictFragment : ReaderBaseFragment() {
    private var searchPredictAdapter: SearchPredictAdapter? = null
    /**
     * Resolved on first access, which happens in onViewCreated after the layout is inflated.
     */
    private val predictListView: RecyclerView? by lazy {
        view?.findViewById(R.id.vc_search_predict_list)
    }
    /**
     * Scoped to the activity, so any caller of that activity's ViewModelProvider gets this same
     * instance.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(SearchViewModel::class.java) }

    companion object {
        const val TAG = "SearchPredictFragment"
    }

    private fun handleData() {
        // Updates are tied to the view's lifecycle. Null entries are dropped, and a null list
        // becomes empty and clears the rows.
        viewModel.suggestions.observe(viewLifecycleOwner) {
            Logger.i(TAG, "[handleData] predict list. ${it?.size}", true)
            searchPredictAdapter?.setData(it?.filterNotNull() ?: arrayListOf())
        }
    }

    private fun handleItemClicked(item: SearchAssociationItem?) {
        if (item == null) {
            return
        }
        Logger.i(TAG, "[handleItemClicked] item key = ${item.name} qurl = ${item.qurl}", true)
        // postValue on the other branch may be called from any thread; the value reaches observers
        // on the main thread.
        if (!TextUtils.isEmpty(item.qurl)) {
            URLCenter.excuteURL(requireActivity(), item.qurl)
            SearchConfig.saveHistory(SearchConfig.SearchHistory(item.name, item.qurl))
        } else {
            viewModel.keywordEvents.postValue(KeywordWrapper(item.name))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vc_fragment_search_predict, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchPredictAdapter = SearchPredictAdapter()
        searchPredictAdapter?.setItemClickListener {
            handleItemClicked(it)
        }
        predictListView?.adapter = searchPredictAdapter
        predictListView?.layoutManager = LinearLayoutManager(context)
        handleData()

        // Tags the root view with a page name for page-level statistics.
        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("ai_suggest_page"))
    }
}

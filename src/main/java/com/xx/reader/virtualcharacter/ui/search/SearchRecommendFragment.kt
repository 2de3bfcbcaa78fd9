/*
 * Shows the search page's two word sections: the user's saved search history and a list of popular
 * words from the shared SearchViewModel. Each word becomes a chip in a FlexboxLayout. Tapping a
 * chip either opens its qurl or posts the word to the view model's keywordEvents. onViewCreated
 * must look up both flex groups before data arrives, because the fill methods skip adding chips
 * when a group is null. A back stack listener on the activity reloads the history when this page
 * is on top again, and onDestroyView unregisters it.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexboxLayout
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.SearchPopularItem
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

class SearchRecommendFragment : ReaderBaseFragment() {

    companion object {
        const val TAG = "SearchRecommendFragment"
    }

    /**
     * Lazy, so the lookup runs once on first access and later reads reuse that result.
     */
    private val historyViewGroup: ViewGroup? by lazy {
        view?.findViewById(R.id.vc_search_recommend_history)
    }

    private val hotSearchViewGroup: ViewGroup? by lazy {
        view?.findViewById(R.id.vc_search_recommend_hot_search)
    }

    /**
     * Scoped to the activity, so other screens of the same activity share this instance and can
     * observe keywordEvents.
     */
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
    }

    private var historyFlexGroup: FlexboxLayout? = null

    private var hotSearchFlexGroup: FlexboxLayout? = null

    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * Returns null when the fragment has no context. The label is capped at 8 ems with a trailing
     * ellipsis, and a null or empty icon hides the image view.
     */
    private fun buildWordItem(word: String?, icon: String?): View? {
        val context = context ?: return null
        val item = View.inflate(
            context,
            R.layout.vc_item_view_search_recommend,
            null
        )
        val wordTextView =
            item?.findViewById<TextView>(R.id.vc_item_search_recommend_text)
        val iconView =
            item?.findViewById<ImageView>(R.id.vc_item_search_recommend_icon)

        wordTextView?.text = word
        wordTextView?.maxEms = 8
        wordTextView?.ellipsize = TextUtils.TruncateAt.END
        if (TextUtils.isEmpty(icon)) {
            iconView?.visibility = View.GONE
        } else {
            iconView?.visibility = View.VISIBLE
            YWImageLoader.displayImage(iconView, icon)
        }
        return item
    }

    private fun handleData() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Null entries
        // are dropped before the chips are built.
        viewModel.requestRecommendWords().observe(viewLifecycleOwner) { list ->
            inflateRecommendView(list?.filterNotNull())
        }
    }

    private fun handleVisibility() {
        // Registered on the activity's fragment manager, which outlives this view, so the listener
        // is stored for removal in onDestroyView.
        activity?.supportFragmentManager?.apply {
            val listener = FragmentManager.OnBackStackChangedListener {
                // Refresh the history once this page is back on top of the stack
                if (backStackEntryCount == 1) {
                    val histories = SearchConfig.getSearchHistory().toList()
                    Logger.i(
                        TAG, "[handleVisibility] history = ${histories.size}", true
                    )
                    inflateHistoryView(histories)
                }
            }
            backStackListener = listener
            addOnBackStackChangedListener(listener)
        }
    }

    private fun inflateHistoryView(
        histories: List<SearchConfig.SearchHistory>
    ) {
        // Chips cannot be inflated without a context, so a detached fragment leaves the section
        // unchanged.
        context ?: return

        if (histories.isEmpty()) {
            historyViewGroup?.visibility = View.GONE
            return
        }
        historyViewGroup?.visibility = View.VISIBLE
        // Clearing first keeps repeated refreshes from adding the same words twice.
        historyFlexGroup?.removeAllViews()
        histories.forEach {
            val item = buildWordItem(it.keyword, null)

            val flexParams = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Each chip gets 6dp on every side, so two neighbouring chips sit 12dp apart.
            val margin = YWCommonUtil.dpToPx(6.0f)
            flexParams.setMargins(margin, margin, margin, margin)
            // A non-empty qurl is routed through URLCenter. Otherwise the keyword goes to the
            // shared view model, and postValue lets observers receive it on the main thread.
            item?.setOnClickListener { view ->
                if (!TextUtils.isEmpty(it.qurl)) {
                    URLCenter.excuteURL(requireActivity(), it.qurl)
                } else {
                    viewModel.keywordEvents.postValue(KeywordWrapper(it.keyword))
                }
                EventTrackAgent.onClick(view)
            }

            // The statistics payload is a JSON object holding the keyword under "key".
            val obj = JSONObject()
            obj.put("key", it.keyword)

            StatisticsBinder.bindStatistical(
                item,
                AppStaticButtonStat(
                    "history",
                    obj.toString()
                )
            )
            historyFlexGroup?.addView(item, flexParams)
        }
    }

    private fun inflateRecommendView(list: List<SearchPopularItem>?) {
        // A null or empty list hides the whole section, including its title.
        if (list.isNullOrEmpty()) {
            hotSearchViewGroup?.visibility = View.GONE
        } else {
            hotSearchViewGroup?.visibility = View.VISIBLE
            hotSearchFlexGroup?.removeAllViews()
            list.forEach {
                val item = buildWordItem(it.name, it.icon)
                val flexParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // Same routing as history chips, except the fallback keyword is the item's name.
                item?.setOnClickListener { view ->
                    if (!TextUtils.isEmpty(it.qurl)) {
                        URLCenter.excuteURL(requireActivity(), it.qurl)
                    } else {
                        viewModel.keywordEvents.postValue(KeywordWrapper(it.name))
                    }
                    EventTrackAgent.onClick(view)
                }

                val margin = YWCommonUtil.dpToPx(6.0f)
                flexParams.setMargins(
                    margin,
                    margin,
                    margin,
                    margin,
                )

                // The payload uses the item's name and the button id "favorite", unlike history
                // chips, which use "history".
                val obj = JSONObject()
                obj.put("key", it.name)
                StatisticsBinder.bindStatistical(
                    item,
                    AppStaticButtonStat(
                        "favorite",
                        obj.toString()
                    )
                )

                hotSearchFlexGroup?.addView(
                    item,
                    flexParams
                )
            }
        }
    }

    private fun setupSearchHistory() {
        val title =
            historyViewGroup?.findViewById<TextView>(R.id.vc_search_recommend_title)

        val delete =
            historyViewGroup?.findViewById<View>(R.id.vc_search_recommend_delete)
        // Fills the field that inflateHistoryView adds to. If this call had not run first, every
        // history chip would be silently skipped.
        historyFlexGroup =
            historyViewGroup?.findViewById<FlexboxLayout>(R.id.vc_virtual_search_recommend_list)
        title?.text = "搜索历史"
        // The delete button is shown and wired only when the layout contains it.
        if (delete != null) {
            delete.visibility = View.VISIBLE
            delete.setOnClickListener { view ->
                showDeleteConfirm()
                EventTrackAgent.onClick(view)
            }
        }
        StatisticsBinder.bindStatistical(
            delete, AppStaticButtonStat(
                "history_cancel"
            )
        )
        // Shows the stored history straight away instead of waiting for a back stack change.
        inflateHistoryView(SearchConfig.getSearchHistory().toList())
    }

    private fun setupSearchRecommend() {
        val title =
            hotSearchViewGroup?.findViewById<TextView>(R.id.vc_search_recommend_title)
        // Both sections share one item layout, so the popular section hides the delete button it
        // also contains.
        val delete =
            hotSearchViewGroup?.findViewById<View>(R.id.vc_search_recommend_delete)
        hotSearchFlexGroup =
            hotSearchViewGroup?.findViewById<FlexboxLayout>(R.id.vc_virtual_search_recommend_list)
        title?.text = "大家都在搜"
        delete?.visibility = View.GONE
    }

    private fun showDeleteConfirm() {
        val activity = requireActivity()
        CommonDialog.Builder(activity)
            .setContent("删除全部历史记录？")
            .setGravity(Gravity.BOTTOM)
            .setNegativeButton("取消")
            .setPositiveButton("确认删除") {
                // Clears stored history and hides the section. Old chips stay in the group until
                // the next inflateHistoryView removes them.
                SearchConfig.clearHistory()
                historyViewGroup?.visibility = View.GONE
                EventTrackAgent.onClick(it)
            }
            .build()
            .show()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vc_fragment_search_recommend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both setups run before handleData, so the flex groups are assigned before the observer
        // can deliver words.
        setupSearchHistory()
        setupSearchRecommend()
        handleData()
        handleVisibility()
        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("ai_search_page"))
    }

    override fun onDestroyView() {
        // Removed here because the activity's fragment manager would otherwise keep calling a
        // listener that touches this destroyed view.
        backStackListener?.let {
            activity?.supportFragmentManager?.removeOnBackStackChangedListener(it)
        }
        backStackListener = null
        super.onDestroyView()
    }

    /**
     * Progress is shown through ProgressDialogHelper bound to this fragment.
     */
    override fun showProgress(@StringRes msgResId: Int) {
        ProgressDialogHelper.show(this, msgResId)
    }
}

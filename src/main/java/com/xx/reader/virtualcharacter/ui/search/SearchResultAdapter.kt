/*
 * Shows character search results in a RecyclerView as one title row, then one row per result, then
 * one footer row, and nothing at all while the result list is empty. Callers fill the list with
 * setData or appendData and switch the footer between the shared loading and no-more instances
 * with setFooter. Edit-mode ids, keyword and keyword wrapper are stored and only read when rows
 * are created or bound. Item clicks go to the listener with the bound SearchCharacter and are also
 * reported to EventTrackAgent.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.SearchCharacter
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil

class SearchResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TAG = "SearchResultAdapter"

        private const val viewTypeResult = 1

        private const val viewTypeFooter = 2
        private const val viewTypeTitle = 3

        /**
         * Shared Footer instances, so callers can pass the same object back through setFooter.
         */
        private val noMoreFooter = Footer("没有更多了")
        private val loadingFooter = Footer("加载中...")

        fun getNoMoreFooter(): Footer {
            return this.noMoreFooter
        }

        fun getLoadingFooter(): Footer {
            return this.loadingFooter
        }
    }

    private val results: MutableList<SearchCharacter> = mutableListOf()
    private var keywordWrapper: KeywordWrapper? = null
    /**
     * Starts as the no-more footer until a caller swaps it.
     */
    private var footer = noMoreFooter
    private var itemClickListener: IOnItemClickListener<SearchCharacter>? = null
    private var characterIds: List<String>? = null
    private var keyword: String? = null

    override fun getItemCount(): Int {
        if (results.isEmpty()) {
            return 0
        }
        // title row at the top and footer row at the bottom
        return results.size + 2
    }

    /**
     * With 3 results, position 0 is the title, 1 to 3 are results and 4 (results.size + 1) is the
     * footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return viewTypeTitle
        return if (position == results.size + 1) viewTypeFooter else viewTypeResult
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == viewTypeTitle){
            val viewHolder = LayoutInflater.from(parent.context).let {
                SearchTitleViewHolder(it.inflate(R.layout.vc_view_holder_search_title_item, parent, false))
            }
            return viewHolder
        }else{
            // The wrapper is handed over only when a holder is created, so holders that already
            // exist keep the wrapper they were built with.
            return if (viewType == viewTypeFooter) SearchFooterViewHolder(parent) else SearchResultViewHolder(
                parent, keywordWrapper
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchFooterViewHolder) {
            holder.bind(footer)
        } else if (holder is SearchTitleViewHolder) {
            holder.bindCount(keyword)

        } else if (holder is SearchResultViewHolder && position > 0) {
            // Row positions are shifted by one for the title row; getOrNull yields null instead of
            // throwing if the index falls outside the list.
            val result = results.getOrNull(position - 1)
            // A row is in edit mode only when its character id is in characterIds; with no ids set
            // it is false.
            val inEditMode = characterIds?.contains(result?.characterId) ?: false
            holder.bind(result, inEditMode)
            holder.itemView.setOnClickListener { view ->
                itemClickListener?.onItemClick(result)
                EventTrackAgent.onClick(view)
            }
        }
    }

    /**
     * A null list is ignored and keeps the current rows, while an empty list clears them and hides
     * the title and footer.
     */
    fun setData(data: List<SearchCharacter>?) {
        if (data == null) return
        results.clear()
        results.addAll(data)
        notifyDataSetChanged()
    }

    fun appendData(data: List<SearchCharacter>?) {
        if (data == null) return
        // New rows go in where the footer was: with 3 results the footer sits at 4, so 2 appended
        // rows take 4 and 5 and the footer moves to 6.
        val startPosition = results.size + 1
        results.addAll(data)
        notifyItemRangeInserted(startPosition, data.size)
    }

    /**
     * Neither the ids nor the keyword below trigger a refresh; they show up only on the next bind.
     */
    fun setCharacterIds(ids: List<String>?) {
        this.characterIds = ids
    }

    fun setFooter(footer: Footer) {
        this.footer = footer
        // Only the footer row is rebound.
        notifyItemChanged(results.size + 1)
    }

    fun setKeywordWrapper(wrapper: KeywordWrapper?) {
        this.keywordWrapper = wrapper
    }

    fun setItemClickListener(listener: IOnItemClickListener<SearchCharacter>?) {
        this.itemClickListener = listener
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    data class Footer(
        val text: String,
        val clickEvent: (() -> Unit)? = null,
    )

    class SearchFooterViewHolder(viewParent: ViewGroup) :
        RecyclerView.ViewHolder(HookTextView(viewParent.context)) {

        init {
            // A width of -1 is MATCH_PARENT, and the height is fixed at 48dp.
            val layoutParams = RecyclerView.LayoutParams(
                -1,
                YWCommonUtil.dpToPx(48f)
            )
            itemView.run {
                this as TextView
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setTextColor(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
                gravity = android.view.Gravity.CENTER
                this.layoutParams = layoutParams
            }
        }

        fun bind(footer: Footer?) {
            itemView.run {
                this as TextView
                this.text = footer?.text ?: "没有更多了"
                // The listener is replaced on every bind, so a click always runs the click event
                // of the footer bound last, if it has one.
                setOnClickListener { view ->
                    footer?.clickEvent?.invoke()
                    EventTrackAgent.onClick(view)
                }
            }

        }
    }
}

/*
 * Shows search suggestions as two kinds of row, character and keyword, chosen for each item by its
 * isCharacter flag. The owner replaces the whole list through setData and registers one click
 * callback. getItemViewType maps each item to a type, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder fills it and wires the click. On each bind, a holder attaches
 * statistics to its row: the item name and a JSON string holding the highlight key and, for
 * characters only, the character id and name.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.SearchAssociationItem
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

class SearchPredictAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TAG = "SearchPredictAdapter"
    }

    /**
     * setData copies the caller's entries in, so later changes to the caller's list don't change
     * what is shown.
     */
    private val items = mutableListOf<SearchAssociationItem>()
    /**
     * Called on any row tap with the item captured at bind time, which can be null.
     */
    private var itemClickListener: ((SearchAssociationItem?) -> Unit)? = null
    private var keyword: String? = null

    fun setItemClickListener(listener: ((SearchAssociationItem?) -> Unit)?) {
        this.itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // 1 = character row, 2 = keyword row
    override fun getItemViewType(position: Int): Int {
        // getOrNull turns an out-of-range position into null, and null falls to type 2, so a
        // missing item becomes a keyword row.
        val item = items.getOrNull(position)
        return if (item?.isCharacter == true) 1 else 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position)
        if (holder is PredictCharacterViewHolder) {
            holder.bindData(item, keyword)
        } else if (holder is PredictKeywordViewHolder) {
            holder.bindData(item)
        }
        // The listener is set again on every bind so that it captures the item now at this
        // position. The callback runs before the click is reported for tracking.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(item)
            EventTrackAgent.onClick(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            return PredictCharacterViewHolder(parent)
        } else {
            return PredictKeywordViewHolder(parent)
        }
    }

    /**
     * Replaces every row at once and redraws the whole list; an empty list clears it.
     */
    fun setData(data: List<SearchAssociationItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The inflated view has no parent, so init gives it full-width, wrap-content layout params for
     * the RecyclerView.
     */
    class PredictCharacterViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(View.inflate(parent.context, R.layout.vc_view_holder_search_predict_character, null)) {
        private val avatarView = itemView.findViewById<ImageView>(R.id.vc_view_holder_search_predict_avatar)
        private val nameView = itemView.findViewById<TextView>(R.id.vc_view_holder_search_predict_name)
        private val authorView = itemView.findViewById<TextView>(R.id.vc_view_holder_search_predict_author)
        private val dreamCountView = itemView.findViewById<TextView>(R.id.vc_view_holder_search_predict_dream_count)

        init {
            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        fun bindData(item: SearchAssociationItem?, keyword: String?) {
            // A null item returns before any view or statistics binding.
            if (item == null) {
                return
            }
            nameView.text = SearchUtils.highlight(itemView.context, item.name, item.highLight)
            authorView.text = item.subTitle
            // A missing character or count shows zero, e.g. "0个梦境".
            val dreamCount = item.character?.memoryCount ?: 0
            dreamCountView.text = "${dreamCount}个梦境"
            YWImageLoader.displayImage(avatarView, item.character?.avatar)

            // org.json drops a key whose value is null, so a missing character leaves out
            // character_id and character_name.
            val extraJSONObject = JSONObject()
            extraJSONObject.put("key", item.highLight)
            extraJSONObject.put("character_id", item.character?.characterId)
            extraJSONObject.put("character_name", item.character?.name)

            // Serialized once per bind; the collector reads this string and item.name whenever
            // statistics are gathered for the row.
            val extraInfo = extraJSONObject.toString()
            StatisticsBinder.bindStatistical(itemView, object : IStatistical {
                override fun collect(dataSet: DataSet?) {
                    dataSet?.put("did", item.name)
                    dataSet?.put("x5", extraInfo)
                }
            })
        }
    }

    class PredictKeywordViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(View.inflate(parent.context, R.layout.vc_view_holder_search_predict_keyword, null)) {
        private val wordView = itemView.findViewById<TextView>(R.id.vc_view_holder_search_predict_word)
        private val typeView = itemView.findViewById<TextView>(R.id.vc_view_holder_search_predict_type)

        init {
            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        fun bindData(item: SearchAssociationItem?) {
            // A null item hides the row, and the next non-null bind makes it visible again.
            if (item == null) {
                itemView.visibility = View.GONE
                return
            }
            itemView.visibility = View.VISIBLE
            wordView.text = SearchUtils.highlight(itemView.context, item.name, item.highLight)
            typeView.text = "标签"

            val extraJSONObject = JSONObject()
            extraJSONObject.put("key", item.highLight)

            val extraInfo = extraJSONObject.toString()
            StatisticsBinder.bindStatistical(itemView, object : IStatistical {
                override fun collect(dataSet: DataSet?) {
                    dataSet?.put("did", item.name)
                    dataSet?.put("x5", extraInfo)
                }
            })
        }
    }
}

/*
 * Draws the tags of one label class as tappable chips inside the grid built by
 * XXRightCategoryAdapter. That adapter passes the list in at construction and swaps it later
 * through setTags. Binding picks a background from the tag's hot flag. A tap opens the tag's qurl
 * through URLCenter and then tracks the click, and each chip carries a "label" statistic built
 * from three of the tag's fields.
 */
package com.xx.reader.booklibrary

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXBookLibRightTagResp
import com.ixlefen.baseutil.toJson2

class XXRightInnerTagAdapter(val context: Context, private var tags: List<XXBookLibRightTagResp.LabelClass.Tag>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTag(holder as VH, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    /**
     * Does not notify; XXRightCategoryAdapter calls notifyDataSetChanged right after calling this.
     * A null list leaves zero items.
     */
    fun setTags(tags: List<XXBookLibRightTagResp.LabelClass.Tag>?) {
        this.tags = tags
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.xx_item_right_inner_tag, parent, false)
        return VH(view)
    }

    fun bindTag(holder: VH, position: Int) {
        tags?.let { tags ->

            tags[position]?.let { tag ->
                holder.nameView.text = tag.name
                // Both branches assign a background, because a recycled holder would otherwise
                // keep the hot background of an earlier tag.
                if (tag.hot) {
                    holder.nameView.background = ContextCompat.getDrawable(
                        this.context,
                        R.drawable.shape_bg_book_library_inner_tag
                    )
                } else {
                    holder.nameView.background = ContextCompat.getDrawable(
                        this.context,
                        R.drawable.shape_round_solid_r6_background1
                    )
                }

                holder.itemView.setOnClickListener {
                    // Any exception from opening the link is caught and printed, including one
                    // from casting context to Activity, so EventTrackAgent.onClick still runs for
                    // the tap.
                    try {
                        URLCenter.excuteURL(context as Activity, tag.qurl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    EventTrackAgent.onClick(it)
                }
                // A null name, classifyName or tagName becomes an empty string, so all three keys
                // are always present. For example, a tag with only name "X" gives label_name "X"
                // and two empty values, and toJson2 then serializes the map.
                val params = HashMap<String, String>()
                params["label_name"] = tag.name ?: ""
                params["classify_name"] = tag.classifyName ?: ""
                params["tag_name"] = tag.tagName ?: ""
                StatisticsBinder.bind(
                    holder.itemView,
                    AppStaticButtonStat("label", toJson2(params))
                )
            }
        }
    }

    /**
     * A null list counts as zero items, so bindTag never reads from it.
     */
    override fun getItemCount(): Int {
        return tags.let {
            if (it == null) 0 else it.size
        }
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.xx_tv_inner_tag_name)
    }

    companion object
}

/*
 * Shows one label group's tags as a list, where each row has a name and a "hot" badge shown or
 * hidden per tag. The list is held as a nullable field. getItemCount and onBindViewHolder read it,
 * and setTags replaces it. A tap on a row opens that tag's qurl and records the click. Each row is
 * also tagged with a statistics payload built from the tag's names.
 */
package com.xx.reader.booklibrary.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXBookLibRightTagResp.LabelClass
import com.ixlefen.baseutil.toJson2

class XXRightInnerTagAdapter(private val context: Context, private var tags: List<LabelClass.Tag>?) :
    RecyclerView.Adapter<XXRightInnerTagAdapter.VH>() {

    companion object

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.xx_tv_inner_tag_name)
        val hotView: TextView = view.findViewById(R.id.xx_tv_inner_tag_name_hot)
    }


    /**
     * The cast sits inside the try, so a context that is not an Activity throws a
     * ClassCastException here and is caught along with URL failures.
     */
    private fun onTagClick(tag: LabelClass.Tag, view: View) {
        try {
            URLCenter.excuteURL((context as Activity), tag.qurl)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // This runs after the try, so the click is recorded even when opening the URL failed.
        EventTrackAgent.onClick(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val tag = tags?.get(position)?: return
        holder.nameView.text = tag.name
        // Both branches set the visibility, because a recycled row may still show the badge from
        // its previous tag.
        if (tag.hot) {
            holder.hotView.visibility = View.VISIBLE
        } else {
            holder.hotView.visibility = View.GONE
        }
        // The lambda captures the tag bound now, not the position, so a tap opens the URL this row
        // was bound with.
        holder.itemView.setOnClickListener {
            onTagClick(tag, it)
        }

        // Null names become empty strings, so the JSON always has all three keys, for example
        // {"label_name":"","classify_name":"","tag_name":""} for a tag with no names.
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(
                "label",
                hashMapOf(
                    "label_name" to (tag.name ?: ""), "classify_name" to (tag.classifyName ?: ""),
                    "tag_name" to (tag.tagName ?: "")
                ).toJson2()
            )
        )
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.xx_item_right_inner_tag, parent, false)
        return VH(v)
    }

    /**
     * The list is only swapped here, so callers must notify the adapter themselves before rows
     * redraw.
     */
    fun setTags(tags: List<LabelClass.Tag>?) {
        this.tags = tags
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is not called for it.
        return tags?.size?:0
    }
}

/*
 * Shows the top labels of the right-hand book library panel as a list of text rows, each inflated
 * from one item layout. Binding copies each label's name and selected flag onto its TextView,
 * passes taps to onItemClick and then records the click, and attaches statistics built from the
 * current category and the label name. Assign category before rows bind, because the statistics
 * read it at bind time.
 */
package com.xx.reader.booklibrary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXBookLibRightTagResp
import com.xx.reader.booklibrary.model.XXLeftBookLibCategoryResp
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toJson2

class XXRightTopCategoryAdapter(var topLabelList: List<XXBookLibRightTagResp.TopLabelClass>?,private var tagName:String? = null) : RecyclerView.Adapter<XXRightTopCategoryAdapter.VH>() {

    companion object

    /**
     * Receives the position and label captured at bind time; if it is left null, taps are only
     * tracked.
     */
    var onItemClick: ((position:Int, topLabel: XXBookLibRightTagResp.TopLabelClass) -> Unit)? = null
    var category: XXLeftBookLibCategoryResp.Category? = null
    private val smallPadding: Int =  YWCommonUtil.dpToPx(4f)
    private val largePadding: Int =  YWCommonUtil.dpToPx(8f)

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A null list shows no rows, because getItemCount then returns 0.
        val topLabel = topLabelList?.get(position) ?: return
        holder.titleView.text = topLabel.name
        holder.titleView.isSelected = topLabel.selected
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(position,topLabel)
            //埋点
            EventTrackAgent.onClick(it)
        }
        // Null names become empty strings, so category "A" with label "B" gives classify_name "A"
        // and tag_name "B" under the "top_tag" stat.
        val map = hashMapOf<String,String>()
        map["classify_name"] = category?.name ?: ""
        map["tag_name"] = topLabel.name ?: ""
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat("top_tag", toJson2(map))
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val titleView = LayoutInflater.from(parent.context).inflate(R.layout.xx_item_right_top_category, parent, false)
        return VH(titleView)
    }

    override fun getItemCount(): Int {
        return topLabelList?.size ?: 0
    }


    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.xx_tv_top_category_name)
    }
}

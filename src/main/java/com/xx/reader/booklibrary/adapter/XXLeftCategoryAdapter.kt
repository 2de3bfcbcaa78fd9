/*
 * Lists the left-hand book library categories as text rows, each inflated from one item layout.
 * Each bound row shows the category name and turns selected and bold when the category is checked.
 * It passes taps to onClickAction before recording the click, and binds a "classify" stat that
 * carries the name.
 */
package com.xx.reader.booklibrary.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject

import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXLeftBookLibCategoryResp

class XXLeftCategoryAdapter(var categories: List<XXLeftBookLibCategoryResp.Category>?) : RecyclerView.Adapter<XXLeftCategoryAdapter.VH>() {

    private val logTag: String = "XXLeftCategoryAdapter"
    var onClickAction:((category: XXLeftBookLibCategoryResp.Category) -> Unit?)? = null

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = categories?.get(position) ?: return
        holder.titleView.text = item.name
        // Both branches set the selected state and typeface because holders are reused; without
        // the else, a recycled row could stay bold and selected for an unchecked category.
        if (item.checked) {
            holder.titleView.isSelected = true
            holder.titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD) // 加粗
        } else {
            holder.titleView.isSelected = false
            holder.titleView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        // The callback receives the category object captured when the row was bound.
        holder.itemView.setOnClickListener {
            onClickAction?.invoke(item)
            //埋点
            EventTrackAgent.onClick(it)
        }
        // JSONObject.quote escapes the name and wraps it in quotes, so the name a"b gives
        // {"classify_name":"a\"b"}.
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat("classify", "{\"classify_name\":${JSONObject.quote(item.name)}}")
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val titleView = LayoutInflater.from(parent.context).inflate(R.layout.xx_item_left_category, parent, false)
        return VH(titleView)
    }

    override fun getItemCount(): Int {
        return categories?.size ?: 0
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.xx_tv_category_name)
    }
}

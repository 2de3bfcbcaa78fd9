/*
 * Renders bookshelf filter options as selectable chips, one per FilterType in a nullable list.
 * Each bind shows the label (plus count for all but ALL), styles selected chips with emphasis
 * colour and background, and attaches both a click listener and statistics fields. A click passes
 * the item's FilterType to onClickAction, then reports the click through EventTrackAgent. The
 * adapter only reads the selected flag and never changes it.
 */
package com.xx.reader.bookshelf.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.bookshelf.EnumFilterType
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.FilterType
import com.ixlefen.baseutil.YWResUtil

class FilterTypeAdapter(
    private var context: Context?,
    private var filterTypes: MutableList<FilterType>?
) : RecyclerView.Adapter<FilterTypeAdapter.VH>() {

    /**
     * Set by the owner to react to a chosen filter; while null, clicks are still reported for
     * tracking.
     */
    var onClickAction: ((FilterType) -> Unit)? = null

    private fun onItemClick(filterType: FilterType, view: View) {
        onClickAction?.invoke(filterType)
        //书架，点击过滤选项
        EventTrackAgent.onClick(view)
    }

    /**
     * The when is used as a value, so it must cover every EnumFilterType; adding a constant
     * without a branch fails to compile. For example, UPDATE yields "shaixuan_update".
     */
    fun toStatisticsCode(enumFilterType: EnumFilterType): String = when (enumFilterType) {
        EnumFilterType.ALL -> "shaixuan_all"
        EnumFilterType.UPDATE -> "shaixuan_update"
        EnumFilterType.LIMIT_FREE -> "shaixuan_limited_free"
        EnumFilterType.NOT_READ -> "shaixuan_no_read"
        EnumFilterType.FINISHED -> "shaixuan_finish"
        EnumFilterType.CONTINUE -> "shaixuan_serial"
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        filterTypes?.get(position)?.let {
            val enumFilterType = it.enumFilterType
            // ALL shows just its label, while any other type appends its count, so a count of 3
            // adds "(3)".
            if (enumFilterType == EnumFilterType.ALL) {
                holder.textView.text = enumFilterType.value
            } else {
                holder.textView.text = "${enumFilterType.value}(${it.count})"
            }
            // Selection, colour and background are set in both branches on every bind because
            // holders are recycled and would otherwise keep a previous item's look.
            holder.textView.isSelected = it.selected
            if (it.selected) {
                holder.textView.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.primary_content_on_emphasis
                    )
                )
                holder.textView.setBackgroundResource(R.drawable.shape_round_solid_r12_primary_surface_emphasis)
            } else {
                holder.textView.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.neutral_content_medium_p48
                    )
                )
                holder.textView.setBackgroundResource(R.drawable.shape_round_solid_r12_neutral_surface_medium)
            }
            // The listener is replaced on each bind, so a recycled holder reports the item it now
            // shows.
            holder.itemView.setOnClickListener { view ->
                onItemClick(it, view)
            }
            //采集书架过滤选项的统计数据
            StatisticsBinder.bindStatistical(holder.itemView) {
                // Here it is the statistics map passed to the lambda, not the FilterType; the puts
                // are skipped when it is null.
                it?.put("dt", "button")
                it?.put("did", toStatisticsCode(enumFilterType))
                it?.put("x2", "3")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.bs_item_filter_type, parent, false)
        return VH(itemView)
    }

    override fun getItemCount(): Int {
        // A null list yields zero items rather than failing.
        return filterTypes?.size ?: 0
    }

    companion object

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Throws when the view is created if the inflated layout lacks tv_filter_type.
         */
        val textView: TextView = view.findViewById<TextView>(R.id.tv_filter_type)!!
    }
}

/*
 * Shows the user's owned props as cards. setData replaces the list, and appendData adds items at
 * the end. Each bind fills the card view, passes clicks to the item listener and tags the row for
 * click stats with the prop id.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.prop.model.PropModel
import com.ixlefen.baseutil.toDimensionInt
import org.json.JSONException
import org.json.JSONObject

class DreamOwnAdapter constructor(
    private val context: Context,
    private val sourceType: String?,
    private val sourceId: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemClickListener: IOnItemClickListener<PropModel>? = null

    fun setOnItemClickListener(itemClickListener: IOnItemClickListener<PropModel>?) {
        this.itemClickListener = itemClickListener
    }

    private val props = mutableListOf<PropModel>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DreamOwnViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.vc_dream_shop_item, parent, false)

        )
    }

    /**
     * A null list is ignored and the current items stay.
     */
    fun setData(props: MutableList<PropModel>?) {
        if (props == null) {
            return
        }
        this.props.clear()
        this.props.addAll(props)
        notifyDataSetChanged()
    }

    fun appendData(props: MutableList<PropModel>?) {
        if (props == null) {
            return
        }
        // start is the old size. For example, 10 items plus 5 new ones notifies an insert at 10 of
        // count 5, so the existing rows are not rebound.
        val start = this.props.size
        this.props.addAll(props)
        notifyItemRangeInserted(start, props.size)
    }

    override fun getItemCount(): Int {
        return props.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = props[position]
        // The cast holds because onCreateViewHolder always returns a DreamOwnViewHolder.
        holder as DreamOwnViewHolder
        holder.itemView.setOnClickListener {
            onPropClick(item, it)
        }
        // 130 is turned into a pixel size by toDimensionInt before being applied as the card
        // height.
        holder.propBagView.setProgHeight(130.toDimensionInt())
        holder.propBagView.setProgIcon(
           item.logo
        )
        holder.propBagView.setProgName(item.title)
        holder.propBagView.setProgTime(item.timeLabel)
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(
                "prop_use",
                buildSpuJson(item.propId.toString())
            )
        )
    }

    private fun onPropClick(item: PropModel, it: View) {
        itemClickListener?.onItemClick(item)
        EventTrackAgent.onClick(it)
    }

    private fun buildSpuJson(spuId: String): String {
        val json = JSONObject()
        try {
            json.put("spuid", spuId)
        }catch (e: JSONException){
        }
        return json.toString()
    }
}

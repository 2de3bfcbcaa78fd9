/*
 * Shows share channels in a RecyclerView, one bottom_menu_item row per ShareWay with its icon and
 * text. onBindViewHolder fills each row through ViewHolder.bind and sets a click handler. The
 * handler passes the channel id to the listener from setItemClickListener and reports the click to
 * EventTrackAgent. It also attaches click statistics built from the matching dids entry and x5Bid.
 */
package com.xx.reader.share.selectPoster

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R

/**
 * dids is read with the same position as shareWays, so it must have at least as many entries, or
 * binding throws IndexOutOfBoundsException.
 */
class ShareWayAdapter(
    private val shareWays: List<ShareWay>,
    private val dids: List<String>,
    private val x5Bid: String
) :
    RecyclerView.Adapter<ShareWayAdapter.ViewHolder>() {

    /**
     * Stays null until setItemClickListener is called; while null, a click is still tracked but no
     * channel id is reported.
     */
    private var itemClickListener: ((channelId : Int) -> Unit?)? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(shareWays[position])
        holder.itemView.setOnClickListener {
            // Uses the position from bind time, so the row must be rebound if shareWays changes.
            itemClickListener?.invoke(shareWays[position].channelId)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(dids[position], x5Bid)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.bottom_menu_item, parent, false)
        )
    }

    /**
     * 外部设置监听的方法
     */
    fun setItemClickListener(itemClickListener: ((channelId : Int) -> Unit?)?) {
        this.itemClickListener = itemClickListener
    }


    /**
     * Row count follows shareWays only; extra dids entries are ignored.
     */
    override fun getItemCount() = shareWays.size

    class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        private val iconView: ImageView = itemview.findViewById(R.id.img)
        private val titleView: TextView = itemview.findViewById(R.id.txt)
        fun bind(bean: ShareWay) {
            iconView.setImageResource(bean.resId)
            // CENTER draws the icon unscaled, and the 1.5 view scale then enlarges the whole
            // ImageView, e.g. a 24px icon shows as 36px.
            iconView.scaleType = ImageView.ScaleType.CENTER
            iconView.scaleX = 1.5f
            iconView.scaleY = 1.5f
            titleView.text = bean.text
        }
    }
}

/*
 * Binds the row that brings back the hidden recommendation list: tapping its text sets the owning
 * XXInternalBookListAdapter's hidden flag to false, redraws the whole list and reports the click.
 * The text does nothing until bind attaches its listener.
 */
package com.xx.reader.bookshelf.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.bookshelf.adapter.XXInternalBookListAdapter
import com.xx.reader.bookshelf.impl.R

class InterBookHidenViewHolder(
    private val context: Context,
    view: View
) : RecyclerView.ViewHolder(view) {
    private val showInternalView: TextView = view.findViewById<TextView>(R.id.tv_show_internal)!!

    fun bind() {
        StatisticsBinder.bindStatistical(showInternalView, AppStaticButtonStat("recommend_button"))
        showInternalView.setOnClickListener { onUnhideClick(it) }
    }

    private fun onUnhideClick(view: View) {
        // The cast throws if the holder is unbound or sits in another adapter.
        val adapter = bindingAdapter as XXInternalBookListAdapter
        adapter.hidden = false
        adapter.notifyDataSetChanged()
        EventTrackAgent.onClick(view)
    }
}

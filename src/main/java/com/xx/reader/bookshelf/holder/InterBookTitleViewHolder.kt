/*
 * Binds the header row's hide control: a tap sets the owning XXInternalBookListAdapter's hidden
 * flag to true, redraws the whole list, shows a short confirmation toast and reports the click. It
 * is the counterpart of the unhide row, which clears the same flag.
 */
package com.xx.reader.bookshelf.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.bookshelf.adapter.XXInternalBookListAdapter
import com.xx.reader.bookshelf.impl.R

class InterBookTitleViewHolder(
    private val context: Context,
    view: View
) : RecyclerView.ViewHolder(view) {
    private val hideRecommendView: TextView = view.findViewById<TextView>(R.id.bookshelf_hide_recommend)!!

    fun bind() {
        StatisticsBinder.bindStatistical(hideRecommendView, AppStaticButtonStat("recommend_button_fold"))
        hideRecommendView.setOnClickListener { onHideClick(it) }
    }

    private fun onHideClick(view: View) {
        // The cast throws if the holder is unbound or sits in another adapter.
        val adapter = bindingAdapter as XXInternalBookListAdapter
        adapter.hidden = true
        adapter.notifyDataSetChanged()
        ReaderToast.makeTextWithMessage(context, "隐藏成功", 0).show()
        EventTrackAgent.onClick(view)
    }

}

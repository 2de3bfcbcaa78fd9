/*
 * Binds the progress row of the bookmark list: chapterName goes to one TextView and createTime,
 * formatted by DateTimeUtil.h, to the other, and either is left blank when absent. A tap anywhere
 * on the row passes the bound model to the listener given at construction and then reports the
 * click to EventTrackAgent. bind sets the handler again, so a recycled holder uses its current
 * model.
 */
package com.xx.reader.chapter.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.api.bean.BookMarkModel

class XXProgressViewHolder(private val context: Context, private val rootView: View, private val clickListener: ((BookMarkModel?) -> Unit)?) : RecyclerView.ViewHolder(rootView) {

    /**
     * 章节名称
     */
    private val chapterNameView = rootView.findViewById<TextView>(R.id.tv_chapter_name)

    /**
     * 书签时间
     */
    private val chapterTimeView = rootView.findViewById<TextView>(R.id.tv_chapter_time)

    private fun onItemClick(model: BookMarkModel? , it: View) {
        clickListener?.invoke(model)
        EventTrackAgent.onClick(it)
    }

    fun bind(model: BookMarkModel?) {
        chapterNameView.text = model?.chapterName
        chapterTimeView.text = model?.createTime?.let { DateTimeUtil.h(it) }
        rootView.setOnClickListener {
            onItemClick(model, it)
        }
    }
}

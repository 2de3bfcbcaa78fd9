/*
 * Binds one saved-bookmark row: its content, its createTime formatted by DateTimeUtil.h, and two
 * click targets. The delete icon passes the model to deleteListener, and a tap on the rest of the
 * row passes it to itemClickListener. Each click is then reported to EventTrackAgent. The
 * listeners are fixed at construction.
 */
package com.xx.reader.chapter.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.api.bean.BookMarkModel

class XXBookmarkViewHolder(private val context: Context, private val rootView: View, private val deleteListener: ((BookMarkModel?) -> Unit)?, private val itemClickListener: ((BookMarkModel?) -> Unit)?) : RecyclerView.ViewHolder(rootView) {

    /**
     * 书签文本
     */
    private val nameView = rootView.findViewById<TextView>(R.id.tv_mark_name)

    /**
     * 书签时间
     */
    private val timeView = rootView.findViewById<TextView>(R.id.tv_mark_time)

    /**
     * 删除书签
     */
    private val deleteView = rootView.findViewById<ImageView>(R.id.iv_delete_mark)

    private fun onDeleteClick(model: BookMarkModel? , it: View) {
        deleteListener?.invoke(model)
        EventTrackAgent.onClick(it)
    }

    private fun onItemClick(model: BookMarkModel? , it: View) {
        itemClickListener?.invoke(model)
        EventTrackAgent.onClick(it)
    }

    fun bind(model: BookMarkModel?) {
        nameView.text = model?.content
        // A null model or createTime leaves the time blank instead of calling the formatter.
        timeView.text = model?.createTime?.let { DateTimeUtil.h(it) }

        // Both handlers are set again on every bind, so a recycled holder acts on the model it now
        // shows.
        deleteView.setOnClickListener {
            onDeleteClick(model, it)
        }
        rootView.setOnClickListener {
            onItemClick(model, it)
        }
    }

}

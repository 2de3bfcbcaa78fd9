/*
 * Binds one mark row from the BaseBookMark wrapped in a MarkListModel: its selectedContent, its
 * updateTime formatted by DateTimeUtil.h, and two click targets. The delete icon passes the
 * wrapped bookmark, possibly null, to deleteListener. A tap on the rest of the row sends the
 * bookmark's startPos to positionClickListener. Both clicks are reported to EventTrackAgent after
 * the listener call. Handlers are set again on each bind.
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
import com.xx.reader.chapter.MarkListModel
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.BaseBookMark

class XXMarkViewHolder(private val context: Context, private val rootView: View, private val deleteListener: ((BaseBookMark?) -> Unit)?, private val positionClickListener: ((QTextPosition) -> Unit)?) : RecyclerView.ViewHolder(rootView) {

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

    private fun onDeleteClick(model: MarkListModel? , it: View) {
        deleteListener?.invoke(model?.bookMark)
        EventTrackAgent.onClick(it)
    }

    private fun onPositionClick(model: MarkListModel? , it: View) {
        // If the model, its bookmark or startPos is null, the listener is skipped, but the click
        // is still tracked on the next line.
        model?.bookMark?.startPos?.let { position -> positionClickListener?.invoke(position) }
        EventTrackAgent.onClick(it)
    }

    fun bind(model: MarkListModel?) {
        nameView.text = model?.bookMark?.selectedContent
        timeView.text = model?.bookMark?.updateTime?.let { DateTimeUtil.h(it) }

        deleteView.setOnClickListener {
            onDeleteClick(model, it)
        }
        rootView.setOnClickListener {
            onPositionClick(model, it)
        }
    }

}

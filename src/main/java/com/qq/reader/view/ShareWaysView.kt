package com.qq.reader.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.share.ShareClientImpl
import com.qq.reader.share.ShareRequestAction
import com.qq.reader.share.ShareWayImpl
import com.qq.reader.share.request.OnFinishShareListener
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R

/**
 * The share ways row of a poster page: one item (sharedialog_item) for each share way of the list
 * (ShareWayImpl types), added to the caller's container after what it already holds. A tap tells
 * onShareStart, then onItemClick, which builds the request of the poster and hands it to
 * setShareRequest; with no onItemClick the request given here is shared. The share client calls
 * onFinish with the way when the share ends.
 */
class ShareWaysView(
    private val container: ViewGroup,
    private val activity: Activity?,
    private var request: ShareRequestAction?,
    shareWays: List<Int>?,
    private val onShareStart: ((Int) -> Unit)?,
    private val onItemClick: ((Int) -> Unit)?,
    private val onFinish: ((Int) -> Unit)?
) {
    /** The way of the last tap; the request handed to setShareRequest is shared on it. */
    private var curShareType = 0

    init {
        shareWays?.forEach { addShareWay(ShareWayImpl(it)) }
    }

    private fun addShareWay(way: ShareWayImpl) {
        val item = LayoutInflater.from(container.context).inflate(R.layout.sharedialog_item, container, false)
        (item.findViewById<ImageView>(R.id.img)).setImageResource(way.icon)
        (item.findViewById<TextView>(R.id.txt)).text = way.name
        item.setOnClickListener {
            onShareWayClick(way.type)
            EventTrackAgent.onClick(it)
        }
        container.addView(item)
    }

    private fun onShareWayClick(type: Int) {
        curShareType = type
        onShareStart?.invoke(type)
        if (onItemClick != null) {
            onItemClick.invoke(type)
        } else {
            setShareRequest(request)
        }
    }

    /**
     * Shares the request on the way last tapped.
     */
    fun setShareRequest(shareRequest: ShareRequestAction?) {
        request = shareRequest
        val act = activity ?: return
        val action = shareRequest ?: return
        action.setDisplayMode(curShareType)
        ShareClientImpl().share(act, action, OnFinishShareListener { onFinish?.invoke(it) })
    }
}

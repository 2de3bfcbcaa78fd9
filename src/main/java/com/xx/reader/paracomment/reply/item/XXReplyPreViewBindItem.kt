/*
 * Binds the "查看更早的回复" row. A tap switches the label to a loading text and asks the IPreLoad
 * listener for earlier replies, and the listener's completion callback restores the label.
 */
package com.xx.reader.paracomment.reply.item

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.paracomment.reply.IPreLoad

class XXReplyPreViewBindItem : BaseCommonViewBindItem<String>() {

    /**
     * When no listener is set, a tap leaves the loading text in place.
     */
    private var preLoadListener: IPreLoad? = null

    fun setPreLoadListener(preLoadListener: IPreLoad?) {
        this.preLoadListener = preLoadListener
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // The label is reset on every bind, so a recycled row does not keep showing the loading
        // text.
        val tvPreLoad = holder.getView(R.id.tvPreLoad) as TextView
        tvPreLoad.text = "查看更早的回复"
        tvPreLoad.isSelected = true
        holder.itemView.setOnClickListener {
            tvPreLoad.text = "加载中..."
            preLoadListener?.preLoad {
                tvPreLoad.text = "查看更早的回复"
            }
            EventTrackAgent.onClick(it)
        }
        return true
    }

    override fun getLayoutId() = R.layout.xx_layout_para_comment_pre
}

/*
 * Builds a quick-menu popup from a paragraph-comment layout and shows it over an anchor view
 * without an arrow. setReplyAction makes the reply row visible and sets its label and click
 * action. bindStatistics attaches tracking data to the reply row, and bindPageId attaches it to
 * the whole content view. Call these before showAt, which installs the content each time it shows.
 */
package com.xx.reader.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.popup.PopupWindowWithArrow
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

class LongClickBubble(context: Context) {

    private val popupWindow: PopupWindowWithArrow = PopupWindowWithArrow(context, true)
    /**
     * Inflated with a null parent, so the layout params of the XML root are not applied at
     * inflation.
     */
    private val contentView: View = LayoutInflater.from(context)
        .inflate(R.layout.popup_quick_menu_paragraph_comment, null, false)

    private val replyLayout: LinearLayout = contentView.findViewById<LinearLayout>(R.id.ll_reply)
    private val deleteLayout: LinearLayout = contentView.findViewById<LinearLayout>(R.id.ll_delete)
    private val reportLayout = contentView.findViewById<LinearLayout>(R.id.ll_report)
    private val shareLayout = contentView.findViewById<LinearLayout>(R.id.ll_share)

    private val replyText = contentView.findViewById<TextView>(R.id.pop_reply)
    private val deleteText = contentView.findViewById<TextView>(R.id.pop_delete)
    private val reportText = contentView.findViewById<TextView>(R.id.pop_report)
    private val remarkText = contentView.findViewById<TextView>(R.id.pop_remark)


    fun getReplyLayout(): LinearLayout {
        return replyLayout
    }

    fun bindStatistics(statistical: IStatistical) {
        StatisticsBinder.bindStatistical(replyLayout, statistical)
    }

    fun bindPageId(pageId: String) {
        StatisticsBinder.bindStatistical(contentView) {
            it.put("pdid", pageId)
        }
    }

    fun setReplyAction(text: CharSequence, clickAction: () -> Unit) {
        replyLayout.visibility = View.VISIBLE
        // The popup is dismissed before the caller's action runs, and the click is reported to
        // tracking last.
        replyLayout.setOnClickListener {
            popupWindow.dismiss()
            clickAction()
            EventTrackAgent.onClick(it)
        }
        replyText.text = text
    }

    fun showAt(anchor: View) {
        popupWindow.setContent(contentView)
        popupWindow.setShowArrow(false)
        val offset = YWCommonUtil.dpToPx(150f)
        popupWindow.show(anchor, offset, 0, false)
    }

}

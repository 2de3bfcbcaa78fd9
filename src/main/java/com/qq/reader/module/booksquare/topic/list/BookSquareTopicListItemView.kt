/*
 * Renders one topic card in the book square topic list. bindView fills the title (parsed as HTML)
 * and the extra-info text, sets a gray bubble background, attaches click statistics and routes
 * taps to onItemClick. On a tap, onItemClick registers the list fragment's event receiver with the
 * hosting activity, opens the topic page for TopicData items and records the click.
 */
package com.qq.reader.module.booksquare.topic.list

import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.setStatistics
import com.qq.reader.module.booksquare.BookSquareBridge
import com.qq.reader.module.booksquare.topic.TopicData
import com.qq.reader.pageframe.CommonPageFrameActivity
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BubbleDrawable
import com.xx.pay.R
import com.ixlefen.baseutil.toDimensionInt as dp2px
import com.ixlefen.baseutil.getColorFromRes as getColorInt
import com.ixlefen.reader.zebra.BaseViewBindItem
import org.json.JSONObject

class BookSquareTopicListItemView(viewData: IBookSquareViewData) :
    BaseViewBindItem<BookSquareTopicListItemView.IBookSquareViewData, CommonViewHolder>(viewData) {

  override fun getLayoutId(): Int = com.xx.reader.R.layout.item_book_square_topic

  /**
   * itemData is read once, so the statistics callback and the click listener both use the data
   * bound in this call.
   */
  override fun bindView(holder: CommonViewHolder, activity: Activity): Boolean {
    val data = itemData
    holder.itemView.setStatistics(object : AppStaticButtonStat("topic_card") {
      override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        // The x5 field carries the topic id as a JSON string; for example, id "42" gives
        // {"topicId":"42"}.
        dataSet?.setData("x5", JSONObject().apply {
          put("topicId", data.id)
        }.toString())
      }
    })

    holder.itemView.setBackground(
        BubbleDrawable(getColorInt(R.color.common_color_gray0, activity), dp2px(8)))
    // getView may return null, so each text view is filled only if the layout contains it.
    holder.getView<TextView>(com.xx.reader.R.id.tv_title)?.apply {
      text = Html.fromHtml(data.title)
    }
    holder.getView<TextView>(com.xx.reader.R.id.tv_extra_info)?.apply {
      text = data.topicExtraInfo
    }
    holder.itemView.setOnClickListener {
      onItemClick(activity, data, it)
    }
    return true
  }

  companion object {
    private fun onItemClick(activity: Activity, data: IBookSquareViewData, view: View) {
      // The fragment's receiver is added only when the host is a CommonPageFrameActivity that
      // holds the topic list fragment, and this happens before the topic page opens.
      if (activity is CommonPageFrameActivity) {
        val fragment = activity.holdFragment
        if (fragment is BookSquareTopicListFragment) {
          activity.addEventReceiver(fragment.activityEventReceiver)
        }
      }
      // Items that are not TopicData open nothing, but the click is still tracked below.
      if (data is TopicData) {
        BookSquareBridge.jumpToTopicMain(activity, data)
      }
      EventTrackAgent.onClick(view)
    }
  }

  /**
   * The card reads id for statistics, and title and topicExtraInfo for its text.
   */
  interface IBookSquareViewData {
    val id: String

    val title: String

    val picUrl: String

    val prefer: Int

    val topicExtraInfo: String
  }
}

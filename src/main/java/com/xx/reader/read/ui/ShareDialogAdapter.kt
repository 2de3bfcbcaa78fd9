/*
 * A horizontal list adapter showing six fixed share entries, each an icon and label, built from
 * parallel arrays indexed by adapter position. Binding sets each item's width, text, icon and
 * click listener. A tap first attaches statistics fields to the tapped view. It then passes the
 * activity, the share type at that position and the book info to
 * ReaderModule.miscService.openBookPage, and finally reports the click.
 */
package com.xx.reader.read.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.ixlefen.baseutil.YWCommonUtil

class ShareDialogAdapter(private var activity: Activity, private var bookInfo: BookInfo?) :
        RecyclerView.Adapter<ShareDialogAdapter.ShareItemViewHolder>() {

  /**
   * Read only once, when shareTypes is built, so reassigning it later does not change any item's
   * share type.
   */
  private var defaultShareType = 0
  private val shareTypeWeChat = 1
  private val shareTypeQq = 2
  private val shareTypeQzone = 3
  private val shareTypeWeibo = 4
  private val shareTypeMore = 5
  /**
   * iconResIds, shareTypes and labels must keep the same length and order, because one position
   * indexes all three and labels.size sets the item count.
   */
  private val iconResIds = arrayOf(R.drawable.ic_share_friend_circle,
      R.drawable.ic_share_wechat,
      R.drawable.ic_share_qq,
      R.drawable.ic_share_qq_space,
      R.drawable.ic_share_weibo,
      R.drawable.ic_share_more)

  private val shareTypes = arrayOf(this.defaultShareType,
      this.shareTypeWeChat,
      this.shareTypeQq,
      this.shareTypeQzone,
      this.shareTypeWeibo,
      this.shareTypeMore)
  private val labels = arrayOf("朋友圈", "微信", "QQ好友", "QQ空间", "微博", "更多")
  /**
   * Converted from dp to pixels once, when the adapter is constructed.
   */
  private val itemWidth = YWCommonUtil.dpToPx(76f)
  private val lastItemWidth = YWCommonUtil.dpToPx(84f)

  private fun onShareItemClick(
    adapter: ShareDialogAdapter,
    position: Int,
    view: View,
  ) {
    StatisticsBinder.bindStatistical(view) { set ->
      trackShareClick(adapter, set)
    }
    // The share type comes from the position captured at bind time; for example, position 2 sends
    // shareTypeQq, which is 2. If miscService is null, nothing opens but the click is still
    // reported.
    ReaderModule.miscService?.openBookPage(
        adapter.activity, adapter.shareTypes[position], adapter.bookInfo)
    EventTrackAgent.onClick(view)
  }

  private fun trackShareClick(adapter: ShareDialogAdapter, set: DataSet) {
    set.put("pdid", "new_read_page_menu_more_window")
    set.put("dt", "button")
    set.put("did", "share")
    set.put("x2", "3")
    // When bookInfo is null, Kotlin's null.toString() passes the text "null" to buildBidJson.
    set.put("x5", StatisticsUtils.buildBidJson(adapter.bookInfo?.id.toString()))
  }

  override fun onBindViewHolder(holder: ShareItemViewHolder, position: Int) {
    // the last item ("more") is wider than the others
    if (position >= labels.size - 1) {
      holder.rootView.layoutParams.width = this.lastItemWidth
    } else {
      holder.rootView.layoutParams.width = this.itemWidth
    }
    holder.textView.text = labels[position]
    holder.iconView.setImageResource(iconResIds[position])
    // The listener captures this bind's position; a later rebind replaces it with a new one.
    holder.itemView.setOnClickListener { view ->
      onShareItemClick(this@ShareDialogAdapter, position, view)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemViewHolder {
    // Passing the parent with attachToRoot false gives the view RecyclerView layout params, which
    // onBindViewHolder then resizes, and leaves attaching to RecyclerView.
    return ShareItemViewHolder(LayoutInflater.from(parent.context).inflate(
        R.layout.reader_share_dialog_item, parent, false))
  }

  override fun getItemCount(): Int {
    return labels.size
  }

  class ShareItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * These throw at holder creation if the item layout lacks any of the three ids.
     */
    val iconView = itemView.findViewById<ImageView>(R.id.share_icon)!!
    val textView = itemView.findViewById<TextView>(R.id.share_icon_text)!!
    val rootView = itemView.findViewById<ConstraintLayout>(R.id.xx_cl_share_root_view)!!
  }

}

/*
 * Shows the read backgrounds of one tab. Each row shows a cover picked by night mode, the theme
 * name, the status text, and a "used" tag when the item's id equals the reader's current theme id.
 * Tapping a row opens XXReadBackgroundSetActivity with the whole list and the tapped position, so
 * the detail screen can show its neighbours. Callers supply the activity, list and tab id through
 * the setters. setDressList does not notify the adapter, so the caller must refresh it.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.list.adapter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonWithPdidStat
import com.qq.reader.common.view.nightmode.NightModeConfig
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.usercenter.decorate.readbackground.bean.BackDress
import com.xx.reader.main.usercenter.decorate.readbackground.detail.XXReadBackgroundSetActivity
import com.xx.reader.read.config.ReaderConfig
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

class XXReadBackgroundListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * The adapter owns this list. setDressList replaces its contents rather than keeping the
   * caller's list.
   */
  private val dressList = ArrayList<BackDress>()

  private var tabId: String? = null

  class ReadBackgroundViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val coverImage: ImageView = view.findViewById(R.id.im_read_background_item)
    val titleText: TextView = view.findViewById(R.id.tv_read_background_title)
    val typeText: TextView = view.findViewById(R.id.tv_read_background_type)
    val usedTag: TextView = view.findViewById(R.id.tv_read_background_used)
  }

  private var activity: FragmentActivity? = null

  override fun getItemCount(): Int {
    return dressList.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ReadBackgroundViewHolder) {
      val data = dressList[position]

      YWImageLoader.displayImageSized(
        holder.coverImage, when (NightModeConfig.isNightMode) {
          true -> {
            data.viewBackgroundImage?.darkCardUrl
          }

          else -> {
            data.viewBackgroundImage?.dayCardUrl
          }
        }
      )
      holder.titleText.text = data.themeName

      // The current reader theme id is read on every bind, so the tag follows theme changes once
      // rows are rebound.
      val readTheme = ReaderConfig.readerTheme.id

      // The tag is set to GONE explicitly in both the mismatch and null-id cases, so a recycled
      // holder never keeps a VISIBLE tag from an earlier row.
      data.backDressId?.let {
        if (readTheme == it) {
          holder.usedTag.visibility = View.VISIBLE
        } else {
          holder.usedTag.visibility = View.GONE
        }
      } ?: holder.usedTag.apply { visibility = View.GONE }

      holder.typeText.text = data.dressStatusDesc

      holder.itemView.setOnClickListener {

        val intent = Intent()

        // Without an activity set, a tap opens nothing and is only reported.
        activity?.let {
          val bundle = Bundle()
          bundle.putString("name", data.themeName)
          // The position is the one captured when the row was bound.
          bundle.putInt("position", position)
          bundle.putSerializable("readbackdata", this.dressList)
          intent.setClass(it, XXReadBackgroundSetActivity::class.java)
          intent.putExtra("readbackinfo", bundle)
          it.startActivity(intent)
        }
        // Here `it` is the clicked view, because the `it` of the let block above is out of scope.
        EventTrackAgent.onClick(it)
      }

      StatisticsBinder.bindStatistical(
        holder.itemView, AppStaticButtonWithPdidStat(
          "dress_space_read_background", "card",
          buildStatParams(data.backDressId.toString(),tabId)
        )

      )
    }
  }

  /**
   * Builds the JSON extras for the card statistics. org.json drops a key whose value is null, so a
   * null tabId leaves tab_id out.
   */
  fun buildStatParams(readBackgroundId: String?, tabId: String?): String {
    val json = JSONObject()
    json.put("read_background_id", readBackgroundId)
    json.put("tab_id", tabId)
    return json.toString()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.xx_my_decorate_space_read_background_item, parent, false)
    return ReadBackgroundViewHolder(view)
  }

  fun setActivity(activity: FragmentActivity?) {
    this.activity = activity
  }

  /**
   * The entries are copied into the owned list, so later changes to the caller's list do not reach
   * the adapter.
   */
  fun setDressList(dataList: ArrayList<BackDress>) {
    this.dressList.clear()
    this.dressList.addAll(dataList)
  }

  fun setTabId(tabId: String?) {
    this.tabId = tabId
  }

}

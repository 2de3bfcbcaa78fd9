/*
 * Shows BackDress entries as cards. Each card has a day or night image, a name, a type label and a
 * used mark for the background the reader currently has set. replaceData swaps in the whole list.
 * Tapping a card opens XXReadBackgroundSetActivity with the full list and the tapped position, but
 * only when activity has been assigned; the tap is tracked either way.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.adapter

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
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.view.nightmode.NightModeConfig
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.usercenter.decorate.readbackground.bean.BackDress
import com.xx.reader.main.usercenter.decorate.readbackground.detail.XXReadBackgroundSetActivity
import com.xx.reader.read.config.ReaderConfig
import com.ixlefen.component.imageloader.YWImageLoader

class XXReadBackgroundListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList = ArrayList<BackDress>()
    //点击查看详情时传值
    var activity: FragmentActivity? = null

    /**
     * Copies the entries into the adapter's own list without notifying the adapter, so rows redraw
     * only after the caller triggers a refresh.
     */
    fun replaceData(data: ArrayList<BackDress>) {
        dataList.clear()
        dataList.addAll(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.xx_my_decorate_space_read_background_item,
                parent,
                false,
            )
        return ReadBackgroundViewHolder(rootView)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates this holder type, so the guard just skips anything
        // else.
        if (holder !is ReadBackgroundViewHolder) return
        val bean = dataList[position]
        // A null viewBackgroundImage gives a null URL, and that null is passed to the image loader
        // as is.
        val imageUrl = if (NightModeConfig.isNightMode) {
            //夜间模式
            bean.viewBackgroundImage?.darkCardUrl
        } else {
            //日间模式
            bean.viewBackgroundImage?.dayCardUrl
        }

        YWImageLoader.loadImage(holder.imageView, imageUrl)
        holder.titleView.text = bean.themeName

        val type = bean.type
        // Type 3 is labelled free (免费). Every other value, null included, is labelled points (积分).
        val typeText = if(type==3) "免费" else "积分"

        val curId = ReaderConfig.instance.backgroundConfig().currentId()
        // The used mark shows only when the entry has an id equal to the reader's current
        // background id, so a null id never matches.
        if(bean.backDressId==null || curId!=bean.backDressId) {
            holder.usedView.visibility = View.GONE
        } else {
            holder.usedView.visibility = View.VISIBLE
        }
        holder.typeView.text = typeText

        holder.itemView.setOnClickListener {

            val intent = Intent()
            // Without an activity, the tap opens nothing but is still reported to EventTrackAgent
            // below.
            val mActivity: FragmentActivity? = activity
            if (mActivity != null) {
                val bundle = Bundle()
                bundle.putString("name", bean.themeName)
                // The position is the one captured when the row was bound, and the whole dataList
                // goes into the bundle as a Serializable ArrayList.
                bundle.putInt("position", position)
                bundle.putSerializable("readbackdata", dataList)
                intent.setClass(mActivity, XXReadBackgroundSetActivity::class.java)
                intent.putExtra("readbackinfo", bundle)
                mActivity.startActivity(intent)

            }
            EventTrackAgent.onClick(it)
        }

        // Tags the card for statistics with its back dress id. A null id is sent as the text
        // "null".
        StatisticsBinder.bindStat(
            holder.itemView,
            AppStaticButtonWithPdidStat(
                "dress_space_read_background",
                "card",
                AppStaticUtils.createExtInfo("read_background_id",bean.backDressId.toString())
            )
        )
    }

    class ReadBackgroundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.im_read_background_item)
        val titleView: TextView = itemView.findViewById(R.id.tv_read_background_title)
        val typeView: TextView = itemView.findViewById(R.id.tv_read_background_type)

        val usedView: TextView = itemView.findViewById(R.id.tv_read_background_used)
    }

}

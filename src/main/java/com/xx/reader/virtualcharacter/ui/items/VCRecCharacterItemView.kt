/*
 * Shows a horizontal list of recommended character collections, one card per RecItem. bindItem
 * gives the RecyclerView a horizontal LinearLayoutManager and an adapter over recItems. Each card
 * gets the fixed itemWidth, a title, overlapping avatars from its vcList, a day or night
 * background and a click that opens destUrl. Each card is also tagged for statistics with its
 * collectionId.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.common.ui.widget.OverlapAvatarView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.CharacterSquareResponse
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * itemWidth is computed once, when the item is constructed, using integer division. For example, a
 * 1080 px screen with 50.toDimensionInt() of 150 px gives (1080 - 150) / 3 = 310 px.
 */
class VCRecCharacterItemView(
    val recItems: ArrayList<CharacterSquareResponse.RecItem>
) : BaseCommonViewBindItem<ArrayList<CharacterSquareResponse.RecItem>>() {

    // Three items share the screen width minus the horizontal spacing
    var itemWidth = (YWDeviceUtil.getScreenWidth() - 50.toDimensionInt()) / 3
        private set

    override fun getLayoutId(): Int {
        return R.layout.vc_view_holder_rec_character
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // An empty list binds nothing and returns false.
        if (recItems.isEmpty()) {
            return false
        }

        val recommendRv = holder.getView(R.id.recommend_rv) as RecyclerView?
        recommendRv?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // A new adapter is built on every bind. It reads recItems directly for both its count and
        // its rows.
        recommendRv?.adapter = object : RecyclerView.Adapter<CommonViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
                val view = LayoutInflater.from(activity).inflate(
                    R.layout.vc_item_rec_charactar, parent, false
                )
                return CommonViewHolder(view)
            }

            override fun getItemCount() = recItems.size

            override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
                val recItem = recItems[position]
                // The card is inflated with its parent, so it already has layout params; only the
                // width is overwritten.
                holder.itemView.layoutParams.width = itemWidth
                (holder.getView(R.id.title_tv) as TextView).text = recItem.title
                val nameList = ArrayList<String>()
                // Avatar URLs are gathered in vcList order; a null vcList leaves the list empty.
                recItem.vcList?.forEach {
                    nameList.add(it.avatar)
                }
                val avatarIv = holder.getView(R.id.avatar_iv) as OverlapAvatarView
                avatarIv.setAvatarList(nameList)
                val backgroundIv = holder.getView(R.id.bg_iv) as ImageView?
                val bg =
                    if (NightModeUtil.isDarkMode()) recItem.nightBackgroundUrl else recItem.backgroundUrl
                // The URL is chosen by dark mode, then drawn with toDimensionInt of 16 and 1 and
                // the neutral_border_transparent_p12 colour.
                YWImageLoader.displayImageWithBorder(
                    backgroundIv,
                    bg,
                    16.toDimensionInt(),
                    R.color.neutral_border_transparent_p12.getColorFromRes(activity),
                    1.toDimensionInt()
                )
                holder.itemView.setOnClickListener {
                    URLCenter.excuteURL(activity, recItem.destUrl)
                    EventTrackAgent.onClick(it)
                }

                // The second argument carries collectionId, for example {collection_id:7} for
                // collection 7.
                StatisticsBinder.bindStatistical(
                    holder.itemView,
                    AppStaticButtonStat(
                        "character_collection",
                        "{collection_id:${recItem.collectionId}}"
                    )
                )
            }
        }
        return true
    }

}

/*
 * Shows recent chats as a single-selection list, with the chat items and one selected index as
 * shared state. setChatItems replaces the items and clears the selection, and selectByCharacterId
 * and deselectByCharacterId sync the selection from outside. A row tap moves the selection and
 * reports the old and new item to the listener. Every change redraws the whole list, and each bind
 * derives the row's background and check mark from the index.
 */
package com.xx.reader.virtualcharacter.ui.group

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.RoundImageView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.ChatItem
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.component.imageloader.YWImageLoader

class RecentChatAdapter : RecyclerView.Adapter<CommonViewHolder>() {


    private val chatItems = ArrayList<ChatItem>()
    /**
     * Index into chatItems, or NO_POSITION (-1) when nothing is selected; getOrNull turns -1 into
     * a null item.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private var clickListener: OnRecentChatClickListener? = null

    fun setOnRecentChatClickListener(listener: OnRecentChatClickListener?) {
        this.clickListener = listener
    }

    fun setChatItems(items: List<ChatItem>) {
        // The selection is cleared because the old index would point at a different item in the
        // new list.
        selectedPosition = RecyclerView.NO_POSITION
        chatItems.clear()
        chatItems.addAll(items)
        notifyDataSetChanged()
    }

    fun selectByCharacterId(characterId: String?) {
        characterId ?: return
        // Each match sets the index and redraws, so if several items share the id, the last one
        // stays selected.
        chatItems.forEachIndexed { index, chatItem ->
            if (chatItem.characterId == characterId) {
                Logger.i(TAG, "sync recentChat selected state ${chatItem.name}")
                selectedPosition = index
                notifyDataSetChanged()
            }
        }
    }

    fun deselectByCharacterId(characterId: String?) {
        characterId ?: return
        // Clears the selection whenever any item has this id, even if a different item is the
        // selected one.
        chatItems.forEachIndexed { _, chatItem ->
            if (chatItem.characterId == characterId) {
                Logger.i(TAG, "removeSelectedItem ${chatItem.name}")
                selectedPosition = RecyclerView.NO_POSITION
                notifyDataSetChanged()
            }
        }
    }

    private fun getSelectedItem() = chatItems.getOrNull(selectedPosition)




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommonViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.vc_item_recent_chat, parent, false)
        )


    override fun getItemCount() = chatItems.size

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val avatarIv = holder.itemView.findViewById<RoundImageView>(R.id.avatar_iv)
        val nameTV = holder.itemView.findViewById<TextView>(R.id.chat_name_tv)
        val selectedIv = holder.itemView.findViewById<ImageView>(R.id.selected_iv)
        val item = chatItems.getOrNull(position)
        // Gender 1 and 2 pick the male and female icons; any other value, or a missing item, gets
        // the neutral icon, drawn at the end of the name.
        val genderRes = when (item?.gender) {
            1 -> R.drawable.vc_ic_gender_male
            2 -> R.drawable.vc_ic_gender_female
            else -> R.drawable.vc_ic_gender_none
        }
        nameTV?.apply {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                this, 0, 0, genderRes, 0
            )
            text = item?.name
        }

        YWImageLoader.displayImage(avatarIv, item?.avatar)
        // Only the row at the selected index gets the selected background and a visible check
        // mark; every other row is reset, because views are recycled.
        if (position == selectedPosition) {
            holder.itemView.background = R.drawable.vc_item_bg_selected.getDrawableFromRes(holder.itemView.context)
            selectedIv.visibility = View.VISIBLE
        } else {
            holder.itemView.background = R.drawable.shape_round_solid_r16_neutral_surface_medium.getDrawableFromRes(holder.itemView.context)
            selectedIv.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { view ->
            val oldPosition = selectedPosition

            // Tapping the already selected row keeps it selected and reports the same item as both
            // previous and current.
            selectedPosition = position // 更新选中状态

            // 回调通知选择变化
            clickListener?.onSelectionChanged(
                chatItems.getOrNull(oldPosition),
                getSelectedItem()
            )
            notifyDataSetChanged()
            EventTrackAgent.onClick(view)

        }

        // Tags the row for statistics with the add_from_recent button identifier.
        StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat("add_from_recent"))
    }

    companion object {
        private const val TAG = "GroupCreate"
    }
}

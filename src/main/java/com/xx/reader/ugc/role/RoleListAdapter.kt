/*
 * Lays out a RecyclerView of a book's roles, with a chat room row first when chatRoom.qurl is
 * non-null and one "wait more" row always last. getItemCount, getItemViewType and onBindViewHolder
 * all use the same qurl test, so turning on the chat room shifts every role position by one.
 * Clicks on role and chat room rows go to callbacks the host sets, then to click tracking, and
 * each bound row is also tagged for statistics. setRoleList only swaps the list, so the caller
 * must notify the adapter afterwards.
 */
package com.xx.reader.ugc.role

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.Utility
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.api.bean.BookRolesInfo
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

class RoleListAdapter(
    private val context: Context,
    private var dataList: List<BookRolesInfo.Role>,
    private var chatRoom: BookRolesInfo.ChatRoom,
    private var cbid: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both callbacks stay null until the host sets them, and until then a click is only tracked.
     */
    private var onClickAction: ((BookRolesInfo.Role) -> Unit)? = null
    private var onChatRoomClickAction: ((BookRolesInfo.ChatRoom) -> Unit)? = null

    override fun getItemCount(): Int {
        // Example: with 3 roles and no chat room link, the count is 3 + 1 = 4; with a link it is 3
        // + 2 = 5.
        val extraOffset = if (chatRoom.qurl == null) 1 else 2
        return dataList.size + extraOffset
    }

    private fun onItemClicked(data: BookRolesInfo.Role, view: View) {
        onClickAction?.invoke(data)
        EventTrackAgent.onClick(view)
    }

    private fun onChatRoomClicked(view: View) {
        onChatRoomClickAction?.invoke(chatRoom)
        EventTrackAgent.onClick(view)
    }

    // 1: role item, 2: trailing "wait more" item, 3: leading chat room item
    override fun getItemViewType(position: Int): Int {
        // Example with a chat room and 3 roles: position 0 is type 3, positions 1 to 3 are type 1,
        // and position 4 is type 2. Without a chat room, positions 0 to 2 are type 1 and position
        // 3 is type 2.
        return if (chatRoom.qurl == null) {
            when {
                position < dataList.size -> 1
                else -> 2
            }
        } else {
            when {
                position == 0 -> 3
                position < dataList.size + 1 -> 1
                else -> 2
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VhNormal) {
            // With a chat room, position 1 maps to dataList[0] because row 0 is the chat room.
            val data = if (chatRoom.qurl == null) dataList[position] else dataList[position - 1]
            holder.nameView.text = data.nickName
            holder.roleView.text = data.roleTypeName
            holder.popularityView.text = data.popularityValue.toString()
            holder.popularityView.typeface = Utility.getTypeface("100", true)
            YWImageLoader.displayImageWithPlaceholder(
                holder.avatarView,
                data.portrait,
                R.drawable.skin_user_center_default_user_icon
            )
            // The listener is set again on every bind, so a recycled holder opens the role it now
            // shows.
            holder.itemView.setOnClickListener { onItemClicked(data, it) }
            holder.remindDescView.text = data.remindDesc
            StatisticsBinder.bindStatistical(
                holder.itemView,
                AppStaticButtonStat(
                    "role", JSONObject().apply {
                        // Missing ids are sent as empty strings so the statistics JSON always has
                        // both keys.
                        put("bid", data.cbid ?: "")
                        put("role_id", data.crid ?: "")
                    }.toString()
                )
            )
        } else if (holder is VhChatRoom) {
            Glide.with(context).load(chatRoom.imgUrl).into(holder.avatarView)
            holder.titleView.text = chatRoom.title
            holder.subtitleView.text = chatRoom.subtitle
            holder.itemView.setOnClickListener { onChatRoomClicked(it) }
            StatisticsBinder.bindStatistical(
                holder.itemView,
                AppStaticButtonStat("chatroom", JSONObject().apply {
                    // The chat room statistic uses the adapter's cbid, not an id taken from a
                    // role.
                    put("bid", cbid)
                }.toString())
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 1 or 2 inflates the chat room layout.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_role_list, parent, false)
                VhNormal(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_role_list_wait_more, parent, false)
                VhWaitMore(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_room, parent, false)
                VhChatRoom(view)
            }
        }
    }

    class VhNormal(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: UserCircleImageView = view.findViewById(R.id.iv_role_avatar)
        val nameView: TextView = view.findViewById(R.id.tv_role_name)
        val roleView: TextView = view.findViewById(R.id.tv_role_role)
        val popularityView: TextView = view.findViewById(R.id.tv_role_popularity_value)
        val remindDescView: TextView = view.findViewById(R.id.tv_role_remind_desc)
    }

    class VhChatRoom(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: ImageView = view.findViewById(R.id.iv_chat_room_avatar)
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val subtitleView: TextView = view.findViewById(R.id.tv_subtitle)
        private val jumpView: TextView = view.findViewById(R.id.xx_jump_chat_room)
    }

    /**
     * This holder has no fields, and onBindViewHolder binds nothing for it.
     */
    class VhWaitMore(view: View) : RecyclerView.ViewHolder(view)

    fun setRoleList(roleList: List<BookRolesInfo.Role>) {
        /**
         * This does not notify the RecyclerView; setupAdapter calls notifyDataSetChanged right
         * after it.
         */
        this.dataList = roleList
    }

    /**
     * Passing null removes the callback.
     */
    fun setOnClickAction(action: ((BookRolesInfo.Role) -> Unit)?) {
        onClickAction = action
    }

    fun setOnChatRoomClickAction(action: ((BookRolesInfo.ChatRoom) -> Unit)?) {
        onChatRoomClickAction = action
    }
}

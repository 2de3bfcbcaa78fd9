/*
 * Binds a list row that shows recent chats as a horizontal strip of avatar groups with room names.
 * bindItem seeds chatItems from the constructor's chat data, builds the adapter and subscribes to
 * the recentChat LiveData with the activity as lifecycle owner. Each later result that carries a
 * list replaces chatItems and rebuilds the adapter. An empty list hides the RecyclerView.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.ui.widget.ChatThreeAvatarView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.CharacterSquareResponse

class RecentChatItemView(val chatData: CharacterSquareResponse.ChatData?, private val recentChat: LiveData<NetResult<CharacterSquareResponse.Data>>) :
    BaseCommonViewBindItem<Any>() {

    private var recyclerView: RecyclerView? = null
    private var activity: Activity? = null
    /**
     * This list is shared by bindItem, onChatResult and the adapter. It is cleared and refilled in
     * place, so the adapter reads whatever it holds at bind time.
     */
    private var chatItems = arrayListOf<CharacterSquareResponse.ChatItem>()

    override fun getLayoutId(): Int = R.layout.vc_view_holder_recent_chat_character

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        this.activity = activity
        recyclerView = holder.getView(R.id.vc_recent_chat_list)
        chatItems.clear()
        chatData?.list?.let { chatItems.addAll(it) }
        bindAdapter()
        // Dropping this activity's observers first keeps repeated binds from stacking observers.
        // If the LiveData already holds a value, observe delivers it at once and may replace the
        // seeded items.
        recentChat.removeObservers(activity)
        recentChat.observe(activity) { onChatResult(it) }
        return true
    }

    private fun onChatResult(res: NetResult<CharacterSquareResponse.Data>) {
        // A result without a list keeps the current items, and a result with a list rebinds the
        // adapter through bindAdapter.
        res.data?.chat?.list?.let {
            chatItems.clear()
            chatItems.addAll(it)
            bindAdapter()
        }
    }

    private fun bindAdapter() {
        if (chatItems.isEmpty()) {
            recyclerView?.visibility = View.GONE
            return
        }
        recyclerView?.visibility = View.VISIBLE
        // Every rebuild sets a fresh layout manager and adapter instead of notifying the old
        // adapter.
        recyclerView?.layoutManager = LinearLayoutManager(recyclerView?.context, RecyclerView.HORIZONTAL, false)
        recyclerView?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = View.inflate(parent.context, R.layout.vc_view_holder_recent_chat_item, null)
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun getItemCount(): Int = chatItems.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val avatarview = holder.itemView.findViewById<ChatThreeAvatarView>(R.id.vc_recent_chat_avatar)
                val name = holder.itemView.findViewById<TextView>(R.id.vc_recent_chat_name)
                val item = chatItems.getOrNull(position)
                // Avatars follow character order, and a null avatar becomes an empty string. A
                // chatType of 1 appends the owner's avatar from the constructor's chatData, even
                // after LiveData has replaced the items. For example, two characters in a chatType
                // 1 room give three avatars.
                val avatarList = arrayListOf<String>()
                item?.characterList?.forEach {
                    avatarList.add(it.avatar ?: "")
                }
                if (item?.chatType == 1) {
                    avatarList.add(chatData?.owner?.userAvatar ?: "")
                }
                avatarview.setAvatarList(avatarList)
                name.text = item?.roomName
                holder.itemView.setOnClickListener {
                    // A tap opens the item's qurl through URLCenter with the bound activity, then
                    // reports the click.
                    URLCenter.excuteURL(activity, item?.qurl)
                    EventTrackAgent.onClick(it)
                }
                // Each row is tagged for statistics as recent_chat together with the item's
                // x5String.
                StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat("recent_chat", item?.x5String))
            }

        }
    }


}

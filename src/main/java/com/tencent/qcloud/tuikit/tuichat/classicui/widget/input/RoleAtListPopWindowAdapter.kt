/*
 * Shows contacts in a popup list as an avatar plus the plain nickname, and passes the tapped
 * contact to onClickAction. It works the same way as the "@nickname" mention adapter but uses a
 * different row layout. The IContactListView callbacks only log, so changes to dataList need a
 * refresh call from the owner.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.input

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.tencent.qcloud.tuicore.component.gatherimage.UserIconView
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView

class RoleAtListPopWindowAdapter(var context: Context, var dataList: List<ContactItemBean>?) :
    RecyclerView.Adapter<RoleAtListPopWindowAdapter.VH>(),
    IContactListView {
    companion object {
        private const val TAG = "RoleAtListPopWindowAdap"
    }

    /**
     * A null action still lets the click reach EventTrackAgent.
     */
    var onClickAction:((ContactItemBean)->Unit)? = null

    /**
     * Looks up the avatar and name views once, when the row is created, so binding does no
     * findViewById work.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chatAvatar: UserIconView = itemView.findViewById(R.id.chat_iv_identity_avatar)
        val chatTvName: TextView = itemView.findViewById(R.id.chat_tv_identity_name)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows.
        return dataList?.size ?: 0
    }

    override fun onDataSourceChanged(dataSource: MutableList<ContactItemBean>?) {
        TUIChatLog.i(TAG,"onDataSourceChanged")
    }

    override fun onFriendApplicationChanged() {
        TUIChatLog.i(TAG,"onFriendApplicationChanged")
    }


    override fun onBindViewHolder(holder: VH, position: Int) {
        // Returns without binding if dataList has become null since the count was read.
        val roleInfo = dataList?.get(position) ?: return

        holder.chatTvName.text = roleInfo.nickName
        // setIconUrl gets the contact's avatarUrl each time the row is bound, so a recycled row
        // shows the new contact's picture.
        holder.chatAvatar.setIconUrl(roleInfo.avatarUrl)
        // Replacing the listener on each bind keeps recycled rows tied to their current contact.
        holder.itemView.setOnClickListener {
            onClickAction?.invoke(roleInfo)
            EventTrackAgent.onClick(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // The row is inflated without attaching it, leaving RecyclerView to add it to the parent.
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.chat_rv_item_role_in_popwindow, parent, false)
        return VH(itemView = inflate)
    }
}

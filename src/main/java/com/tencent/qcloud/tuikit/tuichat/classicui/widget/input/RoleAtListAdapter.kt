/*
 * Lists contacts as "@nickname" rows for choosing a role to mention, and passes the tapped contact
 * to onClickAction. It implements IContactListView, but both of those callbacks only log. The list
 * is the public dataList, so whoever replaces it must also tell the adapter to refresh.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.input

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView

class RoleAtListAdapter(var context: Context, var dataList: List<ContactItemBean>?) :
    RecyclerView.Adapter<RoleAtListAdapter.VH>(),
    IContactListView {
    companion object {
        private const val TAG = "RoleAtListAdapter"
    }

    /**
     * Set by the owner. If it is null, a tap is still reported to EventTrackAgent but nothing else
     * happens.
     */
    var onClickAction:((ContactItemBean)->Unit)? = null


    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are bound.
        return dataList?.size ?: 0
    }

    override fun onDataSourceChanged(dataSource: MutableList<ContactItemBean>?) {
        TUIChatLog.i(TAG,"onDataSourceChanged")
    }

    override fun onFriendApplicationChanged() {
        TUIChatLog.i(TAG,"onFriendApplicationChanged")
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chatTvRoleName: TextView = itemView.findViewById(R.id.chat_tv_role_name)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The early return only matters if dataList turns null after the row count was taken.
        val roleInfo = dataList?.get(position) ?: return
        holder.chatTvRoleName.text = "@${roleInfo.nickName}"
        // The listener is set again on every bind, so a recycled row never reports the contact it
        // showed before.
        holder.itemView.setOnClickListener {
            onClickAction?.invoke(roleInfo)
            EventTrackAgent.onClick(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.chat_item_at_role, parent, false)
        return VH(itemView = inflate)
    }
}

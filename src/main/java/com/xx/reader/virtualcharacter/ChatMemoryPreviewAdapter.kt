/*
 * Shows chat memory items in a RecyclerView. Each row shows the sender nickname with a full-width
 * colon, then the message text, on a background chosen by the item's self flag. onCreateViewHolder
 * inflates one row layout and VhNormal looks up its three views once. onBindViewHolder fills those
 * views from dataList by position, and getItemCount reports the list size.
 */
package com.xx.reader.virtualcharacter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xx.reader.virtualcharacter.bean.UploadMemoryBean
import com.ixlefen.baseutil.YWResUtil

class ChatMemoryPreviewAdapter(private val context: Context, private var dataList: List<UploadMemoryBean.MemoryItem>) :
    RecyclerView.Adapter<ChatMemoryPreviewAdapter.VhNormal>() {

    companion object

    class VhNormal(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rootView: RelativeLayout = itemView.findViewById(R.id.rl_root_view)
        val nicknameView: TextView = itemView.findViewById(R.id.tv_memory_preview_role_nickname)
        val contentView: TextView = itemView.findViewById(R.id.tv_memory_preview_chat_content)

    }

    override fun onBindViewHolder(holder: VhNormal, position: Int) {
        val item = dataList[position]
        holder.nicknameView.text = item.senderUserName + "："
        holder.contentView.text = item.text
        // Both branches set a background, because a recycled holder would otherwise keep the
        // background of the row it showed before.
        if (item.self) {
            holder.rootView.background = YWResUtil.getDrawable2(context, R.drawable.vc_bg_primary_surface_dp8)
        } else {
            holder.rootView.background = YWResUtil.getDrawable2(context, R.drawable.vc_bg_neutral_surface_dp8)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhNormal {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.vc_item_role_chat_memory_preview, parent, false)
        return VhNormal(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}

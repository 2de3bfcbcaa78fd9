/*
 * Adapter that lists single-chat setting actions as text rows. Tapping a row passes that bean's id
 * to onClickAction.
 */
package com.tencent.qcloud.tuikit.tuichat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.qcloud.tuicore.util.TUINoDoubleOnClickListener
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.xx.SingleChatSettingBean
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import org.json.JSONObject

class ChatSingleSettingAdapter(var datas: List<SingleChatSettingBean?>?) :
    RecyclerView.Adapter<ChatSingleSettingAdapter.VH>() {


    /**
     * Receives the id of the tapped action. While it is null, taps are ignored.
     */
    var onClickAction: ((actionId: Int) -> Unit)? = null

    override fun getItemCount(): Int {

        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A null list or a null entry returns before any view or listener is touched.
        val bean = datas?.get(position) ?: return
        holder.chatTvAction.text = bean.action

        //触发点击回调
        holder.itemView.setOnClickListener(object : TUINoDoubleOnClickListener() {
            override fun onNoDoubleClick(v: View?) {
                onClickAction?.invoke(bean.id)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_item_setting_item, parent, false)
        )
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val chatTvAction: TextView = itemView.findViewById(R.id.chat_tv_set_action)
    }

    private fun getX5String(bean: XxChatCharacterBean): String {
        val json = JSONObject()
        json.put("character_id", bean.characterId)
        return json.toString()
    }
}

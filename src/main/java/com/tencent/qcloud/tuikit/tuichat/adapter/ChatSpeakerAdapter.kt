/*
 * Adapter for the speaker list in a room. Each row shows a character's avatar and a shortened
 * name. A tap forwards the character to clickCallback, and each row is bound to a "speaker"
 * statistics event whose payload holds the character id and the room id.
 */
package com.tencent.qcloud.tuikit.tuichat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.StatisticsBinder
import com.tencent.qcloud.tuicore.component.gatherimage.UserIconView
import com.tencent.qcloud.tuicore.util.TUINoDoubleOnClickListener
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.classicui.interfaces.CharacterSelectCallback
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import org.json.JSONObject

/**
 * roomId is used only in the statistics payload.
 */
class ChatSpeakerAdapter(var datas: List<XxChatCharacterBean>?, val roomId: String?) : RecyclerView.Adapter<ChatSpeakerAdapter.VH>() {

    /**
     * Notified with the tapped character bean. While it is null, taps are ignored.
     */
    var clickCallback: CharacterSelectCallback? = null

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bean = datas?.get(position) ?: return
        // Names of up to 4 characters are shown whole; longer ones keep 3 characters plus "...",
        // so "Alexander" shows as "Ale...". A null name shows as an empty string.
        holder.chatTvName.text = bean.characterName?.run {
            if (this.length <= 4) {
                this
            } else {
                try {
                    this.substring(0, 3) + "..."
                } catch (e: Exception) {
                    this
                }
            }
        } ?: ""

        holder.chatAvatar.setIconUrl(bean.characterAvatar)
        holder.itemView.setOnClickListener(object : TUINoDoubleOnClickListener() {
            override fun onNoDoubleClick(v: View?) {
                clickCallback?.onSelect(bean)
            }
        })

        // Binds the row view to a "speaker" button event whose payload is the JSON built below.
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat("speaker", getX5String(bean))
        )

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context)
            .inflate(R.layout.chat_item_speaker, parent, false))
    }

    //虚拟人列表：点击切换人物，角色id、单聊房间id
    private fun getX5String(bean: XxChatCharacterBean): String {
        // Builds a payload such as {"character_id":"c1","room_id":"r1"}. With Android's
        // JSONObject, putting a null roomId leaves the room_id key out.
        val json = JSONObject()
        json.put("character_id", bean.characterId)
        json.put("room_id", roomId)
        return json.toString()
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val chatAvatar: UserIconView = itemView.findViewById(R.id.chat_iv_speaker_avatar)
        val chatTvName: TextView = itemView.findViewById(R.id.chat_tv_speaker_name)
    }

}

/*
 * RecyclerView adapter for choosing a chat background. Each Bg row shows either a placeholder
 * drawable with a description (default entry) or an image loaded from its URL. It also shows a
 * selection border and icon, and a mask when the background cannot be used. Clicks hand the bound
 * Bg to onClickAction. The context is captured in onCreateViewHolder and later used in
 * onBindViewHolder to load the icon drawables.
 */
package com.tencent.qcloud.tuikit.tuichat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.qcloud.tuicore.component.RoundCornerImageView
import com.tencent.qcloud.tuicore.util.TUINoDoubleOnClickListener
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.xx.ChatBgResp
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

class ChaBgListAdapter(var datas: List<ChatBgResp.Bg>?) :
    RecyclerView.Adapter<ChaBgListAdapter.VH>() {

    /**
     * Taken from the first parent in onCreateViewHolder. RecyclerView always creates a holder
     * before binding it, so this is set by the time bind reads it.
     */
    private var context: Context? = null

    /**
     * Receives the tapped Bg. While it is null, taps do nothing.
     */
    var onClickAction: ((bg: ChatBgResp.Bg) -> Unit)? = null


    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bg = datas?.get(position) ?: return
        // A null URL becomes an empty string before it reaches the image loader.
        val bgUrl = bg.backgroundUrl ?: ""

        if (bg.isDefaultBg) {
            holder.ivBg.setImageResource(R.drawable.bg_neutral_surface_medium_top_round16)
            holder.tvBgDesc.text = bg.picBackgroundDesc
            holder.tvBgDesc.visibility = View.VISIBLE
        } else {
            // Only the visibility differs between the branches; the description text is written
            // again below for every row.
            holder.tvBgDesc.visibility = View.GONE
            YWImageLoader.displayImage(holder.ivBg, bgUrl)
        }


        // Both branches set the border, visibility and icon, because a recycled holder still
        // carries the previous row's state.
        if (bg.selected) {
            //选中
            holder.viewFrontBorder.setBackgroundResource(R.drawable.bg_primary_content_dp16_stroke)
            holder.ivSelect.visibility = View.VISIBLE
            // 选中时的图标
            holder.ivSelect.background =
                YWResUtil.getDrawable2(context, R.drawable.choice_select_bg)
        } else {
            holder.viewFrontBorder.setBackgroundResource(R.drawable.bg_border_transparent8_dp16_stroke)
            holder.ivSelect.visibility = View.GONE
            // 未选中时的图标
            holder.ivSelect.background =
                YWResUtil.getDrawable2(context, R.drawable.ic_checked_normal)
        }

        // When couldUse() is false the mask overlay covers the row. It is hidden again for usable
        // rows because holders are reused.
        if (bg.couldUse()) {
            holder.viewFrontMask.visibility = View.GONE
        } else {
            //承载遮罩层的view显示出来
            holder.viewFrontMask.visibility = View.VISIBLE
        }

        holder.tvBgDesc.text = bg.picBackgroundDesc
        holder.tvStatusDesc.text = bg.stateDesc

        // A fresh listener on each bind captures the current bg, so a recycled row reports its new
        // item.
        holder.itemView.setOnClickListener(object : TUINoDoubleOnClickListener() {
            override fun onNoDoubleClick(v: View?) {
                onClickAction?.invoke(bg)
            }
        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {

        if (context == null) {
            context = parent.context
        }

        return VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_item_bg_image, parent, false)
        )
    }

    private fun getX5String(bean: XxChatCharacterBean): String {
        val json = JSONObject()
        json.put("character_id", bean.characterId)
        return json.toString()
    }


    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val rlContainer: RelativeLayout = itemView.findViewById(R.id.chat_rl_container)
        val ivBg: RoundCornerImageView = itemView.findViewById(R.id.chat_iv_bg)
        val tvBgDesc: TextView = itemView.findViewById(R.id.chat_tv_bg_desc)
        val tvStatusDesc: TextView = itemView.findViewById(R.id.chat_tv_status_desc)
        val ivSelect: ImageView = itemView.findViewById(R.id.chat_iv_select)
        val viewFrontBorder: View = itemView.findViewById(R.id.chat_view_front_border)
        val viewFrontMask: View = itemView.findViewById(R.id.chat_view_front_mask)
    }

}

/*
 * Supplies the horizontal row of share targets in the role audio share dialog. Three parallel
 * arrays, read at the adapter position, hold each entry's icon, share type and label, and the
 * label count sets the item count. Binding sizes the item and fills its icon and text. It also
 * attaches tracking fields keyed by an id derived from the share type. A tap passes that type and
 * the constructor's share data to RoleShareUtil.voiceShare.
 */
package com.xx.reader.ugc.role.share

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import org.json.JSONException
import org.json.JSONObject

class RoleShareRecycleAdapter(
    private val activity: Activity,
    private val shareUrl: String?,
    private val imgUrl: String?, private val cvName: String?, private val roleName: String?,
    private val roleId: String?,
    private val audioId: Long?,
)
    : RecyclerView.Adapter<RoleShareRecycleAdapter.ShareItemViewHolder>() {

    /**
     * Share type codes passed to RoleShareUtil.voiceShare; onBindViewHolder also matches them to
     * pick the tracking id, so each code must stay distinct.
     */
    private var weiboShareType = 0   // 微博分享
    private val wechatFriendsType = 1
    private val wechatMomentsType = 2
    private val qqFriendsType = 3   //qq好友分享
    private val qqZoneType = 4 //qq空间
    private val copyLinkType = 6   //复制链接

    /**
     * iconResIds, shareTypes and labels are read at the same position, so they must keep the same
     * length and order; position 5, for example, is the copy-link icon, type 6 and its label.
     */
    private val iconResIds = arrayOf(
        R.drawable.ic_share_weibo, R.drawable.ic_share_wechat,
        R.drawable.ic_share_friend_circle,
        R.drawable.ic_share_qq, R.drawable.ic_share_qq_space, R.drawable.ic_copy_link
    )

    private val shareTypes = arrayOf(
        weiboShareType, wechatFriendsType, wechatMomentsType, qqFriendsType,
        qqZoneType, copyLinkType,
    )

    private val labels = arrayOf(
        "微博", "微信", "朋友圈", "QQ好友", "QQ空间",
        "复制链接",
    )

    /**
     * Item widths in pixels; the last item is 8 dp wider than the others.
     */
    private val itemWidth = YWCommonUtil.dpToPx(72f + 4f)
    private val lastItemWidth = YWCommonUtil.dpToPx(80f + 4f)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.reader_share_dialog_item, parent, false)
        return ShareItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return labels.size
    }

    override fun onBindViewHolder(holder: ShareItemViewHolder, position: Int) {
        // With six labels, positions 0 to 4 take itemWidth and position 5 takes lastItemWidth.
        if (position < labels.size - 1) {
            holder.rootView.layoutParams.width = itemWidth
        } else {
            holder.rootView.layoutParams.width = lastItemWidth
        }
        holder.iconText.text = labels[position]
        holder.icon.setImageResource(iconResIds[position])
        // Tracking id for this entry, chosen from its share type; every type in shareTypes has a
        // branch below, so the id is never left empty for the current arrays.
        var did = ""
        when (shareTypes[position]) {
            weiboShareType -> {
                did = "sina_weibo"
            }
            wechatFriendsType -> {
                did = "wechat_friends"
            }
            wechatMomentsType -> {
                did = "wechat_moments"
            }
            qqFriendsType -> {
                did = "qq_friends"
            }
            qqZoneType -> {
                did = "qq_zone"
            }
            copyLinkType -> {
                did = "copy_link"
            }
        }

        // Attaches tracking fields to the item view; x5 holds the role and audio ids as JSON text
        // built by buildShareExtra.
        StatisticsBinder.bindStatistical(holder.itemView) {
            it.put("pdid", "role_audio_share_window")
            it.put("dt", "button")
            it.put("did", did)
            it.put("x2", "3")
            it.put("x5", buildShareExtra(roleId, audioId))
        }
        // The listener uses the position captured at bind time to pick the share type, and it
        // starts the share before reporting the click.
        holder.itemView.setOnClickListener {
            RoleShareUtil.voiceShare(
                activity, shareTypes[position], shareUrl, imgUrl, cvName, roleName
            )
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * Looks up the views of reader_share_dialog_item once per holder; onBindViewHolder resets
     * rootView's width on every bind.
     */
    class ShareItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: ConstraintLayout = itemView.findViewById(R.id.xx_cl_share_root_view)
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.share_icon)
        val iconText: TextView = itemView.findViewById<TextView>(R.id.share_icon_text)
    }

    /**
     * 打点上报额外信息
     */
    fun buildShareExtra(roleId: String?, audioId: Long?): String {
        // A null roleId or audioId removes that key instead of storing null, so roleId "12" with a
        // null audioId gives {"role_id":"12"}.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("role_id", roleId)
            jsonObject.put("audio_id", audioId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

}

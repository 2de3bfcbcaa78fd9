/*
 * Shows medal icons in a RecyclerView, choosing a wide item layout once when the adapter is built
 * if the screen is at least 400dp wide. Each bound row loads its icon with Glide over a
 * placeholder. A tap runs the shared clickAction and then reports the click. The action takes no
 * medal, so every row triggers the same callback.
 */
package com.xx.reader.personalpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.statistics.EventTrackAgent
import com.tencent.rmonitor.common.logger.Logger
import com.xx.reader.R
import com.xx.reader.personalpage.bean.PersonalInfo
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil

class PersonalMedalAdapter(dataList: List<PersonalInfo.Medal>) :
    RecyclerView.Adapter<PersonalMedalAdapter.VH>() {
    /**
     * Outside code can read the list, but only the adapter itself could replace it.
     */
    var medals = dataList
        private set
    private var layoutResId = R.layout.xx_item_medal
    private var isWide = false;

    var clickAction: (() -> Unit)? = null

    init {
        // This is checked only in the constructor, so a later width change does not switch
        // layouts. For example, a 411dp screen gets xx_item_medal_wide and a 360dp screen keeps
        // xx_item_medal.
        if (YWDeviceUtil.getScreenWidthDp() >= 400) {
            Logger.i("XXRightTopCategoryAdapt", "屏幕宽度超过400dp")
            isWide = true
            layoutResId = R.layout.xx_item_medal_wide
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val medal = medals[position]
        // 夜间模式降低透明度
        if (NightModeUtil.isDarkMode()) {
            holder.iconView.alpha = 0.9f
        }
        Glide.with(holder.iconView).load(medal.medalIcon)
            .placeholder(YWResUtil.getDrawable2(holder.iconView.context,R.drawable.ic_medal_placeholder))
            .into(holder.iconView)
        // The listener is set again on every bind, so a recycled holder never keeps an older
        // listener.
        holder.itemView.setOnClickListener {
            clickAction?.invoke()
            EventTrackAgent.onClick(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context).inflate(
                layoutResId,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return medals.size
    }

    companion object

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.iv_medal)
        val container: ViewGroup = view.findViewById(R.id.vg_medal_container)
    }

}

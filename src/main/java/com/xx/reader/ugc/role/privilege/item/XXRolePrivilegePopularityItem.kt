/*
 * Shows a list of privilege items as a two-column grid inside one page-frame item. bindItem puts a
 * new adapter and grid manager on the embedded RecyclerView each time it is bound. The inner
 * adapter reads the outer `list` directly. Each cell's unlockStatus picks a badge image, and its
 * buttonStatus picks the button's colours, background, opacity and whether a tap opens the item's
 * qurl. The view holder looks up the cell's views once and exposes them through getters.
 */
package com.xx.reader.ugc.role.privilege.item

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.votedialogfragment.SpaceItemDecoration
import com.xx.reader.R
import com.xx.reader.ugc.role.privilege.bean.PrivilegeItem
import com.ixlefen.baseutil.YWResUtil

/**
 * The same list is passed to the base item and kept as a property, because the inner adapter reads
 * it by position when binding cells.
 */
class XXRolePrivilegePopularityItem(val list: List<PrivilegeItem>) : BaseCommonViewBindItem<List<PrivilegeItem>>(list) {
    override fun getLayoutId(): Int {
        return R.layout.xx_role_privilege_popularity_item
    }

    /**
     * Every bind replaces the adapter and layout manager. The decoration is not replaced, because
     * a RecyclerView keeps its decorations across binds. Returns true unconditionally.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        (holder.getView(R.id.role_privilege_popularity_recycler) as RecyclerView).apply {
            adapter = PopularityListAdapter(activity)
            layoutManager = GridLayoutManager(activity, 2)
            // Without this check, each rebind would stack another 12dp spacing decoration and the
            // gaps between cells would keep growing.
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    SpaceItemDecoration(
                        YWResUtil.getDimensionPixelOffset2(
                            activity, R.dimen.common_dp_12
                        ), 2
                    )
                )
            }
        }
        return true
    }

    /**
     * Declared inner so it can read the outer `list`. The activity is kept as the context for
     * opening qurl links.
     */
    inner class PopularityListAdapter(private val activity: Activity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return list.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.xx_role_privilege_popularity_single_item,
                parent,
                false
            )
            return PopularityViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PopularityViewHolder) {
                // Status 1 shows the unlocked badge, 2 shows the unlocked-by-official badge, and
                // anything else, including null, hides it. Every branch sets visibility because
                // holders are recycled and could otherwise keep a badge from an earlier row.
                when (list[position].unlockStatus) {
                    1 -> {
                        holder.getImage()?.setImageResource(R.drawable.xx_ic_popularity_single_item_unlock)
                        holder.getImage()?.visibility = View.VISIBLE
                    }
                    2 -> {
                        holder.getImage()
                            ?.setImageResource(R.drawable.xx_ic_popularity_single_item_unlock_by_official)
                        holder.getImage()?.visibility = View.VISIBLE
                    }
                    else -> {
                        holder.getImage()?.visibility = View.GONE
                    }
                }

                holder.getMinValue2()?.typeface = Utility.getTypeface("100", true)
                // A null minValue is shown as a formatted 0.
                holder.getMinValue2()?.text = StringFormatUtil.formatNumber(list[position].minValue ?: 0)
                holder.getTitle2()?.text = list[position].title
                holder.getButton()?.text = list[position].buttonText

                // Every branch resets the text colour, background, alpha and click listener. A
                // recycled cell that was status 3 would otherwise stay clickable or keep 40%
                // opacity. Status 1 looks like the active style at 0.4 alpha but is not clickable.
                // Status 2 has no background. Status 3 is the only clickable state. Any other
                // value gets the disabled surface.
                when (list[position].buttonStatus) {
                    1 -> {
                        holder.getButton()?.setTextColor(
                            YWResUtil.getColor(
                                holder.itemView.context,
                                R.color.primary_content_on_emphasis
                            )
                        )
                        holder.getButton()?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary0)
                        holder.getButton()?.alpha = 0.4F
                        holder.getButton()?.setOnClickListener(null)
                    }
                    2 -> {
                        holder.getButton()?.setTextColor(
                            YWResUtil.getColor(
                                holder.itemView.context,
                                R.color.disabled_content
                            )
                        )
                        holder.getButton()?.setBackgroundResource(0)
                        holder.getButton()?.alpha = 1F
                        holder.getButton()?.setOnClickListener(null)
                    }
                    3 -> {
                        holder.getButton()?.setTextColor(
                            YWResUtil.getColor(
                                holder.itemView.context,
                                R.color.primary_content_on_emphasis
                            )
                        )
                        holder.getButton()?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary0)
                        holder.getButton()?.alpha = 1F
                        // An exception while opening the qurl is printed and swallowed, so the
                        // click is still reported to EventTrackAgent.
                        holder.getButton()?.setOnClickListener {
                            try {
                                URLCenter.excuteURL(activity, list[position].qurl)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            EventTrackAgent.onClick(it)
                        }
                        // Statistics are bound only in the clickable state. A null did is passed
                        // as an empty string.
                        StatisticsBinder.bindStatistical(
                            holder.getButton(),
                            AppStaticButtonStat(list[position].did ?: "")
                        )
                    }
                    else -> {
                        holder.getButton()?.setTextColor(
                            YWResUtil.getColor(
                                holder.itemView.context,
                                R.color.disabled_content
                            )
                        )
                        holder.getButton()
                            ?.setBackgroundResource(R.drawable.shape_round_solid_r8_disabled_surface)
                        holder.getButton()?.alpha = 1F
                        holder.getButton()?.setOnClickListener(null)
                    }
                }
            }
        }
    }

    /**
     * Finds each view once when the holder is created. Each field stays null if the inflated
     * layout lacks that id, which is why every caller uses safe calls.
     */
    inner class PopularityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var imageView: ImageView? = itemView.findViewById(R.id.popularity_single_item_img)
        private var minValueView: TextView? =
            itemView.findViewById(R.id.popularity_single_item_min_value)
        private var titleView: TextView? = itemView.findViewById(R.id.popularity_single_item_title)
        private var buttonView: TextView? = itemView.findViewById(R.id.popularity_single_item_btn)

        fun getImage(): ImageView? = imageView

        fun getButton(): TextView? = buttonView

        fun getMinValue2(): TextView? = minValueView

        fun getTitle2(): TextView? = titleView
    }
}

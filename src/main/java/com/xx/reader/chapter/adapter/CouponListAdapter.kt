/*
 * Lists coupons in two groups, each under a count header. Position 0 heads the available coupons
 * at 1..A, and position A + 1 heads the unavailable ones that follow it. Available rows carry a
 * statistics tag and a click handler. A tap reports the coupon to the item-click listener, moves
 * the selected flag to it and rebinds the available range so the highlight follows. Unavailable
 * rows are drawn disabled and show their reasons. The list setters only copy data, so the caller
 * must notify the adapter after using them.
 */
package com.xx.reader.chapter.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.api.bean.CouponListModel
import com.xx.reader.api.listener.IOnItemClickListener
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.baseutil.YWResUtil
import org.json.JSONException
import org.json.JSONObject

class CouponListAdapter(private val context: Context, private val bookId:String?,private val cid:Long?):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object

    /**
     * These occupy positions 1 to availableCoupons.size, and their selected flags are rewritten on
     * each tap.
     */
    private val availableCoupons: MutableList<CouponListModel.CouponModel> = mutableListOf()
    /**
     * These are drawn after the second header, from position availableCoupons.size + 2 onward.
     */
    private val unavailableCoupons: MutableList<CouponListModel.CouponModel> = mutableListOf()
    private var itemClickListener: IOnItemClickListener<CouponListModel.CouponModel>? = null

    /**
     * A null list leaves the current coupons in place, and neither list setter notifies the
     * adapter.
     */
    fun setAvailableCoupons(list: List<CouponListModel.CouponModel>?) {
        list?.let {
            availableCoupons.clear()
            availableCoupons.addAll(it)
        }
    }

    fun setUnavailableCoupons(list: List<CouponListModel.CouponModel>?) {
        list?.let {
            unavailableCoupons.clear()
            unavailableCoupons.addAll(it)
        }
    }

    /**
     * Both headers are counted even when a group is empty. For example, 2 available and 3
     * unavailable coupons give 7 rows: header 0, coupons 1-2, header 3 and coupons 4-6.
     */
    override fun getItemCount(): Int {
        return availableCoupons.size + unavailableCoupons.size + 2
    }

    // Headers sit at position 0 and right after the available coupons
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == availableCoupons.size + 1) 1 else 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = if (viewType == 1) {
            ItemTypeHolder1(LayoutInflater.from(context).inflate(R.layout.coupon_item_type_1,parent,false))
        } else {
            ItemTypeHolder2(LayoutInflater.from(context).inflate(R.layout.coupon_item_type_2,parent,false))
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            (holder as ItemTypeHolder1).apply {
                // Both headers share the type-1 holder, so each bind sets visibility and size
                // explicitly. An empty group collapses its header to zero size rather than
                // removing the position.
                if(position == 0) {
                    if (availableCoupons.size > 0) {
                        setViewShown(true,holder.itemView)
                        holder.countView.text = "${availableCoupons.size}张可用优惠券"
                    } else {
                        setViewShown(false,holder.itemView)
                    }
                } else {
                    if (unavailableCoupons.size > 0) {
                        setViewShown(true,holder.itemView)
                        holder.countView.text = "${unavailableCoupons.size}张不可用优惠券"
                    } else {
                        setViewShown(false,holder.itemView)
                    }
                }
            }
        } else {
            (holder as ItemTypeHolder2).apply {
                // Positions up to availableCoupons.size belong to available coupons, at index
                // position - 1.
                if (position in 1..availableCoupons.size) {
                    YWCollectionUtil.getOrNull(availableCoupons,position - 1).let {couponModel ->
                        holder.bind(couponModel,true)
                        // The check type is read at bind time: a coupon already selected logs
                        // "cancelcheck", any other logs "check". The rebind after a tap refreshes
                        // it.
                        val couponStat = AppStaticButtonStat("choose", buildStatJson(bookId, cid, couponModel?.id, if (couponModel?.selected == true) "cancelcheck" else "check"))
                        StatisticsBinder.bindStatistical(holder.itemView, couponStat)
                        // Only available rows get a click handler, and the handler passes along
                        // the coupon bound at this position.
                        holder.itemView.setOnClickListener {view ->
                            onCouponClick(couponModel,view)
                        }
                    }
                } else {
                    // This index skips the available rows and both headers, so with 2 available
                    // coupons, position 4 maps to index 0.
                    YWCollectionUtil.getOrNull(unavailableCoupons,position - availableCoupons.size - 2).let {couponModel ->
                        holder.bind(couponModel,false)
                    }
                }
            }
        }
    }

    /**
     * Builds the payload for the "choose" statistic. org.json drops a key whose value is null, and
     * a JSONException is only logged, so the returned string holds whatever was put before it.
     */
    private fun buildStatJson(bid:String?,ccid:Long?,couponid:String?,checktype:String?):String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("bid", bid)
            jsonObj.put("ccid", ccid)
            jsonObj.put("couponid", couponid)
            jsonObj.put("checktype", checktype)
        }catch (e: JSONException) {
            Logger.w("CouponListAdapter", "buildX5Json failed.")
        }
        return jsonObj.toString()
    }

    /**
     * The listener hears about the tap before the flags change. Each available coupon is then
     * marked selected only if its id equals the tapped one, so tapping the selected coupon keeps
     * it selected. The range notify rebinds exactly positions 1..A, leaving the headers and
     * unavailable rows alone.
     */
    private fun onCouponClick(couponModel: CouponListModel.CouponModel?, view: View) {
        itemClickListener?.onItemClick(couponModel)
        for (item in availableCoupons) {
            item.selected = item.id == couponModel?.id
        }
        notifyItemRangeChanged(1,availableCoupons.size)
        EventTrackAgent.onClick(view)
    }

    fun setItemClickListener(listener: IOnItemClickListener<CouponListModel.CouponModel>?) {
        itemClickListener = listener
    }

    /**
     * Hiding zeroes the layout size as well as setting GONE, and showing restores wrap-content
     * height and full width. Assigning layoutParams back is what applies the new size.
     */
    private fun setViewShown(shown: Boolean,view: View) {
        val params = view.layoutParams
        if (shown) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.visibility = View.VISIBLE
        } else {
            params.height = 0
            params.width = 0
            view.visibility = View.GONE
        }
        view.layoutParams = params
    }

    class ItemTypeHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countView = itemView.findViewById<TextView>(R.id.tv_coupon_count)
    }

    class ItemTypeHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView = itemView.findViewById<TextView>(R.id.tv_coupon_name)
        private val timeView = itemView.findViewById<TextView>(R.id.tv_coupon_time)
        private val selectView = itemView.findViewById<ImageView>(R.id.iv_coupon_select)
        private val valueView = itemView.findViewById<TextView>(R.id.tv_coupon_value)
        private val limitView = itemView.findViewById<TextView>(R.id.tv_coupon_limit)
        private val desView = itemView.findViewById<TextView>(R.id.tv_coupon_des)
        private val reasonLayout = itemView.findViewById<RelativeLayout>(R.id.rl_reason)
        private val reasonView = itemView.findViewById<TextView>(R.id.tv_reason_value)

        /**
         * A null model leaves the holder unchanged. The enabled state is reset first because the
         * unavailable branch disables these views and holders are reused across rows.
         */
        fun bind(model: CouponListModel.CouponModel?, available: Boolean) {
            model?.let {
                selectView.isEnabled = true
                itemView.isEnabled = true
                if(it.selected) {
                    selectView.setImageResource(R.drawable.coupon_selected)
                    itemView.setBackgroundResource(R.drawable.coupon_list_item_selected_bg)
                } else {
                    itemView.setBackgroundResource(R.drawable.coupon_list_item_unselected_bg)
                    selectView.setImageResource(R.drawable.coupon_unselected)
                }
                nameView.text = it.name
                // A missing timestamp becomes an empty string, so one side of the dash in the
                // validity text can be blank.
                val startTime = it.startTime?.let { DateTimeUtil.stamp2Time(DateTimeUtil.sdf9, it) } ?: ""
                val endTime = it.endTime?.let { DateTimeUtil.stamp2Time(DateTimeUtil.sdf9, it) } ?: ""
                timeView.text = "有效期 ${startTime}-${endTime}"
                // Type 1 shows the free-reading label in place of a spending threshold.
                if (it.type == 1) {
                    limitView.text = "免费畅读"
                } else {
                    limitView.text = "满${it.thresHold}可用"
                }
                val sb = SpannableStringBuilder()
                // Discount coupons show the amount at twice the text size followed by a
                // normal-size "币". The span is set before appending and is exclusive, so discount
                // 5 gives "5币" with only "5" enlarged. Other coupons show the period enlarged,
                // followed by the unit from getPeriodTimeUnit.
                if (it.type == CouponListModel.CouponModel.getDiscountType()) {
                    val value = it.discount.toString()
                    sb.append(value)
                    sb.setSpan(RelativeSizeSpan(2f),0,sb.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sb.append("币")
                    valueView.text = sb
                } else {
                    val timeDes = CouponListModel.CouponModel.getPeriodTimeUnit(it.periodTimeType)
                    sb.append(it.period.toString())
                    sb.setSpan(RelativeSizeSpan(2f),0,sb.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sb.append(timeDes)
                    valueView.text = sb
                }
                if (available) {
                    val mainColor = YWResUtil.getColor(itemView.context, R.color.neutral_content)
                    val subColor = YWResUtil.getColor(itemView.context, R.color.neutral_content_medium_p48)
                    val valueColor = YWResUtil.getColor(itemView.context,R.color.upsell_content)
                    desView.isVisible = true
                    reasonLayout.isGone = true
                    nameView.setTextColor(mainColor)
                    timeView.setTextColor(subColor)
                    limitView.setTextColor(subColor)
                    valueView.setTextColor(valueColor)
                    val desSB = StringBuilder()
                    // Descriptions are joined one per line and the trailing newline is removed
                    // afterwards, and a null list leaves the text empty.
                    it.descs?.forEach {
                        desSB.append(it)
                        desSB.append("\n")
                    }
                    desView.setTextColor(subColor)
                    desView.text = desSB.removeSuffix("\n")
                } else {
                    // The background still follows the selected flag set above; only the check
                    // icon switches to the disabled one.
                    selectView.isEnabled = false
                    itemView.isEnabled = false
                    selectView.setImageResource(R.drawable.ic_circle_disabled_checkbox)
                    val disableColor = YWResUtil.getColor(itemView.context,R.color.disabled_content)
                    nameView.setTextColor(disableColor)
                    valueView.setTextColor(disableColor)
                    limitView.setTextColor(disableColor)
                    timeView.setTextColor(disableColor)
                    valueView.setTextColor(disableColor)
                    desView.isGone = true
                    reasonLayout.isVisible = true
                    val reasonSB = StringBuilder()
                    // Reasons are joined one per line the same way, with no trailing newline.
                    it.unavailableReason?.forEach {
                        reasonSB.append(it)
                        reasonSB.append("\n")
                    }
                    val reasonStr = reasonSB.removeSuffix("\n")
                    reasonView.text = reasonStr
                }
            }
        }
    }
}

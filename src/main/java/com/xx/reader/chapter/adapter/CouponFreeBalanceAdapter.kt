/*
 * Lays out a balance-deduction sheet in a RecyclerView: four fixed rows come first, then one row
 * per chapter. The setters only store the header, subtitle, footer, balance, deductible and
 * chapter list, and none of them notifies the adapter, so the caller must signal a data change
 * after setting them. getItemViewType maps positions 0, 2 and 3 to plain text rows, position 1 to
 * the balance line and every later position to a chapter. onCreateViewHolder and onBindViewHolder
 * follow that same mapping to pick the layout and the data.
 */
package com.xx.reader.chapter.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.utils.Utility
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan
import com.xx.reader.R
import com.xx.reader.api.bean.CouponFreeBalanceModel
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha

class CouponFreeBalanceAdapter(private val context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Chapter i is drawn at position i + 4, and this list is only replaced through setChapters.
     */
    private val chapters:MutableList<CouponFreeBalanceModel.ChapterModel> = mutableListOf()
    private var headerText:String? = null
    private var subtitleText:String? = null
    private var footerText:String? = null
    private var deductible:Int? = null
    private var balance:Int? = null

    fun setFooterText(txt:String?) {
        this.footerText = txt
    }

    fun setBalance(count:Int?) {
        this.balance = count
    }

    fun setHeaderText(txt:String?) {
        this.headerText = txt
    }

    fun setDeductible(count:Int?) {
        this.deductible = count
    }

    fun setSubtitleText(txt:String?) {
        this.subtitleText = txt
    }

    /**
     * A null list keeps the current chapters, while an empty list clears them.
     */
    fun setChapters(list:List<CouponFreeBalanceModel.ChapterModel>?) {
        list?.let {
            chapters.clear()
            chapters.addAll(it)
        }
    }

    /**
     * The header, balance, footer and subtitle rows are always counted, so an empty chapter list
     * still yields 4 rows.
     */
    override fun getItemCount()= chapters.size + 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when(viewType) {
            1 -> ItemTypeHolder1(LayoutInflater.from(context).inflate(R.layout.coupon_free_balance_item_type_1,parent,false))
            2 -> ItemTypeHolder2(LayoutInflater.from(context).inflate(R.layout.coupon_free_balance_item_type_2,parent,false))
            else -> ItemTypeHolder3(LayoutInflater.from(context).inflate(R.layout.coupon_free_balance_item_type_3,parent,false))
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            (holder as ItemTypeHolder1).apply {
                // Position 0 shows the header, 2 the footer and 3 the subtitle; position 1 never
                // reaches this branch because it is type 2.
                when(position) {
                    0 -> descView.text = headerText.toString()
                    2 -> descView.text = footerText.toString()
                    else -> descView.text = subtitleText.toString()
                }
                ResourcesCompat.getColor(context.resources,R.color.neutral_content_medium,null).adjustColorAlpha(0.48f).apply {
                    descView.setTextColor(this)
                }
            }
        } else if (getItemViewType(position) == 2) {
            (holder as ItemTypeHolder2).apply {
                val sb = SpannableStringBuilder()
                // The lead-in before the balance is 4 characters and the text from the balance's
                // end to the deductible is 8 characters, which gives the 4 and 12 offsets below.
                // The lengths come from the same toString as the concatenation, so they stay in
                // step with the text.
                sb.append("账户剩余" + balance + "赠币，本次可抵扣" + deductible + "币")
                // Offsets follow the fixed text around the balance and deductible amounts
                sb.setSpan(ForegroundColorSpan(YWResUtil.getColor(context,R.color.upsell_content)),4,balance.toString().length +6,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                // For example, balance 150 and deductible 30 give "账户剩余150赠币，本次可抵扣30币". The colour
                // span above covers 4..9 ("150赠币"), while this typeface covers only 4..7, the
                // digits.
                sb.setSpan(CustomTypefaceSpan(Utility.getTypeface("100", true)),4,balance.toString().length + 4,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // In that example the deductible starts at 3 + 12 = 15. The colour runs to 18 to
                // take in the trailing "币", while the typeface below stops at 17.
                sb.setSpan(ForegroundColorSpan(YWResUtil.getColor(context,R.color.upsell_content)),balance.toString().length + 12,balance.toString().length+ 13 + deductible.toString().length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                sb.setSpan(CustomTypefaceSpan(Utility.getTypeface("100", true)),balance.toString().length + 12,balance.toString().length + 12+ deductible.toString().length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                balanceView.text = sb
            }
        } else {
            (holder as ItemTypeHolder3).apply {
                // Chapter rows map back to list index position - 4, and an index out of range
                // leaves the holder unchanged. The shape depends on where the row sits in the
                // group. A lone chapter gets the full card. The first chapter gets the top piece
                // with no bottom padding, and the last (position chapters.size + 3) gets the
                // bottom piece with no top padding. Any others get the middle piece. With 3
                // chapters, positions 4, 5 and 6 get top, middle and bottom.
                YWCollectionUtil.getOrNull(chapters,position - 4)?.let { m ->
                    if (chapters.size == 1) {
                        itemLayout.background = YWResUtil.getDrawable2(context,R.drawable.bg_coupon_recent_chapter_one)
                        itemLayout.setPadding(YWCommonUtil.dpToPx(12F),YWCommonUtil.dpToPx(12F),YWCommonUtil.dpToPx(12F),YWCommonUtil.dpToPx(12F))
                    } else if (position == 4) {
                        itemLayout.background = YWResUtil.getDrawable2(context,R.drawable.bg_coupon_recent_chapter_top)
                        itemLayout.setPadding(YWCommonUtil.dpToPx(12F),YWCommonUtil.dpToPx(12F),YWCommonUtil.dpToPx(12F),0)
                    } else if (position == chapters.size + 3) {
                        itemLayout.background = YWResUtil.getDrawable2(context,R.drawable.bg_coupon_recent_chapter_bottom)
                        itemLayout.setPadding(YWCommonUtil.dpToPx(12F),0,YWCommonUtil.dpToPx(12F),YWCommonUtil.dpToPx(12F))
                    } else {
                        itemLayout.background = YWResUtil.getDrawable2(context,R.drawable.bg_coupon_recent_chapter)
                        itemLayout.setPadding(YWCommonUtil.dpToPx(12F),YWCommonUtil.dpToPx(12F),YWCommonUtil.dpToPx(12F),YWCommonUtil.dpToPx(12F))
                    }
                    nameView.text = m.name
                    remainView.text = m.remainStr.toString()
                    ResourcesCompat.getColor(context.resources,R.color.neutral_content_medium,null).adjustColorAlpha(0.48f).apply {
                        remainView.setTextColor(this)
                    }
                    costView.text = "${m.cost}币"
                    ResourcesCompat.getColor(context.resources,R.color.neutral_content_medium,null).adjustColorAlpha(0.48f).apply {
                        costView.setTextColor(this)
                    }
                }
            }
        }
    }

    /**
     * Every position from 4 on is a chapter row, however many chapters exist.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> 1
            1 -> 2
            2 -> 1
            3 -> 1
            else -> 3
        }
    }

    class ItemTypeHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val descView = itemView.findViewById<TextView>(R.id.tv_free_balance_des)
    }

    class ItemTypeHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val balanceView = itemView.findViewById<TextView>(R.id.tv_free_balance)
    }

    /**
     * Holds the chapter name, the remaining text, the cost, and the container whose background and
     * padding are set per position when the row is bound.
     */
    class ItemTypeHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_chapter_name)
        val remainView = itemView.findViewById<TextView>(R.id.tv_chapter_time)
        val costView = itemView.findViewById<TextView>(R.id.tv_chapter_cost)
        val itemLayout = itemView.findViewById<RelativeLayout>(R.id.rl_free_balance_item)
    }
}

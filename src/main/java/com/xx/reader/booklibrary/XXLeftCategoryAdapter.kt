/*
 * Shows categories as rows, each with a name and an end icon, and marks checked categories as
 * selected and bold. The list is a nullable reference replaced through setCategories, and
 * onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and bindCategory. Tapping
 * a row passes that row's category to onCategoryClickListener and then reports the click to
 * EventTrackAgent; each bound row also carries a "classify" statistic.
 */
package com.xx.reader.booklibrary

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXLeftBookLibCategoryResp

class XXLeftCategoryAdapter(private var categories: List<XXLeftBookLibCategoryResp.Category>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Runs with the tapped category before the click is tracked; while it is null, taps are only
     * tracked.
     */
    var onCategoryClickListener: ((XXLeftBookLibCategoryResp.Category) -> Unit)? = null
    private val tag = "XXLeftCategoryAdapter"

    /**
     * Only swaps the reference and does not notify RecyclerView, so the caller must call a notify
     * method afterwards for the rows to redraw.
     */
    fun setCategories(categories: List<XXLeftBookLibCategoryResp.Category>?) {
        this.categories = categories
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindCategory(holder as VH, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.xx_item_left_category, parent, false)
        return VH(view)
    }
    fun bindCategory(holder: VH, position: Int) {
        categories?.let { categories ->
            categories[position]?.let { category ->
                holder.nameView.text = category.name
                // Both branches set all three properties because a recycled holder keeps the state
                // of its previous row; without the else branch, an unchecked row could stay bold
                // and selected.
                if (category.checked) {
                    holder.nameView.isSelected = true
                    holder.nameView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    holder.endIconView.isSelected = true
                } else {
                    holder.nameView.isSelected = false
                    holder.nameView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    holder.endIconView.isSelected = false
                }
                holder.itemView.setOnClickListener {
                    onCategoryClickListener?.invoke(category)
                    EventTrackAgent.onClick(it)
                }
                // Attaches a "classify" statistic whose JSON body is built from category.name, so
                // a category named Fantasy gives {"classify_name":"Fantasy"}.
                StatisticsBinder.bind(
                    holder.itemView,
                    AppStaticButtonStat("classify", "{\"classify_name\":\"${category.name}\"}")
                )
            }
        }
    }
    override fun getItemCount(): Int {
        // A null list counts as zero rows, so bindCategory is never asked to read from it.
        return categories.let {
            if(it == null) 0 else it.size
        }
    }
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.xx_tv_category_name)
        val endIconView : ImageView = itemView.findViewById(R.id.xx_iv_end)
    }
}

/*
 * Shows one row per label class, with a title, an optional leading icon, a trailing text and icon,
 * and a nested grid. Icons load the dark or light URL according to NightModeUtil at bind time. Row
 * 0 can instead show the first label class's category list in a six-span grid through
 * XXRightNewTagInnerAdapter, with the title container hidden. Otherwise the row shows its tag list
 * three per line through XXRightInnerTagAdapter, and tapping the trailing text or icon asks
 * OnItemRefreshListener to refresh that row. setLabelClasses swaps the list without notifying, so
 * rows change only once the adapter is notified.
 */
package com.xx.reader.booklibrary.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXBookLibRightTagResp
import com.xx.reader.widget.NoScrollGridLayout
import com.ixlefen.component.imageloader.YWImageLoader

class XXRightCategoryAdapter(
    val context: Context,
    var scope: LifecycleCoroutineScope?,
    private var labelClasses: List<XXBookLibRightTagResp.LabelClass>?,
    private val refreshListener: OnItemRefreshListener?
) :
    RecyclerView.Adapter<XXRightCategoryAdapter.VH>() {

    /**
     * Returns the list held now, either the one setLabelClasses last set or the constructor's.
     */
    fun getLabelClasses(): List<XXBookLibRightTagResp.LabelClass>? {
        return labelClasses
    }

    /**
     * Inflating with the parent and false gives the row its layout params without attaching it;
     * RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context).inflate(R.layout.xx_item_right_category, parent, false)
        )
    }


    override fun onBindViewHolder(holder: VH, position: Int) {
        // Guards against a position beyond the current list, which can occur because
        // setLabelClasses may swap in a shorter list without a notify.
        if (position < (labelClasses?.size ?: 0)) {
            labelClasses?.get(position)?.apply {
                holder.titleView.text = name
                // The icon is hidden only when both URLs are empty; otherwise the URL matching the
                // current night mode is loaded.
                if (TextUtils.isEmpty(img) && TextUtils.isEmpty(darkImg)) {
                    holder.firstIcon.visibility = View.GONE
                } else {
                    holder.firstIcon.visibility = View.VISIBLE
                    if (NightModeUtil.isDarkMode()) {
                        YWImageLoader.displayImage(holder.firstIcon, darkImg)
                    } else {
                        YWImageLoader.displayImage(holder.firstIcon, img)
                    }
                }
                // With change null, the trailing text is set to null, which a TextView shows as
                // empty.
                holder.endText.text = change?.name
                if (TextUtils.isEmpty(change?.icon) && TextUtils.isEmpty(change?.darkIcon)) {
                    holder.secondIcon.visibility = View.GONE
                } else {
                    holder.secondIcon.visibility = View.VISIBLE
                    if (NightModeUtil.isDarkMode()) {
                        YWImageLoader.displayImage(holder.secondIcon, change?.darkIcon)
                    } else {
                        YWImageLoader.displayImage(holder.secondIcon, change?.icon)
                    }
                }
                val tags: List<XXBookLibRightTagResp.LabelClass.Tag>? = tagInfoList
                // Three columns by default; the category branch below replaces this manager.
                holder.innerTagList.layoutManager = NoScrollGridLayout(context, 3, RecyclerView.VERTICAL, false)

                // 只有第一个 LabelClass 的分类数据会被展示
                val categoryLabelClass = labelClasses?.get(0)
                // At position 0, categoryLabelClass is this same row, so only row 0 can take the
                // category branch.
                val category = if (position == 0) categoryLabelClass?.category else null

                if (!category?.categoryList.isNullOrEmpty()) {
                    // The category grid replaces the title row, and this branch sets no refresh
                    // click listeners.
                    holder.titleContainer.visibility = View.GONE
                    holder.innerTagList.visibility = View.VISIBLE
                    holder.innerTagList.layoutManager =
                        NoScrollGridLayout(context, 6, RecyclerView.VERTICAL, false).apply {
                            // Spans are out of six. An entry whose cbid is non-empty and not "0"
                            // takes 3, so two fit per line; any other entry, or a position past
                            // the list, takes 2, so three fit. Example: cbids "12", "0" and ""
                            // give spans 3, 2, 2.
                            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int {
                                    return if ((position < (category?.categoryList?.size ?: 0)) && !TextUtils.isEmpty(
                                            category?.categoryList?.get(position)?.cbid
                                        ) && category?.categoryList?.get(position)?.cbid != "0"
                                    ) 3 else 2
                                }
                            }
                        }
                    // A new inner adapter is created on every bind of this row.
                    val adapter = XXRightNewTagInnerAdapter(context, category?.categoryList)
                    holder.innerTagList.adapter = adapter
                } else {
                    holder.titleContainer.visibility = View.VISIBLE
                    // A non-empty tag list gets a fresh XXRightInnerTagAdapter; an empty or null
                    // list is handed to the existing adapter, if that is an
                    // XXRightInnerTagAdapter, and the grid is redrawn.
                    if (!tags.isNullOrEmpty()) {
                        holder.innerTagList.visibility = View.VISIBLE
                        val adapter = XXRightInnerTagAdapter(context, tags)
                        holder.innerTagList.adapter = adapter
                    } else {
                        (holder.innerTagList.adapter as? XXRightInnerTagAdapter)?.apply {
                            setTags(tags)
                            notifyDataSetChanged()
                        }
                    }
                    // The position is captured at bind time, while the name is read from whatever
                    // list is current at click time.
                    holder.endText.setOnClickListener {
                        refreshListener?.onItemRefresh(position, labelClasses?.get(position)?.name)
                        EventTrackAgent.onClick(it)
                    }

                    // The trailing icon triggers the same refresh as the trailing text.
                    holder.secondIcon.setOnClickListener {
                        refreshListener?.onItemRefresh(position, labelClasses?.get(position)?.name)
                        EventTrackAgent.onClick(it)
                    }
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return labelClasses?.size ?: 0
    }

    /**
     * Each position has its own view type, so RecyclerView recycles a holder only into the
     * position it was created for.
     */
    override fun getItemViewType(position: Int): Int = position

    fun setLabelClasses(labelClasses: List<XXBookLibRightTagResp.LabelClass>?) {
        this.labelClasses = labelClasses
    }


    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.xx_tv_right_category_name)
        val titleContainer: ConstraintLayout = itemView.findViewById(R.id.xx_tv_right_category_name_container)
        val innerTagList: RecyclerView = itemView.findViewById(R.id.xx_rv_inner_tags)
        val firstIcon: ImageView = itemView.findViewById(R.id.xx_iv_right_category_first_icon)
        val endText: TextView = itemView.findViewById(R.id.xx_tv_right_category_end)
        val secondIcon: ImageView = itemView.findViewById(R.id.xx_iv_right_category_second_icon)
    }

    /**
     * itemType receives the label class name of the tapped row.
     */
    interface OnItemRefreshListener {
        fun onItemRefresh(position: Int, itemType: String?)
    }
}

/*
 * Shows label classes as rows, each with a heading and a nested three-column grid of tags drawn by
 * XXRightInnerTagAdapter. The outer list is a nullable reference replaced through setLabelClasses.
 * On bind, a holder gets a new inner adapter the first time it receives tags. Later binds pass the
 * new tags to the adapter the holder already has, so inner adapters are reused as holders are
 * recycled.
 */
package com.xx.reader.booklibrary

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXBookLibRightTagResp
import com.xx.reader.widget.NoScrollGridLayout

class XXRightCategoryAdapter(
    private val context: Context,
    private var labelClasses: List<XXBookLibRightTagResp.LabelClass>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        bindLabelClass(holder as VH, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    /**
     * Only swaps the reference and does not notify this adapter, so the caller must notify it for
     * the rows to change.
     */
    fun setLabelClasses(labelClasses: List<XXBookLibRightTagResp.LabelClass>?) {
        this.labelClasses = labelClasses
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.xx_item_right_category, parent, false)
        return VH(view)
    }

    fun bindLabelClass(holder: VH, position: Int) {
        labelClasses?.let { labelClasses ->
            labelClasses[position]?.let { labelClass ->
                holder.nameView.text = labelClass.name
                val tags = labelClass.tagInfoList
                // A holder without an inner adapter gets a new NoScrollGridLayout here, but the
                // adapter is created only when tags exist. A holder first bound with null or empty
                // tags therefore comes back to this branch on its next bind.
                if(holder.innerTagsView.adapter == null){
                    holder.innerTagsView.layoutManager  = NoScrollGridLayout(context,3,GridLayoutManager.VERTICAL,false)
                    if (tags != null && tags.isNotEmpty()) {
                        // This is the only place the visibility of the grid is set, and it is only
                        // ever set to VISIBLE.
                        holder.innerTagsView.visibility = View.VISIBLE
                        val adapter = XXRightInnerTagAdapter(context, tags)
                        holder.innerTagsView.adapter = adapter
                    }
                }else {
                    // Reuses the holder's inner adapter by swapping its list and calling
                    // notifyDataSetChanged, which redraws every tag without comparing the old and
                    // new lists. Null tags leave the grid with zero items.
                    val adapter = holder.innerTagsView.adapter  as XXRightInnerTagAdapter?
                    adapter?.setTags(tags)
                    adapter?.notifyDataSetChanged()
                }

            }
        }
    }

    /**
     * A null list counts as zero rows, so bindLabelClass is never called against it.
     */
    override fun getItemCount(): Int {
        return labelClasses.let {
            if (it == null) 0 else it.size
        }
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.xx_tv_right_category_name)
        val innerTagsView: RecyclerView = itemView.findViewById(R.id.xx_rv_inner_tags)
    }

    companion object
}

/*
 * Lists second-level tags. The entry at position 0 acts as a back item, showing an arrow in place
 * of its name. Taps report both the position and the tag through onTagClickAction, so the caller
 * can tell the back entry from real tags. The list is a public var, and setting it triggers no
 * notify, so the caller must refresh the view.
 */
package com.xx.reader.ugc.bookclub.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.xx.reader.ugc.bookclub.bean.TopicType

class TopicTypeSecondLevelAdapter : RecyclerView.Adapter<TopicTypeSecondLevelAdapter.VH>() {

    companion object

    var tags: List<TopicType.SecondLevelTag?>? = null
    var onTagClickAction: ((Int, TopicType.SecondLevelTag) -> Unit)? = null

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A null tag returns early and leaves the recycled row as it was.
        val t = tags?.get(position) ?: return
        holder.nameView.text = t.tagName
        holder.rootView.isSelected = t.selected
        holder.nameView.isSelected = t.selected
        // Both branches set both views, because a recycled row may have been the back entry
        // before.
        if (position == 0) {
            // INVISIBLE rather than GONE keeps the name's space, so the back row has the same
            // width as a tag row with that text.
            holder.nameView.visibility = View.INVISIBLE
            holder.backArrowView.visibility = View.VISIBLE
        } else {
            holder.nameView.visibility = View.VISIBLE
            holder.backArrowView.visibility = View.GONE
        }

        holder.itemView.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onDebouncedClick(v: View?) {
                // The position is captured at bind time, so 0 marks the back entry for the
                // callback.
                onTagClickAction?.invoke(position, t)
            }
        })

        val paramMap = HashMap<String, String>()
        paramMap["tag_name"] = t.tagName ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.xx_item_topic_type_second_level, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return tags?.size ?: 0
    }

    /**
     * Holds the root, name and back-arrow views from xx_item_topic_type_second_level, looked up
     * once per created view.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: RelativeLayout = view.findViewById(R.id.xx_root_view)
        val nameView: TextView = view.findViewById(R.id.xx_tv_topic_name)
        val backArrowView: ImageView = view.findViewById(R.id.xx_iv_back_arrow)
    }
}

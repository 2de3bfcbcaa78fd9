/*
 * Shows avatar dress items in a RecyclerView list and lets the user select one item at a time,
 * with a second tap on that item clearing the choice. Each item's selected flag and the adapter's
 * selectedPosition together mark the current choice. Callers load items with setDataList, swap a
 * single item in by id with replaceModel, and hear about clicks through OnItemClickListener.
 * Binding draws the image, the in-use tag and a background that depends on selection, and attaches
 * click tracking and statistics to each row.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.list.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressConstant
import com.ixlefen.component.imageloader.YWImageLoader

class XXAvatarDressListAdapter :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Holds the adapter's own copy of the items; setDataList refills it and replaceModel
     * overwrites entries in place.
     */
    private val models: MutableList<XXAvatarDressListSingleModel> = mutableListOf()
    /**
     * Index of the selected item, or -1 when none is selected; when it is not -1, the item at that
     * index has selected set to true.
     */
    private var selectedPosition = -1
    private var listener: OnItemClickListener? = null

    /**
     * Toggles selection. Example: with item 2 selected, tapping 2 clears it and leaves -1, while
     * tapping 5 clears 2, selects 5 and redraws both rows.
     */
    private fun selectPosition(position: Int) {
        // Read before clearSelection, because clearing resets selectedPosition to -1.
        val needClear = position == this.selectedPosition
        this.clearSelection()
        if (!needClear) {
            this.models[position].selected = true
            this.selectedPosition = position
            this.notifyItemChanged(position)
        }
    }

    /**
     * Redraws the old row so its background goes back to the unselected shape.
     */
    private fun clearSelection() {
        if (selectedPosition != -1) {
            this.models[this.selectedPosition].selected = false
            this.notifyItemChanged(this.selectedPosition)
            this.selectedPosition = -1
        }
    }

    // Replaces the last item with the same id, keeping its selection state.
    fun replaceModel(newModel: XXAvatarDressListSingleModel) {
        // A null itemId on the new model matches nothing, so the call changes nothing; if no item
        // has the id, it also changes nothing.
        val index = this.models.indexOfLast {
            null != newModel.itemId && it.itemId == newModel.itemId
        }
        if (index != -1) {
            val selected = this.models[index].selected
            // Copying the old flag keeps selectedPosition pointing at an item that is still marked
            // selected.
            newModel.selected = selected
            this.models[index] = newModel
            this.notifyItemChanged(index)
        }
    }

    fun setDataList(dataList: List<XXAvatarDressListSingleModel>) {
        this.models.clear()
        // Copies the elements, so later changes to the caller's list do not reach the adapter.
        this.models.addAll(dataList)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.listener = mListener
    }

    override fun getItemCount(): Int {
        return this.models.size
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder !is AvatarDressSingleViewHolder) {
            return
        }
        val model = this.models[position]
        YWImageLoader.displayImage(holder.dressImage, model.imageUrl)
        holder.usingTag.visibility = if (model.using) View.VISIBLE else View.GONE
        holder.titleView.text = model.title
        holder.descView.text = model.desc
        // The background is the only visual sign of selection, so every selection change must call
        // notifyItemChanged.
        holder.itemView.setBackgroundResource(if (model.selected) R.drawable.shape_round_solid_r8_primary_background_stroke_primary_surface_emphasis else R.drawable.shape_round_solid_r8_neutral_surface_medium)
        holder.itemView.setOnClickListener {
            // Uses the position captured when the row was bound.
            selectPosition(position)
            // Selection runs first, so status is true when the tap left an item selected and false
            // when it cleared the choice.
            listener?.onItemClick(selectedPosition != -1, position)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(
                "card",
                AvatarDressConstant.buildDressJson(model.type, model.itemId)
            )
        )
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.getContext())
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return AvatarDressSingleViewHolder(inflater.inflate(R.layout.xx_avatar_dress_list_single_view, parent, false))
    }

    class AvatarDressSingleViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val dressImage: ImageView = itemView.findViewById(R.id.avatar_dress_list_single_view_dress)
        val usingTag: TextView = itemView.findViewById(R.id.avatar_dress_list_single_view_using_tag)
        val titleView: TextView = itemView.findViewById(R.id.avatar_dress_list_single_view_title)
        val descView: TextView = itemView.findViewById(R.id.avatar_dress_list_single_view_desc)
    }

    interface OnItemClickListener {
        /**
         * status is true when an item is selected after the click and false when the click cleared
         * the selection.
         */
        fun onItemClick(status: Boolean, position: Int)
    }
}

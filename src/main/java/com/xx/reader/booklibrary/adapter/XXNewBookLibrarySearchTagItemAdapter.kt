/*
 * Renders filter groups as rows of tappable text chips, one RecyclerView row per group, and keeps
 * each group's current pick in two insertion-ordered maps keyed by a filter's requestType:
 * selectedTypes holds the filter type as a string and selectedNames holds the chip name. Binding a
 * row rebuilds its chips and resets the group to its first chip. A click toggles the tapped chip,
 * clears its siblings, updates both maps, then hands selectedNames to the listener and reports the
 * click. Callers read the maps through the @JvmField fields or the getters, which return the same
 * live maps.
 */
package com.xx.reader.booklibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXNewBookLibrarySearchResp
import com.ixlefen.baseutil.toJson2
import kotlin.jvm.JvmField

class XXNewBookLibrarySearchTagItemAdapter(
    private var filterGroups: MutableList<MutableList<XXNewBookLibrarySearchResp.Filter>>?,
    private val itemClickListener: OnItemClickListener?
) :
    RecyclerView.Adapter<XXNewBookLibrarySearchTagItemAdapter.XXNewBookLibrarySearchTagItemViewHolder>() {

    /**
     * Filled only by chip clicks, and emptied for a group's first-chip key on each bind.
     */
    @JvmField
    val selectedTypes = LinkedHashMap<String, String>()
    /**
     * Unlike selectedTypes, bind writes the first chip's name here, so each bound non-empty group
     * has a name entry, which a deselect blanks rather than removes.
     */
    @JvmField
    val selectedNames = LinkedHashMap<String, String>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): XXNewBookLibrarySearchTagItemViewHolder {
        // Inflating with a null parent means the inflater does not apply the container layout's
        // own layout_ attributes.
        val itemView = View.inflate(parent.context, R.layout.xx_new_book_library_select_tag_container, null)
        return XXNewBookLibrarySearchTagItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: XXNewBookLibrarySearchTagItemViewHolder, position: Int) {
        holder.tagContainer.apply {
            // Chips are rebuilt from scratch on every bind, so a recycled row never keeps chips or
            // click listeners from another group.
            removeAllViews()
            // When filterGroups or the group at this position is null, the row is left with no
            // chips.
            filterGroups?.get(position)?.forEachIndexed { index, filter ->
                (LayoutInflater.from(holder.itemView.context)
                    .inflate(R.layout.xx_new_book_library_select_tag_item, null) as TextView).apply {
                    text = filter.name
                    when (index) {
                        // The first chip of every group starts selected on each bind, its name is
                        // recorded and the group's stored type is dropped, so a rebind resets the
                        // choice to the first chip.
                        0 -> {
                            isSelected = true
                            selectedTypes.remove(filter.requestType)
                        }
                    }
                    // Records the name of whichever chip is selected at this point; on bind that
                    // is the first chip.
                    if (isSelected) {
                        selectedNames[filter.requestType] = filter.name
                    }
                    // Example with chips A, B, C and A selected: tapping B selects it and the loop
                    // clears A and C; tapping B again unselects it, the loop reselects A and
                    // clears C, and B's requestType is removed from selectedTypes.
                    setOnClickListener {
                        isSelected = !isSelected
                        val count = holder.tagContainer.childCount
                        for (i in 0 until count) {
                            val childView = holder.tagContainer.getChildAt(i)
                            // 取消选中时回到第一项，否则取消其它项的选中
                            if (i == 0 && !isSelected) {
                                childView.isSelected = true
                            } else if (childView is TextView && childView != this) {
                                childView.isSelected = false
                            }
                        }
                        // This reads isSelected after the loop, which can change it when this chip
                        // is the first one: tapping an already selected first chip ends with it
                        // selected again, so the true branch runs.
                        when (isSelected) {
                            true -> {
                                selectedTypes [filter.requestType] = filter.type.toString()
                                selectedNames[filter.requestType] = filter.name
                            }
                            else -> {
                                selectedTypes.remove(filter.requestType)
                                // The name is blanked only if it still belongs to this chip, so
                                // another chip's name under the same key is kept.
                                if (selectedNames[filter.requestType] == filter.name) {
                                    selectedNames[filter.requestType] = ""
                                }
                            }
                        }
                        // The listener gets the live selectedNames map, not a copy, so it sees
                        // later changes too.
                        getItemClickListener()?.onItemClick(selectedNames)
                        // The stat carries selectedNames serialised to JSON after this click's
                        // update, and it is attached to the chip before EventTrackAgent records
                        // the click.
                        StatisticsBinder.bind(
                            this,
                            AppStaticButtonStat("choose", toJson2(selectedNames))
                        )
                        EventTrackAgent.onClick(it)
                    }
                }.let {
                    addView(
                        it,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }
        }
    }

    /**
     * A null list shows no rows.
     */
    override fun getItemCount(): Int = filterGroups?.size ?: 0
    /**
     * Returns the live map, so later clicks and binds show through to the caller.
     */
    fun getSelectedNameMap(): Map<String, String>? {
        return selectedNames
    }

    fun getItemClickListener(): OnItemClickListener? {
        return itemClickListener
    }

    fun getSelectedTypeMap(): Map<String, String>? {
        return selectedTypes
    }


    inner class XXNewBookLibrarySearchTagItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tagContainer: LinearLayout = itemView.findViewById(R.id.xx_new_book_library_select_tag_container)

    }

    /**
     * onItemClick receives selectedNames after each chip click.
     */
    interface OnItemClickListener {
        fun onItemClick(selectedNames: Map<String, String>?)
    }

    /**
     * notifyDataSetChanged rebinds every row, which resets each group to its first chip and drops
     * those first-chip keys from selectedTypes; entries for keys no longer shown stay in both
     * maps.
     */
    fun setFilterGroups(filterGroups: MutableList<MutableList<XXNewBookLibrarySearchResp.Filter>>?) {
        this.filterGroups = filterGroups
        notifyDataSetChanged()
    }

}

/*
 * Shows a list of selectable feedback options and collects what the user picked. The adapter keeps
 * its own list of OptionBean items and toggles a bean's isSelected on each row click. The view
 * holder shows the free-text field only on the final row. Selection and typed text are stored in
 * the beans themselves, so getSelectedTexts reads them back after any number of clicks or edits.
 */
package com.xx.reader.virtualcharacter.ui.feedback

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.virtualcharacter.databinding.VcItemFeedbackOptionBinding
import com.xx.reader.virtualcharacter.ui.data.OptionBean

class FeedbackOptionAdapter : RecyclerView.Adapter<FeedbackOptionViewHolder>()  {

    /**
     * Holds the same bean references passed to setOptions, so toggling a bean here also changes
     * the caller's objects.
     */
    private val options = mutableListOf<OptionBean>()

    private var changeListener: ((OptionBean) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FeedbackOptionViewHolder = FeedbackOptionViewHolder(
        VcItemFeedbackOptionBinding
            .inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ), this
    )

    override fun onBindViewHolder(holder: FeedbackOptionViewHolder, position: Int) {
        val option = options[position]
        // Only the final position is marked last: with four options, only position 3 shows the
        // free-text field.
        holder.bindView(option, position, position == (itemCount-1))
        // The listener is rebound on every bind and captures that bind's option and position;
        // notifyItemChanged rebinds the row so the icon shows the new state.
        holder.itemView.setOnClickListener {
            option.isSelected = option.isSelected.not()
            notifyItemChanged(position)
            changeListener?.invoke(option)
            EventTrackAgent.onClick(it)
        }
    }

    override fun getItemCount(): Int = options.size

    /**
     * Resets every bean's flag and typed text, then refreshes the whole list because any row may
     * have changed.
     */
    fun clearSelection() {
        options.forEach {
            it.isSelected = false
            it.otherText = ""
        }
        notifyDataSetChanged()
    }

    fun setOptions(options: List<OptionBean>?) {
        // A null list leaves the current options as they are, while an empty list clears them.
        options ?: return
        this.options.clear()
        this.options.addAll(options)
        notifyDataSetChanged()
    }

    fun getSelectedTexts(): List<String> {
        val result = mutableListOf<String>()
        // The last option carries the user's own text when it is filled in
        val otherBean = options.getOrNull(options.size-1)?.title ?: return result
        options.filter { it.isSelected }.forEach {
            // Example with A, B, Other where A and Other are selected: typed text "x" gives ["A",
            // "x"], and no typed text gives ["A", "Other"]. A null title becomes "".
            val content = if (it.title == otherBean && it.otherText.isNotEmpty()) it.otherText else (it.title ?: "")
            result.add(content)
        }
        return result
    }

}

package com.xx.reader.main.feed.tagceling

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.Tag

/**
 * Builds and marks the tag views of the feed's tag list: one text per tag in a row, the picked one
 * drawn as selected. The row in the list and its copy at the top use the same views.
 */
object TagCellingViewHelper {

    /**
     * Fills the container with one view per tag, the one at selectedPosition selected. A click
     * selects the tag (a click on the selected one clears it) and tells item.
     */
    @JvmStatic
    fun addTagViews(container: LinearLayout, tags: List<Tag>, selectedPosition: Int, item: TagCelingItem?) {
        container.removeAllViews()
        val context = container.context
        val padding = context.resources.getDimensionPixelSize(R.dimen.xx_feed_tag_padding)
        tags.forEachIndexed { position, tag ->
            val tagView = TextView(context)
            tagView.text = tag.keyword
            tagView.tag = tag.id.toString()
            tagView.gravity = Gravity.CENTER
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tagView.setPadding(padding, padding / 2, padding, padding / 2)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.marginEnd = padding / 2
            tagView.setOnClickListener {
                updateTagView(position, container, true)
                item?.onTagClick(position, tag.id.toString())
                EventTrackAgent.onClick(it)
            }
            container.addView(tagView, params)
        }
        selectTagView(container, selectedPosition)
    }

    /**
     * Marks the tag at position as selected and the others not. With canCancel, a tag that is
     * already selected is cleared instead (a second click takes the pick back).
     */
    @JvmStatic
    fun updateTagView(position: Int, container: LinearLayout, canCancel: Boolean) {
        val selected = if (canCancel && getSelectedPosition(container) == position) -1 else position
        selectTagView(container, selected)
    }

    /** The position of the selected tag view, -1 when none is. */
    @JvmStatic
    fun getSelectedPosition(container: LinearLayout): Int {
        for (i in 0 until container.childCount) {
            if (container.getChildAt(i).isSelected) {
                return i
            }
        }
        return -1
    }

    /** Draws the tag views again in the current theme's colours, keeping the selection. */
    @JvmStatic
    fun applyTheme(container: LinearLayout) {
        selectTagView(container, getSelectedPosition(container))
    }

    private fun selectTagView(container: LinearLayout, selected: Int) {
        val context = container.context
        for (i in 0 until container.childCount) {
            val child: View = container.getChildAt(i)
            child.isSelected = i == selected
            child.setBackgroundResource(if (child.isSelected) R.drawable.xx_feed_tag_selected_bg else R.drawable.xx_feed_tag_bg)
            (child as? TextView)?.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (child.isSelected) R.color.xx_feed_tag_selected_text else R.color.xx_feed_tag_text
                )
            )
        }
    }
}

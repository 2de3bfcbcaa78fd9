/*
 * A horizontal segmented selector with a rounded, stroked outline. setData stores label/value
 * pairs and rebuilds one text item per pair, with thin vertical dividers between items. The
 * `content`, `itemViews` and `selectedTextView` fields hold shared state: a click or selectByValue
 * first clears the style on `selectedTextView`, then styles the new item. A click also reports the
 * pair's int value to `onClickListenerWithEventID`. refreshStyle recomputes the border colour and
 * rebuilds the items, so every rebuilt item starts unselected.
 */
package com.xx.reader.read.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.statistics.hook.view.HookView
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.read.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toDimensionInt

class RadiusSelectableLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : HookLinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * Each pair is a label (first) and the value reported on click (second); setData replaces the
     * whole list.
     */
    val content = mutableListOf<Pair<String, Int>>()
    /**
     * Only the selecting branch of setItemSelected assigns this, so it is the view whose highlight
     * must be cleared before another item is selected.
     */
    var selectedTextView: TextView? = null
    /**
     * Filled in the same order as `content`, so an index here is also the item's position, which
     * decides its corner shape.
     */
    private val itemViews = mutableListOf<Pair<Int, TextView>>()
    /**
     * Shared by the outline stroke and the dividers; refreshStyle recomputes it before redrawing
     * both.
     */
    var borderColor: Int = adjustColorAlpha(resources.getColor(R.color.neutral_border_transparent), 0.12f)

    var onClickListenerWithEventID: OnClickListenerWithEventID? = null

    interface OnClickListenerWithEventID {
        fun onClick(view: View, eventId: Int)
    }

    init {
        orientation = HORIZONTAL
        clipChildren = true
        GradientDrawable().also {
            // Rounded corners of 8 units with a 0.5dp stroke.
            it.cornerRadius = 8.toDimensionInt().toFloat()
            it.setStroke(YWCommonUtil.dpToPx(0.5f), borderColor)
            background = it
        }
    }

    /**
     * 设置数据并重建子视图
     */
    fun setData(list: List<Pair<String, Int>>) {
        content.clear()
        content.addAll(list)
        // Views and `itemViews` are cleared together so that selectByValue never matches a view
        // that is no longer shown.
        removeAllViews()
        itemViews.clear()
        populateItems()
    }

    private fun populateItems() {
        // An empty list hides the whole control instead of showing an empty outline.
        if (content.size > 0) {
            visibility = VISIBLE
            content.forEachIndexed { index, pair ->
                // item
                HookTextView(context).apply {
                    text = pair.first
                    textSize = 12f
                    setPadding(10.toDimensionInt(), 4.toDimensionInt(), 10.toDimensionInt(), 4.toDimensionInt())
                    // Every item is built unselected; an initial selection has to come from
                    // selectByValue.
                    setItemSelected(this, false, index)
                    setOnClickListener {
                        // The deselect call ignores its index, so -1 is only a placeholder.
                        setItemSelected(selectedTextView, false, -1)
                        setItemSelected(this, true, index)
                        onClickListenerWithEventID?.onClick(this, pair.second)
                        EventTrackAgent.onClick(it)
                    }
                    addView(this)
                    itemViews.add(pair.second to this)
                }
                // 分隔线
                if (index != content.size - 1) {
                    HookView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(YWCommonUtil.dpToPx(0.5f), LayoutParams.MATCH_PARENT)
                        setBackgroundColor(borderColor)
                        addView(this)
                    }
                }
            }
        } else {
            visibility = GONE
        }
    }


    /**
     * 刷新样式：重新设置背景和边框样式，并重新创建子视图以更新位置
     */
    fun refreshStyle() {
        // 重新设置背景和边框样式
        borderColor = adjustColorAlpha(resources.getColor(R.color.neutral_border_transparent), 0.12f)
        GradientDrawable().also {
            it.cornerRadius = 8.toDimensionInt().toFloat()
            it.setStroke(YWCommonUtil.dpToPx(0.5f), borderColor)
            background = it
        }

        // 重新创建子视图以更新背景和位置
        removeAllViews()
        itemViews.clear()
        populateItems()
    }

    /**
     * 设置选中状态，支持分段背景：第一个 item 左侧圆角，最后一个 item 右侧圆角，中间无圆角
     */
    fun setItemSelected(textView: TextView?, selected: Boolean, index: Int) {
        if (textView == null) return
        // For a single item, index 0 matches the first branch before the last-index check, so it
        // always gets the first-item shape.
        if (selected) {
            selectedTextView = textView
            val radius = 8.toDimensionInt()

            val selectedColor = resources.getColor(R.color.primary_surface)
            if (index == 0) {
                // 第一个 item：左侧圆角
                textView.background = BubbleDrawable(
                    selectedColor,
                    BubbleDrawable.CornerRadius(radius, 0, 0, radius)
                )
            } else if (index == content.size - 1) {
                // 最后一个 item：右侧圆角
                textView.background = BubbleDrawable(
                    selectedColor,
                    BubbleDrawable.CornerRadius(0, radius, radius, 0)
                )
            } else {
                // 中间 item：无圆角
                textView.setBackgroundColor(selectedColor)
            }

            textView.setTextColor(resources.getColor(R.color.primary_content))
        } else {
            // Deselecting clears the background and dims the text to 48% alpha.
            textView.setBackgroundColor(Color.TRANSPARENT)
            textView.setTextColor(adjustColorAlpha(resources.getColor(R.color.neutral_content_medium), 0.48f))
        }
    }

    /**
     * 根据目标选中值选择对应视图
     */
    fun selectByValue(selectedValue: Int) {
        // Only the first pair with a matching value is selected; if nothing matches, the current
        // selection is left as it is.
        itemViews.forEachIndexed { i, pair ->
            if (pair.first == selectedValue) {
                setItemSelected(selectedTextView, false, -1)
                setItemSelected(pair.second, true, i)
                return
            }
        }
    }
}

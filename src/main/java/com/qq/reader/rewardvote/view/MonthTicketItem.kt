/*
 * A ConstraintLayout that inflates month_ticket_item into itself and forwards enabled state,
 * selected state, text size and text to the inner monthTicket text. It also toggles the doubleTag
 * image. Child lookups go through a per-instance map, so each id is searched for only once as long
 * as the view is found.
 */
package com.qq.reader.rewardvote.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.rewardvote.R
import com.qq.reader.statistics.hook.view.HookConstraintLayout

class MonthTicketItem : HookConstraintLayout {
    private val viewCache = mutableMapOf<Int, View?>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // attachToRoot is true, so the layout's views become direct children of this item.
        LayoutInflater.from(context).inflate(R.layout.month_ticket_item, this, true)
    }

    private fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) { findViewById<View?>(viewId) }
    }

    /**
     * The state is passed down to the inner text so that any state-dependent styling on it follows
     * this item's state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        (findCachedView(R.id.monthTicket) as TextView).isEnabled = enabled
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        (findCachedView(R.id.monthTicket) as TextView).isSelected = selected
    }

    /**
     * The size is taken in raw pixels, not sp. For example, passing 36f gives 36 px whatever the
     * font scale is.
     */
    fun setTextSize(px: Float) {
        (findCachedView(R.id.monthTicket) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
    }

    fun setTagVisible(visible: Boolean) {
        (findCachedView(R.id.doubleTag) as ImageView).let {
            // The anonymous function is invoked at once: true gives VISIBLE, false gives GONE, so
            // a hidden tag takes up no space.
            it.visibility = fun(): Int {
                return if (visible) {
                    VISIBLE
                } else {
                    GONE
                }
            }()
        }
    }

    fun setText(text: CharSequence) {
        (findCachedView(R.id.monthTicket) as TextView).text = text
    }
}

/*
 * Shows one day cell from a CalendarItem: bind writes the day and its status text and reflects
 * whether the day is selected. Child views are looked up once and cached by id.
 */
package com.xx.reader.main.enjoycard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.R
import com.xx.reader.main.enjoycard.bean.CalendarItem
import com.xx.reader.widget.YWFontTextView

class ReadCouponCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HookFrameLayout(context, attrs) {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        View.inflate(context, R.layout.enjoy_card_home_item_read_coupon,this)
    }

    fun bind(data: CalendarItem) {
        findCachedView<YWFontTextView>(R.id.date_tv).text = data.day
        // The same isSelected() result sets the selected state of both texts, and the mark image
        // is shown only for a selected day.
        findCachedView<YWFontTextView>(R.id.date_tv).isSelected = data.isSelected()
        findCachedView<TextView>(R.id.status_tv).text = data.calendarText
        findCachedView<TextView>(R.id.status_tv).isSelected = data.isSelected()
        findCachedView<AppCompatImageView>(R.id.mark_iv).visibility = if (data.isSelected()) VISIBLE else GONE
    }

    // Looks up a child view once and keeps it by id for later calls.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        // A lookup that finds nothing is not cached and is tried again on the next call.
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}

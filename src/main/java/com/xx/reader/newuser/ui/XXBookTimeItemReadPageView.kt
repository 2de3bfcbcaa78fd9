/*
 * Subclass of XXBookTimeItemView that inflates a read-page layout and assigns its day, hour and
 * minute number and label views to the inherited fields.
 */
package com.xx.reader.newuser.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.xx.reader.R
import com.xx.reader.widget.XXBookTimeItemView

class XXBookTimeItemReadPageView : XXBookTimeItemView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Inflation attaches the layout to this view, so the lookups that follow search inside it;
     * each id must exist in that layout.
     */
    override fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.all_free_time_item_readpage_layout, this, true)
        dayNumView = findViewById<TextView>(R.id.day_num)
        dayView = findViewById<TextView>(R.id.day)
        hourNumView = findViewById<TextView>(R.id.hour_num)
        hourView = findViewById<TextView>(R.id.hour)
        minNumView = findViewById<TextView>(R.id.min_num)
        minView = findViewById<TextView>(R.id.min)
    }

}

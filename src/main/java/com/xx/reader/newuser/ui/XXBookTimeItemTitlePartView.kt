/*
 * Shows a countdown as day, hour and minute numbers next to a free-reading message, and reuses the
 * base item's setData to split the time. It inflates its own title layout instead of the base one.
 * It also overrides setTimeVisibility so that only the three number texts change, while the
 * visibility of each part stays as the layout sets it.
 */
package com.xx.reader.newuser.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.qq.reader.common.utils.Utility
import com.xx.reader.R

class XXBookTimeItemTitlePartView : XXBookTimeItemView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defAttrStyle: Int) : super(
        context,
        attrs,
        defAttrStyle
    )

    private var freeMsgView: TextView? = null

    override fun initViews() {
        LayoutInflater.from(context)
            .inflate(R.layout.all_free_time_item_title_part_layout, this, true)
        freeMsgView = findViewById(R.id.all_free_msg)

        // timeView
        dayNumView = findViewById(R.id.day_num)
        // Only the three number views get the typeface from Utility; the unit labels keep the
        // layout's font.
        dayNumView?.typeface = Utility.getTypeface("100", true)
        dayView = findViewById(R.id.day)
        hourNumView = findViewById(R.id.hour_num)
        hourNumView?.typeface = Utility.getTypeface("100", true)
        hourView = findViewById(R.id.hour)
        minNumView = findViewById(R.id.min_num)
        minNumView?.typeface = Utility.getTypeface("100", true)
        minView = findViewById(R.id.min)
    }

    fun setFreeMsg(msg: String) {
        freeMsgView?.text = msg
    }

    /**
     * The type from setData is ignored here, and a zero value still shows as "0" because nothing
     * is hidden.
     */
    override fun setTimeVisibility(type: Int, minNum: Int, hourNum: Int, dayNum: Int) {
        minNumView?.text = minNum.toString()
        hourNumView?.text = hourNum.toString()
        dayNumView?.text = dayNum.toString()
    }


}

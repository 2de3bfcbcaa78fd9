/*
 * A remaining-time item that inflates a title layout with an extra message text. When given a
 * time, it only updates the day, hour and minute numbers and leaves their visibility as the layout
 * defines it.
 */
package com.xx.reader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.xx.reader.basic.R

class XXBookTimeItemTitlePartView : XXBookTimeItemView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var freeMsgView: TextView? = null

    /**
     * The base constructors call this in place of the base layout; it binds the same number and
     * unit ids plus the message text.
     */
    override fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.all_free_time_item_title_part_layout, this, true)
        freeMsgView = findViewById(R.id.all_free_msg)
        dayNumView = findViewById(R.id.day_num)
        dayView = findViewById(R.id.day)
        hourNumView = findViewById(R.id.hour_num)
        hourView = findViewById(R.id.hour)
        minNumView = findViewById(R.id.min_num)
        minView = findViewById(R.id.min)
    }

    fun setFreeMsg(msg: String) {
        freeMsgView?.text = msg
    }

    /**
     * The type is ignored, and zero parts are written as "0" rather than hidden.
     */
    override fun setTimeVisibility(type: Int, min: Int, hour: Int, day: Int) {
        //只设置数字，不改变View的显隐
        minNumView?.text = min.toString()
        hourNumView?.text = hour.toString()
        dayNumView?.text = day.toString()
    }

}

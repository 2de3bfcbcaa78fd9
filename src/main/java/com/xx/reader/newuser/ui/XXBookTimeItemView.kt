/*
 * Renders a remaining duration as day, hour and minute number views, each paired with a unit view.
 * A caller passes a time to setData, which converts it to seconds, splits it into whole days,
 * hours and minutes, and picks a type from 1 to 3. setTimeVisibility then writes the numbers and
 * shows or hides each pair. Every constructor calls initViews, so a subclass can override it to
 * inflate another layout while filling the same protected view fields.
 */
package com.xx.reader.newuser.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.xx.reader.newuser.logger.XXNewUserLogger

open class XXBookTimeItemView : HookConstraintLayout {

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defAttrStyle: Int) : super(
        context,
        attrs,
        defAttrStyle
    ) {
        initViews()
    }

    /**
     * These fields are filled by initViews and stay null if the inflated layout lacks the id; the
     * null-checked calls below then skip that view.
     */
    protected var dayNumView: TextView? = null
    protected var dayView: TextView? = null
    protected var hourNumView: TextView? = null
    protected var hourView: TextView? = null
    protected var minNumView: TextView? = null
    protected var minView: TextView? = null

    open fun initViews() {
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById can find them right away.
        LayoutInflater.from(context).inflate(R.layout.all_free_time_item_layout, this, true)

        // timeView
        dayNumView = findViewById(R.id.day_num)
        dayView = findViewById(R.id.day)
        hourNumView = findViewById(R.id.hour_num)
        hourView = findViewById(R.id.hour)
        minNumView = findViewById(R.id.min_num)
        minView = findViewById(R.id.min)
    }


    /**
     * 根据秒时间自动匹配对应的时间展示
     *
     * @param time timeType 为 0 时单位为毫秒，否则为秒
     */
    fun setData(time: Long?, timeType: Int = 0) {
        // A null time only logs an error and returns, and the view keeps whatever it showed
        // before.
        if (time == null) {
            XXNewUserLogger.error(TAG, "setData time is null")
            return
        }

        try {
            // With timeType 0 the input is in milliseconds, so 150,000 becomes 150 seconds, and
            // integer division drops any leftover milliseconds.
            val sec = if (timeType == 0) {
                time / 1000
            } else {
                time
            }
            val HOUR_TIME = 60 * 60L
            val DAY_TIME = 24 * HOUR_TIME
            // Sixty seconds or less, including any negative value, falls to the defaults of
            // setTimeVisibility: type -1 hides the whole view.
            if (sec <= 60) {
                setTimeVisibility()
            } else if (sec < HOUR_TIME) {
                // For example, 150 seconds gives 2 minutes and type 1.
                val min = sec / 60
                setTimeVisibility(1, min.toInt(), 0, 0)
            } else if (sec < DAY_TIME) {
                // For example, 3,700 seconds gives 1 hour with 100 seconds left, which makes 1
                // minute.
                val hour = sec / HOUR_TIME
                val min = sec % HOUR_TIME / 60
                setTimeVisibility(2, min.toInt(), hour.toInt(), 0)
            } else {
                // For example, 90,061 seconds gives 1 day; the 3,661 seconds left give 1 hour, and
                // the remaining 61 give 1 minute.
                val day = sec / DAY_TIME
                val hour = sec % DAY_TIME / HOUR_TIME
                val min = sec % DAY_TIME % HOUR_TIME / 60
                setTimeVisibility(3, min.toInt(), hour.toInt(), day.toInt())
            }
        } catch (e: Exception) {
            XXNewUserLogger.error(TAG, "setData Exception: ${e.message}")
        }
    }

    /**
     * The type decides which pairs are shown first. The checks after the when then hide any pair
     * whose number is 0 or less, so 7,200 seconds (2 hours, 0 minutes) shows only the hour pair.
     */
    open fun setTimeVisibility(type: Int = -1, minNum: Int = 0, hourNum: Int = 0, dayNum: Int = 0) {
        XXNewUserLogger.info(TAG, "setTimeVisibility minNum: $minNum hourNum: $hourNum dayNum: $dayNum")
        when (type) {
            1 -> {
                // Each shown type makes the whole view visible again, so a view hidden by an
                // earlier short time comes back.
                visibility = View.VISIBLE
                minNumView?.text = minNum.toString()
                dayNumView?.visibility = View.GONE
                dayView?.visibility = View.GONE
                hourNumView?.visibility = View.GONE
                hourView?.visibility = View.GONE
                minNumView?.visibility = View.VISIBLE
                minView?.visibility = View.VISIBLE
            }
            2 -> {
                visibility = View.VISIBLE
                minNumView?.text = minNum.toString()
                hourNumView?.text = hourNum.toString()
                dayNumView?.visibility = View.GONE
                dayView?.visibility = View.GONE
                hourNumView?.visibility = View.VISIBLE
                hourView?.visibility = View.VISIBLE
                minNumView?.visibility = View.VISIBLE
                minView?.visibility = View.VISIBLE
            }
            3 -> {
                visibility = View.VISIBLE
                minNumView?.text = minNum.toString()
                hourNumView?.text = hourNum.toString()
                dayNumView?.text = dayNum.toString()

                dayNumView?.visibility = View.VISIBLE
                dayView?.visibility = View.VISIBLE
                hourNumView?.visibility = View.VISIBLE
                hourView?.visibility = View.VISIBLE
                minNumView?.visibility = View.VISIBLE
                minView?.visibility = View.VISIBLE
            }
            else -> {
                visibility = View.GONE
            }
        }

        // These checks run after the when, so they override the visibility it chose.
        if (minNum <= 0) {
            minNumView?.visibility = View.GONE
            minView?.visibility = View.GONE
        }

        if (hourNum <= 0) {
            hourNumView?.visibility = View.GONE
            hourView?.visibility = View.GONE
        }

        if (dayNum <= 0) {
            dayNumView?.visibility = View.GONE
            dayView?.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "XXBookTimeItemView"
    }

}

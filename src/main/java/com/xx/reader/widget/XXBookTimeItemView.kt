/*
 * Shows a remaining time as days, hours and minutes. setData converts a duration into whole units
 * and picks a display type by its size. setTimeVisibility fills the number views and shows or
 * hides each number-and-unit pair, hiding the whole item for a minute or less. Each constructor
 * calls initViews, which subclasses override to inflate another layout with the same view ids.
 */
package com.xx.reader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.basic.R

open class XXBookTimeItemView : HookConstraintLayout {
    protected var dayNumView: TextView? = null
    protected var dayView: TextView? = null
    protected var hourNumView: TextView? = null
    protected var hourView: TextView? = null
    protected var minNumView: TextView? = null
    protected var minView: TextView? = null
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Binds the six number and unit views that setTimeVisibility updates; an id missing from the
     * layout leaves its field null, and updates to it are skipped.
     */
    open fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.all_free_time_item_layout, this, true)
        dayNumView = findViewById(R.id.day_num)
        dayView = findViewById(R.id.day)
        hourNumView = findViewById(R.id.hour_num)
        hourView = findViewById(R.id.hour)
        minNumView = findViewById(R.id.min_num)
        minView = findViewById(R.id.min)
    }

    /**
     * unitType 0 means the time is in milliseconds, and any other value means seconds; a null time
     * leaves the views unchanged.
     */
    fun setData(time: Long?, unitType: Int = 0) {
        if (time == null) return
        try {

            var leftTime = if (unitType == 0) time / 1000 else time //毫秒转换为秒
            val hValue =  60 * 60L  //一小时的秒数
            val dValue =  24 * hValue //一天的秒数
            when {
                // Sixty seconds or less calls with type -1, which hides the whole item.
                leftTime <= 60 -> {//1分钟内
                    setTimeVisibility()
                }

                leftTime < hValue -> {//1小时内
                    val minCount = leftTime / 60
                    setTimeVisibility(1, minCount.toInt())
                }

                leftTime < dValue -> {//1天内
                    val hourCount = leftTime / hValue//小时数
                    val minCount = leftTime % hValue / 60
                    setTimeVisibility(2, min = minCount.toInt(), hour = hourCount.toInt())
                }

                else -> {//超过1天
                    val dayCount = leftTime / dValue
                    // For example, 90061 seconds is 1 day; the 3661 seconds left give 1 hour, and
                    // the 61 seconds left give 1 minute. Leftover seconds are dropped.
                    val hourCount = leftTime % dValue / hValue
                    val minCount = leftTime % dValue % hValue / 60
                    setTimeVisibility(3, min = minCount.toInt(), hour = hourCount.toInt(), day = dayCount.toInt())
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Types 1 to 3 show the whole item, and any other type hides it.
     */
    open fun setTimeVisibility(type: Int = -1, min: Int = 0, hour: Int = 0, day: Int = 0) {
        when (type) {
            1 -> {//1小时内
                visibility = VISIBLE
                minNumView?.text = min.toString()
                //隐藏天和小时
                dayNumView?.visibility = GONE
                dayView?.visibility = GONE
                hourNumView?.visibility = GONE
                hourView?.visibility = GONE
                minNumView?.visibility = VISIBLE
                minView?.visibility = VISIBLE
            }

            2 -> {//1天内
                visibility = VISIBLE
                minNumView?.text = min.toString()
                hourNumView?.text = hour.toString()
                //隐藏天
                dayNumView?.visibility = GONE
                dayView?.visibility = GONE
                hourNumView?.visibility = VISIBLE
                hourView?.visibility = VISIBLE
                minNumView?.visibility = VISIBLE
                minView?.visibility = VISIBLE
            }

            3 -> {//超过1天
                visibility = VISIBLE
                minNumView?.text = min.toString()
                hourNumView?.text = hour.toString()
                dayNumView?.text = day.toString()
                dayNumView?.visibility = VISIBLE
                dayView?.visibility = VISIBLE
                hourNumView?.visibility = VISIBLE
                hourView?.visibility = VISIBLE
                minNumView?.visibility = VISIBLE
                minView?.visibility = VISIBLE

            }

            else -> {//1分钟内
                visibility = GONE
            }
        }

        // Runs after the type branch, so any zero part is hidden even in a visible item; type 2
        // with 2 hours and 0 minutes shows only the hours.
        if (min <= 0) {
            minNumView?.visibility = GONE
            minView?.visibility = GONE
        }
        if (hour <= 0) {
            hourNumView?.visibility = GONE
            hourView?.visibility = GONE
        }
        if (day <= 0) {
            dayNumView?.visibility = GONE
            dayView?.visibility = GONE
        }
    }

    companion object
}

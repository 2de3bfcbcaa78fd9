/*
 * A horizontal bar of three filter options and a "more" option, inflated from its layout into
 * itself. Each of the four views sends its clicks to onClick, which passes every click on to
 * EventTrackAgent.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.xx.reader.R

class ResultFilterToolbar(
    ctx: Context
) : HookLinearLayout(ctx), View.OnClickListener {

    private val tag = "ResultFilterToolbar"

    /**
     * The lazy lookups resolve on first use, which happens in initView; that works only because
     * init inflates the layout first.
     */
    private val option1: TextView by lazy {
        findViewById<TextView>(R.id.xx_filter_toolbar_option1)
    }

    private val option2: TextView by lazy {
        findViewById<TextView>(R.id.xx_filter_toolbar_option2)
    }
    private val option3: TextView by lazy {
        findViewById<TextView>(R.id.xx_filter_toolbar_option3)
    }
    private val moreOption: TextView by lazy {
        findViewById<TextView>(R.id.xx_filter_toolbar_more_option)
    }


    init {
        // attachToRoot is true, so the layout's views become children of this toolbar and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.xx_layout_filter_toolbar, this, true)
        initView()

    }


    private fun initView() {
        // The first option starts out selected; no other code here changes the selection.
        option1.isSelected = true
        option1.setOnClickListener(this)
        option2.setOnClickListener(this)
        option3.setOnClickListener(this)
        moreOption.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.xx_filter_toolbar_option1 -> {

            }
            R.id.xx_filter_toolbar_option2 -> {

            }
            R.id.xx_filter_toolbar_option3 -> {

            }
            else -> {

            }
        }
        // Every click is reported, whatever its view id.
        EventTrackAgent.onClick(v)
    }


}

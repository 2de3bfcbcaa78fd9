/*
 * A single rank tab item made of a text label and a tip view. Each constructor inflates the same
 * layout into this view and looks up both children. setData writes the label, and setIsSelected
 * switches the label color and shows the tip only while the item is selected.
 */
package com.xx.reader.rank.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil

class XXRankTabItem : HookConstraintLayout {
    /**
     * Both children are nullable because findViewById may not find the id. Every use goes through
     * a safe call, so a missing child is skipped silently.
     */
    private var textView: TextView? = null
    private var tipView: View? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_rank_tab_item, this, true)
        textView = findViewById(R.id.rank_tab_item_text)
        tipView = findViewById(R.id.rank_tab_item_tip)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_rank_tab_item, this, true)
        textView = findViewById(R.id.rank_tab_item_text)
        tipView = findViewById(R.id.rank_tab_item_tip)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_rank_tab_item, this, true)
        textView = findViewById(R.id.rank_tab_item_text)
        tipView = findViewById(R.id.rank_tab_item_tip)
    }

    fun setData(text: String?) {
        textView?.text = text
    }

    fun setIsSelected(isSelected: Boolean?) {
        // Only true selects the item. Null and false both dim the text to the medium neutral color
        // and set the tip to GONE, so the tip takes no layout space.
        when (isSelected) {
            true -> {
                textView?.setTextColor(YWResUtil.getColor(context, R.color.neutral_content))
                tipView?.visibility = View.VISIBLE
            }
            else -> {
                textView?.setTextColor(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
                tipView?.visibility = View.GONE
            }
        }
    }
}

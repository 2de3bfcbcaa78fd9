/*
 * Inflates a feedback layout into this relative-layout container and turns the selected feedback
 * items into one comma-separated string. Each constructor calls inflateContent, which also creates
 * the empty selection list, and onFinishInflate then looks up the flow layout child.
 */
package com.qq.reader.module.babyq.feedback

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.qq.reader.view.LimitFlowLayout
import com.xx.reader.R

class BabyQFeedbackFlowLayout : HookRelativeLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateContent()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateContent()
    }

    constructor(context: Context) : super(context)  {
        inflateContent()
    }

    private var flowLayout: LimitFlowLayout? = null
    private lateinit var selectedItems: ArrayList<FeedbackItem>

    private fun inflateContent() {
        LayoutInflater.from(context).inflate(R.layout.baby_q_feedback_flow_layout, this)
        selectedItems = ArrayList<FeedbackItem>()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        flowLayout = findViewById(R.id.flow_layout)
    }

    /**
     * Appends each item's text followed by a comma, then removes the final comma, so texts "a" and
     * "b" give "a,b". An empty list gives "", and a null text is written as "null" by the string
     * template.
     */
    fun getSelectedIds(): String {
        var result = ""
        for (item in selectedItems) {
            result = "${result}${item.getText()},"
        }
        if (result.isNotEmpty()) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    private class FeedbackItem {
        private var text: String? = ""

        fun getText(): String? {
            return text
        }
    }
}

/*
 * Inflates its feedback layout into itself and holds seven fixed complaint labels, an empty node
 * list and an optional FeedbackClickListener. Each constructor inflates first and then fills the
 * lists, so every construction path ends in the same state. The inner flow layout is looked up
 * only in onFinishInflate, which Android calls when this view is inflated from XML, so a view
 * created in code keeps flowLayout null.
 */
package com.qq.reader.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.qq.reader.ad.listener.FeedbackClickListener
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.qq.reader.view.FlowLayout
import com.xx.reader.R

class AdFeedbackFlowLayout : HookRelativeLayout {

    private var flowLayout: FlowLayout? = null
    private var listener: FeedbackClickListener? = null

    private var feedbackNodes: List<FeedbackNode>
    private var feedbackTexts: ArrayList<String?>

    constructor(context: Context) : super(context) {
        inflateLayout()
        feedbackNodes = mutableListOf()
        feedbackTexts = arrayListOf("令人不适", "内容夸张", "虚假欺诈", "政治敏感", "不雅色情", "内容粗糙", "抄袭/侵权")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
        feedbackNodes = mutableListOf()
        feedbackTexts = arrayListOf("令人不适", "内容夸张", "虚假欺诈", "政治敏感", "不雅色情", "内容粗糙", "抄袭/侵权")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateLayout()
        feedbackNodes = mutableListOf()
        feedbackTexts = arrayListOf("令人不适", "内容夸张", "虚假欺诈", "政治敏感", "不雅色情", "内容粗糙", "抄袭/侵权")
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.ad_feedback_flow_layout, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        flowLayout = findViewById(R.id.flow_layout)

    }


    /**
     * Only stores the listener, replacing any earlier one.
     */
    fun setFeedbackClickListener(listener: FeedbackClickListener) {
        this.listener = listener
    }


    private class FeedbackNode {
        companion object {

        }
    }
}

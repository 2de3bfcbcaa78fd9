/*
 * Inflates an empty-state placeholder into this layout at construction and exposes setters for its
 * title, description and action button. The views are found lazily after the init inflation, and
 * button clicks call the caller's lambda before passing the view to the tracker.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.xx.reader.basic.R

class CommonEmptyView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : HookLinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView by lazy { findViewById(R.id.common_empty_view_title) }
    private val descView: TextView by lazy { findViewById(R.id.common_empty_view_des) }
    private val buttonView: TextView by lazy { findViewById(R.id.common_empty_view_button) }


    init {
        // Must run before any setter, since the lazy fields look up ids in the inflated children.
        inflate(context, R.layout.common_layout_empty_placeholder, this)
    }

    fun setButtonVisible(visible: Boolean) {
        buttonView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitleVisible(visible: Boolean) {
        titleView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Null or empty text keeps the button's current label; each call replaces the earlier click
     * listener.
     */
    fun setButton(text: String? = "点击重试", clickEvent: (View) -> Unit) {
        if (!TextUtils.isEmpty(text)) buttonView.setText(text)
        buttonView.setOnClickListener {
            clickEvent(it)
            EventTrackAgent.onClick(it)
        }
    }


    fun setDesc(text: String?) {
        // Null clears the description text without hiding its view.
        descView.text = text
    }

    fun setTitle(text: String?) {
        titleView.text = text
    }
}

/*
 * Composite tab header that inflates a title and an indicator image into itself; setTabSelected
 * switches the indicator's visibility and the title's color state list together, and setTitle
 * changes only the text.
 */
package com.xx.reader.chapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil

/**
 * 目录tab：标题与选中指示器
 */
class XXDirectoryTabIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HookLinearLayout(context, attrs) {

    private var titleView: TextView? = null
    private var indicatorView: ImageView? = null

    init {
        // Inflating with attachToRoot true adds the views to this layout, so the lookups below can
        // find them.
        LayoutInflater.from(context).inflate(R.layout.xx_directory_tab_indicator, this, true)
        titleView = findViewById(R.id.tv_title)
        indicatorView = findViewById(R.id.iv_indicator)
    }

    /**
     * @param isSelect 是否选中
     */
    fun setTabSelected(isSelect: Boolean) {
        if (isSelect) {
            indicatorView?.visibility = View.VISIBLE
            titleView?.setTextColor(YWResUtil.getColorStateList(context, R.color.neutral_content))
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so the tab keeps its size
            // when selection moves to another tab.
            indicatorView?.visibility = View.INVISIBLE
            titleView?.setTextColor(YWResUtil.getColorStateList(context, R.color.neutral_content_medium_p48))
        }
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }
}

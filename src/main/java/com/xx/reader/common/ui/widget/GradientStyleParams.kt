/*
 * Groups a RecyclerView with the header and footer views that share its background styling.
 * Builder binds the RecyclerView and collects the views in order.
 */
package com.xx.reader.common.ui.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 *func 处理头部/尾部视图的统一背景渐变色
 */
class GradientStyleParams{
    var headerId: Int? = null
        private set
    var footerId:Int? = null
        private set

    val headerViews:MutableList<View> = mutableListOf()
    val footerViews:MutableList<View> = mutableListOf()
    /**
     * Set only by Builder; a directly constructed instance leaves it uninitialised.
     */
    lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView

    class Builder(private val recyclerView: androidx.recyclerview.widget.RecyclerView) {
        private var params = GradientStyleParams()

        init {
            params.recyclerView = recyclerView
        }

        fun addHeaderView(view:View):Builder{
            params.headerViews.add(view)
            return this
        }

        fun addFooterView(view:View):Builder{
            params.footerViews.add(view)
            return this
        }

        /**
         * Returns the same instance on every call, so adding views after build still changes the
         * returned object.
         */
        fun build():GradientStyleParams{
            return params
        }
    }
}

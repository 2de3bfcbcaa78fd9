/*
 * Callbacks for scroll movement and scroll-state changes; onScrolled receives a plain View.
 */
package com.ixlefen.reader.framework.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView] 滑动事件
 */
interface OnScrollListener {
    fun onScrolled(recyclerView: View, dx: Int, dy: Int)
    fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
}

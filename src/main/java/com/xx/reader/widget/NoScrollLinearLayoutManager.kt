/*
 * A linear layout manager, created with a null context, that reports both scroll axes as disabled.
 */
package com.xx.reader.widget

import androidx.recyclerview.widget.LinearLayoutManager

class NoScrollLinearLayoutManager protected constructor() : LinearLayoutManager(null) {
    override fun canScrollVertically(): Boolean = false // 禁止纵向滚动
    override fun canScrollHorizontally(): Boolean = false // 禁止横向滚动

}

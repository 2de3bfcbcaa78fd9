/*
 * Computes a view's bounds in the coordinate space of an ancestor container by adding each
 * intermediate parent's offset.
 */
package com.qq.reader.module.booksquare.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object UIUtil {

    /**
     * 获取子View在父容器中的矩形区域
     * @param container  容器(包含所有父层级View)
     * @param view 目标View(包含容器的子view)
     */
    @JvmStatic
    fun getRectInContainer(view: View, container: View): Rect {
        val rect = Rect(view.left,view.top,view.right,view.bottom)
        var parent = view.parent
        // For example, a view at left 10 inside a parent at left 20 within the container gets
        // rect.left 30. If the container is not an ancestor, offsets are added until a
        // non-ViewGroup parent is reached.
        while (parent is ViewGroup && parent != container){
            rect.left += parent.left
            rect.top += parent.top
            rect.right += parent.left
            rect.bottom += parent.top
            parent = parent.parent
        }
        return rect
    }
}

/*
 * Keeps a background view vertically aligned with the page while a pull-to-refresh layout moves
 * it, and sizes that layout's refresh header.
 */
package com.xx.reader.main

import android.util.Log
import android.view.View
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.ixlefen.baseutil.YWCommonUtil
import java.util.concurrent.atomic.AtomicReference

object MainPageUtil {

    /**
     * 使主页面下方背景View和主页面一起滑动
     * @param refresh 下拉刷新布局
     * @param bgView 主页面下方背景View
     * @param targetView 主页面
     */
    @JvmStatic
    fun bindBgViewToTarget(refresh :SwipeRefreshLayout, bgView: View, targetView: View) {
        // There is one holder per binding, shared by every listener call. Starting at -1 means the
        // first move copies the target's y unless that y is exactly -1.
        val lastY = AtomicReference(-1f)
        refresh.addTargetMoveListener {
            syncBgWithTarget(targetView, lastY, bgView)
        }
    }



    private fun syncBgWithTarget(
        targetView: View,
        lastY: AtomicReference<Float>,
        bgView: View
    ) {
        val currPageY = targetView.y
        // The background's y is written only when the target's y has changed, for example from 120
        // to 130, so repeated callbacks with the same y do nothing.
        if (lastY.get() != currPageY) {
            bgView.y = currPageY
            lastY.set(currPageY)
        }
    }

    /**
     * 配置下拉刷新的样式
     */
    @JvmStatic
    fun configRefreshView(refresh :SwipeRefreshLayout) {
        // Both sizes are converted from dp to pixels for the current screen density.
        refresh.setTopHoverHeight(YWCommonUtil.dpToPx(46f))
        refresh.setmRefeshViewMarginBottom(YWCommonUtil.dpToPx(8f))
        Log.d("MainPageUtil", "configMainPageRefreshView: 测试")
    }


}

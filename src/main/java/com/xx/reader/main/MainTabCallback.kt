package com.xx.reader.main

/**
 * 主Tab页回调：MainActivity 在用户再次点击当前 Tab 时通知页面
 */
interface MainTabCallback {
    fun onSameMainTabTabClick()
}

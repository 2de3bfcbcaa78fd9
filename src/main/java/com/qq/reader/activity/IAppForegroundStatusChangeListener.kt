package com.qq.reader.activity

/**
 * Called whenever the app moves between foreground and background.
 */
interface IAppForegroundStatusChangeListener {
    /**
     * 前后台切换回调函数
     *
     * @param isForeground 是否在前台
     */
    fun onAppForegroundStatusChanged(isForeground: Boolean)
}

/*
 * Callback pair that signals when automatic reading starts and stops.
 */
package com.ixlefen.reader.framework.view.pageflip

interface AutoReadListener {
    /**
     * 自动阅读开始
     */
    fun onAutoReadStart();

    /**
     * 停止自动阅读
     */
    fun onAutoReadStop();
}

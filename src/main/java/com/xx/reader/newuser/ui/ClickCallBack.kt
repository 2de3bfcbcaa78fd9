/*
 * Callbacks through which a dialog reports taps on its cancel, confirm and close buttons.
 */
package com.xx.reader.newuser.ui

interface ClickCallBack {
    /**
     * 取消按钮点击回调
     */
    fun onCancelClick()

    /**
     * 确定按钮点击回调
     */
    fun onConfirmClick()

    /**
     * 关闭按钮回调
     */
    fun onCloseClick()
}

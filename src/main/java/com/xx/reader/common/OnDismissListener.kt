package com.xx.reader.common

/**
 * 供用户监听弹窗消失
 */
interface OnDismissListener {

}

package com.xx.reader.bookdownload.batdownload

/**
 * Description: 监听用户信息接口
 */
interface OnUserInfoListener {
}

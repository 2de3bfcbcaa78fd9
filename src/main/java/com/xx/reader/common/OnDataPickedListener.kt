package com.xx.reader.common

/**
 * 供用户选择点选器确认后的结果
 */
interface OnDataPickedListener<in T> {
}

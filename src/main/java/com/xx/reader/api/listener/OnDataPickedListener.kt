/*
 * Hands a picked value of any type back, possibly null.
 */
package com.xx.reader.api.listener

interface OnDataPickedListener<T> {
    fun onDataPicked(data: T?)
}

/*
 * Holds private preload status flags that are only read by toString, which joins them into one
 * line.
 */
package com.qq.reader.preload

class SimpleDetailPreloadData<T> {
    /**
     * 是否预加载结束
     */
    private var loadCompleted = false

    /**
     * 是否预加载成功
     */
    private var succeed = false

    private var isCache = false

    override fun toString(): String {
        return "loadCompleted=$loadCompleted, succeed=$succeed,isCache=$isCache"
    }
}

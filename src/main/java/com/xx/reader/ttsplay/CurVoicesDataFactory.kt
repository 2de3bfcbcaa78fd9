/*
 * Each invocation returns a new XxVoicesData; no instance is cached.
 */
package com.xx.reader.ttsplay

internal object CurVoicesDataFactory : () -> XxVoicesData {
    override fun invoke(): XxVoicesData {
        return XxVoicesData()
    }
}

/*
 * Each invocation returns a new NotificationProviderImpl; no instance is cached.
 */
package com.xx.reader.ttsplay

internal object NotificationProviderFactory : () -> NotificationProviderImpl {
    override fun invoke(): NotificationProviderImpl {
        return NotificationProviderImpl()
    }
}

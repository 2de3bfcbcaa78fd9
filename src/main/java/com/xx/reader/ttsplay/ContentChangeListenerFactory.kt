/*
 * Each invocation returns a new ContentChangeListener; no instance is cached.
 */
package com.xx.reader.ttsplay

internal object ContentChangeListenerFactory : () -> ContentChangeListener {
    override fun invoke(): ContentChangeListener {
        return ContentChangeListener()
    }
}

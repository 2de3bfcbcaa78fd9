/*
 * Each invocation returns a new PlaySettingsChangeListener; no instance is cached.
 */
package com.xx.reader.ttsplay

internal object PlaySettingsChangeListenerFactory : () -> PlaySettingsChangeListener {
    override fun invoke(): PlaySettingsChangeListener {
        return PlaySettingsChangeListener()
    }
}

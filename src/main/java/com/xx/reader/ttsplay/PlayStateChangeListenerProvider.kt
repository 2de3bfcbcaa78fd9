/*
 * A factory that returns a new PlayStateChangeListener on each invoke call.
 */
package com.xx.reader.ttsplay

internal object PlayStateChangeListenerProvider : () -> PlayStateChangeListener {
    override fun invoke(): PlayStateChangeListener {
        return PlayStateChangeListener()
    }
}

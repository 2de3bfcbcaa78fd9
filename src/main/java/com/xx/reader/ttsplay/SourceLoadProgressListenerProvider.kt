/*
 * A factory that creates a fresh SourceLoadProgressListener each time it is invoked.
 */
package com.xx.reader.ttsplay

internal object SourceLoadProgressListenerProvider : () -> SourceLoadProgressListener {
    override fun invoke(): SourceLoadProgressListener {
        return SourceLoadProgressListener()
    }
}

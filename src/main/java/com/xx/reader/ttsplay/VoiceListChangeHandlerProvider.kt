/*
 * A factory that returns a new VoiceListChangeHandler on every invoke.
 */
package com.xx.reader.ttsplay

internal object VoiceListChangeHandlerProvider : () -> VoiceListChangeHandler {
    override fun invoke(): VoiceListChangeHandler {
        return VoiceListChangeHandler()
    }

}

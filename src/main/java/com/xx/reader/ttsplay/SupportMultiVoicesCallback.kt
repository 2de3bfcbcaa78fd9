/*
 * Passes the multi-voice support flag to the callback; a null callback drops it.
 */
package com.xx.reader.ttsplay

internal class SupportMultiVoicesCallback(
    private val callback: ((Boolean) -> Unit)?
) : (Boolean) -> Unit {
    override fun invoke(supportMultiVoices: Boolean) {
        callback?.invoke(supportMultiVoices)
    }
}

/*
 * Receives a transfer's new state, failures with code and message, and progress.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

interface StateChangeCallback {
    fun onStateChanged(state: ITransferState)

    fun onFailed(ret: Int, msg: String?)

    fun onProgress(current: Long, total: Long)
}

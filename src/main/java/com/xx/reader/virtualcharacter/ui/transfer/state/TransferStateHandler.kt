/*
 * Holds the current state, runs it on request, and reports state changes, failures and progress to
 * an optional callback. setState only stores and announces a state; runCurrentState is the
 * separate step that executes it.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

import androidx.annotation.WorkerThread
import com.qq.reader.component.logger.Logger

/**
 * 迁移中状态管理器
 */
class TransferStateHandler {
    private val TAG: String = "TransferStateHandler"
    private var currentState: ITransferState? = null
    val state: ITransferState?
        get() = currentState

    var callback: StateChangeCallback? = null

    var message: String? = null

    /**
     * Does nothing when no state has been set yet.
     */
    fun runCurrentState() {
        Logger.i(TAG, "action " + currentState?.stateName, true)
        currentState?.execute()
    }

    @WorkerThread
    fun notifyFailed(code: Int, msg: String?) {
        Logger.i(TAG, "onFailed: $code/${msg}}", true)
        if (callback != null) {
            callback!!.onFailed(code, msg)
        }
    }

    @WorkerThread
    fun notifyProgress(speed: Long, progress: Long) {
        Logger.i(TAG, "onProgress: $speed/${progress}}")
        if (callback != null) {
            callback!!.onProgress(speed, progress)
        }
    }

    /**
     * The callback fires on every call, even when the same kind of state is set again.
     */
    fun setState(state: ITransferState) {
        Logger.i(TAG, "setState " + state.stateName, true)
        currentState = state
        if (callback != null) {
            callback!!.onStateChanged(state)
        }
    }
}

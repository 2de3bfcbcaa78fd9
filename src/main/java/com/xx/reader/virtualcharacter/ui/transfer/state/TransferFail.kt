/*
 * Failure state after an upload error. Its action retries by going straight to Transfering and
 * running it at once, without calculating the size again.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

import com.xx.reader.virtualcharacter.R

class TransferFail(private val stateHandler: TransferStateHandler) : ITransferState {
    override val title: String = "备份失败"

    override val iconRes: Int = R.drawable.vc_transfer_fail

    override val description: String = "数据传输失败，请刷新页面重试"

    override val hint: Nothing? = null

    override val actionText: String = "点此重试"

    override fun execute() {
        stateHandler.setState(Transfering(stateHandler))
        stateHandler.runCurrentState()
    }
}

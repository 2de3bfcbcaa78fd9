/*
 * Runs the upload through TransferUtil.startTransfer with the application context and turns
 * listener events into handler calls. A failure reports the error and then switches to
 * TransferFail, success switches to TransferSuccess, and progress values are passed on. isBusy is
 * true and actionText is null while this state is current.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

import android.content.Context
import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.xx.reader.virtualcharacter.ui.transfer.TransferUtil
import com.xx.reader.virtualcharacter.ui.transfer.UpLoadProgressListener

/**
 * 正在迁移中
 */
class Transfering(val handler: TransferStateHandler) : ITransferState {
    override val title: String = "正在备份中..."

    override val iconRes: Nothing? = null

    override val description: String = "整个过程将会持续几分钟，为了保证数据的正常传输，请勿离开此页面"

    override val hint: String = ""

    override fun isBusy(): Boolean {
        return true
    }

    override val actionText: Nothing? = null

    override fun execute() {
        val context: Context = Init.applicationContext
        TransferUtil.startTransfer(
            context,
            object : UpLoadProgressListener {
                override fun onStart() {
                    Logger.i("Transfering", "onStart")
                }

                override fun onFailed(code: Int, msg: String?) {
                    // The error is reported before the state change, so the callback receives it
                    // while Transfering is still the current state.
                    handler.notifyFailed(code, msg)
                    handler.setState(TransferFail(handler))
                }

                override fun onSucceed() {
                    handler.setState(TransferSuccess(handler))
                }

                override fun onProgress(currentTime: Long, totalTime: Long, isComplete: Boolean) {
                    handler.notifyProgress(currentTime, totalTime)
                }
            }
        )
    }
}

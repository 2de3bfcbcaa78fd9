/*
 * Ready state once the size is known. Its action enters Transfering and runs it, which starts the
 * upload.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

import com.xx.reader.virtualcharacter.R

/**
 * 对话记录计算完成之后的状态
 */
class TransferStart(private val stateHandler: TransferStateHandler) : ITransferState {
    override val title: String = "备份聊天记录"

    override val iconRes: Int = R.drawable.vc_transfer_prepare

    override val description: String = "将当前账号的聊天记录备份，迁移后可在星河App上恢复全部记录"

    /**
     * Built once from handler.message, so a later change to message does not update this hint.
     */
    override val hint: String = "共 " +
            stateHandler.message +
            " 记录"

    override val actionText: String = "开始备份"

    override fun execute() {
        stateHandler.setState(Transfering(stateHandler))
        stateHandler.runCurrentState()
    }
}

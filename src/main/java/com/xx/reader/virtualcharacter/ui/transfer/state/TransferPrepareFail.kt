/*
 * Shown when the size calculation fails. It keeps the prepare screen's text with a failure hint,
 * and its action recreates TransferPrepare and runs it immediately.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

import com.xx.reader.virtualcharacter.R

/**
 * 数据计算失败态
 */
class TransferPrepareFail(private val stateHandler: TransferStateHandler) : ITransferState {
    override val title: String = "备份聊天记录"

    override val iconRes: Int = R.drawable.vc_transfer_prepare

    override val description: String = "将当前账号的聊天记录备份，迁移后可在星河App上恢复全部记录"

    override val hint: String = "数据计算失败"

    override val actionText: String = "重试"

    override fun execute() {
        stateHandler.setState(TransferPrepare(stateHandler))
        stateHandler.runCurrentState()
    }
}

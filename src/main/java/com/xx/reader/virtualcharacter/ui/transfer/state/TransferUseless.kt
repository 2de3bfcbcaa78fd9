/*
 * End point when the size query returns null or empty. It shows a zero-size hint and hides the
 * button, and execute does nothing, so the flow stops here.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

import com.xx.reader.virtualcharacter.R

/**
 * 没有可迁移数据时的状态
 */
class TransferUseless(private val stateHandler: TransferStateHandler) : ITransferState {
    override val title: String = "备份聊天记录"

    override val iconRes: Int = R.drawable.vc_transfer_prepare

    override val description: String = "将当前账号的聊天记录备份，迁移后可在星河App上恢复全部记录"

    override val hint: String = "共 0MB 记录"

    override val actionText: String = "无需迁移"


    override fun isButtonVisible(): Boolean {
        return false
    }

    override fun execute() {
    }
}

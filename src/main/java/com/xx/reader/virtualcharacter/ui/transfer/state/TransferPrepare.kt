/*
 * First state: asks TransferUtil for the size of the records to back up and picks the next state
 * from the callback. It does not run that state, so TransferStart or TransferPrepareFail waits for
 * a later runCurrentState.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

import android.text.TextUtils
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.transfer.TransferUtil

class TransferPrepare(val handler: TransferStateHandler) : ITransferState {
    override val title: String = "备份聊天记录"

    override val iconRes: Int = R.drawable.vc_transfer_prepare

    override val description: String = "将当前账号的聊天记录备份，迁移后可在星河App上恢复全部记录"

    override val hint: String = "数据计算中..."

    override val actionText: String = "开始备份"

    override fun isButtonVisible(): Boolean {
        return false
    }

    override fun execute() {
        TransferUtil.getTransferFileSize(object : CommonCallback<String> {
            override fun onSuccess(s: String?) {
                // TextUtils.isEmpty covers both null and "", so either one means nothing to back
                // up and leads to TransferUseless.
                if (TextUtils.isEmpty(s)) {
                    handler.setState(TransferUseless(handler))
                    return
                }
                // Must be set before TransferStart is built, because its hint reads message only
                // once, at construction.
                handler.message = s ?: ""
                handler.setState(TransferStart(handler))
            }

            override fun onFailed(code: Int, msg: String) {
                handler.notifyFailed(code, msg)
                handler.setState(TransferPrepareFail(handler))
            }
        })
    }
}

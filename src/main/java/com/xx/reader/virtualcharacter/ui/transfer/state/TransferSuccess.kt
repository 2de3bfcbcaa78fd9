/*
 * Final state: isCompleted is true. Its action opens a download page in an outside viewer without
 * changing state, so it can be pressed again.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

import android.content.Intent
import android.net.Uri
import com.qq.reader.common.Init
import com.xx.reader.virtualcharacter.R

/**
 * 迁移成功态
 */
class TransferSuccess(private val stateHandler: TransferStateHandler) : ITransferState {
    override val title: String = "备份成功"

    override val iconRes: Int = R.drawable.vc_transfer_success

    override val description: String = "请下载「星河App」并使用云帆账号登录，在“设置-恢复聊天记录“中进行恢复操作"

    override val hint: Nothing? = null

    override val actionText: String = "下载星河App"

    override fun isCompleted(): Boolean {
        return true
    }

    override fun execute() {
        try {
            val intent = Intent(
                "android.intent.action.VIEW", Uri.parse("https://www.xinghe.example/down")
            )
            // Needed because the activity is started from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Init.getContext().startActivity(intent)
        } catch (e: Exception) {
            // A failure to start, such as no app able to handle the link, is only printed, and the
            // state stays as it is.
            e.printStackTrace()
        }
    }
}

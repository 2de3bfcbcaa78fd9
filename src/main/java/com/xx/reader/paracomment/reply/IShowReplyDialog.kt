/*
 * Opens a reply dialog for the target described by ToReplyInfo.
 */
package com.xx.reader.paracomment.reply

import com.xx.reader.paracomment.reply.entity.ToReplyInfo

//展示回复弹窗
interface IShowReplyDialog {
    fun showReplyDialog(info:ToReplyInfo)
}

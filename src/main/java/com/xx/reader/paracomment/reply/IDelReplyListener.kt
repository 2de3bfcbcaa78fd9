/*
 * Single callback signalling that a deletion finished so the list can refresh.
 */
package com.xx.reader.paracomment.reply

//删除评论或者删除回复数据删除后发起评论列表刷新接口
interface IDelReplyListener {
    fun onDelReplyDone()
}

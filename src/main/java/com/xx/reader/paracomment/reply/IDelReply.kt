/*
 * Callback taking the list position and id of a deleted reply.
 */
package com.xx.reader.paracomment.reply

//删除回复在评论列表刷新UI的回调接口
interface IDelReply {
    fun onReplyDeleted(position:Int,replyId:String)
}

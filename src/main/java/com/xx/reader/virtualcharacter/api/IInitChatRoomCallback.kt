/*
 * Callback for chat room setup that delivers a possibly null room bean on success, or a code and
 * message on error.
 */
package com.xx.reader.virtualcharacter.api

import com.xx.reader.virtualcharacter.bean.XxChatRoomBean

interface IInitChatRoomCallback {
    fun onSuccess(chatRoom: XxChatRoomBean?)
    fun onError(code: Int, msg: String?)
}

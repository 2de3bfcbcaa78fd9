/*
 * Callback interface that receives a comment event as an integer id plus a string payload.
 */
package com.xx.reader.main.usercenter.comment

interface IEventListener {
    fun onCommentEvent(eventId: Int, data : String)
}

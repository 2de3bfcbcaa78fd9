/*
 * Immutable data for a reply target: id, name, icon, content and a reply-enabled flag.
 */
package com.xx.reader.paracomment.reply.entity

class ToReplyInfo(val ugcId:String, val replayName:String, val replayIcon:String,
                  val replayContent:String, val replyEnabled:Boolean = true)

/*
 * A class whose companion object declares no members.
 */
package com.ixlefen.ting.tts.eventtracking

/**
 * 埋点事件名称
 *
 */
class EventNames {

    companion object {
    }
}

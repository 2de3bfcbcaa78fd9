/*
 * A class whose companion object declares no members.
 */
package com.ixlefen.ting.tts.eventtracking

class EventKeys {

    companion object {
    }
}

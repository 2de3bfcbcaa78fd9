/*
 * A class whose companion object declares no members.
 */
package com.ixlefen.ting.tts.exception

class ExceptionMsgConstants {

    companion object {
    }
}

/*
 * Internal class with an empty companion object; it declares no members.
 */
package com.ixlefen.ting.tts.net

internal class TTSUrl {

    companion object {

    }
}

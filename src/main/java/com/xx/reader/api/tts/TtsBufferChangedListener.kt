/*
 * Marker interface with no members, so implementing it requires nothing.
 */
package com.xx.reader.api.tts

interface TtsBufferChangedListener {

}

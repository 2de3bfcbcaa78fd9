/*
 * An empty holder class whose companion object declares no constants.
 */
package com.xx.reader.ttsplay

class TtsConstants {

    companion object
}

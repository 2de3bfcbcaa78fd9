/*
 * Describes a Serializable voice whose identity rests only on type and sdkType, while equality and
 * hashing ignore name, desc and eachCharDuration.
 */
package com.ixlefen.ting.tts.voice

import java.io.Serializable

open class VoiceType(var type: Int,
                     val name: String,
                     val desc: String,
                     val eachCharDuration: Int,
                     var sdkType: Int
) : Serializable {

    override fun equals(other: Any?): Boolean {
        return other is VoiceType
            && other.type == type
            && other.sdkType == sdkType
    }

    /**
     * Works out to 62 + type + sdkType, so type 3 and sdkType 1 give 66.
     */
    override fun hashCode(): Int {
        return 31 + type + (31 + sdkType)
    }

    override fun toString(): String {
        return "VoiceType(type=$type, name='$name', desc='$desc', eachCharDuration=$eachCharDuration, sdkType=$sdkType)"
    }
}

/*
 * Defines Int constants naming the SDK in use, with NO_TTS as -1. The source-only @IntDef limits
 * annotated Ints to these values.
 */
package com.ixlefen.ting.tts.resouce

import androidx.annotation.IntDef

@IntDef(SDK.TING, SDK.TENCENT, SDK.NO_TTS)
@Retention(AnnotationRetention.SOURCE)
annotation class SDK{
    companion object {

        /**
         * 听书sdk
         */
        const val TING = 0
        /**
         * 腾讯SDK
         */
        const val TENCENT = 1

        const val NO_TTS = -1
    }
}

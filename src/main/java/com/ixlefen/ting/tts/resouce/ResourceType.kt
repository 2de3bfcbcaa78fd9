/*
 * Defines Int constants that tag the kind of an offline resource. The source-only @IntDef limits
 * annotated Ints to these four values. ResourceNetLoader maps three of them to tracking event
 * names.
 */
package com.ixlefen.ting.tts.resouce

import androidx.annotation.IntDef

@IntDef(ResourceType.NONE, ResourceType.SDK_SO, ResourceType.FOUNDATION_PACKAGE, ResourceType.VOICE_TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class ResourceType{
    companion object{
        const val NONE = 0
        /**
         * SDK OFFLINE RESOURCE
         */
        const val SDK_SO = 3

        /**
         * COMMON OFFLINE RESOURCE
         */
        const val FOUNDATION_PACKAGE = 1
        /**
         * VOICE OFFLINE RESOURCE
         */
        const val VOICE_TYPE = 2

    }
}

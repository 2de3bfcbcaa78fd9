/*
 * Source-retained annotation with an empty companion object and no constants.
 */
package com.ixlefen.ting.tts.play

@Retention(AnnotationRetention.SOURCE)
annotation class ContentType {

    companion object {

    }
}

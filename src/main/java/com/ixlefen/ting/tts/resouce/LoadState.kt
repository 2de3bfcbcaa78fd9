/*
 * Source-retention annotation; it is discarded at compile time and has no members.
 */
package com.ixlefen.ting.tts.resouce

@Retention(AnnotationRetention.SOURCE)
annotation class LoadState {
    companion object
}

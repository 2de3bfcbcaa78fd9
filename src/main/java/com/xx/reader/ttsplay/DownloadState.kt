/*
 * A source-only annotation whose companion object declares no constants.
 */
package com.xx.reader.ttsplay

@Retention(AnnotationRetention.SOURCE)
annotation class DownloadState {
    companion object {

    }
}

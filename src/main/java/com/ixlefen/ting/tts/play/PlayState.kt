/*
 * IntDef constants for playback state, checked at source level. STOPPED is 0, which is also
 * PlayManager's initial state.
 */
package com.ixlefen.ting.tts.play

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(PlayState.PREPARING, PlayState.PLAYING, PlayState.PAUSED, PlayState.STOPPED)
annotation class PlayState {

    companion object {

        const val PREPARING = 1
        const val PLAYING = 2
        const val PAUSED = 3
        const val STOPPED = 0
    }
}

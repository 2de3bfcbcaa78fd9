/*
 * Callbacks a countdown fires as it starts, progresses, pauses, stops or finishes.
 */
package com.ixlefen.ting.tts.timer

interface IStateListener {

fun onFinish()

fun onPause()

fun onProgress(progress:Int)

fun onStart()

fun onStop()

}

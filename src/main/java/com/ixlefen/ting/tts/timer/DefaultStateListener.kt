package com.ixlefen.ting.tts.timer

/**
 * [IStateListener] whose callbacks do nothing; listeners override only what they need.
 */
open class DefaultStateListener : IStateListener {
    override fun onFinish() {}
    override fun onPause() {}
    override fun onProgress(progress: Int) {}
    override fun onStart() {}
    override fun onStop() {}
}

package com.xx.reader.read.ui.menu

/**
 * Told when the read page menu shows or hides (the TTS bottom bar under the menu).
 */
interface MenuStateListener {
    fun onShowing(showing: Boolean)
}

/*
 * Commands for auto-read: open, close, pause or resume it.
 */
package com.xx.reader.read.ui.autoread

enum class AutoReadAction {
    OPEN,
    CLOSE,
    PAUSE,
    RESUME
}

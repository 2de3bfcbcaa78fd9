/*
 * States of auto-read; observing OPENED shows a toast in the rule class.
 */
package com.xx.reader.read.ui.autoread

enum class AutoReadState {
    OPENED,
    PAUSED,
    RESUMED,
    CLOSED,
    CLOSED_ON_END_BOOK
}

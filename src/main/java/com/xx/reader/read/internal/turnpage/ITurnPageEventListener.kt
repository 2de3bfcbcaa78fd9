/*
 * Receives flip start, end and cancel notifications from TurnPageConfiguration.
 */
package com.xx.reader.read.internal.turnpage

interface ITurnPageEventListener {
    fun onFlipStart()

    fun onFlipEnd()

    fun onFlipCancel()
}

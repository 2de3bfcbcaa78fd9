/*
 * Callback pair for bookmark add and remove; implementers must define both.
 */
package com.xx.reader.read.ui

interface OnBookMarkListener {
    fun onBookMarkAdd()

    fun onBookMarkRemove()
}

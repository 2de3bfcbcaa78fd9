/*
 * Declares one argument-free callback invoked when something is dismissed.
 */
package com.xx.reader.api.listener

interface OnDismissListener {
    fun onDismiss()
}

/*
 * An open TextWatcher whose three callbacks do nothing, so subclasses override only the ones they
 * need.
 */
package com.xx.reader.common.utils

import android.text.Editable
import android.text.TextWatcher

open class TextWatcherImpl : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}

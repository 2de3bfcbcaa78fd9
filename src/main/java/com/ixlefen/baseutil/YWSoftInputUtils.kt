/*
 * Hides or shows the soft keyboard for a view through the system InputMethodManager. Both calls do
 * nothing when the context or view is null, or when the view has no window token.
 */
package com.ixlefen.baseutil

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object YWSoftInputUtils {
    @JvmStatic
    fun hideSoftInput(context: Context?, focusedView: View?, flags: Int = 0) {
        // The window token is null until the view is attached to a window, and hiding needs that
        // token, so a detached view is skipped.
        if (context != null && focusedView != null && focusedView.windowToken != null) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.let {
                it.hideSoftInputFromWindow(focusedView.windowToken, flags)
            }
        }
    }

    @JvmStatic
    fun showSoftInput(context: Context?, focusedView: View?, flags: Int = 0) {
        if (context != null && focusedView != null && focusedView.windowToken != null) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.let {
                it.showSoftInput(focusedView, flags)
            }
        }
    }
}

/*
 * A popup that inflates its layout into itself and looks up the title, subtitle, confirm and close
 * views. It only keeps references to them; no text or listeners are set here.
 */
package com.xx.reader.read.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.xx.reader.read.R

class ReadWelfarePopupView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : HookRelativeLayout(context, attrs) {
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var confirmView: View? = null
    private var closeView: View? = null

    init {
        // Passing `this` as the root attaches the inflated views as children, which lets the
        // findViewById calls below find them.
        RelativeLayout.inflate(context, R.layout.read_welfare_popup_view, this)

        titleView = findViewById(R.id.read_welfare_popup_title)
        subtitleView = findViewById(R.id.read_welfare_popup_subtitle)
        confirmView = findViewById(R.id.read_welfare_popup_confirm)
        closeView = findViewById(R.id.read_welfare_popup_close)
    }
}

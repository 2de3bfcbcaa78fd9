package com.xx.reader.ugc.role.share

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ixlefen.baseutil.YWCommonUtil

/**
 * Common frame of the role share posters: a scroll view (the part that is captured into the
 * shared picture) holding one vertical column of the poster's rows, ending with the QR code of
 * the share link.
 */
open class RolePosterScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The captured part of the poster. */
    var mScrollView: ScrollView? = null

    /** The rows of the poster, top to bottom. */
    protected val column: LinearLayout = LinearLayout(context)

    init {
        val scrollView = ScrollView(context)
        column.orientation = LinearLayout.VERTICAL
        val padding = YWCommonUtil.dpToPx(16f)
        column.setPadding(padding, padding, padding, padding)
        scrollView.addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mScrollView = scrollView
    }

    protected fun addText(text: CharSequence?, sizeDp: Float, color: Int = Color.WHITE): TextView {
        val textView = TextView(context)
        textView.text = text
        textView.textSize = sizeDp
        textView.setTextColor(color)
        column.addView(textView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        return textView
    }

    protected fun addQrCode(shareQurl: String?) {
        val qrCode = ImageView(context)
        val size = YWCommonUtil.dpToPx(60f)
        val params = LinearLayout.LayoutParams(size, size)
        params.gravity = Gravity.CENTER_HORIZONTAL
        params.topMargin = YWCommonUtil.dpToPx(16f)
        column.addView(qrCode, params)
        qrCode.setImageBitmap(RoleShareUtil.createQrCodeBitmap(context, Color.BLACK, Color.WHITE, shareQurl))
    }

    protected fun addRow(view: View) {
        column.addView(view, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
}

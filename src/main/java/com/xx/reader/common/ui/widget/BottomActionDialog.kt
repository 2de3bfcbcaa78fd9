/*
 * Shows a bottom-anchored dialog whose titles, body text and buttons come from a Builder. The
 * views are found lazily by id after setContentView runs in onCreate, and bindContent fills them
 * only when a builder is present. A click runs the builder's listener, dismisses the dialog unless
 * told not to, then reports the click to EventTrackAgent.
 */
package com.xx.reader.common.ui.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookDialog
import com.xx.reader.R

/**
 * 该类全局统一底部弹窗个样式
 */
class BottomActionDialog protected constructor() : HookDialog(null), View.OnClickListener {
    /**
     * Each lookup calls findViewById on first access, so none of these fields may be read before
     * setContentView has run.
     */
    private val tvMainTitle by lazy(TvMainTitleLookup(this))
    private val tvAssistText by lazy(TvAssistTextLookup(this))

    private val tvMainContent by lazy(TvMainContentLookup(this))

    private val vButtonGap by lazy(VButtonGapLookup(this))
    private val tvPositiveButton by lazy(TvPositiveButtonLookup(this))
    private val tvNegativeButton by lazy(TvNegativeButtonLookup(this))
    private val vButtonGroup by lazy(VButtonGroupLookup(this))
    private val tvAccentTitle by lazy(TvAccentTitleLookup(this))
    private val vCloseBtn by lazy(VCloseBtnLookup(this))
    private var builder: Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the window background removes the default dialog frame, and the gravity pins
        // the dialog to the bottom of the screen.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        setContentView(R.layout.xx_common_dialog)
        bindContent()
    }


    private fun bindContent() {
        // Without a builder, no click listeners are attached and the views keep whatever the
        // layout defines.
        if(null == builder)
            return
        tvPositiveButton.setOnClickListener(this)
        tvNegativeButton.setOnClickListener(this)
        vCloseBtn.setOnClickListener(this)
        this.builder?.let {
            setTextOrHide(tvMainTitle, it.title)
            setTextOrHide(tvAccentTitle, it.accentTitle)
            setTextOrHide(tvAssistText, it.assistText)
            setTextOrHide(tvMainContent, it.mainContent)
            // The negative button and its gap are hidden only when both the text and the listener
            // are null. A listener with no text gets the default 取消 label.
            if(it.negativeText == null && it.negativeListener == null){
                tvNegativeButton.visibility = View.GONE
                vButtonGap.visibility = View.GONE
            }else if(it.negativeText != null){
                tvNegativeButton.text = it.negativeText
            }else{
                tvNegativeButton.text = "取消"
            }

            if(it.positiveText != null){
                tvPositiveButton.text = it.positiveText
            }else{
                tvPositiveButton.text = "确定"
            }
            // Null counts as hidden, so the close button shows only when closeVisible is
            // explicitly true.
            vCloseBtn.visibility = if(it.closeVisible == null || it.closeVisible == false) View.GONE else View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.common_dialog_positive_button -> {
                builder?.let {
                    it.positiveListener?.onClick(v)
                    // A null positiveDismiss defaults to dismissing. Only an explicit false keeps
                    // the dialog open after the listener runs.
                    if(it.positiveDismiss == null || it.positiveDismiss == true){
                        dismiss()
                    }
                }
            }
            R.id.common_dialog_negative_button -> {
                builder?.let {
                    it.negativeListener?.onClick(v)
                    if(it.negativeDismiss == null || it.negativeDismiss == true){
                        dismiss()
                    }
                }
            }

            R.id.common_dialog_close_btn ->{
                dismiss()
            }
        }
        // Runs for every click, including one whose id matches no branch.
        EventTrackAgent.onClick(v)
    }


    /**
     * Null hides the view, while an empty string still shows it with no text.
     */
    private fun setTextOrHide(textView: TextView, txt: String?) {
        textView.visibility = if (txt == null) View.GONE else View.VISIBLE
        if (txt != null) {
            textView.text = txt
        }
    }

    /**
     * Every field is optional. For the title and content texts null means hidden, for button texts
     * it means a default label, and for the dismiss flags it means dismiss.
     */
    class Builder {
        var title: String? = null
        var assistText: String? = null
        var mainContent: String? = null
        var positiveText: String? = null
        var negativeText: String? = null
        var accentTitle:String? = null
        var positiveListener: View.OnClickListener? = null
        var negativeListener: View.OnClickListener? = null
        var positiveDismiss:Boolean? = null
        var negativeDismiss:Boolean? = null
        var closeVisible:Boolean? = null
    }
}

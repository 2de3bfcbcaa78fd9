/*
 * Builds and shows a configurable dialog whose titles, body, buttons, close controls and placement
 * come from a Builder. The Builder only stores values; build() attaches it to a new dialog, and
 * nothing is read until onCreate runs. onCreate sets window gravity from the Builder, inflates the
 * layout, then bindBuilder pushes every stored value into the lazily found views. Clicks flow
 * through onClick, which runs the stored listener and then dismisses unless the matching dismiss
 * flag is false.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookDialog
import com.xx.reader.basic.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil

/**
 * app统一版弹窗
 */
class CommonDialog(ctx: Context) : HookDialog(ctx), View.OnClickListener {
    /**
     * Each view field looks up its id on first access and caches the result, so none may be
     * touched before setContentView in onCreate.
     */
    private val vMainLayout by lazy { findViewById<View>(R.id.common_dialog_main_layout) }
    private val ivTopRightClose by lazy { findViewById<View>(R.id.common_dialog_top_right_close) }
    private val tvAccentTitle by lazy { findViewById<TextView>(R.id.common_dialog_accent_title) }
    private val tvMainTitle by lazy { findViewById<TextView>(R.id.common_dialog_main_title) }
    private val vContentContainer by lazy { findViewById<FrameLayout>(R.id.common_dialog_content_container) }
    private val tvMainContent by lazy { findViewById<TextView>(R.id.common_dialog_main_content) }
    private val vButtonGroup by lazy { findViewById<View>(R.id.common_dialog_button_group) }
    private val vButtonGap by lazy { findViewById<View>(R.id.common_dialog_button_gap) }
    private val tvPositiveButton by lazy { findViewById<TextView>(R.id.common_dialog_positive_button) }
    private val tvNegativeButton by lazy { findViewById<TextView>(R.id.common_dialog_negative_button) }
    private val tvAssistText by lazy { findViewById<TextView>(R.id.common_dialog_assist_text) }
    private val vCloseBtn by lazy { findViewById<View>(R.id.common_dialog_close_btn) }

    private val dialogWidth = 300f
    private val cornerRadius = 16f

    /**
     * Set only by Builder.build(); a dialog made with the bare constructor keeps null here and
     * shows the raw layout with no click handling.
     */
    private var builder: Builder? = null

    /**
     * Must run after setContentView so the lazy lookups find the inflated views.
     */
    private fun bindBuilder() {
        if (builder == null) return
        tvPositiveButton.setOnClickListener(this)
        tvNegativeButton.setOnClickListener(this)
        vCloseBtn.setOnClickListener(this)
        ivTopRightClose.setOnClickListener(this)
        builder?.let {
            applyStyle(it.getGravity())
            setTextOrHide(tvAccentTitle, it.getAccentTitle())
            setTextOrHide(tvAssistText, it.getAssistText())
            setTextOrHide(tvMainTitle, it.getMainTitle())
            // Body text takes priority over the custom view; the view factory is invoked with this
            // dialog each time the builder is bound.
            setContent(it.getContent(), it.getCustomView()?.invoke(this))
            // Both text and listener null hides the button and its gap; a listener with null or
            // empty text, or empty text alone, shows the default label.
            if (it.getNegativeText() == null && it.getNegativeListener() == null) {
                tvNegativeButton.visibility = View.GONE
                vButtonGap.visibility = View.GONE
            } else if (!TextUtils.isEmpty(it.getNegativeText())) {
                tvNegativeButton.text = it.getNegativeText()
            } else {
                tvNegativeButton.text = "取消"
            }
            // Only null falls back to the default label, so an empty string gives a blank positive
            // button.
            if (it.getPositiveText() != null) {
                tvPositiveButton.text = it.getPositiveText()
            } else {
                tvPositiveButton.text = "确定"
            }
            // These two lines override the visibility applyStyle set. With closeVisible true,
            // CENTER shows only the bottom close, BOTTOM only the top-right one, and any other
            // gravity such as TOP shows both.
            vCloseBtn.visibility = if (it.getCloseVisible() != null && it.getCloseVisible() != false && it.getGravity() != Gravity.BOTTOM) View.VISIBLE else View.GONE
            ivTopRightClose.visibility = if (it.getCloseVisible() != null && it.getCloseVisible() != false && it.getGravity() != Gravity.CENTER) View.VISIBLE else View.GONE
            // Runs at the end of binding inside onCreate, with all views already filled.
            it.getAfterShow()?.invoke(this)
        }
    }

    private fun applyStyle(gravity: Int) {
        // Radius is 16 converted by YWCommonUtil.dpToPx and shared by all rounded corners.
        val r = YWCommonUtil.dpToPx(cornerRadius).toFloat()
        if (gravity == Gravity.BOTTOM) {
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window?.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
            val bgDrawable = GradientDrawable()
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top edge is rounded for a sheet anchored at the bottom.
            bgDrawable.cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
            bgDrawable.setColor(YWResUtil.getColor(context, R.color.neutral_surface))
            vMainLayout.background = bgDrawable
            vCloseBtn.visibility = View.GONE
        } else {
            // Non-bottom dialogs get a fixed width of 300 converted by dpToPx instead of full
            // width.
            window?.setLayout(YWCommonUtil.dpToPx(dialogWidth), WindowManager.LayoutParams.WRAP_CONTENT)
            val bgDrawable = GradientDrawable()
            bgDrawable.cornerRadii = floatArrayOf(r, r, r, r, r, r, r, r)
            bgDrawable.setColor(YWResUtil.getColor(context, R.color.neutral_surface))
            vMainLayout.background = bgDrawable
            ivTopRightClose.visibility = View.INVISIBLE
        }
    }

    private fun setContent(contentText: CharSequence?, view: View?) {
        // The container is used only when there is no text and a view exists; removing old
        // children keeps repeated binding from stacking views. Null text and no view shows an
        // empty text view.
        if (TextUtils.isEmpty(contentText) && view != null) {
            tvMainContent.visibility = View.GONE
            vContentContainer.visibility = View.VISIBLE
            vContentContainer.removeAllViews()
            vContentContainer.addView(view)
        } else {
            // Lets link spans inside the body text respond to taps.
            tvMainContent.movementMethod = LinkMovementMethod.getInstance()
            tvMainContent.visibility = View.VISIBLE
            vContentContainer.visibility = View.GONE
            tvMainContent.text = contentText
        }
    }

    private fun setTextOrHide(view: TextView, text: CharSequence?) {
        // Null or empty hides the view; null leaves its previous text untouched.
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        text?.let { view.text = it }
    }

    /**
     * Exposes the positive button; it resolves lazily, so call it after the dialog is created.
     */
    fun getConfirmButton() = tvPositiveButton

    override fun onClick(v: View?) {
        val viewId: Int? = v?.id
        when {
            // The listener runs before dismissal, and dismissal happens unless the flag is
            // explicitly false.
            viewId == R.id.common_dialog_positive_button -> {
                builder?.let {
                    it.getPositiveListener()?.onClick(v)
                    if (it.getPositiveDismiss() == null || it.getPositiveDismiss() == true) {
                        dismiss()
                    }
                }
            }

            viewId == R.id.common_dialog_negative_button -> {
                builder?.let {
                    it.getNegativeListener()?.onClick(v)
                    if (it.getNegativeDismiss() == null || it.getNegativeDismiss() == true) {
                        dismiss()
                    }
                }
            }

            // Both close controls only dismiss and invoke no Builder listener.
            viewId == R.id.common_dialog_close_btn -> dismiss()
            viewId == R.id.common_dialog_top_right_close -> dismiss()
        }
        // Every click, including ones on the close controls, is passed to the tracker after
        // handling.
        EventTrackAgent.onClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background lets the rounded drawable's corners show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Gravity must be applied here from the Builder, defaulting to CENTER when none is
        // attached.
        window?.setGravity(builder?.getGravity() ?: Gravity.CENTER)
        setContentView(R.layout.xx_common_dialog)
        bindBuilder()
    }

    class Builder(private val context: Context) {
        private var mainTitle: CharSequence? = null
        private var accentTitle: CharSequence? = null
        private var content: CharSequence? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var assistText: String? = null
        private var positiveListener: View.OnClickListener? = null
        private var negativeListener: View.OnClickListener? = null
        /**
         * Null means dismiss on click, the same as true.
         */
        private var positiveDismiss: Boolean? = null
        private var negativeDismiss: Boolean? = null
        private var afterShow: ((CommonDialog) -> Unit)? = null
        /**
         * Null and false both hide the close controls.
         */
        private var closeVisible: Boolean? = null
        private var gravity: Int = Gravity.CENTER
        private var customView: ((CommonDialog) -> View)? = null


        fun setMainTitle(title: CharSequence?) = this.apply { mainTitle = title }

        /**
         * Same as setMainTitle but returns nothing, so it cannot be chained.
         */
        fun setMainTitleVoid(title: CharSequence?) {
            this.mainTitle = title
        }

        fun setAfterShow(listener: (CommonDialog) -> Unit) = this.apply {
            this.afterShow = listener
        }

        fun setContent(content: CharSequence?) = this.apply {
            this.content = content
        }

        fun setCustomView(builder: (CommonDialog) -> View) = this.apply {
            this.customView = builder
        }

        fun setGravity(gravity: Int) = this.apply {
            this.gravity = gravity
        }

        /**
         * Leaves positiveDismiss as it was, so an earlier WithDismiss call still applies.
         */
        fun setPositiveButton(
            text: String?, listener: View.OnClickListener?
        ): Builder {
            this.positiveText = text
            this.positiveListener = listener
            return this
        }

        fun setPositiveButtonWithDismiss(
            text: String?, listener: View.OnClickListener?, dismissOnClick: Boolean?
        ): Builder {
            this.positiveText = text
            this.positiveListener = listener
            this.positiveDismiss = dismissOnClick
            return this
        }

        fun setNegativeButton(
            text: String?, listener: View.OnClickListener? = null
        ): Builder {
            this.negativeText = text
            this.negativeListener = listener
            return this
        }

        fun setNegativeButtonWithDismiss(
            text: String?, listener: View.OnClickListener?, dismissOnClick: Boolean?
        ): Builder {
            this.negativeText = text
            this.negativeListener = listener
            this.negativeDismiss = dismissOnClick
            return this
        }

        fun setCloseVisible(visible: Boolean?) = this.apply {
            this.closeVisible = visible
        }

        fun getCustomView() = customView
        fun getGravity() = gravity
        fun getNegativeListener() = negativeListener
        fun getPositiveListener() = positiveListener
        fun getAfterShow() = afterShow
        fun getCloseVisible() = closeVisible
        fun getContent() = content
        fun getPositiveText() = positiveText
        fun getAssistText() = assistText
        fun getPositiveDismiss() = positiveDismiss
        fun getAccentTitle() = accentTitle
        fun getNegativeDismiss() = negativeDismiss
        fun getMainTitle() = mainTitle
        fun getNegativeText() = negativeText
        /**
         * Each call creates a new dialog sharing this Builder, so later setter calls change what a
         * not yet created dialog will show.
         */
        fun build() = CommonDialog(context).apply {
            builder = this@Builder
        }

    }
}

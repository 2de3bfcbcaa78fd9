/*
 * A loading view for TTS resources. It inflates the login loading layout into itself, starts the
 * shared Lottie loading animation, and lets callers replace the message text.
 */
package com.xx.reader.ttsplay

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.xx.reader.R

class XxTtsSourceLoading @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HookRelativeLayout(context, attrs) {

    /**
     * Nullable because findViewById yields null when the id is absent; setMessage then does
     * nothing.
     */
    private var loadingView: LottieAnimationView? = null

    private var messageView: TextView? = null

    init {
        // Inflation must come before the lookups, because the child views exist only after the
        // layout is attached to this view.
        inflate(context, R.layout.login_loading_dialog, this)
        loadingView = findViewById(R.id.login_loading_progressBar)
        messageView = findViewById(R.id.login_loading_msg)
        LottieUtil.applyLoadingAnimation(context, loadingView)
    }

    fun setMessage(msg: String) {
        messageView?.text = msg
    }
}

/*
 * A bottom dialog that makes the user tick an agreement checkbox before a caller-supplied action
 * runs. init asks for bottom gravity, onCreateView widens the transparent window and binds the
 * views, and onViewCreated reads the arguments and then calls initView to wire the listeners. The
 * checkbox drives mIsCheck, and the agree button reads it to either prompt the user or dismiss and
 * run nextAction.
 */
package com.xx.reader.ugc.bookclub

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.login.client.impl.NoPwdLoginUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.R

class PostTopicAgreeDialog : BaseDialogFragment() {


    private var tvContent: TextView? = null
    private var mBid: String = ""
    private var mCcid: String = ""
    private var mCheckBox: CheckBox? = null
    private var mUserAgreementText: TextView? = null
    private var loginOtherBtn: TextView? = null
    private var ivClose: ImageView? = null

    /**
     * Set by the caller before the agree button is tapped; if it is null, a checked tap only
     * dismisses the dialog.
     */
    var nextAction:(() -> Unit)? = null

    /**
     * Starts false, and initView copies it into the checkbox, so the box opens unticked.
     */
    private var mIsCheck = false

    /**
     * Shows a toast, then plays one shake animation on both the checkbox and the agreement text.
     * requireActivity throws if the fragment is detached.
     */
    private fun noAgreePrivacy() {
        ReaderToast.makeTextWithMessage(activity, "请先同意用户协议", 0).show()
        val shakeAnimation = AnimationUtils.loadAnimation(
            requireActivity(), R.anim.login_agreement_shake
        )
        mCheckBox?.startAnimation(shakeAnimation)
        mUserAgreementText?.startAnimation(shakeAnimation)
    }


    /**
     * Every view is null-checked, so it must run after onCreateView has bound the views, or
     * nothing gets wired.
     */
    fun initView() {
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }
        mCheckBox?.let {
            it.isChecked = mIsCheck
            // A disabled button gets no clicks, so the prompt in its click handler is reached only
            // while it is still enabled but unchecked, for example in its layout state before the
            // box is first toggled.
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                mIsCheck = isChecked
                if (mIsCheck) {
                    loginOtherBtn?.let { it.isEnabled = true }
                    loginOtherBtn?.setTextColor(resources.getColor(R.color.primary_content_on_emphasis))
                } else {
                    loginOtherBtn?.let { it.isEnabled = false }
                    loginOtherBtn?.setTextColor(resources.getColor(R.color.disable_content))
                }
                EventTrackAgent.onClick(buttonView)
            }
        }
        mUserAgreementText?.let {
            // LinkMovementMethod lets clickable spans in the built agreement text respond to taps,
            // and the transparent highlight hides the press colour.
            it.movementMethod = LinkMovementMethod.getInstance()
            it.highlightColor = Color.TRANSPARENT
            it.text = NoPwdLoginUtil.buildAgreementText(requireActivity(), -1)
        }
        loginOtherBtn?.setOnClickListener {
            if (!mIsCheck) {
                noAgreePrivacy()
            } else {
                // Dismisses first, so nextAction runs while the dialog is already closing.
                dismissAllowingStateLoss()
                nextAction?.invoke()
            }
            EventTrackAgent.onClick(it)
        }

    }

    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The attributes are edited in place and then assigned back to the window so that full
        // width and wrap-content height take effect.
        dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }?.also { dialog?.window?.attributes = it }
        val view = inflater.inflate(R.layout.dialog_post_topic_agree, container, false)
        tvContent = view.findViewById(R.id.xx_tv_content)
        ivClose = view.findViewById(R.id.xx_iv_close)
        mCheckBox = view.findViewById(R.id.xx_cb_agree)
        mUserAgreementText = view.findViewById(R.id.xx_tv_agreement_text)
        loginOtherBtn = view.findViewById(R.id.xx_tv_agree_and_post)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to empty strings, and the argument reads come before
        // initView.
        mBid = arguments?.getString("bid") ?:""
        mCcid = arguments?.getString("ccid") ?:""
        initView()
    }
}

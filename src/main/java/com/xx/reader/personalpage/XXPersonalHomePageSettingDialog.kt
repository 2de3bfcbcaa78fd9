/*
 * Bottom-aligned dialog that offers one action, chosen by whether the viewer owns the homepage.
 * Owners get a settings entry that opens XxPersonHomePageSettingActivity. Others get a report
 * entry that runs UnifyReport for the current guid. The dialog is built through newInstance,
 * because onCreateView casts the isOwner, currentGuid and hideRecentRead arguments to non-null
 * types. onCreateDialog styles the window and onViewCreated wires the views it finds on the
 * dialog.
 */
package com.xx.reader.personalpage

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.xx.reader.R
import com.xx.reader.common.report.UnifyReport

import kotlin.jvm.JvmStatic

class XXPersonalHomePageSettingDialog : HookDialogFragment() {
    private var cancelBtn: TextView? = null
    private var itemView: ImageView? = null
    private var iconView: ImageView? = null
    private var iconTextView: TextView? = null
    private var mIsOwner: Boolean? = null
    private var mCurrentGuid: String? = null
    /**
     * The default of 2 holds only until onCreateView reads the argument; the value is forwarded
     * unchanged as an extra.
     */
    private var mHideRecentRead: Int = 2

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initView() {
        itemView = dialog?.findViewById(R.id.person_homepage_setting_detail_bg)
        iconTextView = dialog?.findViewById(R.id.person_homepage_setting_detail_text)
        if (mIsOwner == true) {
            iconTextView?.setText("主页设置")
            itemView?.let { bindItem(it, "setting") }
            itemView?.setOnClickListener {
                // The state-loss variant lets the dismissal go through even after the host's state
                // was saved.
                dismissAllowingStateLoss()
                val intent = Intent(activity, XxPersonHomePageSettingActivity::class.java)
                intent.putExtra("hideRecentRead",mHideRecentRead)
                // This is started from the host activity with request code 100, so the result goes
                // to the activity, not to this fragment.
                activity?.startActivityForResult(intent, 100)
                EventTrackAgent.onClick(it)
            }
        } else {
            itemView?.let { bindItem(it, "report") }
            iconTextView?.setText("举报")
            // Only the report branch replaces the icon; the owner branch keeps the layout's
            // default drawable.
            iconView = dialog?.findViewById<View>(R.id.person_homepage_setting_detail) as ImageView
            iconView?.setImageDrawable(context?.getDrawable(R.drawable.ic_personal_homepage_report))
            itemView?.setOnClickListener {
                dismissAllowingStateLoss()
                UnifyReport(activity, mCurrentGuid).reportOne()
                EventTrackAgent.onClick(it)
            }
        }
        cancelBtn = dialog?.findViewById(R.id.person_homepage_setting_cancel_text)
        cancelBtn?.apply {
            setOnClickListener {
                dismiss()
                EventTrackAgent.onClick(it)
            }
        }
    }

    /**
     * Adds fixed page and type fields, the did from initView ("setting" or "report") and x2 = 3.
     */
    fun bindItem(view: View, did: String) {
        StatisticsBinder.bindStatistical(view) {
            it.setData("pdid", "personal_homepage")
            it.setData("dt", "button")
            it.setData("did", did)
            it.setData("x2", "3")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        setupDialogStyle(dialog)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = try {
            inflater.inflate(R.layout.personal_homepage_setting_dialog, container, false)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        mIsOwner = arguments?.get("isOwner") as Boolean
        mCurrentGuid = arguments?.get("currentGuid") as String
        mHideRecentRead = arguments?.get("hideRecentRead") as Int
        // Together with the bottom gravity from setupDialogStyle, this makes the dialog span the
        // bottom of the screen.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun setupDialogStyle(dialog: Dialog) {
        // requestWindowFeature must run before any content is set on the dialog, which is why it
        // is called from onCreateDialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM // 设置对话框位置
        layoutParams?.windowAnimations = R.style.Animation_menuAnim //设置窗口动画
        dialog.window?.attributes = layoutParams

        // A transparent background and zero decor padding let the layout reach the window edges.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))//关键
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            isOwner: Boolean,
            currentGuid: String,
            hideRecentRead: Int
        ): XXPersonalHomePageSettingDialog {
            return XXPersonalHomePageSettingDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("isOwner", isOwner)
                    putString("currentGuid", currentGuid)
                    putInt("hideRecentRead", hideRecentRead)
                }
            }
        }
    }
}

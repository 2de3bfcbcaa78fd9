/*
 * Centered dialog that shows a title and message from a SameRoomInfo passed in by newInstance.
 * onCreateView looks up the views, and onViewCreated wires them through initView. Cancel only
 * dismisses, while Confirm calls mConfirmInvoke with true and then dismisses. Both buttons report
 * the click to EventTrackAgent after dismissing.
 */
package com.xx.reader.virtualcharacter.ui.group

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseDialogFragment
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.SameRoomInfo

/**
 * 点击创建群聊 弹窗提示
 */
class CreateGroupRepeatPromptFragment : BaseDialogFragment() {

    private var tvTitle: TextView? = null
    private var tvPromptInfo: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvCancel: TextView? = null

    /**
     * Set by the caller after creation and not stored in the arguments bundle, so it lives only on
     * this instance. When it is null, Confirm just dismisses.
     */
    var mConfirmInvoke: ((Boolean) -> Unit)? = null

    init {
        this.setGravity(Gravity.CENTER)
    }

    companion object {
        private const val BUNDLE_BEAN = "bundle_bean"

        /**
         * The bean is stored as a Parcelable under BUNDLE_BEAN, which initView reads back with the
         * same key.
         */
        fun newInstance(bean: SameRoomInfo): CreateGroupRepeatPromptFragment {
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_BEAN, bean)
            val fragment = CreateGroupRepeatPromptFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun collect(dataSet: DataSet?) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Clears the window decor view's padding around the dialog content.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.vc_dialog_group_repeat_prompt,container,false)
        tvTitle = v.findViewById<TextView>(R.id.title_tv)
        tvPromptInfo = v.findViewById<TextView>(R.id.tv_prompt_info)
        tvConfirm = v.findViewById<TextView>(R.id.tv_confirm)
        tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     *  初始化数据
     */
    private fun initView() {
        val sameRoomInfo = arguments?.getParcelable<SameRoomInfo>(BUNDLE_BEAN)
        // Without a bean, the title and message keep whatever the layout defines.
        sameRoomInfo?.let { bean ->
            tvTitle?.text = bean.title
            tvPromptInfo?.text = bean.content
        }

        tvCancel?.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        tvConfirm?.setOnClickListener {
            // The callback runs before dismiss, so it fires while the dialog is still showing.
            mConfirmInvoke?.invoke(true)
            dismiss()
            EventTrackAgent.onClick(it)
        }
    }
}

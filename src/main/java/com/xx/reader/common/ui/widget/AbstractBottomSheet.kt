/*
 * Builds a bottom-sheet dialog fragment whose fixed layout holds a header (title, body, icon and
 * divider) and a content slot that subclasses fill through createView. onCreate sets the dialog
 * style, and onCreateDialog builds a BottomSheetDialog from it that applies the top padding and
 * the drag setting when shown. onCreateView inflates the layout, caches the header views and fills
 * the slot. After the first layout pass, adapterContentExceedHeight wraps the slot in a
 * NestedScrollView if it is taller than the space left on screen. The window animation is cleared
 * in onStop and restored 300 ms after onResume.
 */
package com.xx.reader.common.ui.widget

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.xx.reader.basic.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil

/**
 * 适配了 Bottom Sheet 弹出的基类
 *
 * - 关于弹窗内容撑满屏幕问题：
 *   采用改变内容高度的方式。判断内容高度是否过高，如果超过一定可设计尺寸，则需要添加 NestedScrollView 为父布局。
 * - 排除弹窗高度算上状态栏、底部导航栏高度
 */
abstract class AbstractBottomSheet : HookDialogFragment() {

    /**
     * Log tag shared by every Logger call in this class.
     */
    private val TAG = "AbstractBottomSheet"

    /**
     * 初始化头部区域
     */
    var headGroup: View? = null
        /**
         * Each header field stays null until onCreateView runs, so the header setters below do
         * nothing if they are called earlier.
         */
        private set

    /**
     * 初始化头部标题
     */
    var headTitle: TextView? = null
        private set

    /**
     * 初始化头部内容
     */
    var headBody: TextView? = null
        private set

    /**
     * 初始化头部图标
     */
    var headIcon: ImageView? = null
        private set

    /**
     * 底部圆角灰条/灰线，用作视觉分割
     */
    var headDivider: View? = null
        private set

    /**
     * 内容插槽，填充你的元素布局
     */
    var contentSlotView: FrameLayout? = null
        /**
         * Parent of whatever createView returns; adapterContentExceedHeight measures this view and
         * may move it into a NestedScrollView.
         */
        private set

    /**
     * 是否支持外部点击关闭
     */
    var outClickCancelable = true

    /**
     * 是否允许拖拽
     */
    private var isDraggable = true

    /**
     * 弹窗进出动画
     */
    private val WINDOW_ANIMATION = R.style.Animation_Design_BottomSheetDialog

    /**
     * Main-thread handler used only for the delayed animation restore in onResume.
     */
    private val HANDLER = Handler(Looper.getMainLooper())

    /**
     * 提供创建 [BottomSheetDialog] 之后的顶部内边距
     */
    protected val bottomSheetPaddingTop = YWCommonUtil.dpToPx(48f)

    /**
     * Clears the decor view's default padding so the sheet spans the full window width.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.decorView?.setPadding(0,0,0,0)
    }

    /**
     * 绘制跟布局
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // isCancelable is copied from outClickCancelable here, so that flag must be set before the
        // view is created.
        dialog?.window?.setWindowAnimations(WINDOW_ANIMATION)
        isCancelable = outClickCancelable
        val rootView = inflater.inflate(R.layout.xx_common_bottom_sheet, container, false)
        // The posted block runs after layout, once contentSlotView has a real height to measure.
        rootView?.post {
            (rootView?.parent as? ViewGroup)?.setBackgroundColor(Color.TRANSPARENT)
            adapterContentExceedHeight(rootView as? ViewGroup)
        }
        contentSlotView = rootView.findViewById(R.id.common_sheet_content_slot)
        headGroup = rootView.findViewById(R.id.common_sheet_head_group)

        headTitle = rootView.findViewById(R.id.common_sheet_head_title)
        headBody = rootView.findViewById(R.id.common_sheet_head_body)
        headIcon = rootView.findViewById(R.id.common_sheet_head_icon)
        headDivider = rootView.findViewById(R.id.common_sheet_head_divider)

        // A non-null view from createView replaces the slot's children and defaults to
        // MATCH_PARENT width and WRAP_CONTENT height; a null result keeps the slot as inflated.
        contentSlotView?.let {
            createView(it)?.let { view->
                contentSlotView?.removeAllViews()
                var params: ViewGroup.LayoutParams? = view.layoutParams
                if (null == params) {
                    params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                contentSlotView?.addView(view,params)
            }
        }

        return rootView
    }

    /**
     * Restores the animation that onStop cleared, 300 ms after resume.
     */
    override fun onResume() {
        super.onResume()
        HANDLER.postDelayed({
            dialog?.window?.setWindowAnimations(WINDOW_ANIMATION)
        }, 300)
    }

    /**
     * 创建具体的 View
     */
    abstract fun createView(contentSlot: FrameLayout): View?

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The show listener reads isDraggable when the dialog appears, so enableDraggable only takes
     * effect if it is called before show.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setOnShowListener ({ di: DialogInterface ->
            val layout = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            layout?.setPadding(0, bottomSheetPaddingTop, 0, 0)
            layout?.requestLayout()
            layout?.let {
                val behavior = BottomSheetBehavior.from<View>(it)
                behavior.setDraggable(isDraggable)
            }
        })
        return dialog
    }

    /**
     * Must run before onCreateDialog, because the theme passed to BottomSheetDialog comes from
     * this setStyle call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottom_sheet_dialog_style)
    }

    override fun onStop() {
        super.onStop()
        dialog?.window?.setWindowAnimations(0)
    }

    /**
     * 该方法主要是用于适配内容过长时候，超过底部导航栏高度，导致弹窗无法展示全。<br>
     *
     * 采用的方案是 Hook 传入的 RootView：<br>
     * - 1、监听到内容高度是否过高，可允许高度采用 屏幕高度 - 状态栏高度 - 底部导航栏高度
     * - 2、判断到内容高度过高则添加 [NestedScrollView] 为依赖的父布局 <br>
     */
    private fun adapterContentExceedHeight(rootView: ViewGroup?) {
        // Example: screen 2400, status bar 80, navigation bar 120, top padding 144 and header 200
        // leave 1856 px; a slot 1900 px tall is then wrapped. The slot is re-added at the end of
        // rootView inside the scroll view.
        if (null == rootView) {
            return
        }
        // 设置 parent 的最大可设计高度
        val parentMaxDesignHeight = YWDeviceUtil.getScreenHeight() - YWDeviceUtil.getStatusBarHeight() - YWDeviceUtil.getNavigationBarHeight() - bottomSheetPaddingTop - getHeadGroupHeight()

        // 内容区域当前高度
        val contentHeight = contentSlotView?.height ?: 0

        Logger.i(TAG, "onViewCreated contentHeight = $contentHeight, maxDesignHeight = $parentMaxDesignHeight}")

        // 如果 contentHeight >= parentMaxDesignHeight 则必须在 rootView 跟前添加 NestedScrollView
        if (contentHeight >= parentMaxDesignHeight) {
            Logger.w(TAG, "remove contentView and add NestedScrollView as parent")
            // replace contentView
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rootView.removeView(contentSlotView)
            val nsv = NestedScrollView(rootView.context)
            nsv.addView(contentSlotView, layoutParams)

            val nsvLayoutParams = layoutParams
            rootView.addView(nsv, nsvLayoutParams)
        }
    }

    /**
     * Adds the heights of the visible head group and divider; for example, a 120 px group and a 4
     * px divider give 124. A null or hidden divider counts as 8 instead of its height.
     */
    protected fun getHeadGroupHeight(): Int {
        val headGroupHeight = if (headGroup != null && headGroup?.visibility == View.VISIBLE) headGroup?.height ?: 0 else 0
        val headDividerHeight = if (headDivider != null && headDivider?.visibility == View.VISIBLE) headDivider?.height ?: 0 else 8
        return headGroupHeight + headDividerHeight
    }

    fun enableDraggable(b: Boolean){
        isDraggable = b
    }

    fun headGroupVisible(isVisible: Boolean) {
        headGroup?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun headIconVisible(isVisible: Boolean) {
        headIcon?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Dismisses allowing state loss, then reports the click to EventTrackAgent.
     */
    fun headIconClickDismiss() {
        headIcon?.setOnClickListener { view ->
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(view)
        }
    }

    fun headDividerVisible(isVisible: Boolean) {
        headDivider?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun headBodyVisible(isVisible: Boolean) {
        headBody?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Only exact Gravity.CENTER or Gravity.START are accepted, so combined flags such as
     * CENTER_HORIZONTAL are logged and ignored.
     */
    fun headGravity(gravity: Int) {

        // 当且仅当 内容设置为居中、居左显示的时候修改才生效
        val isValidGravity =  Gravity.CENTER == gravity || Gravity.START == gravity

        if (!isValidGravity) {
            Logger.e(TAG, "[headGravity] Please assign correct value, only center or start that optional.", true)
            // 非 center / start
            return
        }

        headTitle?.gravity = gravity
        headBody?.gravity = gravity
    }

    /**
     * Exceptions from showing or dismissing, here and in the three overrides below, are logged and
     * swallowed, so callers get no failure signal.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            Logger.e(TAG, e, true)
            e.printStackTrace()
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            super.showNow(manager, tag)
        } catch (e: Exception) {
            Logger.e(TAG, e, true)
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            Logger.e(TAG, e, true)
            e.printStackTrace()
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            Logger.e(TAG, e, true)
            e.printStackTrace()
        }
    }
}

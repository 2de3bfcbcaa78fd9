/*
 * Shows a full-screen editor for recommendation text, with a system emoticon panel, a character
 * counter and a save button that passes the text to a receiver. The constructor only inflates the
 * layout and looks up views. Each show() then calls initUi and initStatistics, which rebind
 * listeners and reset the text to initialText. Length is measured with EmoUtils.getTextLength
 * against the companion's lengthRange. Typing past its upper bound trims the text, and emoticon
 * inserts past it are refused. Tapping the root or pressing back goes through dismissEditor, which
 * closes only when the text still equals initialText.
 */
package com.qq.reader.module.booksquare.post.commit

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.ResultReceiver
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.emotion.EmoticonCallback
import com.qq.reader.common.emotion.EmoticonInfo
import com.qq.reader.common.emotion.SystemEmoticonInfo
import com.qq.reader.common.emotion.SystemEmoticonPanel
import com.qq.reader.common.receiver.EventReceiver
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.common.utils.bindStat
import com.qq.reader.common.utils.showToast
import com.qq.reader.module.booksquare.utils.IntRange
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.qq.reader.utils.comment.CommentUtils
import com.qq.reader.view.BaseDialog
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toDimensionInt as dpToPx
import com.ixlefen.baseutil.getStringFormatted
import com.ixlefen.baseutil.getColorFromRes as resolveColor

/**
 * 书荒推荐语编辑弹窗
 *
 * @param receiver 接受结果回调
 * @param popupHeight 表情面板高度
 */
class BookSquareBookRecEditDialog @JvmOverloads constructor(
    activity: Activity,
    receiver: EventReceiver<CharSequence>?,
    private var popupHeight: Int = 230.dpToPx()
) :
    BaseDialog() {

    /**
     * Holds the receiver passed to the constructor; save sends EventType.SUCCESS with the edited
     * text through it.
     */
    private val receiverHelper = EventReceiver.ReceiverHelper<CharSequence>()

    /**
     * Full-screen root: a tap on it acts as a tap outside, and it anchors the emoticon popup at
     * the bottom.
     */
    private val rootView: View
    private val editText: EditText
    private val emojiButton: CheckBox
    private val textCountView: TextView
    private val saveButton: TextView

    // 输入法表情面板
    private var emoticonPopup: PopupWindow? = null

    // 是否可以直接显示表情面板
    private var panelVisible: Boolean = false

    // 当前输入框文字监听
    private var textWatcher: TextWatcher? = null

    private val bottomAnchor: View

    /**
     * 初始输入框文字
     */
    var initialText: CharSequence? = null

    /**
     * Feeds panel clicks into editText. Inserts happen only while editText has focus, and only
     * SystemEmoticonInfo is inserted.
     */
    private val emoticonCallback = object : EmoticonCallback {
        override fun onEmoticonClick(info: EmoticonInfo) {
            if (!editText.isFocused) {
                return
            }
            if (info is SystemEmoticonInfo) {
                // Example: text measuring 998 plus a code measuring 3 gives 1001, over the bound,
                // so a toast shows and nothing is inserted.
                if (EmoUtils.getTextLength(editText.text) + EmoUtils.getTextLength(info.code) > lengthRange.upper) {
                    val upperLength = lengthRange.upper
                    "推荐语最多${upperLength}字".showToast(activity, 0)
                    return
                }
                EmoUtils.insertEmoticon(context, editText, info)
            }
        }

        override fun onDeleteClick() {
            // Replays the shared ACTION_DOWN delete event so deletion follows EditText's own key
            // handling.
            editText.onKeyDown(deleteKeyEvent.keyCode, deleteKeyEvent)
        }

        override fun onHidePopup(info: EmoticonInfo) {
        }

        // Returning false leaves long presses unconsumed.
        override fun onLongClick(info: EmoticonInfo): Boolean {
            return false
        }

        override fun onShowPopup(oldInfo: EmoticonInfo, newInfo: EmoticonInfo, d: Drawable) {
        }
    }

    init {
        // 接受dialog事件
        receiverHelper.addReceiver(receiver)
        // 初始化dialog内容
        initDialog(activity, null, R.layout.dialog_book_square_book_rec_editor, 1, true)

        // Lays the window out over the full screen, resizes it above the soft keyboard and asks
        // for the keyboard when it opens.
        mDialog.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        // 禁用日夜间遮罩
        setEnableNightMask(false)

        rootView = mDialog.findViewById(R.id.cl_root)
        editText = mDialog.findViewById(R.id.et_book_rec)
        emojiButton = mDialog.findViewById(R.id.cb_emoji_btn)
        textCountView = mDialog.findViewById(R.id.tv_text_num)
        saveButton = mDialog.findViewById(R.id.tv_save_btn)

        bottomAnchor = mDialog.findViewById(R.id.view_bottom_anchor)
    }

    /**
     * 隐藏表情面板
     */
    fun hideEmoticonPanel() {
        // Does nothing while hidden; clearing panelVisible makes the next check of the emoji
        // button hide the keyboard instead of showing the popup.
        if (!isShowing) {
            return
        }
        panelVisible = false
        emoticonPopup?.dismiss()
    }

    /**
     * 内容有改动时不关闭弹窗
     */
    fun dismissEditor(shouldFeedback: Boolean = false) {
        // With shouldFeedback true nothing happens and the dialog stays open. Otherwise the popup
        // is closed and the keyboard is hidden; the dialog dismisses in the hide callback, or at
        // once when hideSoftInput returns false.
        if (!shouldFeedback) {
            emoticonPopup?.dismiss()
            val isKeyboardHide = YWCommonUtil.hideSoftInput(
                editText.windowToken,
                context,
                0,
                object : ResultReceiver(null) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        super.onReceiveResult(resultCode, resultData)
                        safeDismiss()
                    }
                })
            if (!isKeyboardHide) {
                safeDismiss()
            }
        }
    }

    /**
     * 显示表情面板
     */
    fun showEmoticonPanel() {
        if (!isShowing) {
            return
        }
        panelVisible = true
        // The popup appears only if the emoji button is already checked; otherwise panelVisible is
        // just recorded for the next check.
        if (emojiButton.isChecked) {
            emoticonPopup?.showAtLocation(
                rootView,
                Gravity.BOTTOM,
                0,
                0
            )
        }
    }

    /**
     * super.show() runs first because initUi and showEmoticonPanel/hideEmoticonPanel depend on the
     * dialog being showing; the setup below repeats on every show.
     */
    override fun show() {
        super.show()
        val activity: Activity = getActivity()
        // 初始化UI
        initUi(activity)
        // 初始化统计
        initStatistics()
    }

    private fun initStatistics() {
        setStatistical(AppStaticDialogStat("recommend_reason_window"))
        saveButton.bindStat(AppStaticButtonStat("complete"))
    }

    private fun initUi(activity: Activity) {
        // Created once and reused across shows; its height is replaced by popupHeight each time
        // the emoji button is checked.
        if (emoticonPopup == null) {
            emoticonPopup = HookPopupWindow(
                SystemEmoticonPanel(activity, emoticonCallback),
                ViewGroup.LayoutParams.MATCH_PARENT,
                230.dpToPx()
            )
        }

        rootView.setOnClickListener {
            // A null initialText or text counts as empty. Example: null initialText with an empty
            // field compares equal, so false is passed and the editor closes.
            dismissEditor((initialText ?: "") != (editText.text?.toString() ?: ""))
            EventTrackAgent.onClick(it) // 劫持自动生成的点击
        }
        // Removes the previous watcher so repeated show() calls do not stack watchers on editText.
        textWatcher?.let { editText.removeTextChangedListener(it) }
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // When over the bound, the Editable is cut to the upper bound in place, and
                    // curSize is set to the bound without re-measuring. Editing s here fires the
                    // watcher again, which re-measures the text.
                    var curSize = EmoUtils.getTextLength(s)
                    if (curSize > lengthRange.upper) {
                        CommentUtils.trimLeadingEmoticons(s, lengthRange.upper)
                        curSize = lengthRange.upper
                        "推荐语最多${lengthRange.upper}字".showToast(activity, 0)
                    }
                    // Save is enabled only for non-empty text; the counter shows the current
                    // length and the upper bound.
                    saveButton.isEnabled = curSize > 0
                    textCountView.text = com.xx.pay.R.string.index_and_count.getStringFormatted(
                        activity,
                        curSize, lengthRange.upper
                    )
                }
            }
        }
        editText.addTextChangedListener(textWatcher)
        // Refreshes the counter on focus gain, since the watcher updates it only on edits.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                textCountView.text = com.xx.pay.R.string.index_and_count.getStringFormatted(
                    activity,
                    EmoUtils.getTextLength(editText.text),
                    lengthRange.upper
                )
            }
        }
        // The watcher is already attached, so this setText also sets the counter and the save
        // button's enabled state for the initial text.
        editText.setText(EmoUtils.parseEmoticons(activity, initialText, editText.textSize, 0))
        // Places the cursor after initialText.length characters, or at 0 when initialText is null.
        editText.setSelection((initialText?.length) ?: 0)

        // When checked, the popup height is set, then the panel shows if panelVisible is true,
        // otherwise the keyboard is hidden. When unchecked, the popup is closed.
        emojiButton.setOnCheckedChangeListener { compoundButton, isChecked ->
            emoticonPopup?.let {
                if (isChecked) {
                    it.height = popupHeight
                    if (panelVisible) {
                        it.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
                    } else {
                        YWCommonUtil.hideSoftInput(editText.windowToken, context)
                    }
                } else {
                    it.dismiss()
                }
            }
            EventTrackAgent.onClick(compoundButton) // 劫持自动生成的点击
        }
        // Resets the toggle on each show; if it was checked, the change fires the listener above
        // and closes the popup.
        emojiButton.isChecked = false
        // The first matching state wins, and the empty set matches anything, so it must come last:
        // enabled gives gray0, otherwise gray400.
        saveButton.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf()
                ),
                intArrayOf(
                    com.xx.pay.R.color.common_color_gray0.resolveColor(activity),
                    com.xx.pay.R.color.common_color_gray400.resolveColor(activity)
                )
            )
        )
        // Uses the same ordering as the text colours: enabled gives a blue rounded background,
        // otherwise gray100.
        saveButton.background = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_enabled),
                BubbleDrawable(com.xx.pay.R.color.common_color_blue500.resolveColor(activity), 14.dpToPx())
            )
            addState(
                intArrayOf(),
                BubbleDrawable(com.xx.pay.R.color.common_color_gray100.resolveColor(activity), 14.dpToPx())
            )
        }
        saveButton.setOnClickListener {
            // Text made only of emoticons is rejected with a toast, and the dialog stays open.
            if (!EmoUtils.containsNonEmoticonText(editText.text.toString())) {
                "不支持纯表情".showToast(saveButton.context, 0)
                EventTrackAgent.onClick(it) // 劫持自动生成的点击
                return@setOnClickListener
            }
            // The text is sent before dismissEditor() runs with its default false, so the editor
            // always closes after a save.
            receiverHelper.sendEvent(EventType.SUCCESS, editText.text)
            dismissEditor()
            EventTrackAgent.onClick(it) // 劫持自动生成的点击
        }

        // Back is handled on ACTION_UP exactly like a root tap and consumed; other keys fall
        // through.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                dismissEditor((initialText ?: "") != (editText.text?.toString() ?: ""))
                true
            } else {
                false
            }
        }
    }

    companion object {
        /**
         * Upper bound used for every length check, toast and counter in this dialog.
         */
        private val lengthRange = IntRange(0, 1000)
        /**
         * Single shared delete event that the emoticon panel's delete button replays.
         */
        private val deleteKeyEvent = KeyEvent(
            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL
        )
    }

    /**
     * Source-only marker for the event codes passed to receiverHelper.sendEvent.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class EventType {

        companion object {

            /**
             * 成功回调
             */
            const val SUCCESS = 1000
        }
    }
}

/*
 * Shows a full-screen editor for replying to a book-square post or to one of its replies, and
 * sends the typed text to the server. The constructor inflates the layout and binds the views.
 * Each show() call runs setupUi, which wires the emoji panel, the character count, the preview of
 * the replied-to content and the submit button. Submitting builds a JSON body from postData,
 * replyData, replyMode and the input text, and queues a BookSquareCommitPostReplyTask. On a
 * success code the returned ReplyData goes to the registered receiver and the dialog closes.
 * Whether the emoji panel popup appears depends on both the emoji checkbox and the panelPending
 * flag, which the host sets through showPanel and hidePanel.
 */
package com.qq.reader.module.booksquare.reply.commit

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
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.emotion.EmoticonCallback
import com.qq.reader.common.emotion.EmoticonInfo
import com.qq.reader.common.emotion.SystemEmoticonInfo
import com.qq.reader.common.emotion.SystemEmoticonPanel
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.receiver.EventReceiver
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.common.utils.loadImage
import com.qq.reader.common.utils.printLog
import com.qq.reader.common.utils.showToast
import com.qq.reader.common.utils.QRToastUtil
import com.qq.reader.module.booksquare.post.PostData
import com.qq.reader.module.booksquare.reply.ReplyData
import com.qq.reader.module.booksquare.utils.IntRange
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.qq.reader.utils.comment.CommentUtils
import com.qq.reader.view.BaseDialog
import com.qq.reader.view.BlueCircleBlackBGDialog
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toDimensionInt as dp2px
import com.ixlefen.baseutil.getColorFromRes as getColorCompat
import com.ixlefen.baseutil.getStringFormatted
import com.ixlefen.baseutil.setGone
import com.ixlefen.baseutil.setVisible
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.utils.GSONUtil

import org.json.JSONObject

/**
 * replyMode picks the reply target: 0 means the post itself, 1 means replyData, and any other
 * value shows no target and sends an empty replyUid. popupHeight is read each time the emoji
 * switch turns on, so the host can change it between openings.
 */
class BookSquareCommitPostReplyDialog @JvmOverloads constructor(
    activity: Activity,
    private val postData: PostData,
    replyData: ReplyData?,
    var replyMode: Int,
    eventReceiver: EventReceiver<ReplyData>,
    var popupHeight: Int
) : BaseDialog() {

    companion object {
        /**
         * The upper bound of 500 is checked against EmoUtils.getTextLength, both when an emoticon
         * is inserted and after every text change.
         */
        private val replyLengthRange = IntRange(0, 500)
        /**
         * One shared key-down event, replayed on the input whenever the panel's delete button is
         * pressed.
         */
        private val deleteKeyEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class EventType {
        companion object
    }

    /**
     * Mutable, and read by setupUi and buildRequestJson at their own call times, so a new value
     * affects the next show or submit.
     */
    var replyData: ReplyData? = replyData

    /**
     * Parsed for emoticons and placed into the input on every setupUi run.
     */
    private var initialText: CharSequence? = null
    private var emoticonPopup: PopupWindow? = null
    private var loadingDialog: BlueCircleBlackBGDialog? = null
    /**
     * Set by showPanel and cleared by hidePanel; while false, turning the emoji switch on requests
     * the soft keyboard instead of showing the panel.
     */
    private var panelPending = false
    /**
     * Kept so setupUi can remove the watcher it added on the previous show before it adds a new
     * one.
     */
    private var textWatcher: TextWatcher? = null

    /**
     * Holds the receiver passed to the constructor; submitReply sends the server's ReplyData
     * through it with event code 1000.
     */
    private val receiverHelper = EventReceiver.ReceiverHelper<ReplyData>()

    private val emoticonCallback: EmoticonCallback = object : EmoticonCallback {

        override fun onEmoticonClick(emoticonInfo: EmoticonInfo) {
            // Emoticons go only into a focused input and only when they are SystemEmoticonInfo;
            // all other clicks are ignored.
            if (!replyInput.isFocused) {
                return
            }
            if (emoticonInfo !is SystemEmoticonInfo) {
                return
            }
            // Example: with 498 counted characters and an emoticon whose text length is 3, the sum
            // of 501 exceeds 500, so a toast is shown and nothing is inserted.
            if (EmoUtils.getTextLength(replyInput.text)
                + EmoUtils.getTextLength(emoticonInfo.text)
                > replyLengthRange.upper
            ) {
                "回复最多${replyLengthRange.upper}字".showToast(activity, 0)
            } else {
                EmoUtils.insertEmoticon(context, replyInput, emoticonInfo)
            }
        }

        override fun onDeleteClick() {
            // Sends the delete key to the EditText, so removal follows the widget's own backspace
            // handling at the cursor.
            replyInput.onKeyDown(deleteKeyEvent.keyCode, deleteKeyEvent)
        }

        override fun onHidePopup(emoticonInfo: EmoticonInfo) {}
        override fun onLongClick(emoticonInfo: EmoticonInfo): Boolean = false
        override fun onShowPopup(oldEmoticonInfo: EmoticonInfo, newEmoticonInfo: EmoticonInfo, d: Drawable) {}
    }

    /**
     *  外层根布局
     */
    private val rootView: View

    /**
     * 被回复内容区域的背景 View
     */
    private val originBg: View

    /**
     * 被回复的原始帖子或者回复的发布者头像
     */
    private val originAvatar: ImageView

    /**
     * 被回复的原始帖子或者回复的内容
     */
    private val originContent: TextView

    /**
     * 包裹回复对象的布局
     */
    private val originGroup: Group

    /**
     * 输入框区域
     */
    private val replyInput: EditText

    /**
     * 显示 emoji 面板 开关
     */
    private val emojiButton: CheckBox

    /**
     * 显示当前字数和最大字数区域
     */
    private val textCountView: TextView

    /**
     * 提交保存按钮
     */
    private val saveButton: TextView

    /**
     * 底部锚点 View
     */
    private val bottomAnchor: View

    init {
        // Registered first, so the receiver is in place before any submit can send an event.
        receiverHelper.addReceiver(eventReceiver)
        initDialog(
            activity,
            null,
            R.layout.dialog_book_square_post_reply_editor,
            1,
            true
        )
        // The window is laid out over the full screen. The keyboard is asked to appear and the
        // window resizes around it, so the content shrinks above the keyboard instead of being
        // covered.
        val window = dialog.window
        window?.addFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
        )
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        setEnableNightMask(false)
        // rootView and originBg are looked up on the dialog; the remaining views are looked up as
        // children of rootView.
        rootView = dialog.findViewById(R.id.cl_root)
        originBg = dialog.findViewById(R.id.view_origin_bg)
        originAvatar = rootView.findViewById(R.id.iv_origin_publisher_avatar)
        originContent = rootView.findViewById(R.id.tv_origin_content)
        originGroup = rootView.findViewById(R.id.group_origin)
        replyInput = rootView.findViewById(R.id.et_reply)
        emojiButton = rootView.findViewById(R.id.cb_emoji_btn)
        textCountView = rootView.findViewById(R.id.tv_text_num)
        saveButton = rootView.findViewById(R.id.tv_save_btn)
        bottomAnchor = rootView.findViewById(R.id.view_bottom_anchor)
        setStatistical(
            AppStaticDialogStat("reply_page")
        )
    }

    /**
     * 提交回复
     */
    private fun submitReply() {
        // The request body is built at this moment, so it holds the text and replyData as they are
        // at the click.
        loadingDialog?.show()
        val task = BookSquareCommitPostReplyTask(
            buildRequestJson(),
            object : ReaderJSONNetTaskListener {
                // A connection failure logs the error, shows a generic error toast and dismisses
                // the loading dialog; the editor stays open with its text.
                override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, e: Exception?) {
                    ("submitReply | connect error = " + e?.message).printLog("BookSquareCPRDialog")
                    QRToastUtil.showDefaultErrorToast()
                    loadingDialog?.safeDismiss()
                }

                override fun onConnectionRecieveData(
                    readerProtocolTask: ReaderProtocolTask?,
                    jsonStr: String,
                    time: Long
                ) {
                    try {
                        val result = JSONObject(jsonStr)
                        // A missing code reads as -1 and counts as a failure, as does every code
                        // other than 0.
                        val code = result.optInt("code", -1)
                        val msg = result.optString("msg", "")
                        if (code == 0) {
                            val resultDataJsonStr = result.optString("data", "")
                            // A success code with empty data is turned into an exception, so it
                            // ends in the catch block with the generic error toast instead of
                            // sending an event.
                            if (resultDataJsonStr.isEmpty()) {
                                throw NullPointerException("resultDataJsonStr is null or empty")
                            }
                            receiverHelper.sendEvent(1000, GSONUtil.fromJson(resultDataJsonStr, ReplyData::class.java))
                            QRToastUtil.showToast("发表成功")
                            // The close is posted to the button's message queue, so it runs on the
                            // UI thread after this callback returns.
                            saveButton.post {
                                closeDialog()
                            }
                        } else {
                            // A server message, when present, is shown as it is; otherwise the
                            // default error toast is used.
                            if (msg.isNotEmpty()) {
                                ("submitReply | error = $msg").printLog("BookSquareCPRDialog")
                                QRToastUtil.showToast(msg)
                            } else {
                                ("submitReply | unknown error").printLog("BookSquareCPRDialog")
                                QRToastUtil.showDefaultErrorToast()
                            }
                        }
                    } catch (e: Exception) {
                        ("submitReply | error = " + e.message).printLog("BookSquareCPRDialog")
                        QRToastUtil.showDefaultErrorToast()
                    } finally {
                        // Runs after a success, a server error and a parse failure alike, so the
                        // loading dialog does not stay up after any response.
                        loadingDialog?.safeDismiss()
                    }
                }
            }
        )
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 构建提交回复网络请求需要的 json 字符串
     * @return json
     */
    private fun buildRequestJson(): String {
        // Example: for replyMode 1 with replyData set, replyId is replyData.id and replyUid is
        // that reply's publisher uid. For replyMode 0, replyUid is the post publisher's uid, and
        // replyId is replyData's id or an empty string.
        val body = JSONObject()
        body.put("topicId", postData.topicId)
        body.put("replyType", replyMode)
        body.put("commentId", postData.id)
        body.put("replyId", replyData?.id ?: "")
        body.put(
            "replyUid",
            when (replyMode) {
                0 -> postData.publisher.uid
                1 -> replyData?.publisher?.uid ?: ""
                else -> ""
            }
        )
        // The content is the raw editable text, including whatever text EmoUtils inserted for each
        // emoticon.
        body.put("content", replyInput.text.toString())
        return body.toString()
    }

    /**
     * 初始化弹窗各个 UI
     * @param activity Activity
     */
    private fun setupUi(activity: Activity) {

        // A local copy of the mutable property lets the null checks below smart-cast, and keeps
        // one value for this whole run.
        val target = replyData

        // 初始化 emoji 面板
        if (emoticonPopup == null) {
            emoticonPopup = HookPopupWindow(
                SystemEmoticonPanel(activity, emoticonCallback),
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(230)
            )
        }

        // 初始化加载中
        if (loadingDialog == null) {
            loadingDialog = BlueCircleBlackBGDialog(activity).apply {
                setMessage("正在提交...")
            }
        }

        // 点击根布局空白处关闭弹窗
        rootView.setOnClickListener {
            closeDialog()
            EventTrackAgent.onClick(it)
        }

        // 设置被回复内容区域背景
        originBg.background = BubbleDrawable(
            getColorCompat(com.xx.pay.R.color.common_color_gray100, activity),
            dp2px(8)
        )

        // Mode 0 previews the post publisher's avatar and desc. Mode 1 previews replyData's avatar
        // and content when replyData exists. Otherwise the preview group is hidden.
        when (replyMode) {
            0 -> {
                // 回复对象是原帖
                originAvatar.loadImage(
                    postData.publisher.avatarUrl,
                    YWImageOptionUtil.getInstance().defaultAvatarCachedConfig()
                )
                originContent.text = EmoUtils.parseEmoticon(
                    activity,
                    postData.desc,
                    originContent.textSize,
                    0
                )
                originGroup.setVisible()
            }

            1 -> {
                // 回复对象是拥有楼中楼回复详情的回复信息
                if (target != null) {
                    originAvatar.loadImage(
                        target.publisher.avatarUrl,
                        YWImageOptionUtil.getInstance().defaultAvatarCachedConfig()
                    )
                    originContent.text = EmoUtils.parseEmoticon(
                        activity,
                        target.content,
                        originContent.textSize,
                        0
                    )
                    originGroup.setVisible()
                } else {
                    originGroup.setGone()
                }
            }

            else -> {
                // 其它情况不显示回复的对象
                originGroup.setGone()
            }
        }

        // setupUi runs on every show(), so without this removal each reopening would stack another
        // watcher and repeat the trimming and toasts.
        textWatcher?.let { replyInput.removeTextChangedListener(it) }
        // Attached before the initial setText below, so that call already runs the watcher, which
        // sets the count and the submit state for the starting text.
        replyInput.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit

                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        // Over-limit text is cut to 500 with CommentUtils.trimLeadingEmoticons;
                        // editing s here makes afterTextChanged run again on the trimmed text.
                        // Example: typing to 503 shows a toast, and the count is formatted from
                        // 500 and 500.
                        var currentLength = EmoUtils.getTextLength(s)
                        if (currentLength > replyLengthRange.upper) {
                            CommentUtils.trimLeadingEmoticons(s, replyLengthRange.upper)
                            "回复最多${replyLengthRange.upper}字".showToast(
                                activity,
                                0
                            )
                            currentLength = replyLengthRange.upper
                        }
                        // Submit is enabled only for non-empty text; the button's color list and
                        // background below follow this enabled state.
                        saveButton.isEnabled = currentLength > 0
                        textCountView.text = com.xx.pay.R.string.index_and_count.getStringFormatted(
                            activity,
                            currentLength,
                            replyLengthRange.upper
                        )
                    }
                }
            }.also { textWatcher = it }
        )

        // Refreshes the count when the input gains focus, since the watcher updates it only on
        // edits.
        replyInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // 获得焦点，则更新字数显示区域
                textCountView.text = com.xx.pay.R.string.index_and_count.getStringFormatted(
                    activity,
                    EmoUtils.getTextLength(replyInput.text),
                    replyLengthRange.upper
                )
            }
        }

        // 块状输入框初始化文本
        replyInput.setText(
            EmoUtils.parseEmoticon(
                activity,
                initialText,
                replyInput.textSize,
                0
            )
        )

        // Puts the cursor at initialText's length, or at 0 when initialText is null.
        replyInput.setSelection(initialText?.length ?: 0)

        // 设置提示文本
        replyInput.hint = when (replyMode) {
            // The hint names the post author in mode 0, the replied-to author in mode 1 when
            // replyData exists, and otherwise uses a generic prefix.
            0 -> "回复${postData.publisher.nickname}："
            1 -> if (target != null) "回复${target.publisher.nickname}：" else "回复："
            else -> "回复："
        }

        // 设置开关 emoji 面板逻辑
        emojiButton.setOnCheckedChangeListener { buttonView, isChecked ->
            emoticonPopup?.run {
                // Turning the switch on with panelPending shows the panel at the bottom of
                // rootView at popupHeight; without panelPending it only requests the keyboard.
                // Turning the switch off dismisses the panel.
                if (isChecked) {
                    setHeight(popupHeight)
                    if (panelPending) {
                        showAtLocation(
                            rootView,
                            Gravity.BOTTOM,
                            0,
                            0
                        )
                    } else {
                        YWCommonUtil.showSoftInput(replyInput, context)
                    }
                } else {
                    dismiss()
                }
            }
            EventTrackAgent.onClick(buttonView)
        }

        // Reset to unchecked on each show; if the switch was checked, this fires the listener and
        // dismisses a visible panel.
        emojiButton.isChecked = false

        // 设置提交按钮文本颜色状态
        saveButton.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(
                    getColorCompat(com.xx.pay.R.color.keep_gray0, activity),
                    getColorCompat(com.xx.pay.R.color.common_color_gray400, activity)
                )
            )
        )

        // 设置提交按钮背景
        val stateListDrawable = StateListDrawable()
        // The first matching state wins, so the enabled entry must come before the empty set,
        // which matches any state. The color list above follows the same rule: keep_gray0 when
        // enabled, gray400 otherwise.
        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_enabled),
            BubbleDrawable(
                getColorCompat(com.xx.pay.R.color.common_color_blue500, activity),
                dp2px(14)
            )
        )
        stateListDrawable.addState(
            intArrayOf(),
            BubbleDrawable(
                getColorCompat(com.xx.pay.R.color.common_color_gray100, activity),
                dp2px(14)
            )
        )
        saveButton.background = stateListDrawable

        // 提交按钮点击事件
        saveButton.setOnClickListener {
            // Starts the request; the loading dialog is shown until a response or a connection
            // error arrives.
            submitReply()
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * 收起 emoji 面板，并记录面板暂不可恢复显示
     */
    fun hidePanel() {
        // Does nothing while the dialog is not showing, so panelPending keeps its old value in
        // that case.
        if (!isShowing()) {
            return
        }
        panelPending = false
        emoticonPopup?.dismiss()
    }

    /**
     * 记录面板可以显示，emoji 开关打开时恢复显示 emoji 面板
     */
    fun showPanel() {
        if (!isShowing()) {
            return
        }
        // Marks the panel as allowed and shows it at once only if the emoji switch is already on;
        // otherwise the panel appears the next time the switch is turned on.
        panelPending = true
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
     * 手动关闭弹窗
     */
    fun closeDialog() {
        // The panel is dismissed first. When hideSoftInput returns true, dismissing the dialog
        // waits for the receiver's result callback; when it returns false, the dialog is dismissed
        // at once.
        emoticonPopup?.dismiss()
        if (!YWCommonUtil.hideSoftInput(
                replyInput.windowToken,
                getContext(),
                0,
                object : ResultReceiver(null) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        super.onReceiveResult(resultCode, resultData)
                        safeDismiss()
                    }
                }
            )
        ) {
            safeDismiss()
        }
    }

    /**
     * super.show() runs first so the dialog is showing before setupUi, which reads getActivity()
     * and rewires every listener on each call.
     */
    override fun show() {
        super.show()
        setupUi(getActivity())
    }

}

/*
 * Shows a bottom-anchored dialog where the user writes a paragraph comment on a book chapter or
 * replies to an existing one, chosen by the isReply argument. onCreateView reads the arguments and
 * builds a draft key, then initView wires the header text, editor, counter, image picker and
 * publish button. Each draft is loaded on a DB task when the panel opens, and saved when the panel
 * is cancelled, exited or a send fails. It is cleared once a send succeeds. The publish tap checks
 * the length, network state and UGC permission. It then calls doPublishParaComment, which may
 * upload the picked image first, or doReply, and the outcome goes to the caller's listeners.
 */
package com.xx.reader.ugc.para

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.permission.ReqPermissionRecord
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.replyboard.IReplyBoardAbility
import com.qq.reader.module.replyboard.tools.ImageToolsBundle
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.qq.reader.utils.comment.CommentUtils
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan
import com.xx.reader.R
import com.xx.reader.api.bean.ParaCommentImage
import com.xx.reader.api.bean.ReplyModel
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.ParaPostListener
import com.xx.reader.api.listener.ParaReplyListener
import com.xx.reader.common.ui.widget.PushDialog
import com.xx.reader.cos.CosManager
import com.xx.reader.cos.CosUploadCallback
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.para.draft.ParagraphCommentDraftFromDb
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask
import java.io.File

class ParaReplyPanel : HookDialogFragment(), IReplyBoardAbility {

    companion object {

        private const val TAG = "ParaReplyPanel"

        /**
         * Keys of the arguments Bundle that onCreateView and initView read; a missing key falls
         * back to an empty string, 0 or false.
         */
        const val PARA_CONTENT = "paraContent"

        const val REPLY_OWENER_CONTENT = "replyOwnerContent"

        const val REPLY_NICK = "nickName"

        const val PARA_IS_REPLY = "isReply"

        const val FROM_TYPE = "fromType"

        const val CBID = "cbid" //书籍id

        const val CCID = "ccid"  //章节id

        const val PARA_OFFSET = "paragraphOffset" //段落偏移量

        const val UGC_ID = "ugcId" //ugcId仅回复时候需要

        private const val maxImg = 1
        /**
         * Limit that afterTextChanged enforces on the CommentUtils.getEmoticonCount value and
         * shows as the right side of the counter.
         */
        private const val MAX_WORD_COUNT = 1000
    }

    private lateinit var rlImg: RelativeLayout

    private lateinit var ivImgDelete: ImageView

    private lateinit var ivImg: ImageView

    private lateinit var guide: View

    /**
     * The single picked image; when it is non-null, doPublishParaComment uploads it before
     * posting, otherwise it posts without an image.
     */
    private var imageItem: ImageItem? = null

    /**
     * Chosen once from the arguments; it switches the draft key, header text, hint, image button
     * visibility and which service call publish makes.
     */
    private var isReply = false

    private var cbid = ""

    private var ccid = 0L

    private var paragraphOffset = 0

    private var ugcId = ""

    /**
     * Only filled when not replying; in reply mode the header shows replyOwnerContent instead and
     * this stays empty.
     */
    private var paraContent = ""

    private var replyOwnerContent = ""

    private var paraPostListener: ParaPostListener? = null

    private var paraCommentPostDismissListener: (() -> Unit)? = null

    private var paraReplyListener: ParaReplyListener? = null

    private lateinit var paragraphCommentDraftFromDb: ParagraphCommentDraftFromDb

    private lateinit var tvPublish: TextView

    private lateinit var replyEditText: EditText

    private lateinit var tvTextSize: TextView

    private lateinit var rootView: View

    private lateinit var tvParaContent: TextView

    private var fromType = 0

    private lateinit var ivParaReply: ImageView

    /**
     * Identifies the stored draft so each paragraph, and each reply target within it, keeps its
     * own text.
     */
    private var draftKey = ""

    private var draftText = ""

    private val selectedImages = ArrayList<ImageItem>()

    private val permissionRecord = ReqPermissionRecord()

    fun setParaPostListener(paraPostListener: ParaPostListener) {
        this.paraPostListener = paraPostListener
    }

    fun setParaReplyListener(paraReplyListener: ParaReplyListener) {
        this.paraReplyListener = paraReplyListener
    }

    fun setParaPostDismissListener(paraCommentPostDismissListener: (() -> Unit)?) {
        this.paraCommentPostDismissListener = paraCommentPostDismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The window is set up before inflating: no title, transparent background, full width,
        // content height and anchored to the bottom.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val attributes = dialog?.window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog?.window?.attributes = attributes
        rootView = inflater.inflate(R.layout.para_reply_layout, container, false)
        isReply = arguments?.getBoolean(PARA_IS_REPLY) ?: false
        fromType = arguments?.getInt(FROM_TYPE) ?: 0
        cbid = arguments?.getString(CBID) ?: ""
        ccid = arguments?.getLong(CCID) ?: 0L
        paragraphOffset = arguments?.getInt(PARA_OFFSET) ?: 0
        // Example: cbid "100", ccid 5, offset 3 gives the key "100_5_3"; replying to ugcId "u1"
        // gives "100_5_3_u1".
        if (isReply) {
            ugcId = arguments?.getString(UGC_ID) ?: ""
            draftKey = "${cbid}_${ccid}_${paragraphOffset}_$ugcId"
        } else {
            draftKey = "${cbid}_${ccid}_${paragraphOffset}"
        }
        // initView needs draftKey and isReply, so it runs only after the arguments are read.
        initView(rootView)
        return rootView
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun initView(view: View) {
        // Back only hides the keyboard and calls exit; returning false leaves the key unconsumed,
        // so the dialog's own back handling still runs.
        dialog?.setOnKeyListener { di, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_BACK) {
                hideSoftInput()
                exit()
            }
            false
        }
        // A cancel saves the current editor text as the draft on a DB task rather than on the UI
        // thread.
        dialog?.setOnCancelListener {
            ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
                override fun run() {
                    super.run()
                    paragraphCommentDraftFromDb.saveDraft(replyEditText.text.toString())
                }
            })
        }
        // Must be assigned before the draft load task below and any cancel, exit or send callback,
        // since all of them use this lateinit field.
        paragraphCommentDraftFromDb = ParagraphCommentDraftFromDb(draftKey)
        tvPublish = view.findViewById(R.id.tv_publish)
        if (isReply.not()) {
            StatisticsBinder.bindStatistical(
                tvPublish,
                AppStaticButtonStat(
                    "sent_out",
                    AppStaticUtils.buildBidJson(cbid)
                )
            )
        }
        // The PushDialog is shown on every tap when an activity exists, before the text is
        // validated; reply mode passes "3" and comments pass "2".
        tvPublish.setOnClickListener { clickedView ->
            (parentFragment?.activity ?: activity)?.let {
                val dialog = if (isReply) {
                    PushDialog.newInstance(2, "3")
                } else {
                    PushDialog.newInstance(2, "2")
                }
                dialog.show(it.supportFragmentManager, "PushDialog")
            }
            val strContent = replyEditText.text.toString()
            // Needs at least two characters that are not only punctuation or digits; for example
            // "a" or "12" gets the too-short toast and nothing is sent.
            if (strContent.length >= 2 && CommentUtils.isPunctuationOrDigit(strContent).not()) {
                if (NetWorkUtil.isNetworkConnected(context).not()) {
                    ReaderToast.makeTextWithMessage(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
                        .show()
                    EventTrackAgent.onClick(clickedView)
                    return@setOnClickListener
                }
                // The permission check runs only while attached; if it fails, the failure is only
                // logged and the panel stays open with its text.
                if (isAdded) {
                    if (isReply.not()) {
                        UgcService.verifyUGCPermission(
                            activity,
                            object : CommonCallback<Boolean> {
                                override fun onSuccess(result: Boolean?) {
                                    doPublishParaComment(strContent)
                                }

                                override fun onFailed(code: Int, error: String) {
                                    Logger.e(
                                        TAG,
                                        "verifyUGCPermission onFailed code:$code" + "error msg:$error",
                                        true
                                    )
                                }
                            })
                    } else {
                        UgcService.verifyUGCPermission(
                            activity,
                            object : CommonCallback<Boolean> {
                                override fun onSuccess(result: Boolean?) {
                                    doReply(strContent)
                                }

                                override fun onFailed(code: Int, error: String) {
                                    Logger.e(
                                        TAG,
                                        "verifyUGCPermission onFailed code:$code" + "error msg:$error",
                                        true
                                    )
                                }
                            })
                    }
                }
            } else {
                ReaderToast.makeTextWithMessage(context, "评论最少2个字哦，多说几句吧", Toast.LENGTH_SHORT).show()
            }
            EventTrackAgent.onClick(clickedView)
        }

        tvTextSize = view.findViewById(R.id.tv_text_size)

        tvParaContent = view.findViewById(R.id.tv_para_content)

        // The header text uses the medium neutral colour with its alpha scaled by 0.48.
        tvParaContent.setTextColor(
            ResourcesCompat.getColor(resources, R.color.neutral_content_medium, null).adjustColorAlpha(
                0.48f
            )
        )

        if (isReply.not()) {
            paraContent = arguments?.getString(PARA_CONTENT) ?: ""
            tvParaContent.text = paraContent
        } else {
            replyOwnerContent = arguments?.getString(REPLY_OWENER_CONTENT) ?: ""
            tvParaContent.text = replyOwnerContent
        }
        replyEditText = view.findViewById(R.id.reply_edit_text)
        // Reads the stored draft off the UI thread, then sets it on the UI thread with the cursor
        // at the end; setText fires afterTextChanged, which refreshes the counter and the publish
        // button.
        ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
            override fun run() {
                super.run()
                draftText = paragraphCommentDraftFromDb.getDraftText()
                activity?.runOnUiThread {
                    replyEditText.setText(draftText)
                    replyEditText.setSelection(draftText.length)
                }
            }
        })
        StatisticsBinder.bindStatistical(
            replyEditText,
            AppStaticButtonStat(
                "input_box",
                AppStaticUtils.buildBidJson(cbid)
            )
        )
        // Focus and keyboard are requested 200 ms later, after the dialog has had time to show.
        replyEditText.postDelayed({ showSoftInput() }, 200)
        replyEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // If the count exceeds 1000, a toast is shown, CommentUtils.trimLeadingEmoticons cuts
            // the text to the limit and the cursor moves to the end. The counter is then redrawn,
            // for example "12/1000". Publish is enabled only when the trimmed text is non-empty,
            // so whitespace alone keeps it disabled.
            override fun afterTextChanged(editable: Editable?) {
                val sentence = replyEditText.text.toString().trim()
                val emoticonCount = CommentUtils.getEmoticonCount(replyEditText.text.toString())
                if (emoticonCount > MAX_WORD_COUNT) {
                    ReaderToast.makeTextWithMessage(
                        context,
                        "最多${MAX_WORD_COUNT}字",
                        Toast.LENGTH_SHORT
                    ).show()
                    CommentUtils.trimLeadingEmoticons(editable, MAX_WORD_COUNT)
                    editable?.length?.let {
                        replyEditText.setSelection(it)
                    }
                }
                val text =
                    changeToYWFont("${(CommentUtils.getEmoticonCount(editable.toString()))}/$MAX_WORD_COUNT")
                tvTextSize.text = text
                if (sentence.isNotEmpty()) {
                    // Resources are reached only while attached, since a detached fragment cannot
                    // resolve them.
                    if (isAdded) {
                        tvPublish.setTextColor(ResourcesCompat.getColor(resources, R.color.palette_neutral_100, null))
                        tvPublish.isEnabled = true
                    }
                } else {
                    if (isAdded) {
                        tvPublish.setTextColor(ResourcesCompat.getColor(resources, R.color.palette_neutral_80, null))
                        tvPublish.isEnabled = false
                    }
                }
            }
        })
        if (isReply) {
            val nickName = arguments?.getString(REPLY_NICK) ?: ""
            replyEditText.setHint("回复 $nickName")
        }
        replyEditText.setOnClickListener {
            StatisticsBinder.trackClick(replyEditText)
            EventTrackAgent.onClick(it)
        }
        ivParaReply = view.findViewById(R.id.iv_para_reply)
        StatisticsBinder.bindStatistical(
            ivParaReply,
            AppStaticButtonStat(
                "picture",
                AppStaticUtils.buildBidJson(cbid)
            )
        )
        // Each tap builds a new picker with this panel as its board ability, so the picked images
        // come back through setPics with cbid attached as extra data.
        ivParaReply.setOnClickListener {
            val imagePickerClient = ImageToolsBundle(context, false)
            imagePickerClient.setBoardAbility(this@ParaReplyPanel)
            imagePickerClient.requestRefresh()
            imagePickerClient.extraData = cbid
            imagePickerClient.setPrivateMode(true)
            EventTrackAgent.onClick(it)
        }
        // Images can be attached only to new comments, not to replies.
        if (isReply) {
            ivParaReply.visibility = View.GONE
        } else {
            ivParaReply.visibility = View.VISIBLE
        }

        rlImg = view.findViewById(R.id.rl_img)

        ivImg = view.findViewById(R.id.iv_img)

        ivImgDelete = view.findViewById(R.id.iv_img_delete)

        // Removing the preview also nulls imageItem, so a later publish takes the branch without
        // an image.
        ivImgDelete.setOnClickListener {
            rlImg.visibility = View.GONE
            selectedImages.clear()
            imageItem = null
            EventTrackAgent.onClick(it)
        }

        guide = view.findViewById(R.id.guide)

        // Drawable alpha runs from 0 to 255, so 12 leaves the guide background nearly transparent.
        guide.background.setAlpha(12)
    }

    /**
     * Applies the typeface to the whole string, for example "12/1000"; an empty input returns an
     * empty string with no span.
     */
    private fun changeToYWFont(text: String): CharSequence {
        if (TextUtils.isEmpty(text)) {
            return ""
        }
        val spannableString = SpannableString(text)
        val typeface = Utility.getYWTypeface("100", true)
        spannableString.setSpan(CustomTypefaceSpan(typeface), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    private fun showSoftInput() {
        replyEditText.requestFocus()
        YWCommonUtil.showSoftInput(replyEditText, context)
    }

    fun hideSoftInput() {
        YWCommonUtil.hideSoftInput(replyEditText.windowToken, context)
    }

    /**
     * Dismisses first, then saves the draft synchronously on the calling thread, unlike the cancel
     * path, which uses a DB task.
     */
    private fun exit() {
        dismissAllowingStateLoss()
        paragraphCommentDraftFromDb.saveDraft(replyEditText.text.toString())
    }

    /**
     * Notifies the caller's dismiss callback after every dismissal, whether from send, back or
     * cancel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        paraCommentPostDismissListener?.invoke()
    }

    /**
     * Supplies the page id and the book JSON to the statistics DataSet for this dialog.
     */
    override fun collect(set: DataSet?) {
        set?.put("pdid", "paragraph_comment_reply")
        set?.put("x5", AppStaticUtils.buildBidJson(cbid))
    }

    /**
     * Sends the reply with an empty string in the slot after the sentence. Both callbacks act only
     * while attached. The outer listener, dismiss and toast run on the UI thread. The draft save
     * or clear runs on whatever thread the callback arrives on.
     */
    private fun doReply(sentence: String) {
        UgcService.paraReply(fromType, cbid, ccid, paragraphOffset, paraContent, ugcId,
            sentence, "", object : ParaReplyListener {
                override fun onFailed(error: String) {
                    Logger.e(TAG, "replyParagraphComment fail $error")
                    if (isAdded) {
                        activity?.run {
                            runOnUiThread {
                                paraReplyListener?.onFailed(error)
                                dismissAllowingStateLoss()
                                ReaderToast.makeTextWithMessage(activity, "回复失败", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }

                        // On failure the text is kept as a draft so reopening the panel restores
                        // it.
                        paragraphCommentDraftFromDb.saveDraft(replyEditText.text.toString())
                    }
                }

                override fun onSuccess(replyModel: ReplyModel?) {
                    if (isAdded) {
                        activity?.run {
                            runOnUiThread {
                                paraReplyListener?.onSuccess(replyModel)
                                dismissAllowingStateLoss()
                                ReaderToast.makeTextWithMessage(activity, "回复成功", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                        // The draft is removed only after a successful reply; if the panel is
                        // already detached, the draft is left as it was.
                        paragraphCommentDraftFromDb.clearDraft()
                    }
                }

            })
    }

    /**
     * With an image, the panel uploads it first and posts only after the upload returns a URL.
     * Without one, it posts directly with a null image. Both post paths forward the result to
     * paraPostListener, dismiss, toast, and save or clear the draft.
     */
    private fun doPublishParaComment(sentence: String) {
        if (isAdded.not()) {
            return
        }
        if (imageItem != null) {
            val extensions = mutableListOf<String>()
            val urls = mutableListOf<String>()
            // The picked item is captured here, so the upload callback still has its size even if
            // the user deletes the preview meanwhile.
            val uploadItem = imageItem!!
            // Example: a path "/sdcard/a.jpg" yields the extension "jpg"; both lists hold exactly
            // one entry for the single image.
            extensions.add(File(imageItem!!.path).extension)
            urls.add(imageItem!!.path)
            CosManager.uploadToCos(act, 1, extensions, urls, object : CosUploadCallback {
                // An upload error is only logged: the panel stays open, the listeners are not
                // called and the draft is untouched.
                override fun onError(errorMsg: String) {
                    Logger.e(TAG, "postParagraphComment fail $errorMsg")
                }

                override fun onSuccess(uploadUrls: List<String>) {
                    // An empty result ends silently; otherwise the first URL is used together with
                    // the width and height of the picked item.
                    if (uploadUrls.isEmpty()) return
                    val paraCommentImage = ParaCommentImage()
                    paraCommentImage.height = uploadItem.height
                    paraCommentImage.width = uploadItem.width
                    paraCommentImage.imgurl = uploadUrls[0]
                    UgcService.postParagraphComment(
                        fromType, cbid, ccid, paragraphOffset, paraContent,
                        sentence, paraCommentImage, object : ParaPostListener {
                            override fun onFailed(code: Int, error: String) {
                                Logger.e(TAG, "postParagraphComment fail $error")
                                if (isAdded) {
                                    activity?.run {
                                        runOnUiThread {
                                            paraPostListener?.onFailed(code, error)
                                            dismissAllowingStateLoss()
                                            ReaderToast.makeTextWithMessage(
                                                activity,
                                                error,
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }

                                    paragraphCommentDraftFromDb.saveDraft(replyEditText.text.toString())
                                }

                            }

                            override fun onSuccess() {
                                if (isAdded) {
                                    activity?.run {
                                        runOnUiThread {
                                            paraPostListener?.onSuccess()
                                            dismissAllowingStateLoss()
                                            ReaderToast.makeTextWithMessage(
                                                activity,
                                                "发布成功",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }

                                    paragraphCommentDraftFromDb.clearDraft()
                                }

                            }
                        })
                }

            })
        } else {
            UgcService.postParagraphComment(
                fromType, cbid, ccid, paragraphOffset, paraContent,
                sentence, null, object : ParaPostListener {
                    override fun onFailed(code: Int, error: String) {
                        Logger.e(TAG, "postParagraphComment fail $error")
                        // Checks the activity as well as isAdded before switching threads; the
                        // draft save still runs outside the UI thread block.
                        if (isAdded && activity != null) {
                            activity?.run {
                                runOnUiThread {
                                    paraPostListener?.onFailed(code, error)
                                    dismissAllowingStateLoss()
                                    ReaderToast.makeTextWithMessage(activity, error, Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                            paragraphCommentDraftFromDb.saveDraft(replyEditText.text.toString())
                        }
                    }

                    override fun onSuccess() {
                        if (isAdded) {
                            activity?.run {
                                runOnUiThread {
                                    paraPostListener?.onSuccess()
                                    dismissAllowingStateLoss()
                                    ReaderToast.makeTextWithMessage(activity, "发布成功", Toast.LENGTH_SHORT).show()
                                }
                            }
                            paragraphCommentDraftFromDb.clearDraft()
                        }

                    }

                })
        }
    }

    /**
     * Only the first picked image is kept and previewed; a null or empty list leaves the current
     * state unchanged. The keyboard is reopened 1000 ms later.
     */
    override fun setPics(pics: kotlin.collections.MutableList<ImageItem>?) {
        if (pics != null && pics.isNotEmpty() && pics.size > 0) {
            rlImg.visibility = View.VISIBLE
            imageItem = pics[0]
            YWImageLoader.displayImageSized(ivImg, imageItem?.path, R.drawable.img_border)
            replyEditText.requestFocus()
            replyEditText.postDelayed({ showSoftInput() }, 1000)
        }
    }

    /**
     * requireActivity throws if the fragment is not attached, so this is only valid while the
     * panel is shown.
     */
    override fun getAct(): Activity {
        return requireActivity()
    }

    /**
     * Exposes the editor to the board ability, such as the image picker created in initView.
     */
    override fun getEditText(): EditText {
        return replyEditText
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

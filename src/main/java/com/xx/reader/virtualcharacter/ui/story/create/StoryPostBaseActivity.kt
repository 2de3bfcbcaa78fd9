/*
 * Runs a screen for writing and publishing a story, with the page title and the reaction to a
 * successful post left to subclasses. onCreate inflates the layout and calls initView to bind the
 * views, then calls setupListeners, which needs those views to be bound already. Every edit to the
 * title, content or hidden settings refreshes a counter and recomputes the publish button's
 * selected state through validateInput(false). Tapping publish validates the input with messages
 * shown, then goes through the login provider's phone-bound check. One path of that check calls
 * submitStory, which builds a CreateStoryReq and observes the view model's result.
 */
package com.xx.reader.virtualcharacter.ui.story.create

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.IEnsurePhoneBoundCallback
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.xx.reader.common.utils.TextWatcherImpl
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.CreateStoryReq
import com.ixlefen.baseutil.CommentUtils
import com.ixlefen.baseutil.YWSoftInputUtils
import com.ixlefen.baseutil.ext.countEmoji
import com.ixlefen.baseutil.ext.getTrimmedText
import com.ixlefen.baseutil.ext.isTextEmpty
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.component.router.YWRouter

/**
 * Subclasses must implement publishSuccess and getPageTitle; the story and character ids are kept
 * here and read back through the overridable getters when the request is built.
 */
abstract class StoryPostBaseActivity : ReaderBaseActivity(), View.OnClickListener {
    companion object {
        const val EXTRA_CHARACTER_ID = "extra_character_id"
    }

    /**
     * This is the runtime subclass's simple name, so log lines name the concrete screen.
     */
    private val logTag = javaClass.simpleName

    /**
     * Created on first use; ViewModelProvider scoped to this activity returns the same
     * StoryPostViewModel instance across configuration changes.
     */
    private val storyPostViewModel by lazy {
        ViewModelProvider(this).get(StoryPostViewModel::class.java)
    }

    private var loadingView: LottieAnimationView? = null

    private var prologueLayout: RelativeLayout? = null

    private var rootView: View? = null

    private var toolBar: View? = null

    private var closeView: ImageView? = null

    private var titleView: TextView? = null

    private var titleInput: EditText? = null

    private var contentInput: EditText? = null

    private var hiddenSettingsInput: EditText? = null

    private var titleCountView: TextView? = null

    private var contentCountView: TextView? = null

    private var publishView: TextView? = null

    private var prologueContent: TextView? = null

    /**
     * Holds the text reported through the dialog's draftCallback; it prefills the dialog only
     * while the prologue view is empty.
     */
    private var prologueDraft: String? = null

    private var characterId: String? = null

    /**
     * Sent as the first CreateStoryReq argument and stays null unless setStoryId is called.
     */
    private var storyId: String? = null

    open fun setStoryId(id: String?) {
        storyId = id
    }

    open fun getStoryId() = storyId

    open fun getCharacterId() = characterId

    open fun setCharacterId(id: String?) {
        characterId = id
    }

    abstract fun publishSuccess()

    abstract fun getPageTitle(): String

    /**
     * Must run after setContentView because every view is looked up by id. The two count refreshes
     * at the end also set the publish button's initial selected state. Overrides should call super
     * before using the protected getters.
     */
    open fun initView() {
        rootView = findViewById<View>(R.id.root_view)
        toolBar = findViewById<View>(R.id.tool_bar_rl)
        loadingView = findViewById<LottieAnimationView>(R.id.lottie_loading_view)
        closeView = findViewById(R.id.v_close)
        titleView = findViewById<TextView>(R.id.tv_title)
        titleInput = findViewById<EditText>(R.id.et_input_title)
        contentInput = findViewById<EditText>(R.id.et_input_content)
        hiddenSettingsInput = findViewById<EditText>(R.id.et_hidden_settings)
        titleCountView = findViewById<TextView>(R.id.tv_title_count)
        prologueLayout = findViewById<RelativeLayout>(R.id.rl_prologue)
        prologueContent = findViewById<TextView>(R.id.tv_prologue_content)
        contentCountView = findViewById<TextView>(R.id.tv_content_count)
        publishView = findViewById<TextView>(R.id.tv_publish)

        titleView?.text = getPageTitle()
        updateTitleCount()
        updateContentCount()
    }

    /**
     * Shows the raw length against 20, for example "7/20" for a seven-character title;
     * validateInput never enforces this limit and only checks that the title is non-empty.
     */
    private fun updateTitleCount() {
        val length = titleInput?.length() ?: 0
        titleCountView?.text = "$length/20"
        updatePublishState()
    }

    /**
     * Content and hidden settings share one counter because validateInput caps their sum at 1000.
     */
    private fun updateContentCount() {
        val contentLength = contentInput?.countEmoji() ?: 0
        val hiddenLength = hiddenSettingsInput?.countEmoji() ?: 0
        val totalLength = contentLength + hiddenLength
        // For example, 600 + 450 = 1050 selects the negative_content color, and validateInput then
        // fails on the same total.
        val color = if (totalLength > 1000) {
            getColorFromRes(R.color.negative_content, this)
        } else {
            getColorFromRes(R.color.disable_content, this)
        }
        val countText = "$totalLength/1000"
        contentCountView?.let {
            val spannable = SpannableString(countText)
            // Only the number before the slash is colored: for "1050/1000" the span covers indices
            // 0 to 4, so "/1000" keeps the view's own color.
            spannable.setSpan(
                ForegroundColorSpan(color),
                0,
                totalLength.toString().length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            it.text = spannable
        }
        updatePublishState()
    }

    private fun setupListeners() {
        toolBar?.setOnClickListener(this)
        publishView?.setOnClickListener(this)
        closeView?.setOnClickListener(this)
        prologueLayout?.setOnClickListener(this)
        // Each watcher fires after every change, so counts and publish state stay in step with
        // typing.
        titleInput?.addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(text: Editable?) {
                updateTitleCount()
            }
        })
        contentInput?.addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(text: Editable?) {
                updateContentCount()
            }
        })
        hiddenSettingsInput?.addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(text: Editable?) {
                updateContentCount()
            }
        })
        // Runs 200 ms later on the title view's queue, after onCreate has returned, and focuses
        // the title before showing the keyboard.
        titleInput?.postDelayed({
            titleInput?.requestFocus()
            YWSoftInputUtils.showSoftInput(this, titleInput)
        }, 200)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vc_activity_story_post)
        initView()
        setupListeners()
    }

    /**
     * Views are matched by identity against the stored fields. Every path logs the click through
     * EventTrackAgent.onClick, and the early return for invalid input logs it before returning.
     */
    override fun onClick(v: View) {
        when (v) {
            closeView -> {
                finish()
            }

            toolBar -> {
                // A tap on the toolbar only hides the keyboard.
                YWSoftInputUtils.hideSoftInput(this, window?.decorView)
            }

            publishView -> {
                // Passing true toasts the first rule that fails, so the user sees why nothing was
                // sent.
                if (!validateInput(true)) {
                    EventTrackAgent.onClick(v)
                    return
                }
                ensurePhoneBound()
            }

            prologueLayout -> {
                openPrologueEditor()
            }

            else -> {

            }
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * 发布故事前检查是否已绑定手机
     */
    private fun ensurePhoneBound() {
        // If no login provider is registered, the tap on publish ends here without any message.
        val loginApi =
            YWRouter.getProvider(ILoginClientApi::class.java) ?: return

        loginApi.ensurePhoneBound(this, object : IEnsurePhoneBoundCallback {
            override fun onSuccess() {
                ReaderToast.makeTextWithMessage(
                    this@StoryPostBaseActivity,
                    "发布内容需绑定手机号～",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onError(code: Int, msg: String?) {
                Logger.i(
                    logTag,
                    "ensureBindPhone error, code:$code" + "msg:$msg",
                    true
                )

                ReaderToast.makeTextWithMessage(
                    this@StoryPostBaseActivity,
                    if (TextUtils.isEmpty(msg)) "发布失败" else msg,
                    Toast.LENGTH_LONG
                ).show()
            }


            override fun onCancel() {
                submitStory()
            }
        })
    }

    /**
     * After a login started from here, the result callback re-enters this method, so login is
     * checked again before the dialog opens.
     */
    private fun openPrologueEditor() {
        if (!LoginManager.isLogin()) {
            setLoginNextTask(::onPrologueLoginResult)
            startLogin()
            return
        }
        openPrologueEditorForResult()
    }

    /**
     * The displayed prologue takes priority, and the draft is used only when the displayed text is
     * null or empty.
     */
    private fun openPrologueEditorForResult() {
        var text: String? = prologueContent?.text?.toString()
        if (text.isNullOrEmpty()) {
            text = prologueDraft
        }
        val dialog =
            CommonEditorDialog.newInstance(
                50, text
            )

        // Accepted text replaces the displayed prologue; publish state is recomputed, although
        // validateInput has no prologue rule.
        dialog.setPublishCallback { content ->
            dialog.dismiss()
            getPrologueContent()?.text = content
            updatePublishState()
        }

        dialog.draftCallback = { content ->
            prologueDraft = content
        }
        dialog.show(
            supportFragmentManager, "CommentEditorDialog"
        )
    }

    /**
     * Rules run in order and stop at the first failure: content alone needs a countEmoji value of
     * at least 20, content plus hidden settings must not exceed 1000, and the title must be
     * non-empty. For example, 15 content plus 500 hidden fails the first rule. A null titleInput
     * skips the title rule.
     */
    protected open fun validateInput(showMessage: Boolean): Boolean {
        val length = contentInput?.countEmoji() ?: 0
        val totalLength = length + (hiddenSettingsInput?.countEmoji() ?: 0)
        if (length < 20) {
            showMessage(showMessage, "正文最少发布20个字哦")
            return false
        }
        if (totalLength > 1000) {
            showMessage(showMessage, "超出最大字数限制")
            return false
        }
        titleInput?.let {
            if (it.isTextEmpty()) {
                showMessage(showMessage, "请先填写标题")
                return false
            }
        }
        return true
    }

    /**
     * With false, the check stays silent, so one validation path serves both live button state and
     * the publish tap.
     */
    protected fun showMessage(showMessage: Boolean, message: String) {
        if (!showMessage) return
        ReaderToast.makeTextWithMessage(this, message, Toast.LENGTH_SHORT).show()
    }

    protected fun updatePublishState() {
        // Only the selected state changes, and the button stays clickable, so onClick validates
        // again.
        publishView?.isSelected = validateInput(false)
    }

    protected fun getTitleInput(): EditText? {
        return titleInput
    }

    protected fun getContentInput(): EditText? {
        return contentInput
    }

    protected fun getHiddenSettingsInput(): EditText? {
        return hiddenSettingsInput
    }

    protected fun getPrologueContent(): TextView? {
        return prologueContent
    }

    protected fun getViewModel(): StoryPostViewModel {
        return storyPostViewModel
    }

    private fun onPrologueLoginResult(result: Int) {
        // Only result 1 reopens the editor; any other result drops the tap.
        if (result == 1) {
            openPrologueEditor()
        }
    }

    /**
     * All four fields are trimmed, and a null view yields null. Only content and hidden settings
     * also pass through CommentUtils.processContent before being sent.
     */
    private fun submitStory() {
        val title = titleInput?.getTrimmedText()
        val content = contentInput?.getTrimmedText()
        val hiddenSettings = hiddenSettingsInput?.getTrimmedText()
        val prologue = prologueContent?.text?.trim()?.toString()
        val request = CreateStoryReq(
            getStoryId(),
            getCharacterId(),
            title,
            CommentUtils.processContent(content),
            CommentUtils.processContent(hiddenSettings),
            prologue
        )
        // Bound to this activity's lifecycle; code 0 toasts, logs and calls publishSuccess, and
        // any other code logs the failure and toasts result.msg.
        getViewModel().postStory(request).observe(this) { result ->
            if (result.code == 0) {
                ReaderToast.makeTextWithMessage(
                    this@StoryPostBaseActivity,
                    "发布成功",
                    Toast.LENGTH_LONG
                ).show()
                Logger.i(logTag, "post story success!", true)
                publishSuccess()
            } else {
                Logger.i(logTag, "post story failed! ${result.code} ${result.msg}", true)
                ReaderToast.makeTextWithMessage(
                    this@StoryPostBaseActivity,
                    result.msg,
                    Toast.LENGTH_LONG
                ).show()
            }

        }
    }

    /**
     * Replaces the inherited progress display with ProgressDialogHelper, showing the given string
     * resource.
     */
    override fun showProgress(@StringRes messageRes: Int) {
        ProgressDialogHelper.show(this, messageRes)
    }

    protected fun getLoadingView(): LottieAnimationView? {
        return loadingView
    }

    protected fun getTAG() = logTag

}

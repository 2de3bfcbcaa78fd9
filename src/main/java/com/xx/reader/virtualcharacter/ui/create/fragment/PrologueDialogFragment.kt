/*
 * Shows a full-screen dialog where the user writes or generates a prologue for a character being
 * created, then submits the character and opens its chat room. initView reads the CharacterCreate
 * from the arguments and fills the editor from a saved draft or from the view model's generated
 * text. tv_confirm copies the trimmed text into that object and calls createCharacter. On success
 * the stored drafts are cleared and the chat room is preloaded: with a room, an expansion
 * animation runs and its end opens the chat, and without one a toast is shown. mNeedSaveDraft
 * controls what onStop saves, and mLastPrologueDraft controls what mEditStatusCallback reports on
 * dismiss.
 */
package com.xx.reader.virtualcharacter.ui.create.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.WindowCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.listener.Callback
import com.xx.reader.virtualcharacter.EnterVirtualChatRoomUtil
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.bean.XxChatRoomBean
import com.xx.reader.virtualcharacter.databinding.VcDialogPrologueBinding
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterCreate
import com.xx.reader.virtualcharacter.ui.create.model.bean.TextType
import com.xx.reader.virtualcharacter.ui.create.viewmodel.CharacterCreateEditViewModel
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWSoftInputUtils
import com.ixlefen.baseutil.ext.getTrimmedText
import com.ixlefen.baseutil.ext.isTextEmpty
import com.ixlefen.baseutil.ext.setTextAndMoveCursor
import com.ixlefen.baseutil.ext.isActivityAlive
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader

class PrologueDialogFragment : BaseDialogFragment(), View.OnClickListener {

    private val TAG = "PrologueDialogFragment"

    /**
     * The view model is scoped to this fragment, so generated-text and create results reach only
     * this dialog's observers.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this).get(CharacterCreateEditViewModel::class.java)
    }

    /**
     * Null until onCreateView, and every access uses safe calls, so callbacks that arrive without
     * a view do nothing.
     */
    private var binding: VcDialogPrologueBinding? = null

    /**
     * 草稿
     */
    private var mLastPrologueDraft: String = ""

    /**
     * 是否需要保存草稿
     */
    private var mNeedSaveDraft: Boolean = true

    /**
     * Kept so that expansionAnimation can refuse to start a second animation while one is still
     * running.
     */
    private var mValueAnimator: ValueAnimator? = null

    /**
     * Read from the arguments in initView, and tv_confirm refuses to submit while it is null.
     */
    private var mCharacterCreate: CharacterCreate? = null

    /**
     * 创建结果回调
     */
    var mCreateResultCallback: Callback<Boolean>? = null

    /**
     * 编辑状态回调
     */
    var mEditStatusCallback:Callback<Boolean>? = null

    init {
        setFullScreen(true)
        setWindowAnimStyleRes(R.style.VC_PrologueAnimation)
    }

    /**
     * Adds this page's statistics parameters to the data set, doing nothing when the set is null.
     */
    override fun collect(set: DataSet?) {
        set?.put("pdid", "ai_character_create_page")
        set?.put("x2", "0")
    }

    /**
     * Hides the soft keyboard attached to etContext before the dialog closes.
     */
    override fun dismiss() {
        YWSoftInputUtils.hideSoftInput(context, binding?.etContext, 0)
        super.dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Removes the decor padding and, on Android 11 and above, lets the content draw behind the
        // system bars.
        dialog?.window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            // 全面屏适配
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(window, false)
            }
        }
    }

    /**
     * Each path calls EventTrackAgent.onClick exactly once, either just before an early return or
     * at the end.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.content_frame -> {
                dismiss()
            }
            R.id.iv_refresh_content -> {
                mViewModel.generateText(TextType.PROLOGUE)
            }
            R.id.tv_confirm -> {
                // flLoading is visible while a create is in flight, so this check stops repeated
                // taps from sending duplicate createCharacter calls.
                if (binding?.flLoading?.isShowing == true) {
                    Logger.w(TAG, "createCharacter is loading")
                    EventTrackAgent.onClick(v)
                    return
                }
                if (binding?.etContext?.isTextEmpty() == true) {
                    ReaderToast.makeTextWithMessage(context, "请输入开场白", Toast.LENGTH_SHORT)
                        .show()
                    EventTrackAgent.onClick(v)
                    return
                }
                if (mCharacterCreate == null) {
                    Logger.w(TAG, "mCharacterCreate is null", true)
                    EventTrackAgent.onClick(v)
                    return
                }
                // The loading view is hidden again by the create observer on failure, or by
                // preloadChatData or animationEnd after success.
                binding?.flLoading?.show()
                mCharacterCreate?.prologue = binding?.etContext?.getTrimmedText()
                // The non-null assertion holds because the null case returned above.
                mViewModel.createCharacter(mCharacterCreate!!)
            }
        }
        EventTrackAgent.onClick(v)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = VcDialogPrologueBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports whether the trimmed text differs from the draft loaded at open. For example, a
        // draft of "hi" with text "hello" gives true. With no draft, any generated or typed text
        // also gives true.
        mEditStatusCallback?.invoke(mLastPrologueDraft != binding?.etContext?.getTrimmedText())
    }

    override fun onStart() {
        super.onStart()
        // The keyboard is requested 300 ms after start, posted on the fragment's view.
        view?.postDelayed({
            YWSoftInputUtils.showSoftInput(context, binding?.etContext, 0)
        }, 300)
    }

    override fun onStop() {
        super.onStop()
        // mNeedSaveDraft turns false only after a finished create, so onStop does not rewrite the
        // drafts that were just cleared.
        if (mNeedSaveDraft) {
            VCLocalConfig.savePrologueDraft(binding?.etContext?.getTrimmedText() ?: "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initObserver adds the text watcher before initView may fill in the draft, so tvConfirm's
        // selected state already matches the restored text.
        initObserver()
        initView()
        // 统计创建
        StatisticsBinder.bindStatistical(binding?.tvConfirm, AppStaticButtonStat("chat"))
    }

    /**
     * 属性动画结束
     */
    private fun animationEnd(xxChatRoomBean: XxChatRoomBean) {
        Logger.i(TAG, "animationEnd characterId:${xxChatRoomBean.characterId}", true)
        // The animation can end after the activity or fragment has gone away, so no chat is opened
        // then.
        if (activity?.isActivityAlive() != true || !isAdded) {
            Logger.w(TAG, "activity is not alive, activity:${activity} fragment:${isAdded}")
            return
        }
        YWSoftInputUtils.hideSoftInput(context, binding?.etContext, 0)
        // Shifts llBottom down by 52 converted through toDimensionInt.
        binding?.llBottom?.translationY = 52.toDimensionInt().toFloat()
        binding?.flLoading?.hide()
        YWSoftInputUtils.hideSoftInput(context, binding?.etContext, 0)
        EnterVirtualChatRoomUtil.openChat(xxChatRoomBean)
        // Cleared before the callback, so a later onStop saves no draft once the chat has opened.
        mNeedSaveDraft = false
        mCreateResultCallback?.invoke(true)
    }

    /**
     * Grows rlContent from a base of 153 (converted) by up to llDialogContent's top over 300 ms.
     * For example, a top of 600 px ends at the base plus 600 px. When the animation ends,
     * animationEnd opens the chat.
     */
    private fun expansionAnimation(chatRoomBean: XxChatRoomBean) {
        if (mValueAnimator?.isRunning == true) {
            Logger.i(TAG, "expansionAnimation is isRunning")
            return
        }
        // Without a binding it returns without animating, so animationEnd never runs and no chat
        // is opened.
        val contentExpansionMaxDistance = binding?.llDialogContent?.top?.toFloat() ?: return
        Logger.i(TAG, "expansionAnimation contentExpansionMaxDistance $contentExpansionMaxDistance", true)
        val animator = ValueAnimator.ofFloat(0f, contentExpansionMaxDistance)
        animator.duration = 300L
        animator.addUpdateListener {
            // Fresh LinearLayout params are built on every frame, using the animated offset added
            // to the base height.
            val height = 153.toDimensionInt() + (it.animatedValue as Float)
            binding?.rlContent?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height.toInt()
            )
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationEnd(chatRoomBean)
            }
        })
        animator.start()
        mValueAnimator = animator
    }

    private fun initObserver() {
        // On success it sets the hint and the length limit, and replaces the text only when the
        // server sent text.
        mViewModel.generatedText.observe(this, Observer {
            // On failure the server message is shown as a toast and the editor is left unchanged.
            if (it.code != 0 || it.data == null) {
                ReaderToast.makeTextWithMessage(context, it.msg, Toast.LENGTH_SHORT).show()
                return@Observer
            }
            val generatedText = it.data ?: return@Observer
            binding?.etContext?.hint = generatedText.defaultPrologueText
            binding?.etContext?.maxLengthActual = generatedText.limitPrologueNum
            generatedText.text?.let { text ->
                binding?.etContext?.setTextAndMoveCursor(text)
            }
        })
        // On success it clears the character, image-description and prologue drafts, then preloads
        // the chat for the new character id. On failure it hides loading so the user can tap
        // again.
        mViewModel.createLiveData().observe(this, Observer {
            if (it.code != 0 || it.data == null) {
                Logger.e(TAG, "createLiveData error = ${it.msg}", false)
                binding?.flLoading?.hide()
                ReaderToast.makeTextWithMessage(context, it.msg, Toast.LENGTH_SHORT).show()
                return@Observer
            }
            VCLocalConfig.clearCharacterDraft()
            VCLocalConfig.clearImageDescDraft()
            VCLocalConfig.clearPrologueDraft()
            preloadChatData(it.data!!.characterId)
        })
        binding?.etContext?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // tvConfirm is selected only when the trimmed text is non-empty, so "   " leaves
                // it unselected. onClick still checks for emptiness on its own.
                binding?.tvConfirm?.isSelected = s?.trim()?.isNotEmpty() == true
            }
        })
    }

    private fun initView() {
        binding?.ivClose?.setOnClickListener(this)
        binding?.ivRefreshContent?.setOnClickListener(this)
        binding?.tvConfirm?.setOnClickListener(this)
        binding?.contentFrame?.setOnClickListener(this)
        binding?.flLoading?.setProgressBarTintColor(
            YWResUtil.getColor(
                context,
                R.color.primary_content
            )
        )
        // Reads the CharacterCreate stored by newInstance under BUNDLE_CHARACTER_CREATE.
        arguments?.let {
            mCharacterCreate = it.getParcelable(BUNDLE_CHARACTER_CREATE)
        }
        mCharacterCreate?.nickName?.let { nickName ->
            setTitleWithColor(nickName)
            binding?.tvName?.text = nickName
        }
        YWImageLoader.displayImageSized(binding?.ivAvatar, mCharacterCreate?.avatar)
        mLastPrologueDraft = VCLocalConfig.getPrologueDraft()
        // Text is generated only when there is no saved draft, so a saved draft is never replaced
        // on open.
        if (mLastPrologueDraft.isEmpty()) {
            mViewModel.generateText(TextType.PROLOGUE)
        } else {
            binding?.etContext?.setTextAndMoveCursor(mLastPrologueDraft)
        }
    }

    /**
     * Resolves the chat room for the new character and either animates into it or, when there is
     * no room, reports a create that did not open a chat.
     */
    private fun preloadChatData(characterId: String) {
        EnterVirtualChatRoomUtil.createPageJumpToVirtualCharacterChat(activity, characterId) { chatRoomBean ->
            if (activity?.isActivityAlive() != true || !isAdded) {
                Logger.w(TAG, "activity is not alive, activity:${activity} fragment:${isAdded}")
                return@createPageJumpToVirtualCharacterChat
            }
            if (chatRoomBean != null) {
                expansionAnimation(chatRoomBean)
            } else {
                binding?.flLoading?.hide()
                // 创建成功后如果没有进入房间，toast提醒一下
                ReaderToast.makeTextWithMessage(context, "创建成功", Toast.LENGTH_SHORT).show()
                mNeedSaveDraft = false
                // Passes false to tell the caller that the character was created but no chat room
                // was opened.
                mCreateResultCallback?.invoke(false)
            }
        }
    }

    private fun setTitleWithColor(nickname: String) {
        val spannableString = SpannableString("为${nickname}设计开场白")
        // The span starts at index 1, after the one-character prefix, and covers the nickname. For
        // "Ann" it colors indexes 1 to 3.
        spannableString.setSpan(
            ForegroundColorSpan(
                YWResUtil.getColor(
                    context,
                    R.color.primary_content
                )
            ), 1, 1 + nickname.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        binding?.tvTitle?.text = spannableString
    }

    companion object {

        const val BUNDLE_CHARACTER_CREATE = "bundle_character_create"

        /**
         * Stores the CharacterCreate in the fragment arguments so that initView can read it back
         * when the view is created.
         */
        fun newInstance(characterCreate: CharacterCreate): PrologueDialogFragment {
            return PrologueDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(BUNDLE_CHARACTER_CREATE, characterCreate)
                }
            }
        }
    }
}

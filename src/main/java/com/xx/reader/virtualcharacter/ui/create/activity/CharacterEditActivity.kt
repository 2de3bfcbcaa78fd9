/*
 * Drives the screen for editing an existing virtual character: it reads the character id and
 * picture spec from the launching Intent, loads the character, fills the form, and submits the
 * changes in two steps, pre-edit and then edit. Four LiveData streams from mViewModel feed
 * generatedText, characterInfoLoadResult, preEditCharacterResult and editCharacterResult.
 * characterInfo is null until loading succeeds, and saving writes the form into that same object
 * before each request. Picking a new image goes through SetCharacterImageActivity with request
 * code 10001. onActivityResult stores the returned avatar, HD picture and prop values, and
 * submitCharacter later reads them.
 */
package com.xx.reader.virtualcharacter.ui.create.activity

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.annotation.StringRes
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.ui.create.VCCreateManager
import com.xx.reader.virtualcharacter.ui.create.fragment.AuditPromptDialogFragment
import com.xx.reader.virtualcharacter.ui.create.fragment.CreateConfirmDialogFragment
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterInfo
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterSaveResult
import com.xx.reader.virtualcharacter.ui.create.model.bean.Gender
import com.xx.reader.virtualcharacter.ui.create.model.bean.GeneratedText
import com.xx.reader.virtualcharacter.ui.create.model.bean.SetImageBean
import com.xx.reader.virtualcharacter.ui.create.model.bean.TextType
import com.xx.reader.virtualcharacter.ui.create.model.bean.VisibleType
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.baseutil.ext.getCheckedValue
import com.ixlefen.baseutil.ext.getTrimmedText
import com.ixlefen.baseutil.ext.isTextEmpty
import com.ixlefen.baseutil.ext.setTextAndMoveCursor
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

/**
 * 编辑虚拟人页面
 */
class CharacterEditActivity : BaseCharacterCreateActivity() {

    /**
     * Read from the Intent in initView; it may be null if the extra was missing, and it is still
     * passed to loadCharacterInfo as is.
     */
    private var characterId: String? = null
    /**
     * Stays null until a load succeeds; saveCharacter and submitCharacter return early while it is
     * null, and all later form edits are written into this object.
     */
    private var characterInfo: CharacterInfo? = null

    private var picSpec: Int = 0          // 上个页面传入的图片规格
    /**
     * Avatar as first loaded; the save statistic compares it with characterInfo.avatar to report
     * whether the image was changed.
     */
    private var originalAvatar: String? = null
    /**
     * Text of the last OTHER_SETTING generation; the random-generation click compares it with the
     * field to decide whether to ask before overwriting.
     */
    private var generatedOtherSetting: String? = null

    companion object {

        const val EXTRA_CHARACTER_ID = "extra_character_id"
        const val EXTRA_PIC_SPEC = "extra_pic_spec"

        /**
         * Builds the Intent even when activity is null, but only starts it when activity is
         * non-null, so a null caller silently does nothing beyond the log line.
         */
        @JvmStatic
        fun startActivity(activity: Activity?, characterId: String, picSpec: Int) {
            Logger.i("CharacterEditActivity", "startActivity characterId = $characterId picSpec = $picSpec", true)
            val intent = Intent(activity, CharacterEditActivity::class.java)
            intent.putExtra(EXTRA_CHARACTER_ID, characterId)
            intent.putExtra(EXTRA_PIC_SPEC, picSpec)
            activity?.startActivity(intent)
        }
    }

    /**
     * Reads the extras first so that setupStatistics and loadCharacterInfo see the id; picSpec
     * falls back to 0 when absent.
     */
    override fun initView() {
        super.initView()

        characterId = intent.getStringExtra(EXTRA_CHARACTER_ID)
        picSpec = intent.getIntExtra(EXTRA_PIC_SPEC, 0)

        binding.ivTop.setImageResource(R.drawable.vc_edit_top)
        binding.llCreateNicknameGender.visibility = View.GONE
        binding.rlEditNicknameGender.visibility = View.VISIBLE
        // 显示开场白
        binding.tvPrologue.visibility = View.VISIBLE
        binding.prologueEtContainer.visibility = View.VISIBLE

        binding.tvTitle.text = "编辑梦中人"
        binding.tvCreateConfirm.text = "保存编辑"
        binding.tvCreateConfirm.isSelected = true

        // Wires the prologue field to its label the same way the base class wires the other
        // fields, so onSpecChanged runs on prologue edits too.
        textChangedListener(binding.tvPrologue, binding.etPrologue, true)

        setupStatistics()
        // 拉取角色信息
        mViewModel.loadCharacterInfo(characterId)

        // The loading animation is started after the request is issued and stays up until
        // characterInfoLoadResult shows the form or finishes the page.
        showLottieLoading()
    }

    override fun initData() {
        super.initData()

        // Each observer is bound to this activity's lifecycle, so results that arrive after the
        // page is destroyed are not delivered.
        mViewModel.generatedText.observe(this, {
            generatedText(it)
        })

        // 拉取角色信息返回
        mViewModel.characterInfo.observe(this, {
            characterInfoLoadResult(it)
        })

        mViewModel.preEditCharacter.observe(this, {
            preEditCharacterResult(it)
        })

        // 角色编辑结果返回
        mViewModel.editCharacter.observe(this, {
            editCharacterResult(it)
        })

    }

    override fun initListeners() {
        super.initListeners()
        binding.ivSetImage.setOnClickListener(this)
    }

    /**
     * Only restyles the confirm button; clicking it still calls saveCharacter, which checks the
     * same three fields again and names the missing ones.
     */
    override fun onSpecChanged() {
        super.onSpecChanged()

        // 身份、更多设定、开场白均已填写才可保存
        val enableMultiple = !binding.etIdentity.isTextEmpty() &&
                !binding.etOtherSetting.isTextEmpty()

        // Selected only when identity, more settings and prologue are all non-empty, e.g. an empty
        // prologue alone clears it.
        binding.tvCreateConfirm.isSelected = !binding.etPrologue.isTextEmpty() &&
                enableMultiple
    }

    /**
     * Both the page and the image button share one JSON payload holding only character_id, built
     * once when this runs.
     */
    private fun setupStatistics() {
        val pageDataJson = JSONObject()
        pageDataJson.put("character_id", characterId)
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("ai_character_edit_page", pageDataJson.toString()))

        StatisticsBinder.bindStatistical(binding.ivSetImage, AppStaticButtonStat("edit_image", pageDataJson.toString()))

        // collect runs when the click is reported, so edit_image reflects the avatar at that
        // moment: 1 once applyAvatar has set a different URL than originalAvatar, else 0.
        StatisticsBinder.bindStatistical(binding.tvCreateConfirm, object : AppStaticButtonStat("save") {
            override fun collect(data: DataSet?) {
                super.collect(data)
                val dataJson = JSONObject()
                dataJson.put("character_id", characterId)
                dataJson.put("edit_image", if (originalAvatar != characterInfo?.avatar) 1 else 0)

                data?.put("x5", dataJson.toString())
            }
        })
    }

    /**
     * Null or empty URLs are ignored, which leaves both the stored avatar and the shown image
     * unchanged.
     */
    private fun applyAvatar(aiPicUrl: String?) {
        if (aiPicUrl.isNullOrEmpty()) return

        characterInfo?.avatar = aiPicUrl
        YWImageLoader.displayImageSized(binding.ivSetImage, aiPicUrl)
    }

    /**
     * On a non-zero code or null data the page toasts the server message and closes, since there
     * is nothing to edit; on success it also requests the IDENTITY text, whose result fills hints,
     * limits and reference options.
     */
    private fun characterInfoLoadResult(result: NetResult<*>) {
        if (result.code == 0 && result.data != null) {
            bindCharacterInfo(result.data as CharacterInfo)

            showForm()

            // 拉取身份的生成文本
            mViewModel.generateText(TextType.IDENTITY)
        } else {
            ReaderToast.makeTextWithMessage(this, result.msg, 0).show()
            finish()
        }
    }

    /**
     * originalAvatar is captured here, before any image change, so it marks the baseline for the
     * edit_image statistic.
     */
    private fun bindCharacterInfo(characterInfo: CharacterInfo) {
        this.characterInfo = characterInfo
        this.originalAvatar = characterInfo.avatar

        YWImageLoader.displayImageSized(binding.ivSetImage, characterInfo.avatar)
        binding.ivSetImageDesc.text = "点击编辑形象"
        binding.ivSetImageDesc.setTextColor(getColorFromRes(R.color.palette_neutral_5, this))
        binding.ivSetImageDesc.setCompoundDrawablesWithIntrinsicBounds(
            getDrawableFromRes(R.drawable.vc_icon_image_edit, this),
            null,
            null,
            null
        )

        binding.tvNicknameContent.text = characterInfo.nickName
        // sex is compared with enum ordinals: 0 matches MALE and 1 matches FEMALE if those are
        // their positions, and any other value, including null, shows GENDERLESS.
        binding.tvGenderContent.text = when (characterInfo.sex) {
            Gender.MALE.ordinal -> {
                Gender.MALE.value
            }
            Gender.FEMALE.ordinal -> {
                Gender.FEMALE.value
            }
            else -> {
                Gender.GENDERLESS.value
            }
        }
        binding.etIdentity.setText(characterInfo.identity)
        binding.etOtherSetting.setText(characterInfo.otherSetting)
        binding.etReferenceCelebrity.setText(characterInfo.referCelebrity)
        binding.etPrologue.setText(characterInfo.prologue)
        binding.flNicknameGender.alpha = 0.7f

        // A public character hides the visibility choice, so it cannot be switched back; a private
        // one shows the radio group preset to private.
        if (characterInfo.visible == VisibleType.PUBLIC.ordinal) {
            binding.rgVisible.visibility = View.GONE
            binding.tvPublicDesc.visibility = View.VISIBLE
        } else {
            binding.rgVisible.visibility = View.VISIBLE
            binding.rgVisible.check(R.id.rb_private)
            binding.tvPublicDesc.visibility = View.GONE
        }

        binding.tagContainer.setTags(characterInfo.tagList)

        binding.tagContainer.setCharacterId(characterInfo.characterId)

    }

    /**
     * 校验必填项后提交预编辑
     */
    private fun saveCharacter() {
        if (characterInfo == null) {
            Logger.w(TAG, "mCharacterInfo is null")
            return
        }

        // 检查身份、更多设定、开场白是否为空
        val emptyFieldList = ArrayList<String>()
        if (binding.etIdentity.isTextEmpty()) {
            emptyFieldList.add("身份")
        }
        if (binding.etOtherSetting.isTextEmpty()) {
            emptyFieldList.add("更多设定")
        }
        if (binding.etPrologue.isTextEmpty()) {
            emptyFieldList.add("开场白")
        }

        val sb = StringBuilder()
        emptyFieldList.forEachIndexed { index, name ->
            if (index > 0) {
                sb.append("、")
            }

            sb.append(name)
        }

        if (sb.isNotEmpty()) {
            ReaderToast.makeTextWithMessage(this, "请填写$sb", 0).show()
            return
        }

        // Guards against a second tap while a pre-edit or edit request is in flight; the overlay
        // is hidden again by both result handlers.
        if (binding.flLoading.isShowing) {
            Logger.w(TAG, "request is loading")
            return
        }

        // The overlay is shown before the fields are copied and the request is sent, so this is
        // the point after which duplicate saves are refused.
        binding.flLoading.show()
        // 传递给接口
        characterInfo?.apply {
            identity = binding.etIdentity.getTrimmedText()
            otherSetting = binding.etOtherSetting.getTrimmedText()
            referCelebrity = binding.etReferenceCelebrity.getTrimmedText()
            prologue = binding.etPrologue.getTrimmedText()

            // Visibility is only read from the radio group while the stored value is PRIVATE; a
            // PUBLIC or null value is sent unchanged.
            visible?.let {
                if (it == VisibleType.PRIVATE.ordinal) {
                    visible = binding.rgVisible.getCheckedValue()
                }
            }
            dark = 1
            tagList = binding.tagContainer.getTagList()
        }


        // 预编辑角色
        mViewModel.preEditCharacter(characterInfo!!)
    }

    /**
     * Hides the overlay first so it is gone on every outcome; failure leaves the user on the page
     * with a toast, and success continues to submitCharacter.
     */
    private fun preEditCharacterResult(result: NetResult<*>) {
        binding.flLoading.hide()

        if (result.code == 0 && result.data != null && (result.data as CharacterSaveResult).item != null) {

            val data = result.data as CharacterSaveResult
            // Null from a missing flag counts as false, so the character is submitted without the
            // confirm dialog.
            val needConfirm =
                data.item?.isEditIdentityOrOtherSetting

            // 弹出编辑确认
            if (needConfirm == true) {
                // submitCharacter runs only when the dialog reports true; declining leaves the
                // form as it is, with no overlay shown.
                val confirmFragment =
                    CreateConfirmDialogFragment.newInstance(data.item!!, true).apply {
                        mConfirmInvoke = {
                            if (it) {
                                submitCharacter()
                            }
                        }
                    }

                confirmFragment.show(supportFragmentManager, "CreateConfirmDialogFragment")
            } else {
                submitCharacter()
            }
        } else {
            Logger.e(TAG, "preEditLiveData error = ${result.msg}", true)
            ReaderToast.makeTextWithMessage(this, result.msg, 0).show()
        }
    }

    /**
     * Must run after preEditCharacterResult, because it reuses the characterInfo already filled by
     * saveCharacter and only adds the image fields.
     */
    private fun submitCharacter() {
        if (characterInfo == null) {
            Logger.w(TAG, "mCharacterInfo is null")
            return
        }
        binding.flLoading.show()
        characterInfo?.apply {
            // propId takes the activity's otherSetting and hdAvatar takes referenceCelebrity, both
            // set by onActivityResult from the image picker; they stay as before if no image was
            // picked.
            propId = this@CharacterEditActivity.otherSetting
            hdAvatar = this@CharacterEditActivity.referenceCelebrity
        }
        mViewModel.editCharacter(characterInfo!!)
    }

    /**
     * A null data with code 0 yields null tips and counts as a plain success.
     */
    private fun editCharacterResult(result: NetResult<*>) {
        binding.flLoading.hide()

        if (result.code == 0) {
            val data = result.data as CharacterSaveResult?
            val tips = data?.desc
            if (tips.isNullOrEmpty()) {
                ReaderToast.makeTextWithMessage(this, "保存成功", 0).show()
                finish()
            } else {
                // The audit dialog appears only the first time; the flag is cleared before
                // showing, so later saves with tips just toast and close.
                if (VCLocalConfig.isFirstEditAuditPrompt()) {
                    VCLocalConfig.dismissFirstEditAuditPrompt()
                    val promptDialogFragment = AuditPromptDialogFragment.newInstance(tips)
                    promptDialogFragment.setOnDialogDismissListener(object : BaseDialogFragment.OnDismissListener {
                        override fun onDismiss() {
                            finish()
                        }
                    })
                    promptDialogFragment.show(supportFragmentManager, "AuditPromptDialogFragment")
                } else {
                    ReaderToast.makeTextWithMessage(this, tips, 0).show()
                    finish()
                }
            }
        } else {
            Logger.e(TAG, "editLiveData error = ${result.msg}", true)
            ReaderToast.makeTextWithMessage(this, result.msg, 0).show()
        }
    }

    /**
     * super.onClick runs first for clicks the base class handles; every click, matched or not, is
     * reported to EventTrackAgent at the end.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        when (v) {
            binding.ivClose -> {
                onBackPressed()
            }
            binding.tvRandomGeneration -> {
                // A null generation counts as "", so with no earlier generation an empty field
                // regenerates at once, while text loaded from the character triggers the overwrite
                // dialog.
                val defaultOtherSetting = generatedOtherSetting ?: ""
                // 未编辑过其他设定，进行随机生成
                if (defaultOtherSetting == binding.etOtherSetting.getTrimmedText()) {
                    generateOtherSetting()
                } else {
                    showRegenerateDialog()
                }
            }
            binding.ivSetImage -> {
                val setImageBean = SetImageBean(
                    characterInfo?.sex,
                    0,
                    characterId = characterInfo?.characterId,
                    assignPicSpec = picSpec,
                    isEditCharacter = true
                )
                // 10001 must match the check in onActivityResult, or the picked image is ignored.
                SetCharacterImageActivity.startActivityForResult(
                    this,
                    10001,
                    setImageBean
                )
            }
            binding.tvCreateConfirm -> {
                // 保存
                saveCharacter()
            }
        }

        EventTrackAgent.trackViewClickDirect(v)
    }

    /**
     * 已有编辑文本是否继续随机生成
     */
    private fun showRegenerateDialog() {
        CommonDialog.Builder(this)
            .setPositiveButton("继续随机生成") {
                onRegenerateClick(it)
            }
            .setNegativeButton("取消")
            .setMainTitle("已有编辑文本，是否继续随机生成？")
            .setContent("我们注意到你已在文本框内输入了一些内容，随机生成操作将会覆盖它们，是否继续？")
            .setGravity(Gravity.BOTTOM)
            .build()
            .show()
    }

    private fun onRegenerateClick(view: View) {
        generateOtherSetting()
        EventTrackAgent.onClick(view)
    }

    /**
     * 丢弃此次编辑，退出页面
     */
    private fun onDiscardClick(view: View) {
        // Calls the base back handler directly, skipping this class's override so the exit dialog
        // is not shown again.
        super.onBackPressed()
        EventTrackAgent.onClick(view)
    }

    override fun onBackPressed() {
        // The positive "continue editing" button has no listener, so it only closes the dialog.
        if (VCCreateManager.needExitConfirm()) {
            CommonDialog.Builder(this)
                .setMainTitle("退出后将无法保存当前内容，是否退出？")
                .setContent("未使用的道具下次可再次使用")
                .setPositiveButton("继续编辑", null)
                .setNegativeButton("直接退出") {
                    onDiscardClick(it)
                }
                .setGravity(Gravity.BOTTOM)
                .build()
                .show()
            return
        }

        super.onBackPressed()
    }

    /**
     * Passes the current sex and the identity chosen from the reference options, so the generated
     * text follows what is on screen.
     */
    private fun generateOtherSetting() {
        mViewModel.generateText(TextType.OTHER_SETTING, sex = characterInfo?.sex, identity = identity)
    }

    /**
     * Both IDENTITY and OTHER_SETTING results reset hints, length limits and the tag title; only
     * the type decides what else changes.
     */
    private fun generatedText(result: NetResult<*>) {
        if (result.code == 0 && result.data != null) {
            val data = result.data as GeneratedText?

            data?.let {
                binding.etIdentity.hint = it.defaultIdentityText
                binding.etOtherSetting.hint = it.defaultOtherSettingText
                binding.etReferenceCelebrity.hint = it.defaultReferCelebrityText
                binding.etPrologue.hint = it.defaultPrologueText

                binding.etOtherSetting.maxLengthActual = it.limitOtherSettingNum

                binding.etIdentity.maxLengthActual = it.limitIdentityNum

                binding.tagContainer.setTagTitle(it.tagMaxLimit)

                binding.etPrologue.maxLengthActual = it.limitPrologueNum

                // Picking an option from the identity list writes it into the activity's identity,
                // which generateOtherSetting later sends.
                if (it.type == TextType.IDENTITY.value) {
                    binding.llReferenceOptionContainer.setOptions(it.text, binding.etIdentity) { text -> identity = text }
                } else if (it.type == TextType.OTHER_SETTING.value) {
                    // Storing the text before filling the field lets the next random-generation
                    // click see the field as unedited and skip the dialog.
                    generatedOtherSetting = it.text
                    binding.etOtherSetting.setTextAndMoveCursor(it.text)
                }
            }
        } else {
            ReaderToast.makeTextWithMessage(this, result.msg, 0).show()
        }
    }

    /**
     * The monitor is told about the interaction before normal activity handling runs.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * Shows the progress dialog through ProgressDialogHelper instead of the base class handling.
     */
    override fun showProgress(@StringRes res: Int) {
        ProgressDialogHelper.show(this, res)
    }

    /**
     * Only request 10001 with RESULT_OK is read; super is always called so other requests still
     * reach the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10001 &&
            resultCode == Activity.RESULT_OK
        ) {
            data?.let {
                val aiPicUrl = it.getStringExtra("extra_ai_pic_url")
                // The HD picture URL goes into referenceCelebrity and the prop id into
                // otherSetting, which submitCharacter copies into hdAvatar and propId.
                referenceCelebrity = it.getStringExtra("extra_ai_hd_pic_url")
                otherSetting = it.getStringExtra("extra_prop_id")
                Logger.i(
                    TAG,
                    "onActivityResult aiPicUrl:$aiPicUrl aiHdPicUrl:$referenceCelebrity propId:$otherSetting",
                    true
                )
                applyAvatar(aiPicUrl)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}

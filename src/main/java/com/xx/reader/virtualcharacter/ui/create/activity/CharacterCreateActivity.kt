/*
 * Runs a form for creating a virtual character. The user fills in nickname, gender, identity,
 * other setting, reference celebrity, tags and visibility, and sets an image in a separate
 * activity started for result. onSpecChanged turns the filled fields into a progress label on the
 * confirm button. Submitting checks the required fields and, when an HD image is in use, checks,
 * consumes or buys an image prop. Then a pre-create request, a confirm dialog and a prologue
 * dialog follow, and the prologue's result finishes the activity. The form is restored from a
 * local JSON draft in initView and written back in onStop until creation completes.
 */
package com.xx.reader.virtualcharacter.ui.create.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.Callback
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.api.ICommonCallback
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi
import com.xx.reader.virtualcharacter.bean.IslandAgreementBean
import com.xx.reader.virtualcharacter.ui.create.VCCreateManager
import com.xx.reader.virtualcharacter.ui.create.fragment.CreateConfirmDialogFragment
import com.xx.reader.virtualcharacter.ui.create.fragment.ImagePropConsumeSheet
import com.xx.reader.virtualcharacter.ui.create.fragment.PrologueDialogFragment
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterCreate
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterDraft
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterPreCreate
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterSaveResult
import com.xx.reader.virtualcharacter.ui.create.model.bean.Gender
import com.xx.reader.virtualcharacter.ui.create.model.bean.GeneratedText
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImageProp
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImagePropWrapper
import com.xx.reader.virtualcharacter.ui.create.model.bean.PicSpec
import com.xx.reader.virtualcharacter.ui.create.model.bean.SetImageBean
import com.xx.reader.virtualcharacter.ui.create.model.bean.TextType
import com.xx.reader.virtualcharacter.ui.create.model.bean.VisibleType
import com.xx.reader.virtualcharacter.ui.prop.fragment.PurchasePropSheet
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.baseutil.ext.getCheckedValue
import com.ixlefen.baseutil.ext.getTrimmedText
import com.ixlefen.baseutil.ext.isAnyChecked
import com.ixlefen.baseutil.ext.isTextEmpty
import com.ixlefen.baseutil.ext.isTextNotEmpty
import com.ixlefen.baseutil.ext.jsonToObject
import com.ixlefen.baseutil.ext.setTextAndMoveCursor
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.router.YWRouter

/**
 * The fields picUrl, hdPicUrl and propId carry the image choice, from onActivityResult or the
 * draft, through to the final CharacterCreate built in showPrologueDialog.
 */
class CharacterCreateActivity : BaseCharacterCreateActivity() {
    companion object {
        const val BUNDLE_KEY_OPEN_FROM = "bundle_key_open_from"
        const val BUNDLE_KEY_ISLAND_AGREEMENT_BEAN = "bundle_key_island_agreement_bean"

        @JvmStatic
        fun startActivity(
            activity: Activity,
            openFrom: String?,
            islandAgreementBean: IslandAgreementBean?
        ) {
            // Both extras are put even when null. onCreate reads the bean back with
            // getSerializableExtra and ignores anything that is not an IslandAgreementBean.
            activity.startActivity(
                Intent(activity, CharacterCreateActivity::class.java).apply {
                    putExtra(BUNDLE_KEY_OPEN_FROM, openFrom)
                    putExtra(BUNDLE_KEY_ISLAND_AGREEMENT_BEAN, islandAgreementBean)
                }
            )
        }

        /**
         * There are six tracked items at 16 each, so the total reaches 96, not 100. onSpecChanged
         * treats 96 as complete, and a visible percentage is at most 80.
         */
        const val EACH_REQUIRED_PROGRESS: Int = 16 // 每个必选项进度
    }

    /** 角色头像 */
    private var picUrl: String? = null

    /** 角色高清形象图 */
    private var hdPicUrl: String? = null

    /** 使用的形象道具id */
    private var propId: String? = null

    /** 在身份选项中选中的身份 */
    private var selectedIdentity: String? = null

    /** 是否处于编辑中 */
    private var editing: Boolean = false

    /** 是否编辑过图片描述 */
    private var imageDescEdit: Boolean = false

    /**
     * Holds only the raw JSON read by readDraftFromLocal, for logging. saveDraftToLocal builds its
     * own local string and does not update this field.
     */
    private var draftJson: String? = null

    /**
     * The last other-setting text the code itself put into etOtherSetting, from the draft or from
     * random generation. The random button compares the field against it to tell whether the user
     * has edited the text since.
     */
    private var originalOtherSetting: String? = null

    private var islandAgreement: IslandAgreementBean? = null
    /**
     * Guards showIslandAgreement against opening a second dialog. Both dialog callbacks reset it.
     */
    private var islandAgreementShowing = false

    /**
     * Set in initView. showPrologueDialog reads the same extra straight from the intent instead of
     * using this field.
     */
    private var openFrom: String? = null

    /** 是否保存草稿到本地 */
    private var saveDraftOnStop: Boolean = true

    override fun initView() {
        super.initView()
        openFrom = intent.getStringExtra(BUNDLE_KEY_OPEN_FROM)
        binding.ivTop.setImageResource(R.drawable.vc_create_top)
        binding.llToolbar.isVisible = true
        binding.guideLayout.isVisible = false
        binding.rgVisible.isVisible = true
        binding.avatarDecorTv.isVisible = false
        binding.privacyTv.isVisible = false
        binding.avatarLayout.isVisible = false
        textChangedListener(binding.tvNickname, binding.etNickname, true)
        binding.tvTitle.text = "创建梦中人"
        binding.ivSetImageDesc.text = "点击设定形象"
        binding.ivSetImageDesc.setTextColor(
            getColorFromRes(R.color.palette_neutral_5, this)
        )
        binding.ivSetImageDesc.setCompoundDrawablesWithIntrinsicBounds(
            getDrawableFromRes(R.drawable.vc_plus, this), null, null, null
        )
        // Dims the random-generation button until a gender is chosen. onGenderChanged restores
        // full alpha.
        binding.tvRandomGeneration.alpha = 0.2f
        // Runs once on the empty form so the button shows a 0% label before any draft is applied.
        // readDraftFromLocal recomputes it after restoring fields.
        onSpecChanged()

        readDraftFromLocal()

        // Asks for identity text. The result arrives through the generatedText observer in
        // onGeneratedTextResult, which fills hints, length limits and the identity options.
        mViewModel.generateText(TextType.IDENTITY)

        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("ai_character_create_page"))
        StatisticsBinder.bindStatistical(binding.tvCreateConfirm, AppStaticButtonStat("next_step"))
        StatisticsBinder.bindStatistical(
            binding.tvRandomGeneration,
            AppStaticButtonStat("character_random")
        )
        StatisticsBinder.bindStatistical(
            binding.ivRefreshReferenceOption,
            AppStaticButtonStat("identity_random")
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getSerializableExtra returns null when the extra is absent. The type check drops any
        // value of another type, so no dialog is shown in either case.
        intent.getSerializableExtra(BUNDLE_KEY_ISLAND_AGREEMENT_BEAN)?.let {
            if (it is IslandAgreementBean) {
                islandAgreement = it
                showIslandAgreement(islandAgreement)
            }
        }
    }

    /**
     * Shows the agreement dialog at most once at a time. It returns early for a null bean, a bean
     * with show false, empty content, or a dialog already open.
     */
    private fun showIslandAgreement(bean: IslandAgreementBean?) {
        if (bean == null) return
        if (!bean.show) return
        if (TextUtils.isEmpty(bean.content)) return
        if (islandAgreementShowing) return
        islandAgreementShowing = true
        YWRouter.getProvider(IVirtualCharacterApi::class.java).createIslandAgreementDialog(this, bean, object: ICommonCallback{
            // On error the activity finishes, so creation cannot go on without the agreement flow
            // succeeding.
            override fun onError(errorCode: Int, msg: String?) {
                islandAgreementShowing = false
                finish()
            }

            override fun onSuccess() {
                islandAgreementShowing = false
            }
        })
    }

    override fun initListeners() {
        super.initListeners()
        binding.ivSetImage.setOnClickListener(this)
        // RadioGroup.check calls made by the code, such as in setGenderChecked, also fire this
        // listener once it is set. Restoring a gender therefore runs onGenderChanged and its
        // tracking too.
        binding.rgGender.setOnCheckedChangeListener { _, checkedId ->
            onGenderChanged(checkedId)
        }
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.generatedText.observe(this) { result ->
            onGeneratedTextResult(result)
        }
    }

    /**
     * Adds 16 for each filled or checked field and 16 more for a picture. For example, nickname,
     * gender and a picture give 48, shown as "生成梦中人(48%)".
     */
    override fun onSpecChanged() {
        var progress = 0
        if (binding.etNickname.isTextNotEmpty()) {
            progress += EACH_REQUIRED_PROGRESS
        }
        if (binding.etIdentity.isTextNotEmpty()) {
            progress += EACH_REQUIRED_PROGRESS
        }
        if (binding.etOtherSetting.isTextNotEmpty()) {
            progress += EACH_REQUIRED_PROGRESS
        }
        if (binding.rgGender.isAnyChecked()) {
            progress += EACH_REQUIRED_PROGRESS
        }
        if (binding.rgVisible.isAnyChecked()) {
            progress += EACH_REQUIRED_PROGRESS
        }
        // With all five form items present (80) but no picture, the button prompts the user to set
        // the image instead of showing a percentage, and returns before the picture check.
        if (progress == 5 * EACH_REQUIRED_PROGRESS && picUrl == null) {
            binding.tvCreateConfirm.text = "记得右上角 AI 设定形象"
            binding.tvCreateConfirm.isSelected = false
            return
        }
        if (picUrl != null) {
            progress += EACH_REQUIRED_PROGRESS
        }
        // Only all six items give 96 and reach the else branch. The selected state is only set
        // here, and submitCreate still runs its own validation.
        if (progress < 6 * EACH_REQUIRED_PROGRESS) {
            binding.tvCreateConfirm.text = "生成梦中人($progress%)"
            binding.tvCreateConfirm.isSelected = false
        } else {
            binding.tvCreateConfirm.text = "下一步"
            binding.tvCreateConfirm.isSelected = true
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            binding.ivClose -> {
                onBackPressed()
            }
            binding.tvRandomGeneration -> {
                // Random other-setting text depends on gender, so it is refused without one. Click
                // tracking is sent directly on this path only.
                if (!binding.rgGender.isAnyChecked()) {
                    ReaderToast.makeTextWithMessage(this, "请先选择性别", Toast.LENGTH_SHORT).show()
                    EventTrackAgent.trackViewClickDirect(v)
                    return
                }
                val otherSetting = originalOtherSetting.orEmpty()
                // A null original counts as empty, so an empty field also regenerates without
                // asking. Any text that differs from what was last generated or restored asks
                // first, because generation overwrites the field.
                if (otherSetting == binding.etOtherSetting.getTrimmedText()) {
                    generateRandomText()
                } else {
                    showRandomConfirmDialog()
                }
            }
            binding.ivSetImage -> {
                // Tells the image screen the current spec: HD if an HD URL exists, COMMON if only
                // a normal picture exists, otherwise null. For example, a restored draft with both
                // URLs passes HD.
                val picSpec: Int? = when {
                    hdPicUrl != null -> PicSpec.HD.value
                    picUrl != null -> PicSpec.COMMON.value
                    else -> null
                }

                // Request code 10001 must match the branch in onActivityResult, or the chosen
                // image is never applied.
                SetCharacterImageActivity.startActivityForResult(
                    this,
                    10001,
                    SetImageBean(
                        binding.rgGender.getCheckedValue(),
                        fromType = 0,
                        assignPicSpec = picSpec,
                        existImage = picUrl != null
                    )
                )
            }
            binding.tvCreateConfirm -> {
                submitCreate()
            }
        }
    }

    override fun onBackPressed() {
        // Whether to confirm is decided by VCCreateManager. Without a confirmation the activity
        // closes through the normal back path.
        if (VCCreateManager.needExitConfirm()) {
            CommonDialog.Builder(this)
                .setMainTitle("退出创建？")
                .setContent("退出后，自动保留编辑信息和形象，如有使用高清形象图，道具将退回暂不核销")
                .setPositiveButton("继续编辑", null)
                .setNegativeButton("直接退出") {
                    onExitClick(it)
                }
                .setGravity(Gravity.BOTTOM)
                .build()
                .show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Calls super.onBackPressed directly to bypass this class's override, which would otherwise
     * show the exit dialog again.
     */
    private fun onExitClick(v: View?) {
        super.onBackPressed()
        EventTrackAgent.onClick(v)
    }

    private fun onGeneratedTextResult(result: NetResult<*>) {
        // A non-zero code or null data only shows the server message. Hints, options and text are
        // left unchanged.
        if (result.code != 0 || result.data == null) {
            ReaderToast.makeTextWithMessage(this, result.msg, Toast.LENGTH_SHORT).show()
            return
        }
        (result.data as GeneratedText?)?.let {
            binding.etNickname.hint = it.defaultNickNameText
            binding.etIdentity.hint = it.defaultIdentityText
            binding.etOtherSetting.hint = it.defaultOtherSettingText
            binding.etReferenceCelebrity.hint = it.defaultReferCelebrityText

            // Both response types update hints, length limits and the tag title. Only the type
            // check below decides whether identity options or other-setting text are applied.
            binding.etOtherSetting.maxLengthActual = it.limitOtherSettingNum
            binding.etIdentity.maxLengthActual = it.limitIdentityNum

            binding.tagContainer.setTagTitle(it.tagMaxLimit)

            if (it.type == TextType.IDENTITY.value) {
                // Tapping an option records it in selectedIdentity, which generateRandomText sends
                // to the generator. Text typed by hand into etIdentity is not sent there.
                binding.llReferenceOptionContainer.setOptions(it.text, binding.etIdentity) { text ->
                    onIdentitySelected(text)
                }
            } else if (it.type == TextType.OTHER_SETTING.value) {
                // Recorded before setting the field so that the next random click sees the field
                // unchanged and regenerates without a confirmation.
                originalOtherSetting = it.text
                binding.etOtherSetting.setTextAndMoveCursor(it.text)
            }
        }
    }

    private fun onIdentitySelected(identity: String) {
        selectedIdentity = identity
    }

    private fun generateRandomText() {
        // selectedIdentity stays null until an identity option is tapped. The gender value comes
        // from the checked radio button.
        mViewModel.generateText(
            TextType.OTHER_SETTING,
            binding.rgGender.getCheckedValue(),
            selectedIdentity
        )
    }

    /**
     * Collects every missing required field before reporting. For example, no picture and no
     * gender gives the toast "请填写设定形象、性别", in the fixed order below.
     */
    private fun submitCreate() { // 页面逻辑上，必定最后开始高清图付费形象校验
        // 1，检查必填项，昵称、性别、个人描述、AI设定形象
        // 2，判断可见范围
        val missingItems = ArrayList<String>()
        if (picUrl == null) {
            missingItems.add("设定形象")
        }
        if (binding.etNickname.isTextEmpty()) {
            missingItems.add("昵称")
        }
        if (!binding.rgGender.isAnyChecked()) {
            missingItems.add("性别")
        }
        if (binding.etIdentity.isTextEmpty()) {
            missingItems.add("身份")
        }
        if (binding.etOtherSetting.isTextEmpty()) {
            missingItems.add("更多设定")
        }
        if (!binding.rgVisible.isAnyChecked()) {
            missingItems.add("可见范围")
        }
        val builder = StringBuilder()
        for ((index, item) in missingItems.withIndex()) {
            if (index > 0) {
                builder.append("、")
            }
            builder.append(item)
        }
        if (builder.isNotEmpty()) {
            ReaderToast.makeTextWithMessage(
                this,
                "请填写$builder",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The loading view stays visible during the prop check and the pre-create request.
        // Checking it here keeps a second tap from sending a duplicate request.
        if (binding.flLoading.isShowing) {
            Logger.w(TAG, "preCreate is loading", true)
            return
        }
        // Only an HD image needs the prop flow. A normal picture goes straight to pre-create.
        if (hdPicUrl == null) { // 没有AI高清形象图
            preCreateCharacterRequest()
        } else {
            checkHdPicPropValidRequest()
        }
    }

    private fun checkHdPicPropValidRequest() {
        Logger.i(TAG, "checkHdPicPropValidRequest start", true)
        // Loading is shown here and hidden first thing in onHdPicPropValidResult, whatever the
        // outcome.
        binding.flLoading.show()
        // 校验高清形象图的道具情况
        mViewModel.requestHdPicPropInfo().observe(this) { result ->
            onHdPicPropValidResult(result)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun onHdPicPropValidResult(result: NetResult<*>) {
        binding.flLoading.hide()
        (result.data as List<ImagePropWrapper>?)?.getOrNull(0)?.item?.let {
            if (result.code == 0) {
                checkHdPicPropValid(it)
                return
            }
        }
        Logger.e(TAG, "hdImagePropInfoRequest error =  " + result.msg, true)
        ReaderToast.makeTextWithMessage(context, result.msg, Toast.LENGTH_SHORT).show()
    }

    private fun checkHdPicPropValid(item: ImageProp) {
        // There are three paths. If a prop is owned and already recorded in VCCreateManager,
        // pre-create runs at once. If a prop is owned but not recorded, the user confirms in the
        // consume sheet first. If no prop is owned, the user confirms and then buys one.
        if (item.haveProp()) { // 有道具
            // Kept so that showPrologueDialog can send the prop with the final create request.
            propId = item.propId
            Logger.i(
                TAG,
                "existProp $propId",
                true
            )
            if (VCCreateManager.hasProp(item.propId)) {
                preCreateCharacterRequest()
            } else {
                showPropConsumeDialog(item) { // 使用道具
                    preCreateCharacterRequest()
                }
            }
        } else { // 无道具，确认后购买道具
            showPropConsumeDialog(item) {
                Logger.i(
                    TAG,
                    "purchaseProp ${item.spuId}",
                    true
                )
                // Buys quantity 1 of the item's spu. On success the first returned prop id is
                // stored and recorded in VCCreateManager, so a later submit in this session skips
                // the consume sheet.
                PurchasePropSheet.create(item.spuId?.toString(), 1, "setimg",
                    onPurchaseListener = object : PurchasePropSheet.OnPurchaseListener {
                        override fun onPurchaseSucceeded(result: PurchasePropSheet.PurchaseGoodResult?) {
                            propId = result?.propIdList?.getOrNull(0)
                            VCCreateManager.addProp(propId)
                            preCreateCharacterRequest()
                        }

                        override fun onPurchaseFailed(msg: String?) {
                            Logger.e(
                                TAG,
                                "purchaseFailed msg = $msg",
                                true
                            )
                            ReaderToast.makeTextWithMessage(context, msg, Toast.LENGTH_SHORT).show()
                        }
                    }).show(supportFragmentManager, PurchasePropSheet.getTag())
            }
        }
    }

    private fun showPropConsumeDialog(item: ImageProp?, confirmInvoke: () -> Unit) {
        // A null item only logs, so confirmInvoke never runs and the submit flow stops there.
        if (item == null) {
            Logger.e(TAG, "showPropConsumeDialog item is null", true)
            return
        }
        Logger.i(TAG, "showPropConsumeDialog", true)
        val propConSumeSheet = ImagePropConsumeSheet.newInstance(item)
        propConSumeSheet.setConfirmInvoke { confirmInvoke() }
        propConSumeSheet.show(supportFragmentManager, "ImagePropConsumeSheet")
    }

    /**
     * Sends only the text, gender and tags, with dark fixed at 1. The image URLs and propId are
     * sent later with CharacterCreate in showPrologueDialog.
     */
    fun preCreateCharacterRequest() {
        Logger.i(TAG, "preCreateCharacterRequest start", true)
        binding.flLoading.show()
        mViewModel.preCreateCharacter(
            CharacterPreCreate().apply {
                nickName = binding.etNickname.getTrimmedText()
                identity = binding.etIdentity.getTrimmedText()
                otherSetting = binding.etOtherSetting.getTrimmedText()
                referCelebrity = binding.etReferenceCelebrity.getTrimmedText()
                sex = binding.rgGender.getCheckedValue()
                dark = 1
                tagList = binding.tagContainer.getTagList()
            }
        ).observe(this) { result ->
            onPreCreateResult(result)
        }
    }

    private fun onPreCreateResult(result: NetResult<*>) {
        binding.flLoading.hide()
        (result.data as CharacterSaveResult?)?.item?.let {
            if (result.code == 0) {
                CreateConfirmDialogFragment.newInstance(it, false).apply {
                    setMConfirmInvoke { isConfirmed ->
                        if (isConfirmed) {
                            showPrologueDialog()
                        }
                    }
                }.show(supportFragmentManager, "CreateConfirmDialogFragment")
                return
            }
        }
        Logger.e(TAG, "preCreateCharacterRequest error = " + result.msg, true)
        ReaderToast.makeTextWithMessage(context, result.msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 从本地读取上次编辑完成的草稿
     */
    private fun readDraftFromLocal() {
        draftJson = VCLocalConfig.getCharacterDraft()
        Logger.i(TAG, "readDraftFromLocal $draftJson", true)
        // If there is no draft, or it cannot be parsed, the elvis branch just sets the default
        // tags.
        jsonToObject(draftJson, CharacterDraft::class.java)?.let { draft ->
            setPicUrl(draft.avatar)
            hdPicUrl = draft.hdPicUrl
            binding.etNickname.setText(draft.nickName)
            // A negative sex means no gender was saved. Any non-negative value other than MALE or
            // FEMALE maps to genderless.
            if (draft.sex >= 0) {
                binding.rgGender.check(
                    when (draft.sex) {
                        Gender.MALE.ordinal -> {
                            R.id.rb_male
                        }
                        Gender.FEMALE.ordinal -> {
                            R.id.rb_female
                        }
                        else -> {
                            R.id.rb_genderless
                        }
                    }
                )
            }
            binding.etIdentity.setText(draft.identity)
            // Marks the restored text as unedited, so the random button regenerates it without
            // asking.
            originalOtherSetting = draft.otherSetting
            binding.etOtherSetting.setText(draft.otherSetting)
            binding.etReferenceCelebrity.setText(draft.referCelebrity)
            // Only PUBLIC maps to the public button. Any other non-negative value restores
            // private.
            if (draft.visible >= 0) {
                binding.rgVisible.check(
                    when (draft.visible) {
                        VisibleType.PUBLIC.ordinal -> {
                            R.id.rb_public
                        }
                        else -> { // VisibleType.PRIVATE
                            R.id.rb_private
                        }
                    }
                )
            }
            binding.tagContainer.setTags(draft.tagList)
            onSpecChanged()
        } ?: binding.tagContainer.setTags()
    }

    /**
     * 保存草稿到本地
     */
    private fun saveDraftToLocal() {
        // Unchecked groups are saved as -1, which readDraftFromLocal skips when restoring.
        val draftJson = (
            CharacterDraft(
                nickName = binding.etNickname.getTrimmedText(),
                sex = binding.rgGender.getCheckedValue() ?: -1,
                identity = binding.etIdentity.getTrimmedText(),
                otherSetting = binding.etOtherSetting.getTrimmedText(),
                referCelebrity = binding.etReferenceCelebrity.getTrimmedText(),
                visible = binding.rgVisible.getCheckedValue() ?: -1,
                tagList = binding.tagContainer.getTagList(),
                avatar = picUrl,
                hdPicUrl = hdPicUrl
            )
        ).toJson()
        Logger.i(TAG, "saveDraftToLocal $draftJson")
        VCLocalConfig.saveCharacterDraft(draftJson)
    }

    fun showPrologueDialog() {
        Logger.i(TAG, "showPrologueDialog", true)
        // Collects everything for the real create call, including the image URLs and the propId
        // chosen during the prop flow.
        val fragmentArgs = CharacterCreate(
            picUrl,
            binding.rgVisible.getCheckedValue(),
            propId = propId,
            hdPicUrl = hdPicUrl
        )
        fragmentArgs.nickName = binding.etNickname.getTrimmedText()
        fragmentArgs.identity = binding.etIdentity.getTrimmedText()
        fragmentArgs.otherSetting = binding.etOtherSetting.getTrimmedText()
        fragmentArgs.referCelebrity = binding.etReferenceCelebrity.getTrimmedText()
        fragmentArgs.sex = binding.rgGender.getCheckedValue()
        fragmentArgs.tagList = binding.tagContainer.getTagList()
        PrologueDialogFragment.newInstance(fragmentArgs).apply {
            mCreateResultCallback = (object : Callback<Boolean> {
                override fun invoke(success: Boolean?) {
                    Logger.i(this@CharacterCreateActivity.TAG, "character create result $success", true)
                    // Both results follow a created character: true opened its room, false did not.
                    LiveDataBus.getInstance().with("virtual_character:create_success", String::class.java).postValue(intent?.getStringExtra(
                        BUNDLE_KEY_OPEN_FROM))
                    // onStop runs after finish, so without this flag the completed form would be
                    // saved again as a draft.
                    saveDraftOnStop = false // 保存了角色，那么不需要保留草稿了
                    finish()
                    // Passing 0 for both animations closes the page with no transition.
                    overridePendingTransition(0, 0)
                }
            })
            mEditStatusCallback = (object : Callback<Boolean> {
                override fun invoke(p1: Boolean?) {
                    editing = p1 ?: false
                }
            })
        }.show(supportFragmentManager, "PrologueDialogFragment")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null data intent is ignored entirely, even for RESULT_OK, so nothing from the image
        // screen is applied.
        data?.let {
            when (requestCode) {
                10001 -> {
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            val aiPicUrl = data.getStringExtra("extra_ai_pic_url")
                            val aiHdPicUrl = data.getStringExtra("extra_ai_hd_pic_url")
                            // hdPicUrl and propId are overwritten even when the returned extras
                            // are null. setPicUrl, however, keeps the old picture when the new URL
                            // is null or empty.
                            this.hdPicUrl = aiHdPicUrl
                            imageDescEdit = data.getBooleanExtra("extra_edit_image_desc", false)
                            propId = data.getStringExtra("extra_prop_id")
                            val gender = data.getIntExtra("extra_gender", -1)
                            // Syncs the gender chosen on the image screen before updating the
                            // picture. Both steps recompute the progress label.
                            setGenderChecked(gender)
                            setPicUrl(aiPicUrl)
                            Logger.i(
                                TAG, "onActivityResult gender: $gender " +
                                        "aiPicUrl:$aiPicUrl aiHdPicUrl:$hdPicUrl propId:$propId " +
                                        "mIsImageDescEdit: $imageDescEdit", true
                            )
                        }
                        Activity.RESULT_CANCELED -> {
                            // A cancelled image screen keeps the current picture but still applies
                            // its gender and description-edit state.
                            imageDescEdit = data.getBooleanExtra("extra_edit_image_desc", false)
                            val gender = data.getIntExtra("extra_gender", -1)
                            setGenderChecked(gender)
                            Logger.i(
                                TAG,
                                "onActivityResult gender: $gender mIsImageDescEdit: $imageDescEdit",
                                true
                            )
                        }
                    }
                }
            }
        }
        // Called for every request code after the handling above, so other results still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 根据性别设置radiogroup
     */
    private fun setGenderChecked(gender: Int) {
        // -1 is the default when the extra is absent, so no gender is changed. Values above FEMALE
        // select genderless.
        if (gender < 0) return
        binding.rgGender.check(
            when (gender) {
                Gender.MALE.ordinal -> {
                    R.id.rb_male
                }
                Gender.FEMALE.ordinal -> {
                    R.id.rb_female
                }
                else -> {
                    R.id.rb_genderless
                }
            }
        )
    }

    /**
     * 设置头像
     */
    private fun setPicUrl(urlStr: String?) {
        // A null or empty URL leaves the previous picture, label and progress as they were.
        if (urlStr.isNullOrEmpty()) return
        picUrl = urlStr
        // Called after picUrl is set so that the picture counts toward the progress.
        onSpecChanged() // 更新进度
        binding.ivSetImageDesc.text = "重新设定形象"
        YWImageLoader.loadImage(binding.ivSetImage, urlStr)
    }

    private fun onGenderChanged(checkedId: Int) {
        alphaAnimation(binding.tvGender, 0.7f)
        onSpecChanged()
        // Only restores the look of the random button. The click handler still checks for a gender
        // itself.
        binding.tvRandomGeneration.alpha = 1.0f
        EventTrackAgent.trackRadioGroupCheck(binding.rgGender, checkedId)
    }

    private fun showRandomConfirmDialog() {
        CommonDialog.Builder(this)
            .setPositiveButton("继续随机生成") {
                // Confirming regenerates the text, replacing what the user typed in the field.
                onRandomConfirmClick(it)
            }
            .setNegativeButton("取消")
            .setMainTitle("已有编辑文本，是否继续随机生成？")
            .setContent("我们注意到你已在文本框内输入了一些内容，随机生成操作将会覆盖它们，是否继续？")
            .setGravity(Gravity.BOTTOM)
            .build()
            .show()
    }

    private fun onRandomConfirmClick(v: View?) {
        generateRandomText()
        EventTrackAgent.onClick(v)
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, including when the image screen opens on top. The flag is cleared
        // only once creation completes.
        if (saveDraftOnStop) {
            saveDraftToLocal()
        }
    }

    override fun onUserInteraction() {
        // Reports the interaction to the monitor before the default handling.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

}

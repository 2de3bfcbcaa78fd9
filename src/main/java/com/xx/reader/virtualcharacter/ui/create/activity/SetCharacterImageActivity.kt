/*
 * Lets the user set up a character image by picking a gender, a style and a picture spec, then
 * giving a description, a reference photo or both, and returns the AI image URLs the user picks to
 * the calling screen. On create, a style request goes to the view model. Its LiveData result loads
 * the per-gender style lists, which are filtered by the checked gender into the adapter, while
 * later description requests fill the text box. Reference photos are kept per spec in a map, so
 * switching between common and HD shows and validates only that spec's photo. Own-image setup and
 * common-spec creation open the AI image chooser directly, while other cases first query prop info
 * and may need a prop to be redeemed or bought. A successful result, or a back press during
 * creation, returns the checked gender, and the description draft is saved on stop while creating.
 */
package com.xx.reader.virtualcharacter.ui.create.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.imagepicker.ImagePicker
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.permission.IDismissCallback
import com.qq.reader.common.permission.PermissionJumpCompat
import com.qq.reader.common.permission.PermissionUtil
import com.qq.reader.common.permission.PermissionUtils
import com.qq.reader.common.permission.ReqPermissionRecord
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.CropImageView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.Callback
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco
import com.xx.reader.common.ui.widget.CommonDialog
import com.qq.reader.common.utils.ReaderFileUtils
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.databinding.VcActivitySetCharacterImageBinding
import com.xx.reader.virtualcharacter.ui.create.ImagePropHelper
import com.xx.reader.virtualcharacter.ui.create.VCCreateManager
import com.xx.reader.virtualcharacter.ui.create.adapter.ImageStyleAdapter
import com.xx.reader.virtualcharacter.ui.create.fragment.ChooseAIImageDialogFragment
import com.xx.reader.virtualcharacter.ui.create.model.bean.ChooseAIImageBean
import com.xx.reader.virtualcharacter.ui.create.model.bean.Gender
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImagePropWrapper
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImageStyle
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImageStyleWrap
import com.xx.reader.virtualcharacter.ui.create.model.bean.PicSpec
import com.xx.reader.virtualcharacter.ui.create.model.bean.SetImageBean
import com.xx.reader.virtualcharacter.ui.create.model.bean.TextType
import com.xx.reader.virtualcharacter.ui.create.viewmodel.SetCharacterImageViewModel
import com.xx.reader.virtualcharacter.ui.prop.fragment.GoodDetailSheet
import com.xx.reader.virtualcharacter.ui.prop.fragment.PurchasePropSheet
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.ext.getCheckedValue
import com.ixlefen.baseutil.ext.getTrimmedText
import com.ixlefen.baseutil.ext.isAnyChecked
import com.ixlefen.baseutil.ext.isTextEmpty
import com.ixlefen.baseutil.ext.isTextNotEmpty
import com.ixlefen.baseutil.ext.setTextAndMoveCursor
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONException
import org.json.JSONObject

/**
 * Also receives picked images as the ImagePicker selection receiver, and clicks on the plain
 * buttons are routed through onClick.
 */
class SetCharacterImageActivity : ReaderBaseActivity(), View.OnClickListener, ImagePicker.OnSelectedReceiver{
    companion object {
        /**
         * Request code checked in onActivityResult: a RESULT_OK reply with this code carries the
         * picture URLs and prop id, which are forwarded to this page's caller.
         */
        const val REQUEST_CODE_AI_CROP_PREVIEW = 17
        /**
         * Key for the SetImageBean parcelable; only startActivityForResult writes it and only
         * initView reads it.
         */
        private const val EXTRA_BEAN = "extra_bean"
        const val EXTRA_GENDER = "extra_gender"
        const val EXTRA_PROP_ID = "extra_prop_id"
        /**
         * Returned only when the bean marks own-image setup, echoing the bean's callback name back
         * to the caller.
         */
        const val EXTRA_JS_CALLBACK_METHOD = "extra_js_callback_method"
        const val EXTRA_AI_PIC_URL = "extra_ai_pic_url"
        const val EXTRA_AI_HD_PIC_URL = "extra_ai_hd_pic_url"
        /**
         * Boolean result: true when the trimmed description differs from originalImageDesc at the
         * time of leaving.
         */
        const val EXTRA_EDIT_IMAGE_DESC = "extra_edit_image_desc"

        @JvmStatic
        fun startActivityForResult(activity: Activity, reqCode: Int, setImageBean: SetImageBean?) {
            Logger.i(
                "SetCharacterImageActivity",
                "startActivityForResult bean = $setImageBean",
                true
            )
            val intent = Intent(activity, SetCharacterImageActivity::class.java)
            intent.putExtra(EXTRA_BEAN, setImageBean)
            activity.startActivityForResult(intent, reqCode)
        }
    }
    private val tag = SetCharacterImageActivity::class.java.simpleName
    private lateinit var binding: VcActivitySetCharacterImageBinding

    //页面入参
    private var setImageBean: SetImageBean? = null

    //当前请求文本类型
    private var textType: TextType? = null

    //图片风格列表
    private var imageStyleList: ArrayList<ImageStyleWrap>? = null
    //上一次是进入页面后的文本（初始化文本为一份，随机生成为一份）
    private var lastGeneratedText: String? = null
    //进入页面时的原始形象描述，用于判断描述是否被修改过
    private var originalImageDesc: String = ""
    /**
     * Created on first use in observeViewModel, which onCreate runs before initView issues the
     * first request, so the text observer is in place before any result arrives.
     */
    private val viewModel: SetCharacterImageViewModel by lazy { ViewModelProvider(this).get(SetCharacterImageViewModel::class.java) }
    /**
     * Tracks the start and end of each permission request so a retry can tell whether asking again
     * is allowed or the settings page must be opened.
     */
    private val permissionRecord = ReqPermissionRecord()
    //选中的图片，key规格（COMMON | HD），value图片信息
    private var selectedImages: HashMap<Int, ImageItem> = HashMap()

    /**
     * Holds the selected style; getSelectedStyle returning null is what blocks generation in
     * checkInputValid.
     */
    private val imageStyleAdapter by lazy { ImageStyleAdapter() }
    //当前选择的画质
    private var picSpec = PicSpec.NONE.value
    //可修改的头像数量
    private var limitChangePhotoNum = 5
    /**
     * Filled with wrappers by either prop query; showPropDialog does nothing until wrappers exist.
     */
    private val imagePropHelper by lazy { ImagePropHelper() }

    /**
     * Order matters: observers are set before initView so the first style result is caught, and
     * listeners are bound before initView so the preset gender check already runs the gender
     * listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VcActivitySetCharacterImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        observeViewModel()
        bindListeners()
        initView()
        // Runs after initView so setImageBean is already read and its fromType goes into the page
        // stats.
        StatisticsBinder.bindActivityPage(
            this,
            AppStaticPageStat(
                "ai_character_image_creat_page", AppStaticUtils.buildKeyValueJson(
                    "from_type", setImageBean?.fromType?.toString()
                )
            )
        )
        StatisticsBinder.bindStatistical(
            binding.tvRandomGeneration,
            AppStaticButtonStat("description_random")
        )
        // The generate button's stats append getStatJson under x5, built at collect time so it
        // reflects the selections of that moment.
        StatisticsBinder.bindStatistical(
            binding.tvConfirm,
            object : AppStaticButtonStat("generate") {
                override fun collect(dataSet: DataSet?) {
                    super.collect(dataSet)
                    dataSet?.put("x5", getStatJson())
                }
            }
        )
    }

    private fun observeViewModel() {
        // One observer serves both text requests; the result's own type field, not textType,
        // chooses the branch, and the loading cover is removed first in every case.
        viewModel.textResult.observe(this) {
            hideTextLoading()
            if (it.code == 0 && it.data != null) {
                it.data?.let { result ->
                    if (result.type == TextType.IMAGE_DESC.value) {
                        // Stored so a later random click can tell whether the user has changed the
                        // generated text.
                        lastGeneratedText = result.text
                        binding.imageDescEt.setTextAndMoveCursor(result.text)
                    } else if (result.type == TextType.IMAGE_STYLE.value) {
                        // A style result also sets the hint, the photo change limit later passed
                        // to the chooser, and the HD crop position kept in VCCreateManager.
                        binding.imageDescEt.hint = result.defaultImageSettingText
                        limitChangePhotoNum = result.limitChangePhotoNum
                        imageStyleList = result.allStyleList
                        VCCreateManager.setHdImageCutVerticalLocation(result.hdImageCutVerticalLocation)
                        // The page cannot work without styles, so a null or empty list closes it
                        // with a toast.
                        if (result.allStyleList.isNullOrEmpty()) {
                            finish()
                            ReaderToast.makeTextWithMessage(context, "加载异常，请稍后重试", Toast.LENGTH_SHORT).show()
                        } else {
                            updateImageStyleList()
                        }
                    }
                }
            } else {
                ReaderToast.makeTextWithMessage(context, it.msg, Toast.LENGTH_SHORT).show()
                // Only a failed style request closes the page; a failed description request just
                // shows the message. This reads textType, the last request issued: after a random
                // click it is IMAGE_DESC, so the page stays.
                if (textType?.value == TextType.IMAGE_STYLE.value) {
                    finish()
                }
            }
        }
    }

    /**
     * Reads the bean, presets gender, sets up the spec buttons and style row, restores the draft,
     * then issues the style request and, unless setting one's own image, the spec query.
     */
    private fun initView() {
        intent.extras?.apply {
            val bean: SetImageBean? = getParcelable(EXTRA_BEAN)
            bean?.apply {
                // A null gender passes this test and, matching neither ordinal, checks genderless;
                // only a negative value leaves the group unchecked.
                if ((gender ?: 0) >= 0) {
                    binding.rgGender.check(
                        when (gender) {
                            Gender.MALE.ordinal -> R.id.rb_male
                            Gender.FEMALE.ordinal -> R.id.rb_female
                            else -> R.id.rb_genderless
                        }
                    )
                }
            }
            // Assigned only after the gender check above, so the change listener that check fires
            // runs while setImageBean is still null.
            setImageBean = bean
        }
        // No photo is stored yet, so this shows the upload placeholder with the delete and
        // reupload controls hidden.
        updateImagePreview()
        // Reads setImageBean, so it must come after the extras are read.
        initPicSpecButtons()
        binding.imageStyleRv.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.imageStyleRv.addItemDecoration(
            LinearSpaceItemDeco(
                0, 8.toDimensionInt(), 16.toDimensionInt()
            )
        )
        binding.imageStyleRv.adapter = imageStyleAdapter
        //创建形象从本地获取缓存的随机生成文本
        if (isCreatingCharacter()) {
            // Only creation restores the draft. In other modes originalImageDesc stays empty, so
            // any non-empty description counts as edited when the result is returned.
            VCLocalConfig.getImageDescDraft().let {
                originalImageDesc = it
                if (it.isNotEmpty()) {
                    // Treating the draft as generated text means a random click on an untouched
                    // draft skips the confirm dialog.
                    lastGeneratedText = it
                    binding.imageDescEt.setTextAndMoveCursor(it)
                }
            }
        }
        textType = TextType.IMAGE_STYLE
        // The loading cover stays up until the observer receives this result.
        viewModel.generationText(textType!!)
        showLoading()
        // The spec query result may call selectPicSpec again, so the spec that initPicSpecButtons
        // shows first can change once it returns.
        if (!(setImageBean?.isSetMyImage == true)) {
            //非设置自己的形象，需要加载画质配置
            viewModel.queryImagePropInfo(setImageBean?.characterId?.toString(), 0)
                .observe(this) {
                    onAssignSpecResult(it)
                }
        }
    }

    /**
     * Buttons share onClick; the gender group, style list and text box instead refresh the
     * generate button's look on each change.
     */
    private fun bindListeners() {
        binding.ivClose.setOnClickListener(this)
        binding.tvRandomGeneration.setOnClickListener(this)
        binding.ivReferenceImage.setOnClickListener(this)
        binding.ivDeleteReferenceImage.setOnClickListener(this)
        binding.tvConfirm.setOnClickListener(this)
        binding.rgGender.setOnCheckedChangeListener { group, checkedId ->
            updateGenerateButton()
            // Changing gender reloads the style list for that gender and preselects its first
            // style, so the previous style choice is dropped.
            updateImageStyleList()
            EventTrackAgent.trackRadioGroupCheck(group, checkedId)
        }
        imageStyleAdapter.setOnItemClickListener(object :
            ImageStyleAdapter.OnItemClickListener<ImageStyle> {
            override fun onItemClick(data: ImageStyle?, pos: Int) {
                // A style cannot be picked before a gender, because the list shown without a
                // gender is the male default with nothing selected.
                if (binding.rgGender.isAnyChecked()) {
                    imageStyleAdapter.setSelectedPosition(pos)
                    updateGenerateButton()
                } else {
                    showToast("请先选择性别")
                }
            }

        })

        binding.imageDescEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            // Checks validity silently after every edit so the button's look follows whether a
            // description or photo is present.
            override fun afterTextChanged(s: Editable?) {
                updateGenerateButton()
            }
        })
    }

    /**
     * Called from the permission tip dialog; it asks again with isFirstShow false while the record
     * allows it, otherwise opens the settings page and finishes.
     */
    private fun onPermissionRetry() {
        if (permissionRecord.canRequestAgain()) {
            permissionRecord.let {
                checkPermissionAndPickImage(isFirstShow = false)
            }
        } else {
            PermissionJumpCompat(this@SetCharacterImageActivity).jumpPermissionPageAndFinish()
        }
    }

    /**
     * 显示选择AI生成图片弹窗
     */
    private fun showChooseAIImageDialog(propId: String? = null) {
        // Snapshot of the current form: the reference photo is only the one stored for the current
        // spec, and gender is -1 when none is checked.
        val chooseAIImageBean = ChooseAIImageBean(
            binding.imageDescEt.getTrimmedText(),//文本描述
            selectedImages[picSpec],//参考图片
            binding.rgGender.getCheckedValue() ?: -1,//性别
            limitChangePhotoNum,//可修改头像数量
            imageStyleAdapter.getSelectedStyle()?.styleId,//风格id
            getStatJson(),//统计json
            picSpec,//画质
            propId,//道具id
        )
        val imagePickerDialogFragment = ChooseAIImageDialogFragment.newInstance(chooseAIImageBean)
        // The chooser's callback gives a single URL, so this path finishes with no HD URL and with
        // the prop id passed into this method.
        imagePickerDialogFragment.mCommonImageCallback = (object : Callback<String> {
            override fun invoke(data: String?) {
                finishWithResult(data, propId = propId)
            }
        })
        imagePickerDialogFragment.show(supportFragmentManager, "ChooseAIImageDialogFragment")
    }

    /**
     * Chooses how generation goes ahead: a privilege opens the chooser directly, an owned prop is
     * used, an unowned prop shows its detail sheet, and a wrapper with no prop shows a purchase
     * sheet. Each success path ends in showChooseAIImageDialog.
     */
    private fun showPropDialog() {
        if (!imagePropHelper.hasWrappers()) {
            Logger.w(tag, "showPropDialog existData is false")
            return
        }
        // A missing wrapper for the current spec ends the flow without any message.
        val target = imagePropHelper.getWrapper(picSpec)?:return
        if (target.existPrivilege()) {
            Logger.i(tag, "existPrivilege", true)
            showChooseAIImageDialog()
        } else if (target.item != null && target.item?.haveProp() == true) {
            Logger.i(tag, "existProp ${target.item?.propId}", true)
            val targetProp = target.item!!
            // VCCreateManager's record decides whether the prop is already owned here, which skips
            // the detail sheet.
            val propExist = VCCreateManager.hasProp(targetProp.propId)
            if (propExist) {
                showChooseAIImageDialog(targetProp.propId)
            } else {
                //道具服务类型：高清为2，普通为3
                val serviceType = if (picSpec == PicSpec.HD.value) 2 else 3
                Logger.i(tag, "show GoodDetailSheet", true)
                val targetModel = targetProp.convertPropModel(serviceType)
                val goodDetailSheet =
                    GoodDetailSheet.newInstance(targetModel, "setimg")
                // On success the prop is recorded as owned before the chooser opens, so a later
                // click finds it through hasProp.
                goodDetailSheet.successCallback = {
                    VCCreateManager.addProp(targetModel.propId)
                    showChooseAIImageDialog(targetModel.propId)
                }
                goodDetailSheet.show(supportFragmentManager, GoodDetailSheet.getTag())
            }
        } else {
            Logger.i(tag, "purchaseProp ${target.item?.spuId}", true)
            val purchaseSheet = PurchasePropSheet.create(
                target.item?.spuId?.toString(),
                1,
                "setimg",
                null,
                null,
                object : PurchasePropSheet.OnPurchaseListener {

                    override fun onPurchaseSucceeded(result: PurchasePropSheet.PurchaseGoodResult?) {
                        // Only the first prop id of the purchase result is used; it may be null,
                        // and the chooser still opens with it.
                        val targetPropId = result?.propIdList?.getOrNull(0)
                        VCCreateManager.addProp(targetPropId)
                        showChooseAIImageDialog(targetPropId)

                    }

                    override fun onPurchaseFailed(msg: String?) {
                        ReaderToast.makeTextWithMessage(context, msg, Toast.LENGTH_SHORT).show()
                    }

                })
            purchaseSheet.show(supportFragmentManager, PurchasePropSheet.getTag())
        }
    }

    /**
     * 显示重新随机生成描述二次弹窗
     */
    private fun showRandomConfirmDialog() {
        // Shown when the box differs from the last generated text; only the positive button
        // requests new text, whose result replaces the box content.
        CommonDialog.Builder(this)
            .setPositiveButton("继续随机生成") {
                requestImageDescText()
                EventTrackAgent.onClick(it)
            }.setNegativeButton("取消")
            .setMainTitle("已有编辑文本，是否继续随机生成？")
            .setContent("我们注意到你已在文本框内输入了一些内容，随机生成操作将会覆盖它们，是否继续？")
            .setGravity(Gravity.BOTTOM)
            .build().show()
    }

    /**
     * 统计json
     */
    private fun getStatJson(): String {
        // Built fresh on each call: prompt and picture are 1/0 flags for a non-empty description
        // and a photo for the current spec, size is "1" only for HD, and gender is -1 when none is
        // checked.
        val selectedStyle = imageStyleAdapter.getSelectedStyle()
        return JSONObject().apply {
            try {
                put("from_type", setImageBean?.fromType)
                put("style_id", selectedStyle?.styleId)
                put("style_name", selectedStyle?.styleName)
                put("gender", binding.rgGender.getCheckedValue() ?: -1)
                put("prompt", if (binding.imageDescEt.isTextNotEmpty()) 1 else 0)
                put("picture", if (selectedImages[picSpec] == null) 0 else 1)
                put("size", if (picSpec == PicSpec.HD.value) "1" else "0")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.toString()
    }

    /**
     * The flag lets checkInputValid use the same checks silently for the button look and with
     * toasts on the confirm click.
     */
    private fun showToast(msg: String, showToast: Boolean = true) {
        if (showToast) {
            ReaderToast.makeTextWithMessage(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Single-select picker with preview, camera and rectangular crop; this activity receives the
     * result in onSelected.
     */
    private fun openImagePicker() {
        val imagePicker = ImagePicker.getInstance()
            .setSelectedReceiver(this)
            .setMultiMode(false)
            // 选中数量限制
            .setSelectLimit(1)
            // 是否可以点击预览图片
            .setPreviewEnabled(true)
            // 图片是否需要裁剪
            .setCrop(true)
            // 设置裁剪的样式
            .setStyle(CropImageView.Style.RECTANGLE)
            // 是否需要显示拍照按钮
            .setShowCamera(true)
            .setSaveRectangle(false)

        // HD crops a box as wide as the screen and 4/3 as tall with a 640x853 output, close to the
        // same 3:4 ratio; other specs use a square CROP_SIZE box and a 480x480 output. Example: a
        // 1080 px wide screen gives a 1080x1439 focus box.
        if (picSpec == PicSpec.HD.value) {
            imagePicker.setFocusWidth(YWDeviceUtil.getScreenWidth())
                .setFocusHeight((YWDeviceUtil.getScreenWidth() * 1.3333333333f).toInt())
                .setOutputWidth(640)
                .setOutputHeight(853)
        } else {
            //商用尺寸
            imagePicker.setFocusWidth(CommonConstant.CROP_SIZE)
                .setFocusHeight(CommonConstant.CROP_SIZE)
                .setOutputWidth(480)
                .setOutputHeight(480)
        }
        // An empty list means no image is preselected.
        imagePicker.startPick(this, ArrayList())
    }

    /**
     * Only the first item is used. It is stored under the current spec, so a photo picked at HD is
     * not shown or used after switching to common.
     */
    override fun onSelected(selectedData: ArrayList<ImageItem>?, tag: Int) {
        selectedData?.getOrNull(0)?.let {
            // 104857600 bytes is 100 × 1024 × 1024; a larger file is rejected with a toast and
            // nothing is stored.
            if (ReaderFileUtils.getFileSize(it.path) > 104857600L) {
                ReaderToast.makeTextWithMessage(this, "单张图片最大支持100MB", Toast.LENGTH_LONG)
                    .show()
                return
            }
            selectedImages[picSpec] = it
            // Sets the compression target on the stored item right away so it matches this spec's
            // output size.
            updateSelectedImageTargetSize()
            updateGenerateButton()
            updateImagePreview()
        }
    }

    /**
     * Hides the form behind the loading animation; only the text result observer shows the form
     * again.
     */
    private fun showLoading() {
        binding.rlRootView.isVisible = false
        binding.lottieLoadingView.isVisible = true
        LottieUtil.applyLoadingAnimation(context, binding.lottieLoadingView)
    }

    private fun hideTextLoading() {
        binding.rlRootView.isVisible = true
        binding.lottieLoadingView.isVisible = false
    }

    /**
     * 请求图片描述文本
     */
    private fun requestImageDescText() {
        // Marks the request as a description request so a failure here does not close the page;
        // the current gender and style are sent with it.
        textType = TextType.IMAGE_DESC
        viewModel.generationText(
            textType!!,
            binding.rgGender.getCheckedValue(),
            imageStyleAdapter.getSelectedStyle()?.styleId,
        )
    }

    /**
     * 根据性别刷新对应图片风格列表
     */
    private fun updateImageStyleList() {
        // With no gender checked, male styles are shown at position -1, so nothing is selected.
        // With a gender, the first wrap of that genderType supplies the list and position 0 is
        // preselected; no match gives an empty list. Example: female checked picks the wrap whose
        // genderType is the female ordinal.
        val selectedGender = binding.rgGender.getCheckedValue() ?: -1
        val defaultGender = if (selectedGender >= 0) selectedGender else Gender.MALE.ordinal
        val defaultPosition = if (selectedGender >= 0) 0 else -1
        Logger.i(
            tag,
            "updateImageStyleList selectedGender=$selectedGender, styleGender=$defaultGender, selectedStylePosition=$defaultPosition",
            true
        )
        val styleDetailList =
            imageStyleList?.filter { wrap -> wrap.genderType == defaultGender }?.getOrNull(0)?.styleDetailList.orEmpty()
        imageStyleAdapter.updateStyles(
            styleDetailList, defaultPosition, defaultGender, setImageBean?.fromType ?: 0
        )
        updateGenerateButton()
    }

    /**
     * Sets the selected state rather than enabled, so taps still reach onClick and get the toast
     * from checkInputValid(true).
     */
    private fun updateGenerateButton() {
        val enable = checkInputValid(false)
        binding.tvConfirm.isSelected = enable
    }

    /**
     * 刷新UI状态
     */
    @SuppressLint("SetTextI18n")
    private fun refreshUiState() {
        // The prefix marks a regeneration when the bean says an image already exists. Every view
        // that depends on picSpec is refreshed here, so selectPicSpec only sets the field and the
        // button states.
        val prefix = if (setImageBean?.existImage == true) "重新" else ""
        if (picSpec == PicSpec.HD.value) {
            binding.tvConfirm.text = "${prefix}生成高清形象"
        } else {
            binding.tvConfirm.text = "${prefix}生成形象"
        }
        updateSelectedImageTargetSize()
        updateGenerateButton()
        updateImagePreview()
        imagePropHelper.bindTipText(
            binding.tvPropHint,
            picSpec,
            isCommonSpec() || (setImageBean?.isSetMyImage == true)
        )
    }

    /**
     * Shows the photo for the current spec with its delete and reupload controls, or the
     * placeholder with both hidden.
     */
    private fun updateImagePreview() {
        val image = selectedImages[picSpec]
        if (image !=null) {
            YWImageLoader.loadImage(binding.ivReferenceImage,image.path)
            binding.ivDeleteReferenceImage.isVisible = true
            binding.ivReuploadImage.isVisible = true
        } else {
            binding.ivReferenceImage.setImageResource(R.drawable.vc_upload_image_bg)
            binding.ivDeleteReferenceImage.isVisible = false
            binding.ivReuploadImage.isVisible = false
        }
    }

    /**
     * HD targets 640x853 and other specs 480x480, matching openImagePicker's output for the same
     * spec; it runs on every spec switch and after each pick.
     */
    private fun updateSelectedImageTargetSize() {
        selectedImages[picSpec]?.let {
            Logger.i(tag,"updateSelectedImageTargetSize: picSpec ${picSpec}")
            if (picSpec == PicSpec.HD.value) {
                it.zipTargetWidth = 640
                it.zipTargetHeight = 853
            } else {
                it.zipTargetWidth = 480
                it.zipTargetHeight = 480
            }
        }
    }

    /**
     * 核对输入是否有效
     * @param showToast 是否显示错误提示
     */
    private fun checkInputValid(showToast: Boolean): Boolean {
        // Checks gender, then style, then description or photo; the first failure returns false
        // with its message, for example no gender gives the gender prompt even if everything else
        // is filled.
        if (!binding.rgGender.isAnyChecked()) {
            showToast("请先选择性别", showToast)
            return false
        }
        if (imageStyleAdapter.getSelectedStyle() == null) {
            showToast("请先选择生成风格", showToast)
            return false
        }
        // Either input is enough: an empty box with a photo for the current spec passes, and so
        // does text with no photo.
        if (binding.imageDescEt.isTextEmpty() && selectedImages[picSpec] == null) {
            showToast("请填写形象描述或上传参考图片", showToast)
            return false
        }
        return true
    }

    /**
     * 选择画质
     */
    private fun selectPicSpec(_picSpec: Int) {
        // Any value other than HD falls back to COMMON; for example PicSpec.NONE selects common.
        if (_picSpec == PicSpec.HD.value) {
            binding.llCommonPic.isSelected = false
            binding.llHdPic.isSelected = true
            picSpec = PicSpec.HD.value
        } else {
            binding.llCommonPic.isSelected = true
            binding.llHdPic.isSelected = false
            picSpec = PicSpec.COMMON.value
        }
        refreshUiState()
    }

    /**
     * 检查权限并打开选项图片UI
     * @param isFirstShow 是否首次显示
     * @return 是否已授权
     */
    private fun checkPermissionAndPickImage(isFirstShow: Boolean): Boolean {
        // Only the write permission is checked; when it is missing, write and read are both
        // requested after the explanation dialog closes, under code 112, which
        // onRequestPermissionsResult handles.
        val checkFilePermission = ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val permissions = java.util.ArrayList<String>()
        if (checkFilePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // Returns false while a request is pending, and then the picker opens from
        // onRequestPermissionsResult once the permission is granted.
        return if (permissions.size > 0) {
            permissionRecord.markRequestStart()
            PermissionUtils.showPermissionDialog(
                this,
                "COMMENT",
                object : IDismissCallback {
                    override fun afterDismissCustomDialog() {
                        ActivityCompat.requestPermissions(
                            this@SetCharacterImageActivity, permissions.toTypedArray(), 112
                        )
                    }
                },
                isFirstShow
            )
            false
        } else {
            openImagePicker()
            true
        }
    }

    /**
     * 请求画质下发信息
     */
    private fun queryImagePropInfo() {
        // Used by the non-common confirm path: shows the small loading view, and the result opens
        // the prop flow.
        binding.flLoading.show()
        viewModel.queryImagePropInfo(setImageBean?.characterId?.toString(), 0)
            .observe(this) {
                onImagePropInfoResult(it)
            }
    }

    /**
     * Replaces the helper's wrappers with the fresh list before deciding, so the prop flow uses
     * the latest server state.
     */
    private fun onImagePropInfoResult(it: NetResult<*>) {
        binding.flLoading.hide()
        if (it.code == 0 && it.data != null) {
            imagePropHelper.wrappers = it.data as List<ImagePropWrapper>
            showPropDialog()
        } else {
            Logger.e(tag, "queryImagePropInfo error = ${it.msg}", true)
            ReaderToast.makeTextWithMessage(context, it.msg, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * 当前是否为创建形象
     */
    private fun isCreatingCharacter(): Boolean {
        // Creation means neither own-image nor edit mode; a null bean counts as creation.
        if (setImageBean?.isSetMyImage == true) {
            return false
        }
        if (setImageBean?.isEditCharacter == true) {
            return false
        }
        return true
    }

    /**
     * 当前是商用尺寸
     */
    private fun isCommonSpec(): Boolean {
        // Editing is never counted here, even at the common spec, so its confirm click also goes
        // through the prop query.
        return isCreatingCharacter() && picSpec != PicSpec.HD.value
    }

    private fun initPicSpecButtons() {
        // Own-image setup offers no spec choice, and picSpec then stays NONE, which is also the
        // key its photo is stored under.
        if (setImageBean?.isSetMyImage == true) {
            binding.llPicSpec.isVisible = false
            return
        }
        binding.llPicSpec.isVisible = true
        // Creation always starts at common; otherwise the bean's assigned spec is used, or common
        // when it is null.
        var assignPicSpec = if (isCommonSpec()) {
            PicSpec.COMMON.value
        } else {
            setImageBean?.assignPicSpec ?: PicSpec.COMMON.value
        }
        selectPicSpec(assignPicSpec)
        binding.llCommonPic.setOnClickListener {
            // Tapping the option that is already selected only tracks the click.
            if (it.isSelected) {
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            selectPicSpec(PicSpec.COMMON.value)
            EventTrackAgent.onClick(it)
        }

        binding.llHdPic.setOnClickListener {
            if (it.isSelected) {
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            selectPicSpec(PicSpec.HD.value)
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * 画质配置下发后选择对应画质
     */
    private fun onAssignSpecResult(it: NetResult<*>) {
        // A failed query is ignored and the spec set by initPicSpecButtons stays. On success, a
        // spec the bean assigns wins over the helper's resolved one, and a null outcome falls back
        // to common.
        if (it.code == 0 && it.data != null) {
            imagePropHelper.wrappers = it.data as List<ImagePropWrapper>
            val assignPicSpec = if (setImageBean?.isAssignPicSpec == true) {
                setImageBean?.assignPicSpec
            } else {
                imagePropHelper.resolvePicSpec()
            }
            selectPicSpec(assignPicSpec ?: PicSpec.COMMON.value)
        }
    }

    /**
     * Only the current spec's photo is removed; a photo stored for the other spec is kept.
     */
    private fun removeSelectedImage() {
        if (selectedImages.containsKey(picSpec)) {
            selectedImages.remove(picSpec)
        }
        updateGenerateButton()
        updateImagePreview()
    }

    /**
     * The random button asks for new text directly when the trimmed box equals the last generated
     * text, with null counting as empty, so an empty box with nothing generated also skips the
     * dialog; otherwise it asks first. Each click is tracked at the end, except an invalid
     * confirm, which is tracked before its early return.
     */
    override fun onClick(v: View?) {
        when {
            v === binding.ivClose -> {
                onBackPressed()
            }
            //随机生成
            v === binding.tvRandomGeneration -> {
                //已有编辑文本，是否继续随机生成
                if ((lastGeneratedText ?: "") == binding.imageDescEt.getTrimmedText()) {
                    //如果文本与上次生成的一样，则默认点击为重新随机生成
                    requestImageDescText()
                } else {
                    showRandomConfirmDialog()
                }
            }
            //选择参考图片
            v === binding.ivReferenceImage -> {
                // true marks the first showing of the permission explanation; retries pass false.
                checkPermissionAndPickImage(true)
            }
            //删除参考图片
            v === binding.ivDeleteReferenceImage -> {
                removeSelectedImage()
            }
            //生成形象
            v === binding.tvConfirm -> {
                if (!checkInputValid(true)) {
                    EventTrackAgent.onClick(v)
                    return
                }
                // Own-image and common creation open the chooser directly; every other case,
                // including edits, queries prop info first.
                if (setImageBean?.isSetMyImage == true) {
                    //设置自己形象，直接显示AI图片选择弹窗
                    Logger.i(tag, "set my image, showChooseAIImageDialog")
                    showChooseAIImageDialog()
                } else if (isCommonSpec()) {
                    //创建形象时商用规格处理
                    Logger.i(tag, "create common character showChooseAIImageDialog", true)
                    showChooseAIImageDialog()
                } else {
                    //高清规格处理
                    Logger.i(tag, "PicSpec.HD checkPropInfo", true)
                    queryImagePropInfo()
                }
            }

        }
        EventTrackAgent.onClick(v)
    }

    /**
     * Shows the shared progress dialog with the given string resource.
     */
    override fun showProgress(@StringRes stringId: Int) {
        ProgressDialogHelper.show(this, stringId)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 112 matches the code used in checkPermissionAndPickImage, and the request is marked
        // ended before any early return.
        if (requestCode == 112) {
            permissionRecord.markRequestEnd()
            // An empty permission or result array is ignored, and the picker does not open.
            if (permissions.isEmpty() || grantResults.isEmpty()) {
                return
            }
            // Only the first entry is read, which is write storage because it is added first.
            // Denial opens settings when the record says so, otherwise a tip dialog whose action
            // retries.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permissions[0] && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker()
            } else {
                if (permissionRecord.shouldJumpToSetting()) {
                    PermissionJumpCompat(this@SetCharacterImageActivity).jumpPermissionPageAndFinish()
                } else {
                    PermissionUtil.showPermissionTipDialog(
                        arrayOf(getString(R.string.album_permission)), this
                    ) { onPermissionRetry() }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK reply from the crop preview carries both URLs and the prop id, which are
        // passed straight through to this page's caller.
        if (requestCode == REQUEST_CODE_AI_CROP_PREVIEW && resultCode == RESULT_OK) {
            if (data == null) {
                return
            }
            val url = data.getStringExtra(EXTRA_AI_PIC_URL)
            val hdImageUrl = data.getStringExtra(EXTRA_AI_HD_PIC_URL)
            val propId = data.getStringExtra(EXTRA_PROP_ID)
            Logger.i(
                tag, "onActivityResult: imageUrl = $url, hdImageUrl = $hdImageUrl , propId = $propId"
            )
            finishWithResult(url, hdImageUrl, propId)

        }
    }

    /**
     * 最终流程，生成形象成功后带结果返回
     * @param imageUrl 普通商用图片url
     * @param hdImageUrl 高清矫正图片url
     * @param propId 道具id
     */
    private fun finishWithResult(
        imageUrl: String?,
        hdImageUrl: String? = null,
        propId: String? = null,
    ) {
        // The caller gets both URL extras, the prop id and the checked gender, which is null when
        // none is checked. Own-image mode adds the callback name, while every other mode adds the
        // edited flag instead.
        val intent = Intent()
        intent.putExtra(EXTRA_AI_PIC_URL, imageUrl)
        intent.putExtra(EXTRA_AI_HD_PIC_URL, hdImageUrl)
        intent.putExtra(EXTRA_PROP_ID, propId)
        intent.putExtra(EXTRA_GENDER, binding.rgGender.getCheckedValue())
        if (setImageBean?.isSetMyImage == true) {
            //自定义形象，传递 js 回调标识
            intent.putExtra(EXTRA_JS_CALLBACK_METHOD, setImageBean?.jsCallbackMethod)
        } else {
            //是否编辑过描述
            intent.putExtra(
                EXTRA_EDIT_IMAGE_DESC,
                originalImageDesc != binding.imageDescEt.getTrimmedText()
            )
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Only creation sets a canceled result with the edited flag and gender, so the caller
        // learns of changes even without a generated image; other modes set no result here.
        if (isCreatingCharacter()) {
            val intent = Intent()
            //描述有编辑
            intent.putExtra(
                EXTRA_EDIT_IMAGE_DESC, originalImageDesc != binding.imageDescEt.getTrimmedText()
            )
            //性别有更改
            intent.putExtra(EXTRA_GENDER, binding.rgGender.getCheckedValue())
            setResult(RESULT_CANCELED, intent)

        }
        super.onBackPressed()
    }

    /**
     * Reports each user interaction to SilentCallMonitor before the default handling.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * 退出时保存形象描述草稿
     */
    override fun onStop() {
        super.onStop()
        // Saves the trimmed text on each stop while creating, even an empty one, which initView
        // then treats as no draft.
        if (isCreatingCharacter()) {
            VCLocalConfig.saveImageDescDraft(binding.imageDescEt.getTrimmedText())
        }
    }
}

/*
 * A bottom-sheet dialog that asks the view model for AI-generated character images based on a
 * ChooseAIImageBean and lets the user page through and pick one. On view creation it reads the
 * bean, shows a four-slot loading page and starts the first request. If the picked source image
 * has a local path, that image is uploaded first, and the resulting URL is cached in
 * mOriginImageUrl so later regenerations reuse it. Results arrive through the imageResult
 * LiveData, and mIsGenerateImaging blocks regeneration clicks while a request is running.
 * Confirming either opens a crop preview for HD specs or uploads the chosen image, whose URL
 * reaches mCommonImageCallback through uploadUrl.
 */
package com.xx.reader.virtualcharacter.ui.create.fragment

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.listener.Callback
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.databinding.VcDialogChooseAiImageBinding
import com.xx.reader.virtualcharacter.ui.create.activity.VCImageCropPreviewActivity
import com.xx.reader.virtualcharacter.ui.create.adapter.ChooseAIImageAdapter
import com.xx.reader.virtualcharacter.ui.create.model.bean.AIImageItem
import com.xx.reader.virtualcharacter.ui.create.model.bean.ChooseAIImageBean
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImageGenerateResult
import com.xx.reader.virtualcharacter.ui.create.model.bean.PicSpec
import com.xx.reader.virtualcharacter.ui.create.view.CommonTagSpan
import com.xx.reader.virtualcharacter.ui.create.viewmodel.SetCharacterImageViewModel
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.ext.isContextAlive
import org.json.JSONObject

/**
 * The fragment is its own click listener, so both the change button and the confirm button are
 * handled in onClick.
 */
class ChooseAIImageDialogFragment : AbstractBottomSheet(), View.OnClickListener {

    /**
     * The view model is scoped to this fragment and is created lazily on first use, which happens
     * in initObserver.
     */
    private val mViewModel: SetCharacterImageViewModel by lazy {
        ViewModelProvider(this).get(SetCharacterImageViewModel::class.java)
    }

    private var binding: VcDialogChooseAiImageBinding? = null
    private var mChooseAIImageBean: ChooseAIImageBean? = null
    private var chooseAIImageAdapter: ChooseAIImageAdapter? = null

    /**
     * Remote URL of the uploaded source image. Once it is set, every generation request reuses it
     * instead of uploading again, and the save statistic reports it as picture_link.
     */
    private var mOriginImageUrl: String? = null
    /**
     * In the non-HD confirm path, this callback receives the uploaded URL of the chosen image just
     * before the dialog dismisses.
     */
    var mCommonImageCallback: Callback<String>? = null
    /**
     * Stays true until the first generation outcome. If that first attempt fails, the dialog
     * dismisses, because there is nothing to choose from; any later outcome clears the flag.
     */
    private var firstImageGenerateFailed = true
    /**
     * Starts true so that change clicks are ignored before the first result arrives. It is set
     * true at the start of each request and false on each result or upload failure.
     */
    private var mIsGenerateImaging = true

    override fun createView(parentView: FrameLayout): View? {
        binding = VcDialogChooseAiImageBinding.inflate(LayoutInflater.from(parentView.context))
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headBodyVisible(false)
        headDividerVisible(false)
        enableDraggable(false)
        headIconClickDismiss()
        headGravity(Gravity.CENTER)
        initObserver()
        initView()
        // The bean is assigned inside initView, so the title has to be chosen after initView has
        // run.
        headTitle?.text = if (mChooseAIImageBean?.picSpec == PicSpec.HD.value) {
            hdTitleSpannableString(view.context)
        } else {
            "选择形象"
        }
        // The x5 JSON is built inside collect, at click time, so picture_link carries whatever
        // mOriginImageUrl holds by then, not its value when the binding was made.
        StatisticsBinder.bind(
            binding?.tvConfirm,
            object : AppStaticButtonStat("save") {

                override fun collect(dataSet: DataSet?) {
                    super.collect(dataSet)
                    dataSet?.put(
                        "x5",
                        JSONObject(mChooseAIImageBean?.changeX5)
                            .run {
                                put(
                                    "picture_link",
                                    mOriginImageUrl
                                )
                                toString()
                            }
                    )
                }
            }
        )
        StatisticsBinder.bind(
            binding?.tvChange,
            AppStaticButtonStat("change", mChooseAIImageBean?.changeX5)
        )
    }

    /**
     * The title has seven characters: the four-character label at indices 0 to 3, a space at 4,
     * and the HD tag at 5 to 6. The exclusive span 5..7 therefore covers only the tag, which
     * CommonTagSpan draws with a drawable, a 10dp dimension and a color.
     */
    private fun hdTitleSpannableString(context: Context): SpannableStringBuilder {
        val titleSpannableString = SpannableStringBuilder("选择形象 高清")
        titleSpannableString.setSpan(
            CommonTagSpan(
                YWResUtil.getDrawable2(context, R.drawable.vc_hd_text_bg),
                YWResUtil.getDimension2(context, R.dimen.common_dp_10).toInt(),
                YWResUtil.getColor(
                    context,
                    R.color.secondary_content_on_emphasis
                )
            ),
            5,
            7,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return titleSpannableString
    }

    /**
     * 当前选中图片重新生成；
     * 已超过重新生成次数时，直接选择已生成好的图片；
     */
    private fun changeClick() {
        Logger.i(TAG, "changeClick", true)
        // Once the page count reaches limitChangePhotoNum, no more images are generated and the
        // button only cycles pages. For example, with a limit of 3, being on page 2 wraps to page
        // 0, and any other page advances by one.
        if (chooseAIImageAdapter?.itemCount == mChooseAIImageBean?.limitChangePhotoNum) {
            if (binding?.vpImage?.currentItem == mChooseAIImageBean?.limitChangePhotoNum?.minus(1)) {
                binding?.vpImage?.setCurrentItem(0, false)
            } else {
                binding?.vpImage?.setCurrentItem(binding?.vpImage!!.currentItem + 1, false)
            }
        } else {
            // A null result means a request is already in flight, so the click is dropped.
            // Otherwise a loading page has just been added, and updateIndicator counts it and
            // jumps to it.
            if (changeRequestPrepare() != null) {
                updateIndicator()
                uploadImageAndGenerateImage(mChooseAIImageBean?.imageItem)
            }
        }
    }

    /**
     * 重新生成请求执行前；
     * 切换按钮状态
     */
    private fun changeRequestPrepare(): Boolean? {
        /**是否生成中 */
        if (mIsGenerateImaging) {
            Logger.w(TAG, "正在生成图片，不可点击")
            return null
        }
        // Confirm looks disabled until the user taps an image again, which happens in onItemClick.
        // The change button stays unclickable until a result or a failure re-enables it.
        binding?.tvConfirm?.isSelected = false
        binding?.tvConfirm?.apply {
            setTextColor(YWResUtil.getColor(this@ChooseAIImageDialogFragment.context, R.color.disabled_content))
            background =
                YWResUtil.getDrawable2(
                    this@ChooseAIImageDialogFragment.context,
                    R.drawable.shape_round_solid_r8_disabled_surface
                )
        }
        // Four null entries form a placeholder page. The true flag passed to addImagePage marks it
        // as loading, and removeLoadingPage drops it on success.
        val loadingImages = listOf<AIImageItem?>(null, null, null, null)
        binding?.tvChange?.background =
            YWResUtil.getDrawable2(context, R.drawable.shape_round_solid_r8_disabled_surface)
        binding?.tvChange?.setTextColor(YWResUtil.getColor(context, R.color.disabled_content))
        binding?.tvChange?.isClickable = false
        chooseAIImageAdapter?.addImagePage(loadingImages, true)
        return true
    }

    private fun initObserver() {
        // The observer is bound to the fragment's lifecycle. It was registered before initView
        // starts the first request.
        mViewModel.imageResult.observe(this) {
            Logger.i(TAG, "imageGenerateLiveData changed $it", true)
            // Cleared for both success and failure, so the change button can work again after any
            // outcome.
            mIsGenerateImaging = false
            // Success needs code 0 and a non-null imageList. The data field is cast to
            // ImageGenerateResult before reading the list.
            if (it.code == 0 && (it.data as ImageGenerateResult?)?.imageList != null) {
                chooseAIImageAdapter?.removeLoadingPage()
                chooseAIImageAdapter?.addImagePage((it.data as ImageGenerateResult?)?.imageList, false)
                binding?.tvChange?.background =
                    YWResUtil.getDrawable2(context, R.drawable.shape_round_solid_r8_primary_surface)
                binding?.tvChange?.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.primary_content
                    )
                )
                binding?.tvChange?.isClickable = true
                firstImageGenerateFailed = false
            } else {
                // On failure the loading page is not removed; instead a page with null data is
                // added, then the change button is re-enabled and the server message is shown.
                chooseAIImageAdapter?.addImagePage(null, false)
                binding?.tvChange?.background =
                    YWResUtil.getDrawable2(context, R.drawable.shape_round_solid_r8_primary_surface)
                binding?.tvChange?.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.primary_content
                    )
                )
                binding?.tvChange?.isClickable = true
                ReaderToast.makeText(context, it.msg, 0).show()
                // A failure on the very first request closes the dialog. Failures after that only
                // show the toast.
                if (firstImageGenerateFailed) {
                    dismiss()
                }
                firstImageGenerateFailed = false
            }
        }
        // This fires after the confirm path's loadImageAndUploadCos. The loading overlay is hidden
        // either way. A non-null URL is handed to the callback and closes the dialog, while null
        // shows a network error and leaves the dialog open for another try.
        mViewModel.uploadUrl.observe(this) {
            Logger.i(TAG, "aiImageUploadLiveData $it", true)
            binding?.flLoading?.hide()
            if (it != null) {
                mCommonImageCallback?.invoke(it)
                dismiss()
            } else {
                ReaderToast.makeText(context, getString(R.string.net_error_toast), 0).show()
            }
        }
    }

    private fun initView() {
        // newInstance places the bean under BUNDLE_BEAN. Without it the bean is null, and every
        // bean-derived value passed on below is null too.
        mChooseAIImageBean = arguments?.getParcelable(BUNDLE_BEAN)
        binding?.tvChange?.setOnClickListener(this)
        binding?.tvConfirm?.setOnClickListener(this)
        chooseAIImageAdapter = ChooseAIImageAdapter(mChooseAIImageBean?.picSpec)
        // Tapping any image marks confirm as selected and gives it the emphasis style; onClick
        // then asks the adapter for the selected path.
        chooseAIImageAdapter?.setOnItemClickListener(object : IOnItemClickListener<AIImageItem> {
            override fun onItemClick(data: AIImageItem?) {
                binding?.tvConfirm?.isSelected = true
                binding?.tvConfirm?.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.neutral_content
                    )
                )
                binding?.tvConfirm?.background =
                    YWResUtil.getDrawable2(
                        context,
                        R.drawable.shape_round_solid_r8_primary_surface_emphasis
                    )
            }
        })
        chooseAIImageAdapter?.setViewPager(binding?.vpImage)
        binding?.vpImage?.adapter = chooseAIImageAdapter
        // The change button starts disabled and unclickable. The result observer or the
        // upload-failure branch enables it.
        binding?.tvChange?.background =
            YWResUtil.getDrawable2(context, R.drawable.shape_round_solid_r8_disabled_surface)
        binding?.tvChange?.setTextColor(
            YWResUtil.getColor(
                context,
                R.color.neutral_content_medium_p48
            )
        )
        binding?.tvChange?.isClickable = false
        // This is the initial loading page shown while the first generation runs.
        chooseAIImageAdapter?.addImagePage(listOf<AIImageItem?>(null, null, null, null), true)
        binding?.vpImage?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Recolors the indicator dots so that only the dot at the selected position is
            // highlighted. Like updateIndicator, it does nothing when there is only one page.
            override fun onPageSelected(position: Int) {
                val count = this@ChooseAIImageDialogFragment.chooseAIImageAdapter!!.itemCount
                if (count > 1) {
                    for (i in 0 until count) {
                        (binding?.llIndicator?.getChildAt(i) as ImageView).apply {
                            if (i == position) {
                                setBackgroundResource(R.drawable.vc_selected_indicator)
                            } else {
                                setBackgroundResource(R.drawable.vc_unselected_indicator)
                            }
                        }
                    }
                }
            }
        })
        // The first generation request starts after the adapter, pager and callbacks are ready.
        uploadImageAndGenerateImage(mChooseAIImageBean?.imageItem)
    }

    /**
     * 初始化或更新指示器
     */
    private fun updateIndicator() {
        // Rebuilds one dot per page with the last dot selected, then jumps to the last page, which
        // is the newly added loading page. For example, with a count of 3, dots 0 and 1 are
        // unselected, dot 2 is selected, and the pager moves to page 2.
        val count = chooseAIImageAdapter!!.itemCount
        if (count > 1) {
            binding?.llIndicator?.removeAllViews()
            val margin = resources.getDimensionPixelSize(R.dimen.common_dp_8)
            for (i in 0 until count) {
                val img = HookImageView(context)
                img.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightMargin = margin
                }
                if (i == count - 1) {
                    img.setBackgroundResource(R.drawable.vc_selected_indicator)
                } else {
                    img.setBackgroundResource(R.drawable.vc_unselected_indicator)
                }
                binding?.llIndicator?.addView(img)
            }
            binding?.vpImage?.setCurrentItem(count - 1, false)
        }
    }

    /**
     * 如果是相册选择的本地图片，需先上传图片到cos
     */
    private fun uploadImageAndGenerateImage(image: ImageItem?) {
        Logger.i(TAG, "uploadImageAndGenerateImage $image", true)
        // The flag is set before branching, so change clicks are ignored while the upload and
        // generation run.
        mIsGenerateImaging = true
        // A cached URL means the source image was already uploaded, so generation starts right
        // away with it.
        if (mOriginImageUrl != null) {
            mViewModel.generateImage(mChooseAIImageBean?.convertImageGenerateReq(mOriginImageUrl))
        } else {
            // With no local path, the request is built without a source URL.
            if (image?.path.isNullOrEmpty()) {
                mViewModel.generateImage(mChooseAIImageBean?.convertImageGenerateReq())
            } else {
                // After a successful upload, the URL is cached and generation is chained. On
                // failure the UI update is posted through runOnUiThread and skipped if the context
                // is no longer alive. That branch mirrors the observer's failure handling,
                // including dismissing on the first failure.
                mViewModel.uploadSelectedImage(image) {
                    if (it != null) {
                        mOriginImageUrl = it
                        mViewModel.generateImage(mChooseAIImageBean?.convertImageGenerateReq(it))
                    } else {
                        activity?.runOnUiThread {
                            if (context?.isContextAlive() != true) {
                                return@runOnUiThread
                            }
                            mIsGenerateImaging = false
                            binding?.tvChange?.background =
                                YWResUtil.getDrawable2(context, R.drawable.shape_round_solid_r8_primary_surface)
                            binding?.tvChange?.setTextColor(
                                YWResUtil.getColor(
                                    context,
                                    R.color.primary_content
                                )
                            )
                            binding?.tvChange?.isClickable = true
                            chooseAIImageAdapter?.addImagePage(null, false)
                            ReaderToast.makeText(context, context?.getString(R.string.net_error_toast), 0).show()
                            if (firstImageGenerateFailed) {
                                dismiss()
                            }
                            firstImageGenerateFailed = false
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == binding?.tvChange) {
            changeClick()
        } else if (v == binding?.tvConfirm) {
            // Confirm requires a selected image path. Without one, the user gets a prompt to
            // choose, and the click is still tracked before returning early.
            val selectedImagePath = chooseAIImageAdapter?.getSelectedImagePath()
            if (selectedImagePath == null) {
                ReaderToast.makeText(context, "请选择形象", 0).show()
                EventTrackAgent.onClick(v)
                return
            }
            if (mChooseAIImageBean?.picSpec == PicSpec.HD.value) {
                Logger.i(TAG, "PicSpec.HD VCImageCropPreviewActivity", true)
                // HD images go to the crop preview activity together with the selected path and
                // propId. This dialog is not dismissed here.
                VCImageCropPreviewActivity.start(
                    activity,
                    17,
                    selectedImagePath,
                    mChooseAIImageBean?.propId
                )
            } else {
                Logger.i(TAG, "PicSpec.COMMON loadImageAndUploadCos", true)
                // Common-spec images show the loading overlay and upload. The outcome arrives
                // through the uploadUrl observer.
                binding?.flLoading?.show()
                mViewModel.loadImageAndUploadCos(selectedImagePath)
            }
        }
        // Every click that gets this far is reported, including change clicks.
        EventTrackAgent.onClick(v)
    }

    /**
     * Page-level statistics attached to this dialog.
     */
    override fun collect(set: DataSet?) {
        set?.put("pdid", "ai_character_image_creat_page")
        set?.put("x2", "0")
    }

    companion object {
        private const val BUNDLE_BEAN = "bundle_bean"
        private const val TAG = "ChooseAIImageDialogFragment"
        /**
         * Factory that stores the bean in the arguments, where initView reads it back.
         */
        fun newInstance(bean: ChooseAIImageBean): ChooseAIImageDialogFragment {
            return ChooseAIImageDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(BUNDLE_BEAN, bean)
                }
            }
        }
    }
}

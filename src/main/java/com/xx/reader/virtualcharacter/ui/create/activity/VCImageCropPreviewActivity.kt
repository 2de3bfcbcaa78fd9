/*
 * Shows an image URL and returns two uploaded image URLs, one for a cropped version and one for
 * the original. The original is shown in hdAvatarIv and a cropped preview in avatarIv. The user
 * may replace the crop by hand through VCImageCropActivity, using request code 101. On confirm,
 * the crop is uploaded first: the manual crop if one returned, otherwise one the view model builds
 * with the crop transformation. Its URL is then carried through loading and uploading the
 * original. Only when both uploads succeed does the screen return RESULT_OK with both URLs and the
 * prop id. Any failure hides the loading view and shows a toast, leaving the screen open so the
 * user can retry.
 */
package com.xx.reader.virtualcharacter.ui.create.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.common.CommonCallback
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.databinding.VcActivityImageCropPreviewBinding
import com.xx.reader.virtualcharacter.ui.create.VCCreateManager
import com.xx.reader.virtualcharacter.ui.create.view.VCHDImageCrop
import com.xx.reader.virtualcharacter.ui.create.viewmodel.VCImageCropPreviewViewModel
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.ext.isActivityAlive
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig
import com.ixlefen.component.imageloader.YWImageLoader

class VCImageCropPreviewActivity : ReaderBaseActivity(), View.OnClickListener {

    /**
     * Created lazily and scoped to this activity through ViewModelProvider.
     */
    private val viewModel by lazy { ViewModelProvider(this)[VCImageCropPreviewViewModel::class.java] }

    private lateinit var binding: VcActivityImageCropPreviewBinding

    /**
     * Set once in initView; later code uses imageUrl!! because initView finishes the activity when
     * this is null or empty.
     */
    private var imageUrl: String? = null

    /**
     * Stays null until a manual crop returns RESULT_OK; while set, confirm uploads it instead of
     * generating a crop.
     */
    private var manualCropImageItem: ImageItem? = null

    private val logTag = VCImageCropPreviewActivity::class.java.simpleName


    /**
     * Copies the default config, caches source data on disk and applies VCHDImageCrop at 480 by
     * 480. The vertical location from VCCreateManager is divided by 100f, so 30 becomes 0.3.
     * initView and loadCropImage both pass this config, so the avatarIv preview and the generated
     * upload use the same crop settings.
     */
    private fun buildRequestConfig(): RequestConfig {
        return RequestOptionsConfig.getRequestConfig().copy(
            diskCache = RequestConfig.DiskCache.DATA,
            transformation = VCHDImageCrop(
                480,
                480,
                VCCreateManager.getHdImageCutVerticalLocation() / 100f
            )
        ).apply {
            overrideWidth = 640
            overrideHeight = 853
        }
    }

    /**
     * Chooses the crop source: generated from imageUrl when no manual crop exists, otherwise the
     * manual crop item, which skips the load step.
     */
    private fun loadCropImage() {
        if (this.manualCropImageItem == null) {
            Logger.i(logTag, "manualCropImageItem is null, load cropImage")
            viewModel.loadImage(imageUrl!!, buildRequestConfig())
                .observe(this, ::onCropImageLoaded)
        } else {
            uploadCropImage(manualCropImageItem!!)
        }
    }

    /**
     * A null item from the view model means the crop load failed; this ends the confirm chain with
     * an error.
     */
    private fun onCropImageLoaded(imageItem: ImageItem?) {
        if (imageItem != null) {
            Logger.w(logTag, "loadImage cropImage success")
            uploadCropImage(imageItem)
        } else {
            Logger.w(logTag, "loadImage cropImage fail", true)
            showLoadError()
        }
    }

    /**
     * A null item does nothing and shows no error. Request code 101 must match the check in
     * onActivityResult, and 480 by 480 is the crop output size.
     */
    private fun openImageCrop(imageItem: ImageItem?) {

        Logger.i(logTag, "loadImage $imageItem success")
        imageItem?.apply {
            val cropPath = path
            VCImageCropActivity.startCrop(
                this@VCImageCropPreviewActivity,
                101,
                cropPath,
                480,
                480
            )
        }
    }

    /**
     * First upload stage. Both callbacks post to the UI thread and do nothing once the activity is
     * no longer alive, so views are not touched after it closes. A null URL counts as a failure.
     */
    private fun uploadCropImage(imageItem: ImageItem) {
        Logger.i(logTag, "uploadCropImage start")
        viewModel.uploadImages(arrayListOf(imageItem), object : CommonCallback<String> {
            override fun onSuccess(t: String?) {
                runOnUiThread {
                    if (this@VCImageCropPreviewActivity.isActivityAlive()) {
                        if (t != null) {
                            Logger.i(logTag, "uploadCropImage success $t")
                            // The crop's uploaded URL is passed into the second stage, which must
                            // finish before any result is set.
                            loadOriginImage(t)
                        } else {
                            showLoadError()
                            Logger.w(logTag, "uploadCropImage fail", true)
                        }
                    }
                }

            }

            override fun onFailed(code: Int, error: String) {
                runOnUiThread {
                    if (this@VCImageCropPreviewActivity.isActivityAlive()) {
                        showLoadError()
                        Logger.w(logTag, "uploadCropImage fail, $error", true)
                    }
                }

            }

        })
    }

    /**
     * A missing or empty URL finishes the screen before any image is loaded or any listener is
     * attached.
     */
    private fun initView() {
        imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL)
        if (imageUrl.isNullOrEmpty()) {
            finish()
            return
        }

        // hdAvatarIv shows the original image without the crop config, and avatarIv below shows
        // the cropped preview.
        YWImageLoader.loadImage(
            binding.hdAvatarIv,
            imageUrl
        )

        YWImageLoader.loadImage(
            binding.avatarIv,
            imageUrl,
            config = buildRequestConfig()
        )
        binding.flLoading.setProgressBarTintColor(
            YWResUtil.getColor(
                context,
                R.color.primary_content_on_emphasis
            )
        )
        // All four views route to onClick, which compares the view to tell them apart.
        binding.closeIv.setOnClickListener(this)
        binding.hdAvatarIv.setOnClickListener(this)
        binding.imageCropTv.setOnClickListener(this)
        binding.confirmTv.setOnClickListener(this)
    }

    /**
     * Hides loading and shows a network toast. manualCropImageItem is kept, so a retried confirm
     * reuses the manual crop.
     */
    private fun showLoadError() {
        binding.flLoading.hide()
        ReaderToast.makeTextWithMessage(context, context.getString(R.string.net_error_toast), 0).show()
    }

    /**
     * Loads the original with no custom config; the observer passes the crop URL along so both
     * URLs reach the result.
     */
    private fun loadOriginImage(cropImageUrl: String) {
        viewModel.loadImage(imageUrl!!).observe(this) {
            uploadOriginImage(cropImageUrl, it)
        }
    }

    /**
     * Second upload stage. A null original item fails before uploading. On success, loading is
     * hidden and both URLs go into the result.
     */
    private fun uploadOriginImage(cropImageUrl: String, originImageItem: ImageItem?) {
        if (originImageItem == null) {
            showLoadError()
            Logger.w(logTag, "loadOriginImage fail", true)
            return
        }
        Logger.i(logTag, "loadOriginImage success, start uploadOriginImage")
        viewModel.uploadImages(arrayListOf(originImageItem), object : CommonCallback<String> {
            override fun onSuccess(t: String?) {
                runOnUiThread {
                    if (this@VCImageCropPreviewActivity.isActivityAlive()) {
                        if (t != null) {
                            binding.flLoading.hide()
                            Logger.i(
                                logTag,
                                "uploadOriginImage success $originImageItem, setResult"
                            )
                            val intent = Intent()
                            intent.putExtra("extra_ai_pic_url", cropImageUrl)
                            intent.putExtra("extra_ai_hd_pic_url", t)
                            // The prop id is echoed unchanged from the launching intent and is
                            // null if start received none.
                            intent.putExtra(EXTRA_PROP_ID, this@VCImageCropPreviewActivity.intent.getStringExtra(EXTRA_PROP_ID))
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            showLoadError()
                            Logger.w(logTag, "uploadOriginImage fail", true)
                        }
                    }
                }

            }

            override fun onFailed(code: Int, error: String) {
                runOnUiThread {
                    if (this@VCImageCropPreviewActivity.isActivityAlive()) {
                        showLoadError()
                        Logger.w(logTag, "uploadOriginImage fail, $error", true)
                    }
                }
            }

        })
    }


    /**
     * Only request 101 with RESULT_OK is handled; a cancelled crop keeps the previous preview and
     * manual item. If data or the extra is missing, manualCropImageItem becomes null and confirm
     * falls back to the generated crop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(logTag, "onActivityResult requestCode:$requestCode resultCode:$resultCode", true)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            manualCropImageItem = data?.getParcelableExtra(VCImageCropActivity.EXTRA_CROP_IMAGE_ITEM)
            Logger.i(logTag, "onActivityResult cropImagePath:$manualCropImageItem")
            // Replaces the avatarIv preview with the manual crop's local file.
            YWImageLoader.loadImage(
                binding.avatarIv,
                manualCropImageItem?.path
            )
        }
    }


    /**
     * Every click is tracked once: the early returns track it themselves because they skip the
     * call at the end.
     */
    override fun onClick(v: View?) {
        if (v == binding.closeIv) {
            finish()
        } else if (v == binding.hdAvatarIv) {
            VCImagePreviewActivity.start(this, imageUrl)
        } else if (v == binding.imageCropTv) {
            if (imageUrl.isNullOrEmpty()) {
                EventTrackAgent.onClick(v)
                return
            }
            viewModel.loadImage(imageUrl!!).observe(this) {
                openImageCrop(it)
            }
        } else if (v == binding.confirmTv) {
            if (imageUrl.isNullOrEmpty()) {
                Logger.w(logTag, "loadImage cropImage success")
                EventTrackAgent.onClick(v)
                return
            }
            // Loading is shown before the chain starts and is hidden only by showLoadError or a
            // successful second upload.
            binding.flLoading.show()
            loadCropImage()
        }
        EventTrackAgent.onClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be assigned before initView, which reads its views.
        binding = VcActivityImageCropPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    companion object {
        /**
         * The keys are private, so only start builds a valid launch intent.
         */
        private const val EXTRA_IMAGE_URL = "extra_image_url"
        private const val EXTRA_PROP_ID = "extra_prop_id"

        /**
         * 启动截图页面
         * @param requestCode 回调时的请求码
         * @param url 头像原图的URL
         */
        fun start(activity: Activity?, requestCode: Int, url: String, propId: String?) {
            // A null activity launches nothing.
            activity ?: return
            val intent = Intent(activity, VCImageCropPreviewActivity::class.java)
            intent.putExtra(EXTRA_IMAGE_URL, url)
            intent.putExtra(EXTRA_PROP_ID, propId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}

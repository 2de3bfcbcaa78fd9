/*
 * Prepares images for the crop preview by downloading a remote image and saving it as a PNG under
 * Constant.characterUploadDir. loadImage runs that download in a ReaderShortTask and posts the
 * resulting ImageItem, or null, to a LiveData created for that call. uploadImages hands a list of
 * ImageItems to UploadPicTask and relays the outcome through a CommonCallback, reporting only the
 * first uploaded URL.
 */
package com.xx.reader.virtualcharacter.ui.create.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.qq.reader.common.Init
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.component.logger.Logger
import com.xx.reader.common.CommonCallback
import com.xx.reader.common.Constant
import com.xx.reader.common.upload.bean.UploadedImage
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.create.model.UploadPicTask
import com.ixlefen.baseutil.YWBitmapUtil
import com.qq.reader.common.utils.crypto.MD5Coding
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderShortTask
import com.ixlefen.reader.zebra.utils.GSONUtil

class VCImageCropPreviewViewModel(application: Application) : AndroidViewModel(application) {
    private val logTag = VCImageCropPreviewViewModel::class.java.simpleName


    /**
     * 注意必须在非主线程中执行
     */
    private fun fetchImageFromUrl(url: String, config: RequestOptionsConfig.RequestConfig?): ImageItem? {
        // The file name is the MD5 of the URL, so loading the same URL again writes to the same
        // file; nothing here deletes it.
        val file = Constant.characterUploadDir + MD5Coding.encode(url.toByteArray()) + ".png"
        Logger.i(logTag, " getImageFileFromUrl url = $url", true)
        // config is passed to the loader unchanged and defaults to null in loadImage.
        val bitmap = YWImageLoader.fetchBitmap(Init.applicationContext, url, config = config)
        if (bitmap == null) {
            Logger.w(logTag, "bitmap is null", true)
            return null
        }
        if (!YWBitmapUtil.saveBitmap(bitmap, file, 100)) {
            Logger.w(logTag, "saveBitmap failed", true)
            return null
        }
        return ImageItem(file, bitmap.width, bitmap.height)
    }

    /**
     * Each call gets its own LiveData; observers receive null when the download or save fails.
     */
    fun loadImage(url: String, config: RequestOptionsConfig.RequestConfig? = null): MutableLiveData<ImageItem> {
        Logger.i(logTag, "loadImage $url", true)

        val imageFileData = MutableLiveData<ImageItem>()
        ReaderTaskHandler.getInstance().addTask(object : ReaderShortTask() {
            override fun run() {
                super.run()
                val item = fetchImageFromUrl(url, config)
                imageFileData.postValue(item)
            }
        })
        return imageFileData
    }

    /**
     * An empty list fails at once with code 0 and no task queued; every failure path reports code
     * 0.
     */
    fun uploadImages(uploadImages: List<ImageItem>, callback: CommonCallback<String>) {
        Logger.w(logTag, "uploadImage start", true)
        if (uploadImages.isEmpty()) {
            callback.onFailed(0, "uploadImages is empty")
            return
        }

        val uploadTask = UploadPicTask(
            uploadImages,
            "virtual_character_image", VCServerUrl.uploadUrlListUrl,
            object : UploadPicTask.UploadImgCallback {
                override fun onFailure(e: Exception?) {
                    Logger.w(logTag, "uploadImages failed ${e!!.message}", true)
                    // "上传失败" is used when the exception carries no message.
                    callback.onFailed(0, e.message ?: "上传失败")
                }

                override fun onSuccess(imgUrlJsonArray: String?) {
                    Logger.i(logTag, "uploadImages image url = $imgUrlJsonArray")
                    val images =
                        GSONUtil.fromJsonList(imgUrlJsonArray, UploadedImage::class.java)
                    val img = images.getOrNull(0)
                    // Several images may be uploaded, but only the first imgurl is passed on, and
                    // null is passed when the response list is empty.
                    callback.onSuccess(img?.imgurl)
                }
            }
        )
        ReaderTaskHandler.getInstance().addTask(uploadTask)
    }
}

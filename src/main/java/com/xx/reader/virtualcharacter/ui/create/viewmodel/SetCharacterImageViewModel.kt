/*
 * Runs three kinds of server request for the character image screen: image generation, text
 * generation and a paged image-prop query, plus a download-then-upload chain for a remote image.
 * Each request builds a task with a listener, queues it on ReaderTaskHandler and reports back
 * later through LiveData, never through a return value. Responses are parsed with Gson into
 * NetResult. A parse failure, a non-zero code or a missing payload becomes an error result with
 * code -1. generateImage and generationText share the long-lived imageResult and textResult
 * fields, while queryImagePropInfo returns a new LiveData per call. loadImageAndUploadCos fetches
 * a bitmap, writes it to a temp file, passes it to uploadSelectedImage and posts the outcome on
 * uploadUrl.
 */
package com.xx.reader.virtualcharacter.ui.create.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.Init
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.Constant
import com.xx.reader.common.upload.bean.UploadedImage
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.create.model.CharacterGenerationTextTask
import com.xx.reader.virtualcharacter.ui.create.model.GenerateImageTask
import com.xx.reader.virtualcharacter.ui.create.model.UploadPicTask
import com.xx.reader.virtualcharacter.ui.create.model.bean.GeneratedText
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImageGenerateReq
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImageGenerateResult
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImagePropWrapper
import com.xx.reader.virtualcharacter.ui.create.model.bean.TextType
import com.ixlefen.baseutil.YWBitmapUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask
import com.ixlefen.component.task.ordinal.ReaderShortTask
import com.ixlefen.reader.zebra.utils.GSONUtil
import java.io.File
import java.util.UUID

/**
 * 通过此ViewModel进行网络请求
 */
class SetCharacterImageViewModel(application: Application) : AndroidViewModel(application) {
    private val logTag = SetCharacterImageViewModel::class.java.simpleName

    /**
     * Gets one value per generationText response or connection error; failures arrive as code -1,
     * so observers must check the code before reading data.
     */
    val textResult = MutableLiveData<NetResult<GeneratedText>>()
    /**
     * Filled by generateImage; a value only counts as success when the server code is 0 and
     * imageList is present.
     */
    val imageResult = MutableLiveData<NetResult<ImageGenerateResult>>()
    /**
     * Null means the fetch, save or upload failed; otherwise it holds the uploaded URL after
     * YWNetUtil.formatUrl.
     */
    val uploadUrl = MutableLiveData<String?>()

    /**
     * req may be null and is handed to GenerateImageTask unchanged; the outcome is delivered only
     * through imageResult.
     */
    fun generateImage(req: ImageGenerateReq?) {
        Logger.i(logTag, "generateImageRequest req = $req", true)
        val task = GenerateImageTask(req, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                Logger.i(logTag, "generateImageTask onConnectionError e = $e")
                // A connection failure never reaches parsing; it posts code -1 with the localized
                // network-error text.
                imageResult.postValue(NetResult.error(-1, Init.application.getString(R.string.net_error_toast)))
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                responseStr: String?,
                contentLength: Long
            ) {
                Logger.i(logTag, "generateImageTask onConnectionRecieveData str = $responseStr")
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                // ImageGenerateResult inside NetResult rather than plain maps.
                val netResultType = object :
                    TypeToken<NetResult<ImageGenerateResult>>() {}.type

                var netResult: NetResult<ImageGenerateResult>? = null
                try {
                    // Malformed JSON throws here; the catch leaves netResult null, which the check
                    // below turns into an error.
                    netResult = Gson().fromJson(responseStr, netResultType)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // Success needs all three conditions. For example, {"code":0,"data":{}} has no
                // imageList, so it is posted as code -1 with the fallback message. A server msg is
                // kept whenever one is present.
                if (netResult == null || netResult.code != 0 || netResult.data?.imageList == null) {
                    val msg = netResult?.msg ?: Init.application.getString(R.string.net_error_toast)
                    netResult = NetResult.error(-1, msg)
                    imageResult.postValue(netResult)
                } else {
                    imageResult.postValue(netResult)
                }
            }
        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Sends type.value as the text type and inputText as extId; sex and inputText default to null.
     */
    fun generationText(type: TextType, sex: Int? = null, inputText: String? = null) {
        Logger.i(logTag, "generationText type: ${type.name} sex: $sex extId: $inputText")
        val task = CharacterGenerationTextTask(type.value, sex, extId = inputText, listener = object :
            ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                textResult.postValue(NetResult.error(-1, Init.application.getString(R.string.net_error_toast)))
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                responseStr: String?,
                contentLength: Long
            ) {
                val netResultType = object :
                    TypeToken<NetResult<GeneratedText>>() {}.type

                var netResult: NetResult<GeneratedText>? = null
                try {
                    netResult = Gson().fromJson(responseStr, netResultType)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // A missing data object also counts as failure; unlike generateImage, the error
                // keeps netResult?.msg as is, with no localized fallback.
                if (netResult == null || netResult.code != 0 || netResult.data == null) {
                    netResult = NetResult.error(-1, netResult?.msg)
                }
                textResult.postValue(netResult)
            }
        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * YWImageLoader.fetchBitmap returns the bitmap directly, so the whole chain runs inside a
     * ReaderShortTask and not on the calling thread.
     */
    fun loadImageAndUploadCos(url: String) {
        Logger.i(logTag, "loadImageAndUploadCos $url", true)
        ReaderTaskHandler.getInstance().addTask(object : ReaderShortTask() {
            override fun run() {
                super.run()

                // Every call writes to its own temp file name, removed once the upload finishes.
                val saveFilePath = Constant.characterUploadDir + "temp_" + UUID.randomUUID() + ".png"
                Logger.i(logTag, "saveAndUploadCos url = $url", true)
                val bitmap = YWImageLoader.fetchBitmap(Init.applicationContext, url)
                if (bitmap == null) {
                    Logger.w(logTag, "saveAndUploadCos bitmap is null", true)
                    // Each early exit posts null, so an observer waiting on uploadUrl is told the
                    // attempt ended.
                    uploadUrl.postValue(null)
                    return
                }
                // Quality 100 is passed; a false return stops the chain before any upload is
                // queued.
                if (!YWBitmapUtil.saveBitmap(bitmap, saveFilePath, 100)) {
                    Logger.w(logTag, "saveAndUploadCos saveBitmap failed", true)
                    uploadUrl.postValue(null)
                    return
                }
                // The width and height come from the decoded bitmap, not from the saved file.
                uploadSelectedImage(ImageItem(saveFilePath, bitmap.width, bitmap.height)) {
                    // The temp file is deleted in the callback on both success and failure, before
                    // the result is posted.
                    File(saveFilePath).delete()
                    if (it != null) {
                        uploadUrl.postValue(YWNetUtil.formatUrl(it))
                    } else {
                        uploadUrl.postValue(null)
                    }
                }
            }
        })
    }

    /**
     * Returns a fresh LiveData for each call, so parallel queries never overwrite each other; the
     * caller must observe the returned object.
     */
    fun queryImagePropInfo(characterId: String?, page: Int): MutableLiveData<NetResult<List<ImagePropWrapper>?>> {
        val result = MutableLiveData<NetResult<List<ImagePropWrapper>?>>()
        val task: ReaderNetTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.error(-1, Init.application.getString(R.string.net_error_toast)))
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                responseStr: String?,
                contentLength: Long
            ) {
                val netResultType = object : TypeToken<NetResult<List<ImagePropWrapper>?>>() {}.type
                var netResult: NetResult<List<ImagePropWrapper>?>? = null
                try {
                    netResult = Gson().fromJson(responseStr, netResultType)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // Only the code is checked here, so a success with a null list is passed through
                // as success.
                if (netResult == null || netResult.code != 0) {
                    val msg = netResult?.msg ?: Init.application.getString(R.string.net_error_toast)
                    netResult = NetResult.error(-1, msg)
                }
                result.postValue(netResult)
            }
        })
        // A null characterId is sent as an empty value, and page goes out as the type parameter.
        // For example, characterId "42" and page 1 give "?characterId=42&type=1".
        task.setUrl(VCServerUrl.avatarCardInfoUrl + "?characterId=${characterId ?: ""}&type=$page")
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }

    /**
     * Uploads a single image and reports the first returned imgurl, or null when there is no
     * image, the path is empty, the upload fails or the response list is empty.
     */
    fun uploadSelectedImage(selectedImage: ImageItem?, invoke: (String?) -> Unit) {
        Logger.i(logTag, "uploadImageGenerateImage selectedImage = $selectedImage", true)
        // This check returns null synchronously, before any task is queued.
        if (selectedImage == null || selectedImage.path.isNullOrEmpty()) {
            invoke.invoke(null)
            return
        }
        val uploadTask = UploadPicTask(
            listOf(selectedImage),
            "virtual_character_image",
            VCServerUrl.uploadUrlListUrl,
            object : UploadPicTask.UploadImgCallback {
                override fun onFailure(e: Exception?) {
                    Logger.w(logTag, "uploadImages failed ${e?.message}", true)
                    invoke.invoke(null)
                }

                override fun onSuccess(imgUrlJsonArray: String?) {
                    Logger.i(logTag, "uploadImages image url = $imgUrlJsonArray", true)
                    val images = GSONUtil.fromJsonList(imgUrlJsonArray, UploadedImage::class.java)
                    // getOrNull(0) returns null on an empty response list instead of throwing, and
                    // any entries after the first are ignored.
                    val img = images.getOrNull(0)
                    invoke.invoke(img?.imgurl)
                }
            }
        )
        ReaderTaskHandler.getInstance().addTask(uploadTask)
    }
}

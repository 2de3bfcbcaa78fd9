package com.qq.reader.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieImageAsset
import com.hzy.lib7z.IExtractCallback
import com.hzy.lib7z.Z7Extractor
import com.qq.reader.common.config.CommonConfig
import com.qq.reader.component.logger.Logger
import com.ixlefen.baseutil.YWFileUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

class ResourceFrom7ZUtil {
    companion object {

        /**
         * basePath is set by unzipLottie7Z; the loaders return false while it is empty.
         * unzipRetryCount is only incremented here, so it counts every attempt in the process.
         */
        var basePath = ""
        var unzipRetryCount = 0

        // Extracts the bundled 7z archive into path unless it was already extracted
        @JvmStatic
        fun unzipLottie7Z(context: Context, path: String) {
            basePath = path
            // Plain string concatenation, so path must end with a separator. A missing lottie
            // folder forces a re-extract even if the stored version says 1.
            val lottieFile = File(path + "lottie/")
            if (!lottieFile.exists()) {
                CommonConfig.setAssetVersion(0)
            }
            // Version 1 is written only in onSucceed, so any other value means a fresh extraction.
            if (CommonConfig.getAssetVersion() != 1) {
                unzipRetryCount++
                clearFiles()
                try {
                    Z7Extractor.extractAsset(context.assets, "asset7z.7z", path, object : IExtractCallback {
                        private var startTime: Long = 0
                        override fun onStart() {
                            startTime = System.currentTimeMillis()
                            Logger.i("Resource_7z", "Extract start")
                        }

                        override fun onGetFileNum(fileNum: Int) {
                            Logger.i("Resource_7z", "Extract GetFileNum at $fileNum")
                        }

                        override fun onProgress(fileName: String?, size: Long) {
                        }

                        override fun onError(errorCode: Int, message: String?) {
                            Logger.e("Resource_7z", "Extract error code  $errorCode  message \uff1a$message")
                            clearFiles()
                            CommonConfig.setAssetVersion(0)
                            // retry while fewer than 4 attempts were made
                            if (unzipRetryCount < 4) {
                                unzipLottie7Z(context, path)
                            }
                        }

                        override fun onSucceed() {
                            CommonConfig.setAssetVersion(1)
                            Logger.i("Resource_7z", "Extract success cost ${System.currentTimeMillis() - startTime}", true)
                        }

                    })
                } catch (e: Exception) {
                    // A thrown exception clears files but does not retry; the version is not set
                    // to 1, so the next call extracts again.
                    clearFiles()
                    Logger.e("Resource_7z", "unzip file error at ${e.localizedMessage}")
                }
            }

        }

        private fun resetConfig() {
            CommonConfig.SwipeRefresh.setLottieJson(null)
            CommonConfig.ProgressBar.setLottieJson(null)
        }

        /**
         * Deletion errors are only logged, and resetConfig runs either way.
         */
        fun clearFiles() {
            try {
                val baseDir = File(basePath)
                YWFileUtil.deleteFile(baseDir)
                Logger.i("Resource_7z", "clear file finish ")
            } catch (e: Exception) {
                Logger.e("Resource_7z", "clear file error at ${e.localizedMessage}")
            }
            resetConfig()
        }

        fun loadAnimation(lottieAnimationView: LottieAnimationView, lottieName: String?): Boolean {
            return loadAnimationFromPaths(lottieAnimationView, "", lottieName)
        }

        fun loadAnimationFromPaths(lottieAnimationView: LottieAnimationView, imagesPath: String?, lottiePath: String?): Boolean {
            if (TextUtils.isEmpty(basePath)) {
                return false
            }
            try {
                // The images folder is optional; when one is given but missing, loading fails
                // before the JSON is read.
                if (!TextUtils.isEmpty(imagesPath)) {
                    val folderFile = File(basePath + imagesPath)
                    if (!folderFile.exists()) {
                        return false
                    }
                    val folderPath = folderFile.absolutePath
                    lottieAnimationView.setImageAssetDelegate { lottieImageAsset ->
                        decodeLottieImage(folderPath, lottieImageAsset)
                    }
                }
                val lottieFile = File(basePath + lottiePath)
                if (!lottieFile.exists()) {
                    return false
                }

                // The stream is closed in playComposition once the composition is parsed. Only
                // FileNotFoundException is caught here.
                val linesFis = FileInputStream(lottieFile)
                LottieComposition.Factory.fromInputStream(linesFis) {
                    it?.let { c -> playComposition(lottieAnimationView, linesFis, c) } ?: linesFis.close()
                }
            } catch (e: FileNotFoundException) {
                Logger.e("Resource_7z", "\u52a8\u753b\u8d44\u6e90\u4e0d\u5b58\u5728${e.localizedMessage}")
                return false
            }

            // true means loading started, not that the animation has played.
            return true
        }

        private fun decodeLottieImage(folderPath: String, lottieImageAsset: LottieImageAsset): Bitmap? {
            val opt = BitmapFactory.Options()
            opt.inScaled = true
            var bitmap: Bitmap? = null
            try {
                // A decode failure leaves the bitmap null, which is handed to Lottie as is.
                bitmap = BitmapFactory.decodeFile(folderPath + File.separator + lottieImageAsset.fileName, opt)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return bitmap
        }

        private fun playComposition(lottieAnimationView: LottieAnimationView, linesFis: FileInputStream, composition: LottieComposition) {
            lottieAnimationView.setComposition(composition)
            lottieAnimationView.playAnimation()
            try {
                linesFis.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }
}

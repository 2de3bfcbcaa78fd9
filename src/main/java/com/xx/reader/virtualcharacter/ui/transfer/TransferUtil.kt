/*
 * Packs the logged-in user's per-environment folder under the app's files directory into a zip,
 * reports its size, and later uploads that zip and reports it to the server. getTransferFileSize
 * deletes and rebuilds the zip on an IO task. startTransfer only checks for an existing zip, so it
 * depends on the size step having run first. The upload path runs startTransfer, an IM logout if
 * needed, realStartTransfer (MD5 and upload URL request), uploadFile (HTTP PUT) and then
 * reportToServer, each step starting the next from its own callback. Failures along the way end in
 * listener.onFailed with a code and message.
 */
package com.xx.reader.virtualcharacter.ui.transfer

import android.content.Context
import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qmethod.pandoraex.monitor.NetOkHttpMonitor
import com.tencent.qmethod.pandoraex.monitor.PMZipOutputStream
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.appconfig.Debug
import com.xx.reader.common.upload.bean.TencentUploadParameterV2
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.baseutil.ext.getCode
import com.ixlefen.baseutil.ext.getMsg
import com.ixlefen.baseutil.ext.jsonToObject
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object TransferUtil {

    /**
     * Holds the most recent upload call made by uploadFile; each new upload replaces it.
     */
    private var currentCall: Call? = null

    /**
     * Recursively writes every regular file under folder into zos, naming each entry
     * parentPath/child so nested folders keep their relative path; for example, b.txt in sub under
     * root becomes root/sub/b.txt. A folder that is empty or cannot be listed adds nothing, so
     * empty directories get no entry in the archive.
     */
    private fun addFolderToZip(
        folder: File,
        parentPath: String,
        zos: ZipOutputStream
    ) {
        val files = folder.listFiles()
        if (files == null || files.isEmpty()) return

        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)

        for (file in files) {
            if (file.isDirectory) {
                addFolderToZip(file, parentPath + "/" + file.name, zos)
            } else {
                val fis = FileInputStream(file)
                try {
                    val zipEntry = ZipEntry("$parentPath/${file.name}")
                    zipEntry.time = 0 // 固定条目的修改时间
                    zos.putNextEntry(zipEntry)
                    var length: Int
                    // Copies in 1 KB chunks; the loop ends when read returns -1 at end of file.
                    while (fis.read(buffer).also { length = it } > 0) {
                        zos.write(buffer, 0, length)
                    }
                    zos.closeEntry()
                } finally {
                    fis.close()
                }
            }
        }
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns the digest as lowercase hex, two
     * characters per byte, so the result is 32 characters; a byte of -1 formats as ff.
     */
    @JvmStatic
    private fun getFileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { fis ->
            val buffer = ByteArray(8192)
            var len: Int
            while (fis.read(buffer).also { len = it } != -1) {
                digest.update(buffer, 0, len)
            }
        }
        // 将 MD5 值转换成十六进制字符串
        val md5Bytes = digest.digest()
        val hexString = StringBuilder()
        for (b in md5Bytes) {
            hexString.append(String.format("%02x", b))
        }
        return hexString.toString()
    }

    /**
     * Turns a byte count into a string in the largest unit among Byte, KB, MB, GB and TB whose
     * value is at least 1, rounded half up to two decimals; Byte values are not rounded and keep
     * their Double form. For example, 500.0 gives 500.0Byte, while 1536.0 gives 1536/1024 = 1.5,
     * printed as 1.50KB.
     */
    private fun formatFileSize(fileSize: Double): String {
        val K = 1024.0
        val KFormatSize = fileSize / K

        if (KFormatSize < 1.0) return "${fileSize}Byte"

        val MFormatSize = KFormatSize / K
        if (MFormatSize < 1.0) {
            // The Double goes through its string form so BigDecimal starts from the printed
            // decimal rather than the exact binary value.
            val bd =
                BigDecimal(KFormatSize.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            return bd.toPlainString() + "KB"
        }


        val GFormatSize = MFormatSize / K
        val size: String
        size = if (GFormatSize < 1.0) {
            val bd =
                BigDecimal(MFormatSize.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            bd.toPlainString() + "MB"
        } else {
            val TSize = GFormatSize / K
            if (TSize < 1.0) {
                val bd =
                    BigDecimal(GFormatSize.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                bd.toPlainString() + "GB"
            } else {
                val bd = BigDecimal(TSize).setScale(2, BigDecimal.ROUND_HALF_UP)
                bd.toPlainString() + "TB"
            }
        }
        return size
    }

    /**
     * Runs the size calculation as a ReaderIOTask, so the zipping happens off the caller's thread
     * and the callback is invoked from that task.
     */
    @JvmStatic
    fun getTransferFileSize(callback: CommonCallback<String>) {


        ReaderTaskHandler.getInstance().addTask(ReaderIOTask {
            calculateTransferFileSize(callback)
        })
    }

    /**
     * Rebuilds the zip of the user's folder and reports its formatted size. Not being logged in,
     * or a failed zip, gives onFailed(-1, ...), while a missing folder gives onSuccess with an
     * empty string rather than a failure. The zip left behind is the file realStartTransfer later
     * uploads.
     */
    private fun calculateTransferFileSize(callback: CommonCallback<String>) {
        if (!LoginManager.isLogin()) {
            Logger.i("TransferUtil", "getTransferFileSize: 未登录", true)
            callback.onFailed(-1, "未登录")
            return
        }

        // The app id is picked from the environment type and starts both the folder and the zip
        // name; realStartTransfer repeats the same mapping, so the two must stay in step.
        val appId: String = when (Debug.getEnvType()) {
            1 -> {
                "YOUR_IM_SDK_APP_ID_1"
            }

            2 -> {
                "YOUR_IM_SDK_APP_ID_2"
            }

            3 -> {
                "YOUR_IM_SDK_APP_ID_3"
            }

            else -> {
                ""
            }
        }

        val userId = LoginManager.getLoginUser().userId // 用户的唯一id
        // The user id goes into the path as hex of its bytes, e.g. ab becomes 6162.
        val userIdInHex = stringToBase16(userId)
        val folderPath = Init.context.filesDir.path + File.separator + appId + "_" + userIdInHex
        Logger.i("TransferUtil", "getTransferFileSize: folderPath = $folderPath", true)
        val folder = File(folderPath)
        if (!folder.exists()) {
            callback.onSuccess("")
            return
        }

        val zipFileName = "${appId}_${userIdInHex}.zip"
        val zipFilePath = Init.context.filesDir.path + File.separator + zipFileName
        Logger.i("TransferUtil", "getTransferFileSize: zipFilePath = $zipFilePath", true)


        // Any earlier zip is deleted so the reported size reflects the folder as it is now.
        val zipFile = File(zipFilePath)
        if (zipFile.exists()) {
            zipFile.delete()
        }
        val success = zipFolder(folderPath, zipFilePath)
        if (!success) {
            Logger.i("TransferUtil", "getTransferFileSize: 压缩文件失败", true)
            callback.onFailed(-1, "压缩文件失败")
            return
        }

        // zipFolder has closed its streams by this point, so length() reads the finished archive.
        val formatFileSize = formatFileSize(zipFile.length().toDouble())
        Logger.i("TransferUtil", "getTransferFileSize: formatFileSize = $formatFileSize", true)

        callback.onSuccess(formatFileSize)
    }

    /**
     * Takes the MD5 of the existing zip, then asks the server for an upload URL for zipFileName. A
     * nonzero reply code, unparsable JSON, an empty parameter list or an empty first URL each end
     * in onFailed; otherwise the first URL goes to uploadFile. The MD5 computed here, before the
     * upload, is passed unchanged through to reportToServer.
     */
    @JvmStatic
    private fun realStartTransfer(
        context: Context,
        listener: UpLoadProgressListener
    ) {
        // onStart fires before any check, so a listener sees onStart even when the zip turns out
        // to be missing.
        listener.onStart()
        val appId: String = when (Debug.getEnvType()) {
            1 -> {
                "YOUR_IM_SDK_APP_ID_1"
            }

            2 -> {
                "YOUR_IM_SDK_APP_ID_2"
            }

            3 -> {
                "YOUR_IM_SDK_APP_ID_3"
            }

            else -> {
                ""
            }
        }

        val userId = LoginManager.getLoginUser().userId // 用户的唯一id
        val userIdInHex = stringToBase16(userId)
        val folderPath = context.filesDir.path + File.separator + appId + "_" + userIdInHex
        Logger.i("TransferUtil", "realStartTransfer: folderPath = $folderPath", true)

        val zipFileName = "${appId}_${userIdInHex}.zip"
        val zipFilePath = context.filesDir.path + File.separator + zipFileName
        Logger.i("TransferUtil", "realStartTransfer: zipFilePath = $zipFilePath", true)

        // The zip is not built here; it must already exist from calculateTransferFileSize,
        // otherwise the transfer ends in onFailed(-1).
        val zipFile = File(zipFilePath)
        if (zipFile.exists()) {
            val md5 = getFileMd5(zipFile)
            Logger.i("TransferUtil", "realStartTransfer: md5 = $md5", true)
            val task = GetUploadUrlTask(zipFileName, 2, object : ReaderJSONNetTaskListener {
                override fun onConnectionError(task: ReaderProtocolTask, e: Exception) {
                    Logger.i("TransferUtil", "onConnectionError: $e")
                    listener.onFailed(-1, e.message)
                }

                override fun onConnectionRecieveData(
                    task: ReaderProtocolTask,
                    str: String,
                    resultCode: Long
                ) {
                    Logger.i("TransferUtil", "onConnectionRecieveData: str = $str", true)

                    val code = str.getCode()
                    val msg = str.getMsg()
                    if (code != 0) {
                        Logger.i("TransferUtil", "onConnectionRecieveData: code = $code , msg = $msg", true)
                        listener.onFailed(code, msg)
                        return
                    }

                    val uploadToken = str.jsonToObject(TencentUploadParameterV2::class.java)
                    if (uploadToken == null) {
                        Logger.i("TransferUtil", "onConnectionRecieveData: uploadToken is null", true)
                        listener.onFailed(-1, "uploadToken is null")
                        return
                    }

                    uploadToken.generationToken()

                    val uploadParaList = uploadToken.uploadParaList
                    if (!uploadParaList.isNullOrEmpty()) {
                        // Only the first entry's URL is used; any further entries are ignored.
                        val uploadUrl = uploadParaList[0].uploadUrl
                        Logger.i("TransferUtil", "uploadUrl = $uploadUrl" , true)
                        if (uploadUrl.isNullOrEmpty()){
                            listener.onFailed(-1, "uploadUrl is null")
                            return
                        }
                        uploadFile(md5, uploadUrl, zipFileName, zipFilePath, listener)
                    } else {
                        Logger.i("TransferUtil", "onConnectionRecieveData: uploadParaList is empty", true)
                        listener.onFailed(-1, "uploadParaList is empty")
                    }

                }
            })

            ReaderTaskHandler.getInstance().addTask(task)
        } else {

            Logger.i("TransferUtil", "realStartTransfer: 压缩文件不存在", true)
            listener.onFailed(-1, "压缩文件不存在")
        }

    }

    /**
     * Final step after a successful PUT: sends the file name, the MD5 taken before the upload and
     * the zip's current byte length. It calls onSucceed only when the reply code is 0; any other
     * code, or a connection error, becomes onFailed.
     */
    private fun reportToServer(
        md5: String,
        fileName: String,
        zipFilePath: String,
        listener: UpLoadProgressListener
    ) {

        val length = File(zipFilePath).length()
        Logger.i("TransferUtil", "reportToServer: md5 = $md5 , fileSize = $length", true)
        val task = UploadCosUrlToServerTask(fileName, md5, length, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask, e: Exception) {
                Logger.i("TransferUtil", "onConnectionError: $e", true)
                listener.onFailed(-1, e.message)
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask,
                str: String,
                resultCode: Long
            ) {
                val code = str.getCode()
                val msg = str.getMsg()
                if (code == 0) {
                    listener.onSucceed()
                    Logger.i("TransferUtil", "reportToServer: str = $str", true)

                } else {

                    Logger.i("TransferUtil", "reportToServer: code = $code , msg = $msg", true)
                    listener.onFailed(code, msg.toString())
                }

            }
        })

        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Hex-encodes the string's bytes in the platform default charset (UTF-8 on Android), two
     * lowercase digits per byte, so a non-ASCII character yields more than two digits.
     */
    @JvmStatic
    fun stringToBase16(input: String): String {
        return input.toByteArray().joinToString("") { "%02x".format(it) }
    }


    /**
     * PUTs the zip as application/zip to uploadUrl through a client built from a monitored OkHttp
     * builder, with the body wrapped in ProgressRequestBody together with the listener. Callbacks
     * arrive on OkHttp's dispatcher thread: an IOException gives onFailed(-1), a non-2xx status
     * gives onFailed with the HTTP code, and a 2xx status moves on to reportToServer.
     */
    private fun uploadFile(
        md5: String,
        uploadUrl: String,
        zipFileName: String,
        zipFilePath: String,
        listener: UpLoadProgressListener
    ) {
        val client = NetOkHttpMonitor.inspectOkHttp(OkHttpClient.Builder())
        val loginBuilder = Request.Builder()
        val fileRequest = RequestBody.create("application/zip".toMediaTypeOrNull(), File(zipFilePath))
        val requestBody = ProgressRequestBody(fileRequest, listener)
        loginBuilder.url(uploadUrl).put(requestBody)
        currentCall = client.newCall(loginBuilder.build())
        currentCall?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.i("TransferUtil", "onFailure: $e" , true)
                listener.onFailed(-1, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is never read, so the response is closed at once; its code and message
                // stay available afterwards.
                response.close()
                Logger.i("TransferUtil", "onResponse: response = $response" , true)
                if (!response.isSuccessful) {
                    listener.onFailed(response.code, response.message)
                    return
                }
                reportToServer(md5, zipFileName, zipFilePath, listener)

            }
        })

    }

    /**
     * Zips the folder at folderPath into zipFilePath, replacing any file there, with the folder's
     * own name as the root of every entry. Any IOException, including one from a file that cannot
     * be opened part-way through, makes it return false.
     */
    @JvmStatic
    private fun zipFolder(folderPath: String, zipFilePath: String): Boolean {
        val start = System.currentTimeMillis()
        try {
            val fos = FileOutputStream(zipFilePath)
            fos.use {
                val zos = PMZipOutputStream(fos)
                // Closing the zip stream at the end of use writes the central directory. Only
                // after that is the file complete and its length meaningful.
                zos.use {
                    val sourceFolder = File(folderPath)
                    val parentPath = sourceFolder.name
                    addFolderToZip(sourceFolder, parentPath, zos)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        // The elapsed time is logged only when zipping succeeds.
        Logger.i("TransferUtil", "end 耗时 ${System.currentTimeMillis() - start}")
        return true
    }

    /**
     * Formats cur/total in one unit chosen by the total alone, so cur is shown in the total's unit
     * even when it is much smaller. For example, cur 512000 and total 2097152 give totalMB 2.0, so
     * the MB branch yields 0.49/2.00MB (512000/1048576 = 0.488..., rounded half up). A total under
     * 1024 prints both raw Doubles with Byte.
     */
    fun formatFileSizeProgress(curFileSize: Double,totalFileSize: Double): String {
        val K = 1024.0

        val curFileSizeKB = curFileSize / K
        val totalFileSizeKB = totalFileSize / K
        if (totalFileSizeKB < 1.0) return "${curFileSize}/${totalFileSize}Byte"

        val curFileSizeMB = curFileSizeKB / K
        val totalFileSizeMB = totalFileSizeKB / K

        if (totalFileSizeMB < 1.0) {
            val curFileSizeKBBd =
                BigDecimal(curFileSizeKB.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            val totalFileSizeKBBd =
                BigDecimal(totalFileSizeKB.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            return curFileSizeKBBd.toPlainString() + "/" + totalFileSizeKBBd.toPlainString() + "KB"
        }


        val curFileSizeGB = curFileSizeMB / K
        val totalFileSizeGB = totalFileSizeMB / K
        return if (totalFileSizeGB < 1.0) {
            val curFileSizeMBBd =
                BigDecimal(curFileSizeMB.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            val totalFileSizeMBBd =
                BigDecimal(totalFileSizeMB.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            curFileSizeMBBd.toPlainString() + "/" + totalFileSizeMBBd.toPlainString() + "MB"
        } else {
            val curFileSizeTB = curFileSizeGB / K
            val totalFileSizeTB = totalFileSizeGB / K

            if (totalFileSizeTB < 1.0) {
                val curFileSizeGBBd =
                    BigDecimal(curFileSizeGB.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                val totalFileSizeGBBd =
                    BigDecimal(totalFileSizeGB.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                curFileSizeGBBd.toPlainString() + "/" + totalFileSizeGBBd.toPlainString() + "GB"
            } else {
                val curFileSizeTBBd = BigDecimal(curFileSizeTB).setScale(2, BigDecimal.ROUND_HALF_UP)
                val totalFileSizeTBBd = BigDecimal(totalFileSizeTB).setScale(2, BigDecimal.ROUND_HALF_UP)
                curFileSizeTBBd.toPlainString() + "/" + totalFileSizeTBBd.toPlainString() + "TB"
            }
        }
    }

    /**
     * Entry point for the upload. Not being logged in to the app gives onFailed(-3), a code
     * distinct from the -1 used elsewhere. If the IM SDK has a logged-in user, that user is logged
     * out first and the transfer starts only from the logout's onSuccess; a failed logout stops it
     * with onFailed(-1).
     */
    fun startTransfer(
        context: Context,
        upLoadProgressListener: UpLoadProgressListener
    ) {
        if (!LoginManager.isLogin()) {
            Logger.i("TransferUtil", "startTransfer: 未登录" , true)
            upLoadProgressListener.onFailed(-3, "未登录")
            return
        }

        if (TUILogin.isUserLogined()) {
            TUILogin.logout(object : TUICallback() {
                override fun onSuccess() {
                    realStartTransfer(context, upLoadProgressListener)
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    Logger.i("TransferUtil", "IM SDK 登出失败，errorCode = $errorCode , errorMessage = $errorMessage", true)
                    upLoadProgressListener.onFailed(-1, "IM SDK 登出失败，$errorMessage")
                }
            })
        } else {
            realStartTransfer(context, upLoadProgressListener)
        }
    }
}

/*
 * Supplies the offline voice list for a book id (bid) and installs a chosen voice's package on the
 * device. requestVoices looks in a five-entry in-memory LRU cache first. When the network is
 * reachable it then asks the server, and a successful parse fills both the memory cache and a
 * per-bid JSON file; a JSON file saved earlier is the fallback. newVoiceDownloadTask checks for
 * installed files, then for a zip cached under the voice's md5, and only then downloads, unzips
 * and rechecks. It reports every outcome to the shared listener through ThreadUtil.post.
 */
package com.ixlefen.ting.tts.resouce.offline

import android.content.Context
import android.os.SystemClock
import androidx.annotation.WorkerThread
import androidx.collection.LruCache
import com.qq.reader.wxtts.util.HttpURLConnectionUtils
import com.qq.reader.wxtts.util.TripleDesCipher
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor
import com.ixlefen.dataReporter.utils.NetUtils
import com.ixlefen.reader.framework.utils.FileUtil
import com.ixlefen.reader.framework.utils.ThreadUtil
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.Releasable
import com.ixlefen.ting.tts.eventtracking.EventReporter
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.net.DownloadListener
import com.ixlefen.ting.tts.resouce.OfflineResource
import com.ixlefen.ting.tts.resouce.ResourceDownloadManager
import com.ixlefen.ting.tts.utils.TTSPath
import com.ixlefen.ting.tts.utils.ZipUtils
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceRequestParams
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder

internal object OfflineVoiceLoader : Releasable {

    /**
     * Read only when a posted callback runs, not when it is queued, so replacing or clearing it
     * redirects or drops events still pending; while null, all progress and results are discarded.
     */
    var listener: MultiDownloadListener<OfflineVoiceType>? = null

    /**
     * Keyed by bid; the capacity of 5 counts entries because LruCache's default sizeOf is 1 per
     * entry, so caching a sixth book evicts the least recently used one.
     */
    private val memoryCache = LruCache<String, List<OfflineVoiceType>>(5)

    /** Drops the voice lists kept in memory; they are read again from the file cache or the net. */
    override fun release() {
        memoryCache.evictAll()
    }

    /**
     * Called before and after sorting so the log shows the modification order that eviction uses.
     */
    private fun printFiles(files: Array<File>) {
        files.forEach {
            Logger.debug("OfflineVoiceLoader", "printFile ${it.name} - ${it.lastModified()}")
        }
    }

    @WorkerThread
    private fun loadVoicesFromCache(context: Context?, bid: String?): List<OfflineVoiceType> {
        if (bid == null || context == null) return emptyList()
        val cacheFolderPath = TTSPath.getOfflineExtensionsPath(context) + File.separator + "api"
        if (!FileUtil.fileExists(cacheFolderPath)) return emptyList()
        val filePath = cacheFolderPath + File.separator + "$bid" + ".json"
        Logger.debug("OfflineVoiceLoader", "requestVoiceFromCache file path is $filePath")
        try {
            if (!FileUtil.fileExists(filePath)) {
                Logger.debug("OfflineVoiceLoader", "requestVoiceFromCache file not exist, return empty list")
                return emptyList()
            } else {
                val file = File(filePath)
                // Refreshing the modification time marks this book as recently used, so the
                // oldest-first trimming in saveVoiceToFileCache deletes other files before this
                // one.
                file.setLastModified(System.currentTimeMillis())
                // 读取
                val content = file.readText()
                val jsonObject = JSONObject(content)
                val array = jsonObject.optJSONArray("data")
                if (array.length() <= 0) {
                    Logger.debug("OfflineVoiceLoader", "requestVoiceFromMemoryCache cache list is empty, return empty list")
                    return emptyList()
                }
                val newList = mutableListOf<OfflineVoiceType>()
                val size = array.length()
                for (i in 0 until size) {
                    val voiceItem = array.optJSONObject(i)
                    val type = voiceItem.optInt("type")
                    val name = voiceItem.optString("name")
                    // A missing speed falls back to 1.0; optInt gives 0 for a missing type,
                    // charDuration or size.
                    val speed = voiceItem.optDouble("speed", 1.0).toFloat()
                    val charDuration = voiceItem.optInt("charDuration")
                    // Only a platform of exactly 2 is kept; anything else, including a missing
                    // value (0), becomes 1.
                    val platform = if (voiceItem.optInt("platform") == 2) 2 else 1
                    val fileName = voiceItem.optString("fileName")
                    val size0 = voiceItem.optInt("size").toLong()
                    val md5 = voiceItem.optString("md5")
                    val url = voiceItem.optString("url")
                    // The third constructor argument is always an empty string in this parser, as
                    // it is in the network parser.
                    newList.add(
                        OfflineVoiceType(
                            type,
                            name,
                            "",
                            speed,
                            charDuration,
                            platform,
                            fileName,
                            size0,
                            md5,
                            url
                        )
                    )
                }
                Logger.debug("OfflineVoiceLoader", "requestVoiceFromFileCache end, list size is ${newList.size}, return success")
                return newList
            }
        } catch (e: Exception) {
            Logger.debug("OfflineVoiceLoader", "requestVoiceFromFileCache exception, msg is ${e.message}")
        }
        Logger.debug("OfflineVoiceLoader", "requestVoiceFromFileCache end, return empty")
        return emptyList()
    }

    @WorkerThread
    private fun loadVoicesFromNet(context: Context?, bid: String?, cid: String?, params: VoiceRequestParams): List<OfflineVoiceType> {
        try {
            val requestHeaderMap = HashMap<String, String>()
            requestHeaderMap["Accept-Encoding"] = "gzip"
            requestHeaderMap["Content-Type"] = "application/json"
            // The API version header is the literal 5, sent as the string "5".
            requestHeaderMap["apiVersion"] = 5.toString()
            requestHeaderMap["clientVersion"] = params.appVersion ?: ""
            // Pipe characters in the device model become underscores before URL-encoding, so a
            // model "A|B" is sent as "A_B".
            val phoneModel = DeviceInfoMonitor.getModel().replace("\\|".toRegex(), "_")
            requestHeaderMap["phoneModel"] = URLEncoder.encode(phoneModel, "utf-8")
            requestHeaderMap["ttsVersion"] = "1.10.0-xx-12"
            // Channel, device id and token each go through TripleDesCipher.encrypt and then UTF-8
            // URL-encoding, with a null value replaced by an empty string before encryption.
            requestHeaderMap["yk"] = URLEncoder.encode(TripleDesCipher.encrypt(params.channel
                    ?: ""), "utf-8")
            requestHeaderMap["ygd"] = URLEncoder.encode(TripleDesCipher.encrypt(params.deviceId
                    ?: ""), "utf-8")
            requestHeaderMap["ywd"] = URLEncoder.encode(TripleDesCipher.encrypt(params.token
                    ?: ""), "utf-8")
            // 请求离线音色
            val getOfflineVoicesUrl = if (params.debugUrl) {
                "https://test-ttsplatform.example/tts/"
            } else {
                "https://tts.example/"
            } + "voice/getBookOffline?appId=${params.appId}&areaId=${params.userId}&bid=$bid&cid=$cid"
            // bid and cid are placed in the query as they are, so a null value appears there as
            // the text null.
            Logger.debug("OfflineVoiceLoader", "requestVoicesFromNet start, url is $getOfflineVoicesUrl")
            // A null response ends the call with an empty list, and nothing is written to either
            // cache.
            val responseString = HttpURLConnectionUtils.get(getOfflineVoicesUrl, requestHeaderMap)
                    ?: return emptyList()
            val dataArray = JSONObject(responseString).optJSONArray("data")
                    ?: return emptyList()
            Logger.debug("OfflineVoiceLoader", "requestVoicesFromNet end, list size is ${dataArray.length()}")
            val newList = mutableListOf<OfflineVoiceType>()
            val size = dataArray.length()
            for (i in 0 until size) {
                val voiceItem = dataArray.optJSONObject(i)
                val type = voiceItem.optInt("type")
                val name = voiceItem.optString("name")
                val speed = voiceItem.optDouble("speed", 1.0).toFloat()
                val charDuration = voiceItem.optInt("charDuration")
                val platform = if (voiceItem.optInt("platform") == 2) 2 else 1
                val fileName = voiceItem.optString("fileName")
                val size0 = voiceItem.optInt("size").toLong()
                val md5 = voiceItem.optString("md5")
                val url = voiceItem.optString("url")
                newList.add(
                        OfflineVoiceType(
                                type,
                                name,
                                "",
                                speed,
                                charDuration,
                                platform,
                                fileName,
                                size0,
                                md5,
                                url
                        )
                )
            }
            // The memory cache ignores an empty list, while the file cache stores the response
            // text whenever it is non-empty. A response with an empty "data" array therefore still
            // overwrites an earlier file for this bid.
            saveVoiceToMemoryCache(bid, newList)
            val result = saveVoiceToFileCache(context, bid, responseString)
            Logger.debug("OfflineVoiceLoader", "requestVoiceFromCache saveVoiceToCache, result is $result")
            return newList
        } catch (e: Exception) {
            Logger.debug("OfflineVoiceLoader", "requestVoicesFromNet exception, msg is ${e.message}")
        }
        return emptyList()
    }

    /**
     * Writes value to api/<bid>.json and then trims the folder. The returned flag reflects only
     * the write: an exception while trimming is logged, and a result of true already set is kept.
     */
    private fun saveVoiceToFileCache(context: Context?, bid: String?, value: String): Boolean {
        if (context == null || bid == null) return false
        if (value.isEmpty()) return false
        var result = false
        try {
            val cacheFolderPath = TTSPath.getOfflineExtensionsPath(context) + File.separator + "api"
            val success = FileUtil.ensureDirectoryForPath(cacheFolderPath)
            if (!success) return false
            val filePath = cacheFolderPath + File.separator + "$bid" + ".json"
            val file = File(filePath)
            file.setLastModified(System.currentTimeMillis())
            // Writing sets the file's modification time to now, so the new file sorts last and is
            // never among the five deleted below.
            result = FileUtil.writeUtf8Text(file, value)
            Logger.debug("OfflineVoiceLoader", "saveVoiceToFileCache file path is $filePath")
            val files = File(cacheFolderPath).listFiles()
            // Example: with 10 files present after this write, they are sorted oldest first and
            // the first 5 are deleted, leaving 5; with 9 files nothing is deleted.
            if (files.size >= 10) { // 缓存文件达到10个时，删除最久未使用的5个
                printFiles(files)
                files.sortBy { it.lastModified() }
                printFiles(files)
                files.take(5).forEach { f ->
                    FileUtil.deleteFile(f.absolutePath)
                }
            }
        } catch (e: Exception) {
            Logger.debug("OfflineVoiceLoader", "saveVoiceToFileCache exception, msg is ${e.message}")
        }
        return result
    }

    /**
     * Rejecting an empty list means an empty result is never cached, so the next call for that bid
     * goes to the network or file again.
     */
    private fun saveVoiceToMemoryCache(bid: String?, list: List<OfflineVoiceType>?): Boolean {
        if (bid == null) return false
        if (list == null || list.isEmpty()) return false
        memoryCache.put(bid, list)
        return true
    }

    /**
     * Reports whether the voice is installed by running the resource's own checkExists on the
     * directory for its sdkType; a null context gives false.
     */
    fun isVoiceExists(context: Context?, voiceType: OfflineResource): Boolean {
        context ?: return false
        val binDirPath = TTSPath.getTtsDirPath(context, voiceType.sdkType)
        return voiceType.checkExists(binDirPath)
    }

    /**
     * Runs on the caller's thread until the download is handed off. Each early return posts
     * exactly one of onComplete or onError after onStart. Order of checks: installed files, then
     * the cached zip unpacked into the SDK directory, then a download when the network is up.
     */
    fun newVoiceDownloadTask(context: Context?, voiceType: OfflineVoiceType) {
        kotlin.run {
            // onStart is posted before any checks, so the listener learns of the task even when it
            // ends at once.
            ThreadUtil.post {
                listener?.onStart(voiceType)
            }
        }
        val desc = "${voiceType.name} - ${voiceType.fileName} - ${voiceType.md5}"
        if (context == null) {
            // A null context fails with code -1.
            val exception = TTSException(-1, "未知", null, null)
            Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- app is null, return fail")
            ThreadUtil.post {
                listener?.onError(voiceType, exception)
            }
            return
        }
        val offlineSdkPath = TTSPath.getTtsDirPath(context, voiceType.sdkType)
        Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- bin exist, start check ...")
        val binExist = voiceType.checkExists(offlineSdkPath)
        // When checkExists already passes on the SDK directory, nothing is unzipped or downloaded.
        if (binExist) { 
            // 目标文件存在，且MD5校验成功，直接返回下载成功
            Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- bin exist and md5 success, return success")
            ThreadUtil.post {
                listener?.onComplete(voiceType)
            }
            return
        }
        Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- bin exist and md5 failed")
        val cacheFolderPath = TTSPath.getOfflineExtensionsPath(context) + File.separator + "voice"
        // The zip is named after the voice's md5, so a later call for the same voice finds a zip
        // downloaded earlier.
        val filePath = cacheFolderPath + File.separator + voiceType.md5 + ".zip"
        Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- zip path is $filePath")
        val zipExist = FileUtil.fileExists(filePath)
        if (zipExist) {
            // 使用解压校验
            Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- zip exist, start unzip ...")
            try {
                // Unpacking overwrites the SDK directory contents before the recheck. A failed
                // recheck or an exception here falls through to a fresh download, which writes to
                // the same zip name.
                ZipUtils.unzip(filePath, offlineSdkPath)
                if (voiceType.checkExists(offlineSdkPath)) {
                    Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- zip exist and unzip success and md5 success, return success")
                    ThreadUtil.post {
                        listener?.onComplete(voiceType)
                    }
                    return
                } else {
                    Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- zip exist and unzip success and md5 failed")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- zip exist and unzip exception, msg is ${e.message}")
            }
        }
        Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- zip not exist, start download ...")
        // Connectivity is checked only at this point, right before downloading; without a network
        // the task fails with code -10.
        val net = NetUtils.isNetworkAvailable(context)
        if (!net) {
            Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- download and net less, return fail")
            val exception = TTSException(-10, "网络异常", null, null)
            ThreadUtil.post {
                listener?.onError(voiceType, exception)
            }
            return
        }
        Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- download start ...")
        val downloadStartTime = SystemClock.elapsedRealtime()
        // The folder and file name passed here equal filePath, which is how the zip check above
        // finds this download on a later call.
        ResourceDownloadManager().download2(voiceType.downloadUrl, cacheFolderPath, "${voiceType.md5}.zip", object : DownloadListener {
            override fun onProgress(downloaded: Long, total: Long) {
                ThreadUtil.post {
                    listener?.onProgress(voiceType, downloaded, total)
                }
            }

            override fun onError(ttsException: TTSException) {
                // ttsException.data is used as the reported code only when it is an Int; otherwise
                // the fixed fallback value is sent.
                val initCode = (ttsException.data as? Int) ?: 1000000000
                val msg = ttsException.exception?.message ?: ""
                Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- download exception and code is $initCode and msg is $msg, return fail")
                val detail = JSONObject()
                detail.put("error_code", initCode)
                detail.put("md5", voiceType.md5)
                // 耗时统计
                val duration = SystemClock.elapsedRealtime() - downloadStartTime
                // Failure and success report the same event name; failure passes false with
                // error_code and md5 in the detail, while success passes true with only md5.
                EventReporter.reportEventWithParams(
                        "readertts_voice_type_download",
                        "",
                        duration,
                        detail,
                        false,
                        100
                )
                ThreadUtil.post {
                    listener?.onError(voiceType, ttsException)
                }
            }

            override fun onDownloaded(file: File) {
                Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- download success")
                // 耗时统计
                val duration = SystemClock.elapsedRealtime() - downloadStartTime
                val detail = JSONObject()
                detail.put("md5", voiceType.md5)
                EventReporter.reportEventWithParams(
                        "readertts_voice_type_download",
                        "",
                        duration,
                        detail,
                        true,
                        100
                )
                try {
                    val zipFilePath = file.absolutePath
                    // The downloaded zip is unpacked into the same SDK directory that checkExists
                    // inspects. A failed check after unzipping posts code -19, and an unzip
                    // exception posts code -20 carrying the cause.
                    ZipUtils.unzip(zipFilePath, offlineSdkPath)
                    if (voiceType.checkExists(offlineSdkPath)) {
                        Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- download success and unzip success and md5 success, return success")
                        ThreadUtil.post {
                            listener?.onComplete(voiceType)
                        }
                    } else {
                        Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- download success and unzip success and md5 failed, return fail")
                        val exception = TTSException(-19, "MD5校验未通过", null, null)
                        ThreadUtil.post {
                            listener?.onError(voiceType, exception)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.debug("OfflineVoiceLoader", "newVoiceDownloadTask -「$desc」- download success and unzip exception and msg is ${e.message}, return fail")
                    val exception = TTSException(-20, "ZIP解压异常", e, null)
                    ThreadUtil.post {
                        listener?.onError(voiceType, exception)
                    }
                }
            }
        })
    }

    // 请求离线音色列表（同步）
    @WorkerThread
    fun requestVoices(
            context: Context?,
            bid: String?,
            cid: String?,
            params: VoiceRequestParams
    ): List<OfflineVoiceType> {
        // Lookup order: memory cache first, then the network when available, then the file cache.
        // Example: if the server errors while online, the list saved by an earlier successful
        // request is returned from disk.
        if (bid != null) {
            val memory = memoryCache[bid]
            if (memory != null && memory.isNotEmpty()) { // 内存有
                Logger.debug("OfflineVoiceLoader", "requestVoiceFromMemoryCache end, list size is ${memory.size}, return success")
                return memory
            }
        }
        // Any empty network result, whether from a failure or an empty "data" array, falls back to
        // the file cache. An empty list is returned only when both sources yield nothing.
        val net = if (NetUtils.isNetworkAvailable(context)) {  // 网络可用
            // 从网络请求离线音色
            var loadVoicesFromNet = loadVoicesFromNet(context, bid, cid, params)
            if (loadVoicesFromNet.isEmpty()) { // 可能网络异常
                loadVoicesFromNet = loadVoicesFromCache(context, bid)
            }
            loadVoicesFromNet
        } else {
            loadVoicesFromCache(context, bid)
        }
        return net
    }
}

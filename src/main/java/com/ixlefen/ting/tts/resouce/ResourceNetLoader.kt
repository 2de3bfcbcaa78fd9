/*
 * Downloads a list of offline resources as zip archives, unpacks each one into its SDK's TTS
 * directory, and reports one combined result. loadResources returns success at once for an empty
 * list. Otherwise it passes the list to downloadResources, wrapped in a listener that also accepts
 * a null caller listener. downloadResources starts one download per resource, and all of those
 * callbacks share the success and failure counters and a progress map keyed by file name. Each
 * finished or failed file sends a tracking event and then calls checkDownloadResult, which settles
 * the outcome once the counters cover every file.
 */
package com.ixlefen.ting.tts.resouce

import android.content.Context
import android.os.SystemClock
import com.ixlefen.reader.framework.utils.FileUtil
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.eventtracking.EventReporter
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.net.DownloadListener
import com.ixlefen.ting.tts.utils.TTSPath
import com.ixlefen.ting.tts.utils.ZipUtils
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 支持对资源的下载。
 */
class ResourceNetLoader : ResourceLoader {
    companion object {
        private const val TAG = "ResourceNetLoader"
    }

    /**
     * The single download manager used for every resource this loader fetches.
     */
    private val downloadManager = ResourceDownloadManager()

    /**
     * Does nothing until succeeded plus failed reaches count. It then reports success only if
     * every resource succeeded, and otherwise reports error code -5. Example: with count 3, the
     * values 2 and 1 give 3 ≥ 3 but 2 < 3, so onError is called. The values 2 and 0 keep waiting.
     */
    private fun checkDownloadResult(
        succeedCount: Int,
        failedCount: Int,
        count: Int,
        listener: ResourceLoadListener
    ) {
        Logger.debug(TAG, "check() succeedCount:${succeedCount} failedCount:${failedCount} count:${count}")
        if (succeedCount + failedCount >= count) {
            if (succeedCount >= count) {
                listener.onSuccess()
            } else {
                listener.onError(TTSException(-5, "资源下载失败", null))
            }
        }
    }

    /**
     * 下载资源。
     */
    private fun downloadResources(
        context: Context,
        resources: List<OfflineResource>,
        listener: ResourceLoadListener
    ) {
        val count = resources.size
        // Each callback increments only its own counter, reads the other one, and passes both
        // values to checkDownloadResult.
        val succeedCount = AtomicInteger(0)
        val failedCount = AtomicInteger(0)
        // Holds the latest downloaded byte count per fileName. Resources that share a fileName
        // also share one entry, so the later one overwrites the earlier.
        val downloadingProgress = ConcurrentHashMap<String, Long>()
        var totalFileLength: Long = 0
        // There is one start time for the whole batch, so each event's duration is measured from
        // the start of all downloads, not from that file's own start.
        val startTime = SystemClock.elapsedRealtime()
        for (resource in resources) {
            val fileName = resource.fileName
            val dir = TTSPath.getTtsDirPath(context, resource.sdkType)
            // Seeded with 0 so that every file is counted in the progress sum before its first
            // progress callback.
            downloadingProgress[fileName] = 0L
            totalFileLength += resource.fileLength
            // The resource type selects the tracking event name, and any other type gets an empty
            // name.
            val eventName = when (resource.resourceType) {
                ResourceType.FOUNDATION_PACKAGE -> "readertts_foundation_package_download"
                ResourceType.VOICE_TYPE -> "readertts_voice_type_download"
                ResourceType.SDK_SO -> "readertts_sdk_so_download"
                else -> ""
            }
            // The archive is saved as fileName plus ".zip" in the same directory it is later
            // unpacked into.
            downloadManager.download2(
                resource.downloadUrl,
                dir, "${fileName}.zip", object : DownloadListener {
                    override fun onProgress(downloaded: Long, total: Long) {
                        Logger.debug(TAG, "download fileName:${fileName},onDownloading progress:${downloaded.toFloat() / total}")
                        downloadingProgress[fileName] = downloaded
                        listener.onProgress(
                            sumDownloadedLengths(downloadingProgress),
                            totalFileLength
                        )
                    }

                    override fun onError(e: TTSException) {
                        Logger.debug(TAG, "download fileName:${fileName},onDownloadFailure e:${e}")
                        val resProperty = JSONObject()
                        // The reported error code is the exception's data when that is an Int, and
                        // the fixed value 1000000000 otherwise.
                        val errorCode = e.data
                        if (errorCode is Int) {
                            resProperty.put("error_code", errorCode)
                        } else {
                            resProperty.put("error_code", 1000000000)
                        }
                        resProperty.put("md5", resource.md5)
                        val duration: Long = SystemClock.elapsedRealtime() - startTime
                        EventReporter.reportEventWithParams(
                            eventName, "", duration, resProperty, false, 100
                        )
                        checkDownloadResult(succeedCount.get(), failedCount.addAndGet(1), count, listener)
                    }

                    override fun onDownloaded(file: File) {
                        Logger.debug(TAG, "download fileName:${fileName},onDownloadSuccess fileLength:${file.length()}")
                        val duration: Long = SystemClock.elapsedRealtime() - startTime
                        val resProperty = JSONObject()
                        resProperty.put("md5", resource.md5)
                        EventReporter.reportEventWithParams(
                            eventName, "", duration, resProperty, true, 100
                        )
                        // A file counts as a success only if both the unzip and the archive
                        // deletion throw nothing. Any exception counts it as failed, even though
                        // its tracking event was already sent as a success.
                        try {
                            ZipUtils.unzip(file.absolutePath, dir)
                            FileUtil.deleteFile(file.absolutePath)
                            checkDownloadResult(succeedCount.addAndGet(1), failedCount.get(), count, listener)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            checkDownloadResult(succeedCount.get(), failedCount.addAndGet(1), count, listener)
                        }
                    }
                })
        }
    }

    /**
     * 计算总的已下载的文件大小
     *
     * @param downloadedLengthMap map
     * @return 总大小
     */
    private fun sumDownloadedLengths(downloadedLengthMap: Map<String, Long>): Long {
        // Adds up the latest byte counts of all files. For example, entries of 300 and 200 give
        // 500.
        var sumLength: Long = 0
        for ((_, value) in downloadedLengthMap) {
            sumLength += value
        }
        return sumLength
    }

    /**
     * An empty list triggers onSuccess straight away, with no download or progress callbacks. When
     * listener is null, every result and progress update is dropped.
     */
    override fun loadResources(context: Context, offlineResources: List<OfflineResource>, listener: ResourceLoadListener?) {
        if (offlineResources.isEmpty()) {
            listener?.onSuccess()
        } else {
            Logger.debug(TAG, "load() offlineResources.size:${offlineResources.size}")
            downloadResources(context, offlineResources, object : ResourceLoadListener {
                override fun onSuccess() {
                    listener?.onSuccess()
                }

                override fun onError(exception: TTSException) {
                    listener?.onError(exception)
                }

                override fun onProgress(downloaded: Long, total: Long) {
                    listener?.onProgress(downloaded, total)
                }
            })
        }
    }

    /**
     * Delegates to the resource's own checkExists using the given directory.
     */
    override fun isResourceExists(fileDir: String, offlineResource: OfflineResource): Boolean {
        return offlineResource.checkExists(fileDir)
    }
}

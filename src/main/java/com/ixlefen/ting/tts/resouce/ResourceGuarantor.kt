/*
 * Works out which built-in offline TTS resources are missing on disk, downloads them through a
 * ResourceLoader, and reports the result to listeners. It also answers blocking queries about
 * missing resources and usable offline voice types. prepareResources runs on TTSScope.main: it
 * collects resources, checks which files exist on the IO dispatcher, checks the network, then
 * starts the loader, whose callbacks switch back to main to notify listeners. The shared
 * builtInResLoadState queues later callers while an attempt is in flight. Queued listeners are
 * cleared after each finished attempt.
 */
package com.ixlefen.ting.tts.resouce

import android.content.Context
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.ixlefen.reader.framework.coroutines.YWReaderDispatchers
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.coroutine.TTSScope
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.resouce.collector.BuiltInOfflineResourcesCollector
import com.ixlefen.ting.tts.resouce.collector.OfflineResourcesCollector
import com.ixlefen.ting.tts.resouce.offline.OfflineVoiceLoader
import com.ixlefen.ting.tts.utils.TTSPath
import com.ixlefen.ting.tts.utils.network.INetworkInspector
import com.ixlefen.ting.tts.utils.network.NetworkInspector
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceRequestParams
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every collaborator has a default, so tests can pass fakes for the network check, the loader and
 * the collector.
 */
class ResourceGuarantor constructor(
    private val networkInspector: INetworkInspector = NetworkInspector(),
    private val builtInResourceLoader: ResourceLoader = ResourceNetLoader(),
    private val buildInResourceCollector: OfflineResourcesCollector = BuiltInOfflineResourcesCollector()
) {
    /**
     * Holds the listeners of callers who arrived while an attempt was already running. The
     * listener of the call that starts an attempt is never added here; it is called directly.
     */
    private val resourceLoadListeners = mutableListOf<ResourceLoadListener>()

    /**
     * 0 means not yet started, 1 means a check or download is in flight, and 2 means the last attempt
     * finished, whether it succeeded or failed. It is volatile because the loader callbacks write
     * it, possibly off the main thread. State 2 does not block a later call from collecting and
     * downloading again.
     */
    @Volatile
    private var builtInResLoadState = 0

    //清除监听
    private fun clearResourceLoadListeners() {
        // Runs after each final notification, so a queued listener gets one onSuccess or onError
        // and is then forgotten.
        resourceLoadListeners.clear()
    }

    /**
     * Keeps the resources for which the loader reports no file under ttsPath, in input order. For
     * example, three resources with one file present give a list of two. Empty input gives an
     * empty list.
     */
    private fun collectMissingResources(
        ttsPath: String,
        resources: List<OfflineResource>
    ): List<OfflineResource> {
        val need = ArrayList<OfflineResource>()
        if (resources.isNotEmpty()) {
            resources.forEach { offlineResource ->
                if (!builtInResourceLoader.isResourceExists(ttsPath, offlineResource)) {
                    need.add(offlineResource)
                    Logger.debug(
                        "ResourceGuarantor",
                        "sdkType:" + offlineResource.sdkType + ",fileName:" + offlineResource.fileName + ",need download!"
                    )
                } else {
                    Logger.debug(
                        "ResourceGuarantor",
                        "offlineResource sdkType:" + offlineResource.sdkType + ",fileName:" + offlineResource.fileName + ",,fileExists!"
                    )
                }
            }
        }
        return need
    }

    /**
     * For each SDK entry, resolves that SDK's TTS directory and then checks its foundation
     * packages, so libraries and voice types in that order. The results are concatenated across
     * SDKs. Voice types can be added here because OfflineVoiceType must be an OfflineResource.
     */
    private fun collectOfflineResources(
        context: Context,
        resources: List<SDKOfflineResource>
    ): List<OfflineResource> {
        val needDownloadList = ArrayList<OfflineResource>()
        resources.forEach { it ->
            val ttsPath = TTSPath.getTtsDirPath(context, it.sdkType)

            needDownloadList.addAll(collectMissingResources(ttsPath, it.foundationPackages))
            needDownloadList.addAll(collectMissingResources(ttsPath, it.sdkSoList))
            needDownloadList.addAll(collectMissingResources(ttsPath, it.offlineVoiceTypes))
        }

        return needDownloadList
    }

    //主线程调用
    @MainThread
    private fun notifyResourceLoadFailure(exception: TTSException) {
        // Reaches only queued listeners; callers notify their own listener before this.
        Logger.debug("ResourceGuarantor", "notifyResourceLoadFailure resourceLoadListeners.size:" + resourceLoadListeners.size)
        if (resourceLoadListeners.isNotEmpty()) {
            val listeners = resourceLoadListeners.iterator()
            while (listeners.hasNext()) {
                listeners.next().onError(exception)
            }
        }
    }

    //主线程调用
    @MainThread
    private fun notifyResourceLoadSuccess() {
        Logger.debug("ResourceGuarantor", "notifyResourceLoadSuccess resourceLoadListeners.size:" + resourceLoadListeners.size)
        if (resourceLoadListeners.isNotEmpty()) {
            val ls = resourceLoadListeners.iterator()
            while (ls.hasNext()) {
                ls.next().onSuccess()
            }
        }
    }

    //主线程调用
    @MainThread
    private fun notifyResourceLoading(cur: Long, total: Long) {
        Logger.debug("ResourceGuarantor", "notifyResourceLoading resourceLoadListeners.size:" + resourceLoadListeners.size)
        if (resourceLoadListeners.isNotEmpty()) {
            val ls = resourceLoadListeners.iterator()
            while (ls.hasNext()) {
                ls.next().onProgress(cur, total)
            }
        }
    }

    /**
     * Null is ignored. Duplicates are not filtered, so a listener added twice is called twice.
     */
    private fun addResourceLoadListener(listener: ResourceLoadListener?) {
        if (listener != null) {
            resourceLoadListeners.add(listener)
        }
    }

    /**
     * Blocking query that runs the same collection and existence checks as prepareResources, then
     * asks OfflineVoiceLoader for requested voices.
     */
    @WorkerThread
    fun getOfflineVoiceTypes(
        context: Context,
        bid: String,
        chapterID: Long,
        params: VoiceRequestParams
    ): List<OfflineVoiceType> {

        val builtInResources = buildInResourceCollector.collect()
        if (builtInResources.isEmpty()) return emptyList()

        val needDownloadList = collectOfflineResources(context, builtInResources)

        // A missing resource of resourceType 2 does not block the result; a missing resource of
        // any other type makes the method return no voices.
        val hasNeedDownloadVoice = needDownloadList
            .any { offline ->
                offline.resourceType != 2
            }
        //如果需要下线任一资源,直接退出,不返回任何声音
        if (hasNeedDownloadVoice) return emptyList()

        //拉取音色指定音色信息
        val acceptVoices = OfflineVoiceLoader.requestVoices(
            context,
            bid,
            chapterID.toString(),
            params
        )

        // first() cannot throw here, because an empty collection already returned. Only the first
        // SDK's voice types count as defaults.
        val defaultVoiceTypes = builtInResources.first().offlineVoiceTypes
        //未指定音色,则使用默认音色
        if (acceptVoices.isEmpty()) return defaultVoiceTypes

        //获得默认内置中 适应指定音色的默认音色
        val customDefaultVoices = defaultVoiceTypes.filter { !acceptVoices.contains(it) }

        // mutableSetOf keeps insertion order and drops equal entries. For example, defaults [A, B]
        // and accepted [B, C] give customDefaultVoices [A] and a result of [A, B, C].
        return mutableSetOf<OfflineVoiceType>().apply {
            addAll(customDefaultVoices)
            addAll(acceptVoices)
        }.toList()
    }

    /**
     * Blocking; returns every resource still missing across all built-in SDKs, or an empty list if
     * the collector finds none.
     */
    @WorkerThread
    fun getOfflineResources(context: Context): List<OfflineResource> {
        val builtInResources = buildInResourceCollector.collect()
        return if (builtInResources.isEmpty()) {
            emptyList()
        } else {
            collectOfflineResources(context, builtInResources)
        }
    }

    /**
     * Adds the fileLength values as Long; an empty list gives 0. For example, files of 100, 200
     * and 50 give 350.
     */
    fun calculateTotalFileLength(list: List<OfflineResource>): Long {
        var totalLength = 0L
        if (list.isNotEmpty()) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                totalLength += iterator.next().fileLength
            }
        }
        return totalLength
    }

    /**
     * Entry point that runs on TTSScope.main. It either joins an attempt already running or starts
     * one that ends in exactly one onSuccess or onError for the given listener.
     */
    fun prepareResources(
        context: Context,
        bid: String?,
        params: VoiceRequestParams,
        listener: ResourceLoadListener?
    ) {
        Logger.debug("ResourceGuarantor", "prepareResources")
        TTSScope.main.launch {
            Logger.debug("ResourceGuarantor", "prepareRes builtInResLoadState:" + builtInResLoadState)
            // An attempt is already running, so this caller only queues its listener and waits for
            // that attempt's notifications.
            if (builtInResLoadState == 1) {
                Logger.debug("ResourceGuarantor", "prepareRes builtInResLoadState：$builtInResLoadState add2Listeners")
                addResourceLoadListener(listener)
                return@launch
            }
            // Set before the first suspension, so a call launched while this one waits on IO sees
            // 1 and queues its listener instead of starting a second download.
            builtInResLoadState = 1

            //内置资源
            val builtInResources = buildInResourceCollector.collect()
            // Stays empty when the collector finds nothing, which leads to the no-download success
            // branch.
            var builtInNeedDownloadRes: List<OfflineResource> = mutableListOf()

            if (builtInResources.isNotEmpty()) {
                // The voice request and file-existence checks run on the IO dispatcher while this
                // coroutine stays suspended off the main thread.
                withContext(YWReaderDispatchers.io) {
                    OfflineVoiceLoader.requestVoices(context, bid, null, params)
                    builtInNeedDownloadRes = collectOfflineResources(context, builtInResources)
                }
            }

            val totalLength = calculateTotalFileLength(builtInNeedDownloadRes)
            // Only the caller's listener gets progress through this calculator, which is sized to
            // the summed file lengths.
            val downloadProgress = DownloadProgressCalculator(totalLength)
            Logger.debug("ResourceGuarantor", "totalLength " + downloadProgress.total + " ")
            //需要下载
            if (builtInNeedDownloadRes.isNotEmpty()) {
                //网络不可用,直接回调失败
                if (!networkInspector.isNetworkAvailable(context)) {
                    Logger.debug("ResourceGuarantor", "有需要下载的资源,无网，直接回调失败")
                    val failException = TTSException(
                        -10,
                        "网络异常",
                        null
                    )
                    // State goes to 2 before any callback, so a listener that calls
                    // prepareResources again from onError starts a fresh attempt.
                    builtInResLoadState = 2
                    listener?.onError(failException)
                    //通知其他监听
                    notifyResourceLoadFailure(failException)
                    clearResourceLoadListeners()
                } else {
                    //触发下载
                    Logger.debug("ResourceGuarantor", "触发下载，builtInNeedDownloadRes.size:" + builtInNeedDownloadRes.size)
                    builtInResLoadState = 1

                    // The loader callbacks may come from any thread; each one launches onto the
                    // main dispatcher before touching listeners.
                    builtInResourceLoader.loadResources(
                        context,
                        builtInNeedDownloadRes,
                        object : ResourceLoadListener {
                            override fun onSuccess() {
                                Logger.debug("ResourceGuarantor", "prepareResSync builtInResourceLoader onSuccess")
                                // Written on the callback thread before the main-thread
                                // notification runs.
                                builtInResLoadState = 2
                                TTSScope.main.launch(YWReaderDispatchers.main) {
                                    listener?.onSuccess()
                                    notifyResourceLoadSuccess()
                                    clearResourceLoadListeners()
                                }
                            }

                            override fun onError(exception: TTSException) {
                                Logger.debug("ResourceGuarantor", "prepareResSync builtInResLoader onFailure")
                                builtInResLoadState = 2
                                TTSScope.main.launch(YWReaderDispatchers.main) {
                                    listener?.onError(exception)
                                    notifyResourceLoadFailure(exception)
                                    clearResourceLoadListeners()
                                }
                            }

                            override fun onProgress(cur: Long, total: Long) {
                                Logger.debug("ResourceGuarantor", "prepareResSync builtInResourceLoader onLoading cur:$cur total:$total")
                                TTSScope.main.launch(YWReaderDispatchers.main) {
                                    // The loader's cur is passed into the calculator, and the
                                    // caller's listener receives its downloaded value against the
                                    // computed total.
                                    downloadProgress.setDownloaded(cur)
                                    listener?.onProgress(
                                        downloadProgress.getDownloaded(),
                                        downloadProgress.total
                                    )
                                    // Queued listeners get the loader's raw cur and total, not the
                                    // calculator's values.
                                    notifyResourceLoading(cur, total)
                                }
                            }
                        })
                }
            } else {
                //无需下载,直接返回成功
                builtInResLoadState = 2
                // Nothing is missing, so success is reported at once on main, with no network
                // check and no loader call.
                listener?.onSuccess()
                notifyResourceLoadSuccess()
                clearResourceLoadListeners()
            }
        }
    }

    companion object
}

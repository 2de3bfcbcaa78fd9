/*
 * Downloads a theme's four image files (day and dark reader background, day and dark tool image)
 * into a per-theme folder under Constant.decorationDir. downloadRes builds the target paths,
 * stores them on the ThemeSaveData, and has addDownloadDesc queue a URL and path pair for each
 * file not yet on disk. downloadResources then fetches the queue one file after another on an
 * RxJava io thread and reports the outcome to the listener through the subscriber. A file that is
 * already present is never fetched again.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.theme

import android.annotation.SuppressLint
import com.qq.reader.component.logger.Logger
import com.xx.reader.common.Constant
import com.qq.reader.common.utils.ReaderFileUtils
import com.ixlefen.baseutil.YWFileUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.networking.http.Http
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

object ThemeManager {

    /**
     * Returns without any callback when themeSaveData is null. Otherwise onStart runs on the
     * calling thread, and onResult runs on an io thread, because of observeOn, unless nothing
     * needed downloading, in which case it runs synchronously here.
     */
    @SuppressLint("CheckResult")
    fun downloadRes(themeSaveData:ThemeSaveData?,downloadTaskListener: ThemeDownloadTaskListener?) {
        if (themeSaveData == null) {
            return
        }
        downloadTaskListener?.onStart()
        // For backDressId 12 this gives Constant.decorationDir + "12/dayReader.bg", so the id
        // folder keeps each theme's files apart.
        val dayReaderPath = Constant.decorationDir + themeSaveData.backDressId +"/dayReader.bg"
        val darkReaderPath = Constant.decorationDir + themeSaveData.backDressId +"/darkReader.bg"

        val dayReaderToolPath = Constant.decorationDir + themeSaveData.backDressId +"/dayReaderTool.p"
        val darkReaderToolPath = Constant.decorationDir + themeSaveData.backDressId +"/darkReaderTool.p"

        val tempDownloadResList = ArrayList<DownloadResDesc>()

        val path = ViewBackgroundImagePath()
        path.dayReaderPath = dayReaderPath
        path.darkReaderPath = darkReaderPath
        path.dayReaderToolPath = dayReaderToolPath
        path.darkReaderToolPath = darkReaderToolPath
        // The paths are stored before any download starts, so callers see them even when a
        // download later fails.
        themeSaveData.viewBackgroundImagePath = path

        // isDarkModel picks the dark or day URL, and type 0 picks the reader background while 1
        // picks the tool image.
        addDownloadDesc(themeSaveData,dayReaderPath,tempDownloadResList,false, 0)
        addDownloadDesc(themeSaveData,darkReaderPath,tempDownloadResList,true, 0)
        addDownloadDesc(themeSaveData,dayReaderToolPath,tempDownloadResList,false, 1)
        addDownloadDesc(themeSaveData,darkReaderToolPath,tempDownloadResList,true, 1)

        if (tempDownloadResList.size > 0) {
            val observable = Observable.create<ArrayList<DownloadResDesc>> { p0 ->  downloadResources(tempDownloadResList,p0)}
            observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe( object: Subscriber<ArrayList<DownloadResDesc>>() {
                    override fun onNext(t: ArrayList<DownloadResDesc>?) {
                    }

                    override fun onCompleted() {
                        downloadTaskListener?.onResult(true,themeSaveData)
                    }

                    override fun onError(e: Throwable) {
                        downloadTaskListener?.onResult(false,themeSaveData)
                    }
                })
        } else {
            // Every file already exists locally, so success is reported at once.
            downloadTaskListener?.onResult(true,themeSaveData)
        }
    }

    /**
     * Downloads each entry in order. A bad or failed entry calls onError, but the loop carries on
     * with the remaining entries, and onCompleted is sent only when no entry failed.
     */
    private fun downloadResources(tempDownloadResList: ArrayList<DownloadResDesc>, subscriber: Subscriber<in ArrayList<DownloadResDesc>>?) {
        var inputSteam: InputStream? = null
        var outputStream: BufferedOutputStream? = null
        var tempSaveFile: File? = null
        var saveFile: File? = null
        var onErrorFlag = false
        for (res in tempDownloadResList) {
            try {
                val savePath = res.filePath
                val mUrl =res.url
                tempSaveFile = null
                saveFile = null
                inputSteam = null
                outputStream = null
                // Entries with no path, no URL or a URL that YWNetUtil rejects count as failures.
                // A type other than 0 or 1 leaves the URL null, so that entry also ends up here.
                if (savePath.isNullOrEmpty() || mUrl.isNullOrEmpty() || !YWNetUtil.isValidUrl(mUrl)) {
                    subscriber?.onError(Throwable("download url error"))
                    onErrorFlag = true
                    continue
                }

                saveFile = File(savePath)
                // An existing final file is taken as complete, which holds because of the
                // write-to-temp-then-rename step below.
                if (saveFile.exists()) {
                    YWFileUtil.close(inputSteam)
                    YWFileUtil.close(outputStream)
                    continue
                }
                // Writing to savePath + ".temp" first means an interrupted download never leaves a
                // file at savePath. Any stale temp file from an earlier attempt is removed.
                tempSaveFile = File(savePath+".temp")
                if (tempSaveFile.exists()) {
                    tempSaveFile.delete()
                }

                Logger.d("ThemeManager","downfilePath $savePath mUrl $mUrl")
                var len = 0
                val buffer = ByteArray(20480)
                // A null response body throws here and is handled by the Exception branch, just
                // like a network failure.
                val body = Http.getResponseWithHeaders(mUrl, "GET", null).body!!
                inputSteam = body.byteStream()
                outputStream = null
                ReaderFileUtils.prepareFile(tempSaveFile)
                outputStream = BufferedOutputStream(FileOutputStream(tempSaveFile))

                //按每次读取指定长度，写入文件
                while (inputSteam != null && inputSteam.read(buffer).also { len = it } != -1) {
                    outputStream.write(buffer, 0, len)
                }

                //保存在临时文件，重命名位置文件为下载文件
                tempSaveFile.renameTo(saveFile)

                // If renameTo failed, the temp copy is discarded here and the file is fetched
                // again on the next call.
                YWFileUtil.close(inputSteam)
                YWFileUtil.close(outputStream)
                if (tempSaveFile.exists()) {
                    tempSaveFile.delete()
                }
            } catch (e: Exception) {
                // Any file left at savePath is removed so that the existence check above does not
                // skip it next time.
                if (saveFile != null && saveFile.exists()) {
                    saveFile.delete()
                }
                Logger.e("net", "ReaderDownloadTask get Icon Failed$e")
                YWFileUtil.close(inputSteam)
                YWFileUtil.close(outputStream)
                if (tempSaveFile != null && tempSaveFile.exists()) {
                    tempSaveFile.delete()
                }
                subscriber?.onError(Throwable("download error"))
                onErrorFlag = true
            } catch (e: Throwable) {
                YWFileUtil.close(inputSteam)
                YWFileUtil.close(outputStream)
                if (tempSaveFile != null && tempSaveFile.exists()) {
                    tempSaveFile.delete()
                }
                subscriber?.onError(Throwable("download error"))
                throw e
            }
        }

        // Keeps onCompleted from following an onError that was already sent.
        if (!onErrorFlag) {
            subscriber?.onCompleted()
        }
    }

    /**
     * Adds an entry only when savePath does not exist yet, and returns the same list it was given.
     */
    private fun addDownloadDesc(
        themeSaveData: ThemeSaveData,
        savePath: String,
        tempDownloadResList: ArrayList<DownloadResDesc>,
        isDarkModel: Boolean,
        type: Int
    ): ArrayList<DownloadResDesc> {
        val needDownFile = File(savePath)
        if (!needDownFile.exists()) {
            val resDesc = DownloadResDesc()
            when(type) {
                0 -> { // 壁纸
                    resDesc.url = if (isDarkModel) themeSaveData.viewBackgroundImage?.darkReaderUrl else themeSaveData.viewBackgroundImage?.dayReaderUrl
                }
                1 -> { // 工具
                    resDesc.url = if (isDarkModel) themeSaveData.viewBackgroundImage?.darkReaderToolUrl else themeSaveData.viewBackgroundImage?.dayReaderToolUrl
                }
            }
            resDesc.filePath = savePath
            tempDownloadResList.add(resDesc)
        }

        return tempDownloadResList
    }
}

/*
 * Fetches a PAG animation file into a PagAnim folder under the external cache and reports the
 * outcome through LiveData. download fills one PagDownloadEntity and posts it. It posts at once
 * for a blank url, for a cache folder that cannot be made, or for a file already on disk.
 * Otherwise it posts from the download task's finish callback. The LiveData goes back to the
 * caller before any value arrives.
 */
package com.qq.reader.common.pag

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.qq.reader.common.Init
import com.qq.reader.common.utils.ReaderFileUtils
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListener
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.utils.MD5Utils

import java.io.File

object PagDownloadUtil {
    private val sCacheDir =
        "${Init.applicationContext.externalCacheDir}${File.separator}PagAnim"

    /**
     * 下载PAG动画文件，已存在且不强制刷新时直接返回本地缓存
     */
    @JvmStatic
    fun download(p: PagDownloadParam): LiveData<PagDownloadEntity> {
        val url = p.url
        val entity = PagDownloadEntity()
        entity.url = url
        // LiveData keeps the last posted value, so an observer attached after download returns
        // still receives an entity posted before then.
        val liveData = MutableLiveData<PagDownloadEntity>()
        if (url.isBlank()) {
            entity.isSuccess = false
            entity.errorMsg = "url 为空!"
            liveData.postValue(entity)
            return liveData
        }
        if (!ReaderFileUtils.createDirIfNotExists(File(sCacheDir))) {
            entity.isSuccess = false
            entity.errorMsg = "$sCacheDir 创建失败!"
            liveData.postValue(entity)
            return liveData
        }
        // The file name is MD5Utils.getMD5 of the url, so a later call with the same url looks for
        // the same file and skips the network once it exists.
        val filePath = File(sCacheDir + File.separator + MD5Utils.getMD5(url))
        entity.filePath = filePath.absolutePath
        if (filePath.exists()){
            if (p.forceRefresh){
                filePath.delete()
            }else{
                entity.isSuccess = true
                entity.isFromNet = false
                liveData.postValue(entity)
                return liveData
            }
        }
        val task = ReaderDownloadTask(Init.applicationContext, entity.filePath, url)
        task.setListener(object : ReaderDownloadTaskListener {
            override fun onStart() {

            }

            override fun onFinish(isSuccess: Boolean) {
                // isFromNet becomes true even when isSuccess is false, and errorMsg stays empty on
                // this path.
                entity.isFromNet = true
                entity.isSuccess = isSuccess
                liveData.postValue(entity)

            }
        })
        task.setFailedType(1, 2)
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }


}

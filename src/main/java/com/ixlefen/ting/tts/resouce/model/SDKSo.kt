/*
 * Describes a downloadable native-library package with resourceType 3 and checks whether it is in
 * place. checkExists first requires the fileName folder under dir and a non-empty check list.
 * Listed files that are absent are skipped, and the result is true only when the hash MD5Utils
 * computes over the remaining files equals md5.
 */
package com.ixlefen.ting.tts.resouce.model

import com.ixlefen.ting.tts.resouce.OfflineResource
import com.ixlefen.ting.tts.utils.MD5Utils
import java.io.File

/**
 *需要下载的SDK so库
 */
class SDKSo(private var name: String,
                     override val sdkType: Int,
                     override val fileName: String,
                     override val fileLength: Long,
                     override val md5: String,
                     private val fileCheckList: List<String>,
                     override val downloadUrl: String) : OfflineResource {

    override val resourceType: Int = 3

    override fun checkExists(dir: String): Boolean {
        val targetFile = File(dir, fileName)
        if (targetFile.exists() && !fileCheckList.isNullOrEmpty()) {
            val list = ArrayList<File>()
            fileCheckList.forEach {
                val temp = File(dir, it)
                if (temp.exists()) {
                    list.add(temp)
                }
            }
            return md5 == MD5Utils.getFileListMD5(list)
        }
        return false
    }

}

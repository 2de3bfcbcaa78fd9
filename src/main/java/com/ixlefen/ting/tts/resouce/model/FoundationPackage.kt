/*
 * Describes the downloadable foundation package and checks whether it is already unpacked under a
 * directory. checkExists needs fileName to exist there and needs a non-empty check list. It then
 * hashes the listed files that exist, in list order, with MD5Utils.getFileListMD5, and returns
 * true only when that hash equals md5.
 */
package com.ixlefen.ting.tts.resouce.model

import com.ixlefen.ting.tts.resouce.OfflineResource
import com.ixlefen.ting.tts.utils.MD5Utils
import java.io.File

class FoundationPackage(private var name: String,
                        override val sdkType: Int,//sdk的类型
                        override val fileName: String,
                        override val fileLength: Long,
                        override val md5: String,
                        private val fileCheckList: List<String>,
                        override val downloadUrl: String) : OfflineResource {

    override val resourceType: Int = 1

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

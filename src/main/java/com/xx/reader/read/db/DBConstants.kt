/*
 * Builds the absolute paths of the reader's local database files, each placed directly inside the
 * application's internal files directory.
 */
package com.xx.reader.read.db

import com.qq.reader.common.Init
import java.io.File

/**
 * 数据库配置
 */
class DBConstants {
    companion object {
        val dbDirectory =
            """${Init.application.filesDir.absolutePath}${File.separator}"""
        val remarkDbPath = "${dbDirectory}remark.db"
        val paraEndDbPath = "${dbDirectory}paraEnd.db" // 段评评论本地库
        val interactiveCommentDbPath = "${dbDirectory}interactiveComment.db"
    }
}

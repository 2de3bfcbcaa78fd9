package com.xx.reader.newuser.exclusivepage

import com.ixlefen.component.kvstorage.KVStorage

/**
 * 新用户专属页面配置
 */
object NewUserConfig : KVStorage()

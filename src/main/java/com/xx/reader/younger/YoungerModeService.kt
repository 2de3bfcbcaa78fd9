/*
 * Answers isYoungerMode by delegating to YoungerModeUtil.isYoungerModeOn.
 */
package com.xx.reader.younger

import com.qq.reader.utils.YoungerModeUtil
import com.xx.reader.api.service.IYoungerModeService

object YoungerModeService : IYoungerModeService {
    override fun isYoungerMode(): Boolean {
        return YoungerModeUtil.isYoungerModeOn()
    }
}

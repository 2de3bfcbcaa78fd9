/*
 * Static helper that takes an activity and an optional gift; its body only writes an info log
 * marking the start of the read-page new-user success flow.
 */
package com.qq.reader.module.rookie.dataloader

import android.app.Activity
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.rookie.model.RookieGift
import java.text.SimpleDateFormat

object RookieGiftPayPageUtil {
    private val dateFormat = SimpleDateFormat("yyyyMMdd")

    @JvmStatic
    fun showReadPageNewUserSuccessDialog(activity: Activity, gift: RookieGift?) {
        Logger.i("RookieGiftPayPageUtil", "showReadPageNewUserSuccessDialog | start", true)
    }

}

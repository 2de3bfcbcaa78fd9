/*
 * Keeps a LiveData flag that starts as false. refreshNotificationState sets the flag from
 * NotificationsUtils.b on the application context, and callers get the same mutable instance
 * through the getter.
 */
package com.xx.reader.setting

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.qq.reader.common.utils.NotificationsUtils
import com.xx.reader.ReaderApplication

class PushViewModel: ViewModel() {

    // 通知权限状态
    private val notificationsEnabled = MutableLiveData(false)
    fun getNotificationsEnabled(): MutableLiveData<Boolean> {
        return notificationsEnabled
    }
    fun refreshNotificationState() {
        val enabled = NotificationsUtils.b(ReaderApplication.getApplicationImp().applicationContext)
        // The value is written only when it changes, so observers are not notified again with an
        // equal value. Setting value directly requires the main thread.
        if (notificationsEnabled.value != enabled) {
            notificationsEnabled.value = enabled
        }
    }

}

/*
 * Stores new-user and all-free flags, counters, timestamps and a status code in the
 * "xx_all_free_config" store through static companion accessors. These accessors read with
 * getPreferences and write with getEditor followed by applyEditor or saveEditor. Each getter falls
 * back to a fixed default when its key is absent: true for the gift, count-down and toast flags, 0
 * for counts and times, -1 for the status and null for the strings. The count-down flag key ends
 * with the logged-in user's id, so it is kept per account, while every other key is shared by all
 * users of the device.
 */
package com.xx.reader.appconfig

import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginConfig
import com.qq.reader.login.client.api.define.LoginManager
import com.ixlefen.component.kvstorage.KVStorage

import java.util.TimeZone

class XXAllFreeConfig : KVStorage() {
    companion object {
        @JvmStatic
        fun isFreeStatusAvailable(): Boolean {
            // Only a stored status of -1404 gives false; -1403, an unset status (-1) and any other
            // value all give true.
            return if (getStatus() == -1403) {
                true
            } else getStatus() != -1404
        }

        @JvmStatic
        fun getDeviceHasGotGift(): Boolean {
            // With no stored value the device reads as having got the gift, so isOldDevice and
            // isAllFree return true until false is written.
            return getPreferences("xx_all_free_config").getBoolean("xx_device_has_got_gift", true)
        }

        @JvmStatic
        fun setDeviceHasGotGift(value: Boolean) {
            applyEditor(getEditor("xx_all_free_config").putBoolean("xx_device_has_got_gift", value))
            // The same value is also handed to LoginConfig, so the local store and the login
            // component are written in the same call.
            LoginConfig.setDeviceHasGotGift(value)
        }

        /**
         * True on a device that has already had the new-user gift (an old device); the user center
         * then shows the old-device login button instead of the new-device gift image.
         */
        @JvmStatic
        fun isAllFree(): Boolean {
            return isOldDevice()
        }

        /**
         * True on a device that has already had the new-user gift; false on a newly installed one.
         */
        @JvmStatic
        fun isOldDevice(): Boolean {
            return getDeviceHasGotGift()
        }

        @JvmStatic
        fun getNewDeviceLoginDialogCount(): Int {
            return getPreferences("xx_all_free_config").getInt("xx_new_device_login_dialog_count", 0)
        }

        @JvmStatic
        fun increaseNewDeviceLoginDialogCount() {
            // Reading and writing happen in two steps: an unset count reads 0, so the first call
            // stores 1.
            applyEditor(getEditor("xx_all_free_config").putInt("xx_new_device_login_dialog_count", getNewDeviceLoginDialogCount() + 1))
        }

        @JvmStatic
        fun getNewDeviceLoginDialogTime(): Long {
            return getPreferences("xx_all_free_config").getLong("xx_new_device_login_dialog_time", 0L)
        }

        @JvmStatic
        fun saveNewDeviceLoginDialogTime() {
            applyEditor(getEditor("xx_all_free_config").putLong("xx_new_device_login_dialog_time", System.currentTimeMillis()))
        }

        @JvmStatic
        fun getNewUserCountDown(): Boolean {
            // Key example: for user id "42" the key is "xx_new_user_count_down42", so each account
            // starts at true until its own value is set.
            return getPreferences("xx_all_free_config").getBoolean("xx_new_user_count_down" + LoginManager.getLoginUser().getUserId(), true)
        }

        @JvmStatic
        fun setNewUserCountDown(value: Boolean) {
            applyEditor(getEditor("xx_all_free_config").putBoolean("xx_new_user_count_down" + LoginManager.getLoginUser().getUserId(), value))
        }

        /**
         * The new-user all-free information kept in this store, or null when none is kept.
         */
        @JvmStatic
        fun getAllFreeInfo(): String? {
            return getPreferences("xx_all_free_config").getString("xx_all_free_info", null)
        }

        @JvmStatic
        fun getNewUserTabShow(): String? {
            return getPreferences("xx_all_free_config").getString("xx_new_user_tab_show", null)
        }

        @JvmStatic
        fun getNewUserTimerShowTime(): Long {
            return getPreferences("xx_all_free_config").getLong("xx_new_user_timer_show_time", 0L)
        }

        @JvmStatic
        fun setNewUserTimerShowTime(value: Long) {
            applyEditor(getEditor("xx_all_free_config").putLong("xx_new_user_timer_show_time", value))
        }

        @JvmStatic
        fun getNoLoginDialog(): Long {
            return getPreferences("xx_all_free_config").getLong("xx_no_login_dialog", 0L)
        }

        @JvmStatic
        fun setNoLoginDialog(value: Long) {
            applyEditor(getEditor("xx_all_free_config").putLong("xx_no_login_dialog", value))
        }

        @JvmStatic
        fun getOnTimeToast(): Boolean {
            return getPreferences("xx_all_free_config").getBoolean("xx_on_time_toast", true)
        }

        @JvmStatic
        fun setOnTimeToast(value: Boolean) {
            applyEditor(getEditor("xx_all_free_config").putBoolean("xx_on_time_toast", value))
        }

        @JvmStatic
        fun getGetFailToast(): Boolean {
            return getPreferences("xx_all_free_config").getBoolean("xx_get_fail_toast", true)
        }

        @JvmStatic
        fun setGetFailToast(value: Boolean) {
            applyEditor(getEditor("xx_all_free_config").putBoolean("xx_get_fail_toast", value))
        }

        @JvmStatic
        fun getStatus(): Int {
            return getPreferences("xx_all_free_config").getInt("xx_status", -1)
        }

        @JvmStatic
        fun setStatus(value: Int) {
            Logger.d("XXNewUserConfig", "saveStatusConfig $value")
            // Unlike the other setters, this write goes through saveEditor rather than
            // applyEditor, and each call logs the new value.
            saveEditor(getEditor("xx_all_free_config").putInt("xx_status", value), false)
        }

        @JvmStatic
        fun getTodayStartTime(): Long {
            // Worked example: with an offset of 8 h (28,800,000 ms) and a local time of 10:00,
            // (millis + offset) % 86,400,000 is 36,000,000, so the result is millis minus 10 h,
            // the epoch millis of local midnight. rawOffset excludes daylight saving, so no
            // summer-time shift is applied.
            val millis = System.currentTimeMillis()
            val offset = TimeZone.getDefault().rawOffset //时区偏差
            return millis - (millis + offset) % (1000 * 3600 * 24) //舍去24小时内的毫秒数之后，剩余的就是1970-01-01 00:00:00 000以来足整天数的毫秒数
        }
    }
}

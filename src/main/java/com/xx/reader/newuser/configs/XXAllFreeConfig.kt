/*
 * Static accessors over a KVStorage preference file named "xx_all_free_config" that holds a status
 * code, counters, timestamps, flags and a JSON record for the new-user free-reading flow. Getters
 * read a single key and return a default when it is missing. Setters write through applyEditor,
 * except setStatus, which calls saveEditor with false. The count-down keys carry the logged-in
 * user's id as a suffix, so their values are kept per account, while the other keys are shared
 * across the device. setDeviceHasGotGift also copies its flag to LoginConfig.
 */
package com.xx.reader.newuser.configs

import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.login.define.LoginConfig
import com.qq.reader.component.logger.Logger
import com.xx.reader.newuser.data.XXNewUserTabShow
import com.ixlefen.component.kvstorage.KVStorage
import com.ixlefen.reader.zebra.utils.GSONUtil
import java.util.TimeZone
import kotlin.jvm.JvmStatic

class XXAllFreeConfig : KVStorage() {

    companion object {

        @JvmStatic
        fun getStatus(): Int {
            val pre =
                getPreferences("xx_all_free_config")
            // Returns -1 when no status has been stored.
            return pre.getInt("xx_status", -1)
        }

        @JvmStatic
        fun isFreeAvailable() = getStatus() == -1403 || getStatus() != -1404

        @JvmStatic
        fun increaseNewDeviceLoginDialogCount() {
            // The count starts from 0 when nothing is stored, so the first call writes 1.
            var record = XXAllFreeConfig.getNewDeviceLoginDialogCount()
            record++
            val edit =
                getEditor("xx_all_free_config")
            applyEditor(edit.putInt("xx_new_device_login_dialog_count", record))
        }

        @JvmStatic
        fun setDeviceHasGotGift(status: Boolean) {
            applyEditor(getEditor("xx_all_free_config").putBoolean(
                "xx_device_has_got_gift",
                status
            ))
            // After the local write, the same flag is passed to LoginConfig.
            LoginConfig.setDeviceHasGotGiftSyc(status)
        }

        @JvmStatic
        fun saveNewDeviceLoginDialogTime() {
            // Stores the current wall-clock time in milliseconds since the epoch.
            val edit =
                getEditor("xx_all_free_config")
            applyEditor(
                edit.putLong(
                    "xx_new_device_login_dialog_time",
                    System.currentTimeMillis()
                )
            )
        }

        @JvmStatic
        fun setNewUserTimerShowTime(time: Long) {
            val edit =
                getEditor("xx_all_free_config")
            applyEditor(edit.putLong("xx_new_user_timer_show_time", time))
        }

        @JvmStatic
        fun getNewDeviceLoginDialogCount(): Int {
            val pre =
                getPreferences("xx_all_free_config")
            return pre.getInt("xx_new_device_login_dialog_count",0)
        }

        @JvmStatic
        fun hasDeviceGotGift(): Boolean {
            val settings =
                getPreferences("xx_all_free_config")
            // The default is true, so a device with no record is treated as having already
            // received the gift.
            return settings.getBoolean("xx_device_has_got_gift", true)
        }

        @JvmStatic
        fun getNewDeviceLoginDialogTime(): Long {
            val pre =
                getPreferences("xx_all_free_config")
            return pre.getLong("xx_new_device_login_dialog_time", 0L)
        }

        @JvmStatic
        fun getNewUserTimerShowTime(): Long {
            val preferences =
                getPreferences("xx_all_free_config")
            return preferences.getLong("xx_new_user_timer_show_time", 0L)
        }

        @JvmStatic
        fun getDayStartTime(): Long {
            val time = System.currentTimeMillis()
            // Adding the zone's raw offset turns the current time into local wall-clock
            // milliseconds.
            val offset = TimeZone.getDefault().rawOffset + time
            // The remainder modulo one day is the time elapsed since local midnight. For example,
            // in UTC+8 at 02:00 UTC, which is 10:00 local time, the remainder is 10 hours, so the
            // result is local midnight, or 16:00 UTC on the day before. rawOffset does not include
            // daylight saving.
            return time - offset % (24L * 3600 * 1000)
        }

        @JvmStatic
        fun isGetFailToast(): Boolean {
            val preferences =  getPreferences("xx_all_free_config")
            // The default is true when the flag has never been set.
            return preferences.getBoolean("xx_get_fail_toast", true)
        }

        @JvmStatic
        fun setGetFailToast(status: Boolean) {
            val edit =  getEditor("xx_all_free_config")
            applyEditor(edit.putBoolean("xx_get_fail_toast",status))
        }

        @JvmStatic
        fun isNewUserCountDown(): Boolean {
            val settings = getPreferences("xx_all_free_config")
            // The key ends with the current user's id, so each account keeps its own flag, and it
            // defaults to true.
            return settings.getBoolean(
                "xx_new_user_count_down" + LoginManager.getLoginUser().getUserId(),
                true
            )
        }

        @JvmStatic
        fun setNewUserCountDown(status: Boolean) {
            val edit = getEditor("xx_all_free_config")
            applyEditor(
                edit.putBoolean(
                    "xx_new_user_count_down" + LoginManager.getLoginUser().getUserId(),
                    status
                )
            )
        }

        @JvmStatic
        fun isOnTimeToast(): Boolean {
            val settings =
                getPreferences("xx_all_free_config")
            return settings.getBoolean("xx_on_time_toast", true)
        }

        @JvmStatic
        fun setOnTimeToast(status: Boolean) {
            val edit =
                getEditor("xx_all_free_config")
            applyEditor(edit.putBoolean("xx_on_time_toast", status))
        }

        @JvmStatic
        fun getNoLoginDialog(): Long {
            val preferences =
                getPreferences("xx_all_free_config")
            // Returns 0 when no value has been stored by setNoLoginDialog.
            return preferences.getLong("xx_no_login_dialog", 0L)
        }

        @JvmStatic
        fun setNoLoginDialog(time: Long) {
            val edit =
                getEditor("xx_all_free_config")
            applyEditor(edit.putLong("xx_no_login_dialog", time))
        }

        @JvmStatic
        fun getNewUserTabShow(): XXNewUserTabShow? {
            val preferences =
                getPreferences("xx_all_free_config")
            // Returns null when the key is missing, without trying to parse anything.
            val record = preferences.getString("xx_new_user_tab_show", null)
            if (record == null) {
                return null
            } else {
                var tabShow: XXNewUserTabShow? = null
                try {
                    tabShow = GSONUtil.fromJson(record, XXNewUserTabShow::class.java)
                } catch (e: Exception) {
                    // unparsable record is treated as absent
                }
                return tabShow
            }
        }

        @JvmStatic
        fun setStatus(status: Int) {
            // The log tag here differs from TAG-style naming and reads "XXNewUserConfig".
            Logger.d("XXNewUserConfig","saveStatusConfig $status")
            val edit =
               getEditor("xx_all_free_config")
            // This is the only setter that goes through saveEditor, with false, instead of
            // applyEditor.
            saveEditor(edit.putInt("xx_status", status),false)
        }

    }
}

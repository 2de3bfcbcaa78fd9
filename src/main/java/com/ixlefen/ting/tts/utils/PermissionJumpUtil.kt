/*
 * Opens system settings screens for running in the background (app details, battery optimization,
 * notifications, power saving) and checks whether the app can keep running there. Each opener
 * passes the caller's request code to startActivityForResult. When an intent cannot be started, it
 * falls back to a more general screen, ending at app details or the main settings page.
 * canRunInBackground combines three checks, and the power-save lookups key on the lowercased
 * device brand, both for the screen to open and for the setting to read.
 */
package com.ixlefen.ting.tts.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import java.util.Locale

/**
 * Android运行后台权限管理（只有跳转方法）
 */
object PermissionJumpUtil {
    /**
     * 获取具体跳转到省电模式的ComponentName
     */
    private fun getPowerSaveComponent(): String? {
        // Locale.ROOT keeps lowercasing independent of the user's language, so matching against
        // the lowercase keys is stable. Pairs of brands share one component string, and any other
        // brand returns null, which makes the caller use the generic battery saver action.
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        return when (brand) {
            "huawei" -> "com.huawei.systemmanager/.mainscreen.MainScreenActivity"
            "xiaomi" -> "com.miui.securitycenter/com.miui.powercenter.savemode.PowerSaveActivity"
            "vivo" -> "com.iqoo.powersaving/.PowerSavingManagerActivity"
            "honor" -> "com.huawei.systemmanager/.mainscreen.MainScreenActivity"
            "redmi" -> "com.miui.securitycenter/com.miui.powercenter.savemode.PowerSaveActivity"
            else -> null
        }
    }

    /**
     * 跳转到应用详情设置页
     * @param requestCode
     */
    fun openAppDetailSettings(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI selects this app's own details page.
        intent.data = Uri.parse("package:${activity.packageName}")
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * 忽略电池优化
     * @param requestCode
     */
    fun requestIgnoreBatteryOptimization(activity: Activity, requestCode: Int){
        // On API 23 and later it first asks for the direct exemption dialog for this package, then
        // the general optimization list, then app details. Older versions skip the first step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data= Uri.parse("package:${activity.packageName}")
                activity.startActivityForResult(intent, requestCode)
            } catch (e: Exception) {
                try {
                    activity.startActivityForResult(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), requestCode)
                } catch (e: Exception) {
                    openAppDetailSettings(activity, requestCode)
                }

            }
        } else {
            try {
                activity.startActivityForResult(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), requestCode)
            } catch (e: Exception) {
                openAppDetailSettings(activity, requestCode)
            }
        }
    }

    /**
     * 跳转到通知设置页
     * @param requestCode
     */
    fun openNotificationSettings(activity: Activity, requestCode: Int) {
        // Per-app notification settings need API 26, so earlier versions and any failure to start
        // the screen land on app details.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (e: Exception) {
                openAppDetailSettings(activity, requestCode)
            }

        } else {
            openAppDetailSettings(activity, requestCode)
        }
    }

    /**
     * 跳转到省电设置页
     *
     * @param requestCode
     */
    fun openBatterySaverSettings(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val componentName = getPowerSaveComponent()
            val intent: Intent
            // A known brand opens its own component as a launcher-category intent, and other
            // brands use the standard battery saver action. If starting fails, the main settings
            // page opens instead.
            if (componentName != null) {
                intent = Intent()
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.component = ComponentName.unflattenFromString(componentName)
            } else {
                intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)
            }
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (e: Exception) {
                activity.startActivityForResult(Intent(Settings.ACTION_SETTINGS), requestCode)
            }
        } else {
            activity.startActivityForResult(Intent(Settings.ACTION_SETTINGS), requestCode)
        }
    }

    /**
     * 是否忽略电池优化
     *
     * @return [android.os.Build.VERSION_CODES.M] 以下始终为true
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return if (Build.VERSION.SDK_INT >= 23) {
            powerManager.isIgnoringBatteryOptimizations(context.packageName)
        } else {
            true
        }
    }

    /**
     * 是否允许后台运行
     */
    fun canRunInBackground(context: Context): Boolean {
        // Evaluation short-circuits left to right, so if notifications are off, the power-save and
        // battery checks are not run. For example, notifications on, power save off and no
        // optimization exemption gives false.
        return isNotificationEnabled(context) && !isPowerSaveModeOn(context) && isIgnoringBatteryOptimizations(context)
    }

    /**
     * 省电模式是否开启
     */
    fun isPowerSaveModeOn(context: Context): Boolean {
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        // Two brand pairs each read a brand-specific system setting and compare it with a fixed
        // value, and a missing setting counts as off. The one other named brand behaves exactly
        // like the default: PowerManager.isPowerSaveMode on API 21 and later, false below that.
        when (brand) {
            "huawei", "honor" -> try {
                return Settings.System.getInt(context.contentResolver, "SmartModeStatus") == 4
            } catch (e: Settings.SettingNotFoundException) {
                return false
            }

            "xiaomi", "redmi" -> try {
                return Settings.System.getInt(context.contentResolver, "POWER_SAVE_MODE_OPEN") == 1
            } catch (e: Settings.SettingNotFoundException) {
                return false
            }

            "oppo" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    return powerManager.isPowerSaveMode
                } else {
                    return false
                }
            }

            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    return powerManager.isPowerSaveMode
                } else {
                    return false
                }
            }
        }
    }

    /**
     * 是否获得通知权限
     */
    fun isNotificationEnabled(context: Context): Boolean {
        // Reflects the app-level notification toggle through NotificationManagerCompat.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}

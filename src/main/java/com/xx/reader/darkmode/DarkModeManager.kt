/*
 * Keeps the app's light or dark choice in DarkModeConfig and applies it through
 * AppCompatDelegate's default night mode. init must run first: it stores the application context,
 * which isSystemNightMode needs, and reapplies the saved choice. Every manual setting clears
 * follow-system. So a toggle while following the system switches to the opposite of the current
 * system mode and leaves follow-system off. The masked toggle shows a screenshot overlay first and
 * changes the mode 150 ms later.
 */
package com.xx.reader.darkmode

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import com.qq.reader.component.logger.Logger
import com.xx.reader.theme.DarkModeConfig

object DarkModeManager {

    private var appContext: Context? = null

    /**
     * Time in ms of the last accepted masked toggle; calls within 500 ms of it are dropped.
     */
    private var lastToggleTime = 0L

    @JvmStatic
    fun init(ctx: Context) {
        appContext = ctx.applicationContext
        // 从持久化配置恢复
        val followSystem = DarkModeConfig.getDarkModeFollowSystem()
        Logger.i("DarkModeManager", "[init] followSystem = $followSystem", true)
        if (!followSystem) {
            val isDarkMode = DarkModeConfig.getDarkMode()
            Logger.i("DarkModeManager", "[init] isDarkMode = $isDarkMode", true)
            setDarkMode(isDarkMode)
        } else {
            setFollowSystem(true)
        }
    }

    /**
     * 当前生效的模式：跟随系统时返回系统夜间模式，否则返回手动设置的深色模式
     */
    @JvmStatic
    val isEffectiveDarkMode: Boolean
        get() = if (DarkModeConfig.getDarkModeFollowSystem()) {
            isSystemNightMode()
        } else {
            DarkModeConfig.getDarkMode()
        }

    @JvmStatic
    val isFollowingSystem: Boolean
        get() = DarkModeConfig.getDarkModeFollowSystem()

    @JvmStatic
    val isDarkMode: Boolean
        get() = DarkModeConfig.getDarkMode()

    @JvmStatic
    fun isSystemNightMode(): Boolean {
        // Returns false before init, since appContext is null and the safe calls yield null, which
        // is not MODE_NIGHT_YES.
        val uiModeManager = appContext?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.nightMode == UiModeManager.MODE_NIGHT_YES
    }

    @JvmStatic
    fun setDarkMode(isDark: Boolean) {
        DarkModeConfig.setDarkMode(isDark)
        // Any explicit choice turns follow-system off, so isEffectiveDarkMode then reads the
        // stored flag.
        DarkModeConfig.setDarkModeFollowSystem(false)
        AppCompatDelegate.setDefaultNightMode(
            if (isDark) AppCompatDelegate.MODE_NIGHT_YES
            else AppCompatDelegate.MODE_NIGHT_NO
        )
    }

    @JvmStatic
    fun setFollowSystem(follow: Boolean) {
        DarkModeConfig.setDarkModeFollowSystem(follow)
        // Turning follow-system off reapplies the last stored manual choice.
        if (follow) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        else setDarkMode(DarkModeConfig.getDarkMode())
    }

    /**
     * 切换深浅模式
     */
    @JvmStatic
    fun toggleDarkMode() {
        var isDarkMode = this.isDarkMode
        if (isFollowingSystem) {
            // While following the system, the system mode is the base, so a dark system gives
            // light mode.
            isDarkMode = isSystemNightMode()
        }
        Logger.i("DarkModeManager", "[toggleDarkMode] isDarkMode = $isDarkMode", true)
        setDarkMode(!isDarkMode)
    }

    /**
     * 切换深浅模式，并显示遮罩
     */
    @JvmStatic
    fun toggleDarkModeWithMask(activity: Activity?) {
        if (activity != null) {
            // 防抖动
            if (System.currentTimeMillis() - lastToggleTime < 500) {
                return
            }
            lastToggleTime = System.currentTimeMillis()
            Logger.i("DarkModeManager", "[toggleDarkModeWithMask] invoked.", true)
            Handler(Looper.getMainLooper()).postDelayed({ // 切换模式
                toggleDarkModeAfterMask()
            }, 150)

            // 展示遮罩
            DarkModeMaskActivity.showMask(activity)
        }
    }

    private fun toggleDarkModeAfterMask() {
        toggleDarkMode()
        Logger.i("DarkModeManager", "[toggleDarkModeWithMask] finish.", true)
    }
}

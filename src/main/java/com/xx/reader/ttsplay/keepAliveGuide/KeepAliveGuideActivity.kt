/*
 * Guides the user through three system settings that affect background playback: notifications,
 * battery saver and battery-optimization exemption. onCreate sets the layout and calls init, which
 * binds views, colors the dividers, and attaches click handlers that open each settings screen
 * with its own request code. Each button shows "already set", unclickable, or "go to set",
 * clickable. The state is read once at startup and again in onActivityResult for the screen that
 * just returned.
 */
package com.xx.reader.ttsplay.keepAliveGuide

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookAppCompatActivity
import com.qq.reader.view.BubbleDrawable
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.ting.tts.utils.PermissionJumpUtil

class KeepAliveGuideActivity: HookAppCompatActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, KeepAliveGuideActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The three distinct codes are the only way onActivityResult can tell which settings screen
     * has returned.
     */
    private val notificationRequestCode = 1
    private val powerSaveRequestCode = 2
    private val batteryRequestCode = 3

    private lateinit var rootView: ConstraintLayout
    private lateinit var back: View
    private lateinit var btnNotification: TextView
    private lateinit var btnPowerSaveMode: TextView
    private lateinit var btnIgnoreBattery: TextView

    private lateinit var line2: View
    private lateinit var line3: View
    private lateinit var line4: View

    /**
     * Requires setContentView to have run. Before this call, any lateinit view field throws when
     * read.
     */
    private fun bindViews() {
        rootView = findViewById(R.id.root_view)
        back = findViewById(R.id.back)
        btnNotification = findViewById(R.id.btn_notification)
        btnPowerSaveMode = findViewById(R.id.btn_power_save_mode)
        btnIgnoreBattery = findViewById(R.id.btn_ignore_battery_optimization)

        line2 = findViewById(R.id.divider2)
        line3 = findViewById(R.id.divider3)
        line4 = findViewById(R.id.divider4)

        // The background is set from code rather than the layout, using the neutral_surface color
        // resource.
        rootView.background = ColorDrawable(YWResUtil.getColor(this, R.color.neutral_surface))
    }

    private fun bindListeners() {
        back.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }
        btnNotification.setOnClickListener {
            PermissionJumpUtil.openNotificationSettings(this, notificationRequestCode)
            EventTrackAgent.onClick(it)
        }
        btnPowerSaveMode.setOnClickListener {
            PermissionJumpUtil.openBatterySaverSettings(this, powerSaveRequestCode)
            EventTrackAgent.onClick(it)
        }
        btnIgnoreBattery.setOnClickListener {
            PermissionJumpUtil.requestIgnoreBatteryOptimization(this, batteryRequestCode)
            EventTrackAgent.onClick(it)
        }

        // Initial states are applied after the listeners are attached. setOnClickListener makes a
        // view clickable again, which would undo the isClickable = false set here.
        updateButtonState(btnNotification, PermissionJumpUtil.isNotificationEnabled(this))
        // Battery saver is inverted: the row counts as done when power-save mode is off.
        updateButtonState(btnPowerSaveMode, !PermissionJumpUtil.isPowerSaveModeOn(this))
        updateButtonState(btnIgnoreBattery, PermissionJumpUtil.isIgnoringBatteryOptimizations(this))
    }

    /**
     * The order matters: bindViews fills the lateinit fields that initView and bindListeners read.
     */
    private fun init() {
        bindViews()
        initView()
        bindListeners()
    }

    private fun initView() {
        line2.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.neutral_border_transparent_p12, null))
        line3.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.neutral_border_transparent_p12, null))
        line4.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.neutral_border_transparent_p12, null))
    }

    /**
     * When isChecked is false, the text, color and a rounded 8-dimension background are applied
     * together, so each call fully resets the button.
     */
    private fun updateButtonState(button: TextView, isChecked: Boolean) {
        if (isChecked) {
            button.text = getString(R.string.already_set)
            button.setTextColor(YWResUtil.getColor(this, R.color.disabled_content))
            button.background = null
            button.isClickable = false
        } else {
            button.text = getString(R.string.go_to_set)
            button.setTextColor(YWResUtil.getColor(this, R.color.primary_content))
            button.background = BubbleDrawable(YWResUtil.getColor(this, R.color.primary_surface), 8.toDimensionInt())
            button.isClickable = true
        }
    }


    private fun setupStatusBar() {
        val color = YWResUtil.getColor(this, R.color.neutral_surface)
        // The status bar text turns dark only in light mode, so it stays readable on the
        // neutral_surface bars.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).statusBarColorInt(color).navigationBarColorInt(color).statusBarDarkFont(!NightModeUtil.isDarkMode()).init()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the button matching the returned request code is refreshed. Unknown codes change
        // nothing.
        if (requestCode == notificationRequestCode) {
            updateButtonState(btnNotification, PermissionJumpUtil.isNotificationEnabled(this))
        } else if (requestCode == powerSaveRequestCode) {
            updateButtonState(btnPowerSaveMode, !PermissionJumpUtil.isPowerSaveModeOn(this))
        } else if (requestCode == batteryRequestCode) {
            Thread.sleep(1000)
            updateButtonState(btnIgnoreBattery, PermissionJumpUtil.isIgnoringBatteryOptimizations(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_keep_alive_guide)
        init()
        setupStatusBar()
    }

    override fun onUserInteraction() {
        // Interaction is reported to SilentCallMonitor before the base handling runs.
        SilentCallMonitor.onUserInteraction()

        super.onUserInteraction()
    }

}

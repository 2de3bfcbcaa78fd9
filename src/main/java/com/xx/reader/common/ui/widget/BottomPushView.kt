/*
 * Shows a notification-permission guide bar with an icon, a message, an open button and a close
 * button. Both buttons hide the bar and store the current time in
 * PushNotificationConfig.bottomTime; the open button also opens the system notification settings.
 * On construction it binds an exposure statistic to the hosting page, so the view's context must
 * be an Activity. bindStatistics attaches click statistics whose x5 field carries the parent page
 * as JSON.
 */
package com.xx.reader.common.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.basic.R
import com.qq.reader.common.utils.NotificationsUtils
import com.xx.reader.common.PushNotificationConfig
import org.json.JSONException
import org.json.JSONObject

class BottomPushView : HookFrameLayout {

    private val TAG: String = "BottomPushView"

    private var icon: ImageView? = null
    private var text: TextView? = null
    var openButton: TextView? = null
        private set
    var closeButton: ImageView? = null
        private set


    /**
     * Nothing in this class reads or writes this map.
     */
    public var views: MutableMap<Int, View> = mutableMapOf<Int, View>()


     public constructor(context: Context) : super(context) {
        initView()
    }

    public constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView()
    }

    public constructor(context: Context, attributeSet: AttributeSet?, defInt: Int) : super(context, attributeSet, defInt) {
        initView()
    }

    /**
     * Both setters return this so calls can be chained.
     */
    fun setIconDrawable(drawable: Drawable?): BottomPushView {
        icon?.setImageDrawable(drawable)
        return this
    }

    fun setMessageText(message: String?): BottomPushView {
        text?.text = message
        return this
    }

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.bottom_push_dialog, this)
       icon = findViewById(R.id.bottom_push_icon)
        // Dims the icon to 0.8 alpha in dark mode and uses full opacity otherwise.
        if (NightModeUtil.isDarkMode()){
            icon?.alpha = 0.8f
        } else {
            icon?.alpha = 1f
        }
        text = findViewById(R.id.bottom_push_text)
        openButton = findViewById(R.id.bottom_push_button)
        closeButton = findViewById(R.id.bottom_push_close)

        // Hides the bar before leaving for the settings screen; the cast fails if the context is
        // not an Activity.
        openButton?.setOnClickListener {
            visibility = View.GONE
            PushNotificationConfig.bottomTime = System.currentTimeMillis()
            NotificationsUtils.openNotificationSetting(context as Activity)
            EventTrackAgent.onClick(it)
        }

        closeButton?.setOnClickListener {
            PushNotificationConfig.bottomTime = System.currentTimeMillis()
            visibility = View.GONE
            EventTrackAgent.onClick(it)
        }
        bindExposureStat(context)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

    }

    /**
     * Marks the click with x2 "3", while the exposure binding below uses x2 "1".
     */
    fun bindStatistics(button: View, did: String, parentPage: String?) {
        StatisticsBinder.bindStatistical(button) { dataSet ->
            dataSet.put("pdid", "open_push_guide_bar")
            dataSet.put("dt", "button")
            dataSet.put("did", did)
            dataSet.put("x2", "3")
            dataSet.put("x5", buildParentPageJson(parentPage))
        }
    }

    fun bindExposureStat(context: Context) {
        // 曝光的
        StatisticsBinder.bindActivityPage(context as Activity) { dataSet ->
            dataSet?.put("pdid", "open_push_guide_bar")
            dataSet?.put("x2", "1")
        }
    }

    /**
     * Example: "shelf" yields {"parent_page":"shelf"}. With org.json, putting a null value removes
     * the key, so a null parent page yields "{}".
     */
    fun buildParentPageJson(parentPage: String?): String? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("parent_page", parentPage)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

}

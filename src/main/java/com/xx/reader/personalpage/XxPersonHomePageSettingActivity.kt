/*
 * Settings screen for the personal home page, with one switch that controls whether recent reading
 * is hidden. The switch starts from the launching intent. Each tap sends the opposite value to the
 * server in a lifecycle coroutine, and only a successful reply flips the switch. The cached state
 * string feeds the click statistics, and finish reports whether any change succeeded.
 */
package com.xx.reader.personalpage

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import com.xx.reader.personalpage.bean.CommonResponse
import com.xx.reader.read.ui.view.SwitchButtonView
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class XxPersonHomePageSettingActivity : ReaderBaseActivity() {

    private var showPopSwitch: SwitchButtonView? = null

    private var backButton: ImageView? = null

    /**
     * Set once any server update succeeds; finish reads it to pick the activity result.
     */
    private var resultChanged = false

    /**
     * Holds "1" when the switch was last recorded on and "0" when off; click statistics report it
     * as is_open.
     */
    private var hideRecentReadState: String? = null

    /**
     * Guards initData, so a tap while a request is in flight is ignored.
     */
    private var requestRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_homepage_setting)
        initView()
        //页面打点
        StatisticsBinder.bindActivityPage(this@XxPersonHomePageSettingActivity) {
            addDefaultTrackData(it)
        }
        // The switch's click statistics come from addTrackData, which reads the current
        // hideRecentReadState.
        showPopSwitch?.let { bindItemX5(it, "recently_read") }
    }

    private fun initView() {
        // A missing extra defaults to 2, so the switch starts checked only when the extra is
        // exactly 1.
        val hideRecentReadFromIntent = intent?.getIntExtra("hideRecentRead", 2)
        showPopSwitch = findViewById(R.id.personal_page_setting_show_pop)
        showPopSwitch?.isChecked = (hideRecentReadFromIntent == 1)
        hideRecentReadState = if (showPopSwitch?.isChecked == true) {
            "1"
        } else {
            "0"
        }
        showPopSwitch?.setOnClickListener {
            initData(lifecycleScope)
            EventTrackAgent.onClick(it)
        }
        backButton = findViewById(R.id.person_homepage_setting_back)
        backButton?.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }
    }

    fun initData(scope: LifecycleCoroutineScope) {
        if (requestRunning) return
        requestRunning = true
        // invokeOnCompletion clears the guard whether the coroutine finishes, fails or is
        // cancelled.
        scope.launch {
            // The value sent is the opposite of the current switch: checked sends 2 and unchecked
            // sends 1. Example: with extra 1 the switch starts checked, the URL ends in
            // hideRecentRead=2, and on code 0 the switch toggles off.
            val hideRecentRead = if (showPopSwitch?.isChecked == true) {
                hideRecentReadState = "1"
                2
            } else {
                hideRecentReadState = "0"
                1
            }
            val url = ServerUrl.PersonalPage.settingUrl + "?hideRecentRead=${hideRecentRead}"
            val response = NetReq(CommonResponse::class.java)
                .setUrl(url)
                .loadWithCoroutine()
            val data = response.data as? CommonResponse
            // A null body or one that is not a CommonResponse counts as failure, like any nonzero
            // code, and leaves the switch unchanged.
            if (data?.code == 0) {
                showPopSwitch?.toggle()
                resultChanged = true
            } else {
                ReaderToast.makeTextWithMessage(getContext(), "加载异常，请稍后再试", Toast.LENGTH_SHORT)
                    .show()
            }
        }.invokeOnCompletion { requestRunning = false }
    }

    private fun addDefaultTrackData(data: DataSet?) {
        data?.put("pdid", "homepage_setting")
        data?.put("x2", "0")
    }

    private fun addTrackData(data: DataSet) {
        data.put("pdid", "homepage_setting")
        data.put("x2", "3")
        data.put("did", "recently_read")
        data.put("x5", getX5(hideRecentReadState))
    }

    fun getX5(hideRecentReadState:String?) : String?  {
        //x5埋点
        val x51 = JSONObject()
        try {
            x51.put("is_open", hideRecentReadState)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Produces a one-key object such as {"is_open":"1"}.
        return x51.toString()
    }

    override fun finish() {
        // If no change succeeded, the result is left at the activity default.
        if (resultChanged) setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    fun bindItemX5(view: View, did: String) {
        StatisticsBinder.bindStatistical(view) {
            addTrackData(it)
        }
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }
}

/*
 * Shows a diagnostic screen. onCreate fills a text view with the package name, version name and
 * code, channel, build number and OAID, then wires three interactions. Long-pressing the text
 * flips LaunchConfig's Charles capture flag and shows the new value in a toast. The xx_insert_chat
 * button queues an IO task that sends a GET through NetHttpMonitor. The crash view calls
 * CrashReport's test crash once a countdown of clicks runs out. Clicks and user interactions are
 * also reported to EventTrackAgent and SilentCallMonitor.
 */
package com.xx.reader.setting

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.appconfig.Config
import com.qq.reader.common.utils.ChannelUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.HookToast
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.feedback.eup.CrashReport
import com.tencent.qmethod.pandoraex.monitor.NetHttpMonitor
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.BuildConfig
import com.xx.reader.R
import com.xx.reader.launch.LaunchConfig
import com.xx.reader.utils.PackageManagerUtil
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class ShowAppInfoActivity: ReaderBaseActivity(), View.OnClickListener {

    private lateinit var tvAppInfo: TextView

    /**
     * This field is bound to the xx_insert_chat view, and its listener starts the test request
     * rather than going through onClick.
     */
    private lateinit var btnTestNetMonitor: Button

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, ShowAppInfoActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_show_app_info)
        tvAppInfo = findViewById(R.id.xx_tv_app_info)
        btnTestNetMonitor = findViewById(R.id.xx_insert_chat)
        btnTestNetMonitor.setOnClickListener {
            sendTestRequest()
            EventTrackAgent.onClick(it)
        }
        // If no PackageInfo comes back, the text view keeps its layout content, but the long-press
        // and crash listeners below are still attached.
        val info: PackageInfo? = PackageManagerUtil.getPackageInfo(this)
        if(info != null) {
            val packageName = info.packageName
            val versionName = info.versionName
            // API 28 and later expose the full long version code. Older releases only have the int
            // versionCode, which is widened with 0L so both branches yield a Long.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                info.versionCode + 0L
            }
            val channelId = ChannelUtil.getChannel(applicationContext)
            // buildNum comes from the compiled BuildConfig, independently of the installed
            // package's versionCode read above.
            val minorVersion = BuildConfig.versionCode
            val oaid = Config.SysConfig.getOaid(applicationContext)
            val text = "packageName = $packageName\n" +
                    "versionName = $versionName\n" +
                    "versionCode = $versionCode\n" +
                    "channelId = $channelId\n" +
                    "buildNum = $minorVersion\n" +
                    "oaid = $oaid\n"
            tvAppInfo.text = text
        }
        tvAppInfo.setOnLongClickListener {
            // 切换抓包能力
            LaunchConfig.setCharlesCaptureNet(!LaunchConfig.isCharlesCaptureNet());
            HookToast.makeText(this, "canCapture = ${LaunchConfig.isCharlesCaptureNet()}", Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press, so no regular click is delivered afterwards.
            true
        }


        val crashView = findViewById<TextView>(R.id.xx_make_me_crash)
        // The lambda captures this counter, so it persists across clicks for this activity
        // instance and starts at 10 again whenever the activity is recreated. Clicks 1 to 10 count
        // down from 10 to 0, and the 11th click calls testJavaCrash.
        var count = 10
        crashView.setOnClickListener {
            if(count == 0) {
                CrashReport.testJavaCrash();
            }else {
                count--
            }
            EventTrackAgent.onClick(it)
        }
    }


    private fun sendTestRequest() {
        // The request runs as a ReaderIOTask off the main thread, because Android throws
        // NetworkOnMainThreadException for network calls made on the main thread.
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask() {
            override fun run() {
                super.run()
                makeNetworkRequest("https://www.baidu.com")
            }
        })

    }

    /**
     * Returns the whole body with a newline after each line, or null if building the URL,
     * connecting or reading throws. A null urlString makes URL() throw, so it also yields null.
     */
    fun makeNetworkRequest(urlString: String?): String? {
        var connection: HttpURLConnection? = null
        var response : String? = null
        try {
            val url = URL(urlString)
            // The connection is opened through NetHttpMonitor.openConnection rather than
            // URL.openConnection. If the result is not an HttpURLConnection, the cast throws and
            // the catch turns this into a null result.
            connection = NetHttpMonitor.openConnection(url) as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connect()

            // For a 4xx or 5xx status, HttpURLConnection.getInputStream throws IOException, which
            // ends in the catch with a null response.
            val reader = BufferedReader(InputStreamReader(connection.inputStream))
            val stringBuilder = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                // Every line, including the last, gets a trailing newline, so a two-line body "a",
                // "b" becomes "a\nb\n".
                stringBuilder.append(line).append("\n")
            }
            reader.close()
            response = stringBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.i("ShowAppInfoActivity", "makeNetworkRequest error : $e")
        } finally {
            // This runs after both success and failure. It skips disconnect only when the failure
            // happened before connection was assigned.
            connection?.disconnect()
        }
        return response
    }


    /**
     * This only reports the click. The interactive views use their own lambdas, set in onCreate.
     */
    override fun onClick(v: View) {
        EventTrackAgent.onClick(v)
    }

    override fun onUserInteraction() {
        // SilentCallMonitor is notified before the base handling, for every touch, key or
        // trackball event delivered to this activity.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes id: Int) {
        ProgressDialogHelper.show(this, id)
    }
}

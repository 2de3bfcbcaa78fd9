/*
 * Fetches the latest agreement through the advert task for place adPlaceId and stores it in
 * LaunchConfig. queryLatestAgreement queues a GetAdvTask, and the callback parses the JSON reply.
 * It saves the version and content only when every step of the path is present and versionNo is
 * positive. Any missing step ends the parse silently. Network errors are ignored, so values stored
 * earlier stay in place. latestAgreement is a LiveData field for observers.
 */
package com.xx.reader.launch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.xx.reader.bookshelf.task.GetAdvTask
import com.xx.reader.launch.splash.bean.SplashAdRootBean
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.JvmField

class SplashViewModel (private val appCtx: Application) : AndroidViewModel(appCtx) {

    @JvmField
    val latestAgreement = MutableLiveData<SplashAdRootBean>()

    /**
     * Worked example:
     * {"code":0,"data":[{"ads":[{"content":"c","controlParams":{"versionNo":3}}]}]} stores version
     * 3 and content "c". The same reply with versionNo 0, or without versionNo, stores nothing.
     */
    fun queryLatestAgreement() {
        val checkUpdateTask = GetAdvTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(t: ReaderProtocolTask, str: String, packetId: Long) {
                try {
                    val json = JSONObject(str)
                    val code = json.optInt("code")
                    // A missing code reads as 0 through optInt, so only an explicit non-zero code
                    // stops the parse here.
                    if (code != 0) return
                    val dataArray: JSONArray? = json.optJSONArray("data")
                    if (dataArray == null || dataArray.length() == 0) return
                    // getJSONArray throws when "ads" is absent, and a null first element causes a
                    // NullPointerException. The catch below takes both cases, and nothing is
                    // stored.
                    dataArray.optJSONObject(0).getJSONArray("ads").let {
                        if (it.length() == 0) {
                            return
                        } else {
                            val advInfo = it.optJSONObject(0) ?: return
                            // getString throws when content is missing, which also ends the parse
                            // before anything is saved.
                            val content = advInfo.getString("content")
                            val controlParams = advInfo.optJSONObject("controlParams") ?: return
                            val version = controlParams.optInt("versionNo")
                            // The version is saved before the content, and both are written only
                            // inside this check.
                            if (version > 0) {
                                LaunchConfig.setAgreementVersion(version)
                                LaunchConfig.setAgreementContent(content)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onConnectionError(t: ReaderProtocolTask, e: java.lang.Exception) {

            }
        }, adPlaceId)
        ReaderTaskHandler.getInstance().addTask(checkUpdateTask)
    }

    companion object{
        private val adPlaceId = "204989"
    }
}

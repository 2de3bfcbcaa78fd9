/*
 * Requests a bookshelf activity advert for position 204991 and posts it to adInfoLiveData only if
 * it has not expired and its show limit allows it. requestAdInfo queues a GetAdvTask on
 * ReaderTaskHandler. The task's listener parses the first ad from the JSON reply and passes it,
 * with its end time and show limit, to showAdIfDue. showAdIfDue reads and updates the last-show
 * time kept in user config. postValue lets the listener post from any thread.
 */
package com.xx.reader.bookshelf

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.qq.reader.appconfig.Config
import com.qq.reader.component.logger.Logger
import com.xx.reader.bookshelf.model.XXBookShelfAdInfo
import com.xx.reader.bookshelf.task.GetAdvTask
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

class XXBookShelfViewModel : ViewModel() {
    val adInfoLiveData = MutableLiveData<XXBookShelfAdInfo>()
    fun requestAdInfo() {
        val task = GetAdvTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                Logger.e(TAG,"requestActivityAdInfo: ${e?.message}")
            }
            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                json: String?,
                time: Long
            ) {
                try {
                    Logger.d(TAG, "requestActivityAdInfo: ${json}")
                    // A null body, a nonzero code, or an empty or missing data or ads array ends
                    // parsing without posting anything. Cast and JSON errors are caught below and
                    // only printed.
                    json ?: return
                    val rootObj = JSONObject(json)
                    val code = rootObj.optInt("code")
                    if(code != 0){
                        return
                    }
                    val dataArr = rootObj.optJSONArray("data") ?: return
                    if(dataArr.length() <= 0) return
                    // Only the first ads entry of the first data element is used.
                    val adArr = (dataArr[0] as JSONObject).optJSONArray("ads") ?: return
                    if(adArr.length() <= 0) return
                    val adObj = adArr[0] as JSONObject
                    val adInfo = XXBookShelfAdInfo()
                    adInfo.positionId = "204991"
                    adInfo.adverImageUrl = adObj.optString("resourceUrl")
                    adInfo.activityUrl = adObj.optString("destUrl")
                    val endTime = adObj.optLong("endTime")
                    // If controlParams is missing, showLimit is 0, which selects the once-per-day
                    // rule.
                    val showLimit = adObj.optJSONObject("controlParams")?.optInt("showLimit") ?: 0
                    showAdIfDue(adInfo,endTime,showLimit)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, "204991")

        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     *  根据endTime,showLimit决定活动图片是否展示
     * */
    private fun showAdIfDue(it: XXBookShelfAdInfo, endTime: Long, showLimit: Int) {
        val current = System.currentTimeMillis()
        // endTime is in seconds and is scaled to milliseconds: endTime 100 becomes 100000. From
        // that moment on, the ad is never shown.
        if(current >= endTime * 1000L){
            return
        }
        val lastShow = Config.UserConfig.getBookshelfAdLastShowTime()
        when(showLimit){
            // Limit 0 shows the ad only if it was not already shown on the same calendar day, as
            // judged by YWTimeUtil.isSameDayMillis.
            0->{
                if(!YWTimeUtil.isSameDayMillis(lastShow,current)){
                    adInfoLiveData.postValue(it)
                    Config.UserConfig.setBookshelfAdLastShowTime(current)
                }
            }
            1->{
                // Limit 1 shows the ad only if no show time was ever stored (0), so the ad appears
                // at most once in total.
                if(lastShow == 0L){
                    adInfoLiveData.postValue(it)
                    Config.UserConfig.setBookshelfAdLastShowTime(current)
                }
            }
            else->{
                // Any other limit shows the ad on every request and still records the show time.
                adInfoLiveData.postValue(it)
                Config.UserConfig.setBookshelfAdLastShowTime(current)
            }
        }
    }

    companion object{
        const val TAG = "XXBookShelfViewModel"

    }
}

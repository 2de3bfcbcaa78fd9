/*
 * Loads bestseller list data in the activity's lifecycle scope and publishes it through listData.
 * It also saves the request's day of year in user config.
 */
package com.xx.reader.signin

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.qq.reader.appconfig.Config
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import com.xx.reader.signin.bean.XXBesterListData
import java.util.Calendar
import kotlinx.coroutines.launch

class XXBesterBookListViewModel : ViewModel() {

    val listData = MutableLiveData<XXBesterListData>()

    fun requestBesterBookListData(activity: FragmentActivity?, first: Boolean) {
        // With no activity nothing is requested and listData keeps its previous value.
        activity ?: return
        val url = ServerUrl.bestsellerUrl + "?first=$first"
        activity.lifecycleScope.launch {
            val response = NetReq(XXBesterListData::class.java)
                .setUrl(url)
                .loadSuspend()
            // Stored after loadSuspend returns and before the data is posted, e.g. a request on 1
            // February saves 32.
            Config.UserConfig.setBesterListRequestDay(activity, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
            listData.postValue(response.data)
        }
    }
}

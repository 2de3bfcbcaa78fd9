/*
 * Loads rank catalog data over the network in a coroutine and posts the result, which may be null,
 * to catalogLiveData for observers.
 */
package com.xx.reader.rank

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import com.xx.reader.rank.bean.XXRankCatalogDataBean
import kotlinx.coroutines.launch

class XXRankViewModel : ViewModel() {
    val catalogLiveData = MutableLiveData<XXRankCatalogDataBean?>()

    fun requestRankCatalogData(activity: FragmentActivity?) {
        // With no activity there is no scope, so nothing is requested.
        activity ?: return
        val scope = activity.lifecycleScope
        // The coroutine runs in the activity's lifecycle scope, not the ViewModel's, so it is
        // cancelled when the activity is destroyed.
        scope.launch {
            val result = NetReq(XXRankCatalogDataBean::class.java)
                .setUrl(ServerUrl.BookStore.rankCatalogUrl)
                .loadSuspend()
            catalogLiveData.postValue(result.data)
        }
    }
}

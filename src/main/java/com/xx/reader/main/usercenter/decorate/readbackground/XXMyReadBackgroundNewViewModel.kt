/*
 * Loads the read-background type list over the network and hands the result to the fragment
 * through typeLiveData.
 */
package com.xx.reader.main.usercenter.decorate.readbackground

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXMyReadBackgroundTypeBean
import com.xx.reader.net.NetReq
import kotlinx.coroutines.launch

class XXMyReadBackgroundNewViewModel : ViewModel() {

    /**
     * Receives null when the response has no data; the fragment treats that as a failure.
     */
    val typeLiveData = MutableLiveData<XXMyReadBackgroundTypeBean>()

    fun requestReadBackgroundTypeData(activity: FragmentActivity?) {
        // Runs in the given activity's lifecycle scope, so the request is cancelled with the
        // activity, and a null activity sends no request.
        activity?.lifecycleScope?.launch {
            val req = NetReq(XXMyReadBackgroundTypeBean::class.java)
                .setUrl(ServerUrl.MyDecorateSpace.dressTypeListUrl + "?type=1")
            val response = req.loadSuspend()
            // postValue hands the result to observers on the main thread.
            typeLiveData.postValue(response.data)
        }
    }
}

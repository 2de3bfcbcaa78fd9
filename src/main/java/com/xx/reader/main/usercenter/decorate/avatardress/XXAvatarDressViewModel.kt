/*
 * Loads avatar dress data and sends choose and exchange requests, each as a coroutine in the
 * caller activity's lifecycleScope. That work is cancelled when the activity is destroyed, and a
 * null activity makes the call do nothing. The dress type list is the only shared state: it is
 * posted into one LiveData that observers reach through getTypeData. Choosing and exchanging
 * report back through listener callbacks instead, with code 0 meaning success and any other code
 * passed with its message to onFailure.
 */
package com.xx.reader.main.usercenter.decorate.avatardress

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.decorate.avatardress.bean.XXAvatarDressChooseBean
import com.xx.reader.main.usercenter.decorate.avatardress.bean.XXAvatarDressExchangeBean
import com.xx.reader.main.usercenter.decorate.avatardress.bean.XXAvatarDressTypeBean
import com.xx.reader.net.NetReq
import kotlinx.coroutines.launch

class XXAvatarDressViewModel : ViewModel() {

    /**
     * Starts with no value; each type request replaces it, with null if the response has no data.
     */
    private val typeData : MutableLiveData<XXAvatarDressTypeBean> = MutableLiveData()

    fun getTypeData() : MutableLiveData<XXAvatarDressTypeBean> {
        return typeData
    }

    fun requestAvatarDressTypeData(activity: FragmentActivity?) {
        activity?.run {
            lifecycleScope.launch {
                val result = NetReq(XXAvatarDressTypeBean::class.java)
                    .setUrl(ServerUrl.MyDecorateSpace.dressTypeListUrl + "?type=0")
                    .loadSuspend()
                // postValue is used rather than setValue, so the update may come from any thread;
                // observers get it later on the main thread.
                getTypeData().postValue(result.data)
            }
        }
    }

    fun chooseDress(activity: FragmentActivity?, currentDressUserId : Long?, targetDressUserId : Long?, onChooseLisener: OnChooseDressListener?) {
        activity?.run {
            lifecycleScope.launch {
                // A null id is sent as 0, so a null current id and target 42 give
                // currentUserDressId=0&targetUserDressId=42.
                val requestUrl = StringBuilder(ServerUrl.MyDecorateSpace.chooseDressUrl)
                    .append("?currentUserDressId=")
                    .append(currentDressUserId ?: 0L)
                    .append("&targetUserDressId=")
                    .append(targetDressUserId ?: 0L)
                    .append("&dressType=0")
                    .toString()

                val result = NetReq(XXAvatarDressChooseBean::class.java)
                    .setUrl(requestUrl)
                    .loadSuspend()
                if (result.code == 0) {
                    onChooseLisener?.onSuccess(result.data)
                } else {
                    onChooseLisener?.onFailure(result.code,result.msg)
                }
            }
        }
    }

    fun exchangeDress(context: FragmentActivity?,dressIds : Long?, onExchangeDressListener: OnExchangeDressListener?) {
        context?.run {
            lifecycleScope.launch {
                val url = StringBuilder(ServerUrl.MyDecorateSpace.exchangeDressUrl)
                    .append("?dressId=")
                    .append(dressIds ?: 0L)
                    .append("&dressType=0")
                    .toString()

                val result = NetReq(XXAvatarDressExchangeBean::class.java)
                    .setUrl(url)
                    .loadSuspend()

                if (result.code == 0) {
                    onExchangeDressListener?.onSuccess(result.data)
                } else {
                    onExchangeDressListener?.onFailure(result.code,result.msg)
                }
            }
        }
    }

    /**
     * Neither callback is called if the activity is null or is destroyed before the response
     * arrives.
     */
    interface OnChooseDressListener {
        fun onFailure(code : Int?,msg : String?)
        fun onSuccess(chooseBean : XXAvatarDressChooseBean?)
    }

    interface OnExchangeDressListener {
        fun onFailure(code : Int?,msg : String?)
        fun onSuccess(chooseBean : XXAvatarDressExchangeBean?)
    }

}

/*
 * Fetches new-user navigation data from the server and publishes it through a LiveData that
 * callers observe via getNavigateLiveData. A single shared instance is created lazily under a
 * lock. requestNavigate first checks that the user protocol has been agreed, then runs the request
 * in a GlobalScope coroutine, posts a non-null result and logs and drops failures.
 */
package com.xx.reader.newuser.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.qq.reader.appconfig.Config
import com.qq.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import com.xx.reader.newuser.data.XXNavigateResponse
import com.xx.reader.newuser.logger.XXNewUserLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class XXNewUserNavigateViewModel : ViewModel(){
    companion object {
        /**
         * The instance is built directly rather than through a ViewModelProvider, so it lives as
         * long as the companion object and not as long as any lifecycle owner.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            return@lazy XXNewUserNavigateViewModel()
        }
    }

    private val navigateLiveData = MutableLiveData<XXNavigateResponse>()

    fun getNavigateLiveData() :MutableLiveData<XXNavigateResponse>{
        return navigateLiveData
    }

    fun requestNavigate() {
        // Nothing is requested before the protocol is agreed, so observers receive no new value.
        if (!Config.agreeUserProtocol()) {
            XXNewUserLogger.e("XXNewUserHomePageViewModel", "doRequest !Config.agreeUserProtocol()")
            return
        }
        // Because the request runs in GlobalScope, it is not cancelled along with this ViewModel.
        GlobalScope.launch {
            val response = NetReq(XXNavigateResponse::class.java).url(ServerUrl.NewUser.NEW_USER_SELECT).request()
            val navigateResponseBean = response.data
            // A null body is logged with the exception message, if there is one, and nothing is
            // posted, so observers keep the previous value.
            if(navigateResponseBean == null) {
                XXNewUserLogger.e("XXNewUserHomePageViewModel", "doRequest: ${response.exception?.message}")
                return@launch
            }
            XXNewUserLogger.i("XXNewUserHomePageViewModel", "doRequest navigateResponseBean: $navigateResponseBean")
            // postValue is used because this coroutine is not on the main thread, and LiveData
            // delivers the value on the main thread.
            getNavigateLiveData().postValue(navigateResponseBean)
        }
    }
}

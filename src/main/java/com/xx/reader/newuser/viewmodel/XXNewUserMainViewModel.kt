/*
 * Holds a flag that starts with no value and is only ever set to true. postValue lets any thread
 * set it, and observers receive it on the main thread.
 */
package com.xx.reader.newuser.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 宿主 Activity 范围的新人页 ViewModel：新人专属页失效（错误码 11061）时通知宿主
 */
class XXNewUserMainViewModel : ViewModel() {

    val exclusivePageInvalidLiveData = MutableLiveData<Boolean>()

    fun notifyExclusivePageInvalid() {
        exclusivePageInvalidLiveData.postValue(true)
    }
}

/*
 * Base view model whose LiveData load state activities can feed into changeLoadStatus.
 */
package com.xx.reader.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel:ViewModel(){
    val loadState = MutableLiveData<LoadState>()
}

/*
 * Loads a BookInfo by id inside viewModelScope and publishes it through bookInfoLiveData,
 * whichever source supplies it; the other public properties are plain state set by callers.
 */
package com.xx.reader.ttsplay.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.bookreader.ContentServiceImpl
import kotlinx.coroutines.launch

class XXTtsViewModel(app: Application) : AndroidViewModel(app) {

    private val application: Application = app

    val bookInfoLiveData : MutableLiveData<BookInfo> = MutableLiveData()

    var bookId: Long = -1

    var ready : Boolean = false

    var paused : Boolean = false

    var bookInfo : BookInfo? = null


    /**
     * Uses the cached book info if available, otherwise queries it; the result
     * (or null on failure) is posted to [bookInfoLiveData].
     */
    fun getBookInfo(bookId: Long) {
        viewModelScope.launch {
            // This local and the bookId parameter shadow the bookInfo and bookId properties, which
            // this method never assigns.
            val bookInfo = ContentServiceImpl.getBookInfo(bookId)
            if (bookInfo != null) {
                // postValue works from any thread, so whichever thread the lookup or callback runs
                // on does not matter.
                bookInfoLiveData.postValue(bookInfo)
            } else {
                ContentServiceImpl.queryBookInfo(bookId,object : CommonCallback<BookInfo>{
                    override fun onSuccess(data: BookInfo?) {
                        bookInfoLiveData.postValue(data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // Failure posts null, so observers must handle null and cannot tell it
                        // apart from a successful null result.
                        bookInfoLiveData.postValue(null)
                    }
                })
            }
        }
    }

}

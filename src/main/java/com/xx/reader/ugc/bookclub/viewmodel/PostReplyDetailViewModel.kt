/*
 * Fetches the replies under one comment through UgcService in the view model's coroutine scope and
 * posts the outcome to one LiveData exposed by getPostReplyDetailLiveData. Every call overwrites
 * the previous value, so observers hold only the latest page or anchored window. A failure becomes
 * null, the same value as an empty success.
 */
package com.xx.reader.ugc.bookclub.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xx.reader.api.bean.PostReplyDetailModel
import com.xx.reader.api.listener.PostReplyDetailListListener
import com.xx.reader.ugc.UgcService
import kotlinx.coroutines.launch

/**
 * 回复详情ViewModel
 */
class PostReplyDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val application: Application

    /**
     * Set only through postValue from the listener, which is delivered to observers on the main
     * thread.
     */
    private val postReplyDetailLiveData = MutableLiveData<PostReplyDetailModel?>()

    fun getPostReplyDetailLiveData(): MutableLiveData<PostReplyDetailModel?> {
        return postReplyDetailLiveData
    }

    init {
        this.application = application
    }

    /**
     * 获取某一个评论回复详情
     */
    fun getPostReplyDetail(
        cbid: String,
        commentId: String,
        anchoringId: String?,
        upperSize: Int,
        bottomSize: Int,
        inclusive: Boolean,
        page: Int,
        pageSize: Int
    ) {
        viewModelScope.launch {
            // anchoringId may be null, and is passed through unchanged alongside the window and
            // paging arguments.
            UgcService.getPostReplyDetail(cbid, commentId, anchoringId, upperSize, bottomSize, inclusive, page, pageSize, object :
                PostReplyDetailListListener {
                override fun onFailed(msg: String) {
                    // The failure message is dropped here.
                    postReplyDetailLiveData.postValue(null)
                }

                override fun onSuccess(model: PostReplyDetailModel?) {
                    postReplyDetailLiveData.postValue(model)
                }
            })
        }
    }
}

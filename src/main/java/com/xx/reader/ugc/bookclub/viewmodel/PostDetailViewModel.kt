/*
 * Fetches one post's detail through UgcService in the view model's coroutine scope and publishes
 * the outcome to a single LiveData, which observers reach through getPostDetailLiveData. A failed
 * request posts null, so observers get the same null for a failure and for a success that carries
 * no model.
 */
package com.xx.reader.ugc.bookclub.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xx.reader.api.bean.PostDetailModel
import com.xx.reader.api.listener.PostDetailListListener
import com.xx.reader.ugc.UgcService
import kotlinx.coroutines.launch

/**
 * 帖子详情ViewModel
 */
class PostDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val application: Application

    /**
     * Written only with postValue, so the callbacks may run on any thread; if two results arrive
     * before the main thread runs, observers see only the later one.
     */
    private val postDetailLiveData = MutableLiveData<PostDetailModel?>()

    /**
     * Hands out the mutable instance itself, so callers can also push values into it.
     */
    fun getPostDetailLiveData(): MutableLiveData<PostDetailModel?> {
        return postDetailLiveData
    }

    init {
        this.application = application
    }

    /**
     * 帖子详情请求
     */
    fun getPostDetail(
        cbid: String,
        postId: String,
        sortType: Int,
        anchoringId: String?,
        upperSize: Int,
        bottomSize: Int,
        inclusive: Boolean,
        page: Int,
        pageSize: Int
    ) {
        viewModelScope.launch {
            UgcService.getPostDetail(cbid, postId, sortType, anchoringId, upperSize, bottomSize, inclusive, page, pageSize, object :
                PostDetailListListener {
                override fun onFailed(msg: String) {
                    // The failure message is dropped here.
                    postDetailLiveData.postValue(null)
                }

                override fun onSuccess(model: PostDetailModel?) {
                    postDetailLiveData.postValue(model)
                }
            })
        }
    }
}

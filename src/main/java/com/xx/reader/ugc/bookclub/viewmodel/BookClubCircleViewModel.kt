/*
 * Fetches book club data through UgcService and publishes each result to its own LiveData for
 * observers. Every load method launches in viewModelScope and hands UgcService a listener that
 * posts the model on success or null on failure, so observers cannot tell a failure from a
 * successful null model, and the failure message is dropped. The four loaders that take a tabId
 * all call getBookClubTabList but post to separate LiveData, so results for different tabs do not
 * overwrite one another. Each LiveData holds only the latest response, not pages accumulated
 * across calls.
 */
package com.xx.reader.ugc.bookclub.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xx.reader.api.bean.BookClubDetailModel
import com.xx.reader.api.bean.BookClubTabAuthorListModel
import com.xx.reader.api.bean.BookClubTabListModel
import com.xx.reader.api.bean.BookClubTabModel
import com.xx.reader.api.listener.BookClubAuthorListListener
import com.xx.reader.api.listener.BookClubDetailListener
import com.xx.reader.api.listener.BookClubTabListListener
import com.xx.reader.api.listener.BookClubTabListener
import com.xx.reader.ugc.UgcService
import kotlinx.coroutines.launch

class BookClubCircleViewModel(private val app: Application) : AndroidViewModel(app) {
    val bookClubDetailLiveData = MutableLiveData<BookClubDetailModel?>()
    val bookClubTabLiveData = MutableLiveData<BookClubTabModel?>()
    val allTabListLiveData = MutableLiveData<BookClubTabListModel?>()
    val commentTabListLiveData = MutableLiveData<BookClubTabListModel?>()
    val creamTabListLiveData = MutableLiveData<BookClubTabListModel?>()
    val fanTabListLiveData = MutableLiveData<BookClubTabListModel?>()
    val authorTabListLiveData = MutableLiveData<BookClubTabAuthorListModel?>()
    private val loadingLiveData = MutableLiveData<Boolean>()

    fun loadBookClubDetail(cbid: String) {
        viewModelScope.launch {
            UgcService.getBookClubDetail(cbid, object : BookClubDetailListener {
                override fun onSuccess(model: BookClubDetailModel?) {
                    // postValue can be called from any thread and hands the value to the main
                    // thread; if several posts land before that runs, observers receive only the
                    // last one.
                    bookClubDetailLiveData.postValue(model)
                }

                override fun onFailed(msg: String) {
                    // Posting null replaces any earlier detail, so after a failed reload observers
                    // no longer see the previous club's data.
                    bookClubDetailLiveData.postValue(null)
                }
            })
        }
    }

    fun loadBookClubTab(cbid: String) {
        viewModelScope.launch {
            UgcService.getBookClubTab(cbid, object : BookClubTabListener {
                override fun onSuccess(model: BookClubTabModel?) {
                    bookClubTabLiveData.postValue(model)
                }

                override fun onFailed(msg: String) {
                    bookClubTabLiveData.postValue(null)
                }
            })
        }
    }

    /**
     * Results go to allTabListLiveData; if page 1 and page 2 are requested back to back, whichever
     * response is posted last is what observers keep, regardless of which page it was for.
     */
    fun loadBookClubTabAllList(cbid: String, tabId: String, page: Int, sortType: Int) {
        viewModelScope.launch {
            UgcService.getBookClubTabList(cbid, tabId, page, sortType, object : BookClubTabListListener {
                override fun onSuccess(model: BookClubTabListModel?) {
                    allTabListLiveData.postValue(model)
                }

                override fun onFailed(msg: String) {
                    allTabListLiveData.postValue(null)
                }

            })
        }
    }

    /**
     * Unlike the other list loaders, this takes no tabId, goes through getTabAuthorList and posts
     * a different model type to authorTabListLiveData.
     */
    fun loadBookClubTabAuthorList(cbid: String, page: Int, sortType: Int) {
        viewModelScope.launch {
            UgcService.getTabAuthorList(cbid, sortType, page, 10, object : BookClubAuthorListListener {
                override fun onSuccess(model: BookClubTabAuthorListModel?) {
                    authorTabListLiveData.postValue(model)
                }

                override fun onFailed(msg: String) {
                    authorTabListLiveData.postValue(null)
                }
            })
        }
    }

    /**
     * Same request as the all-tab loader, but the result lands in commentTabListLiveData, so the
     * comment tab's data stays apart from the other tabs.
     */
    fun loadBookClubTabCommentList(cbid: String, tabId: String, page: Int, sortType: Int) {
        viewModelScope.launch {
            UgcService.getBookClubTabList(cbid, tabId, page, sortType, object : BookClubTabListListener {
                override fun onSuccess(model: BookClubTabListModel?) {
                    commentTabListLiveData.postValue(model)
                }

                override fun onFailed(msg: String) {
                    commentTabListLiveData.postValue(null)
                }

            })
        }
    }

    /**
     * Cream tab results are kept in creamTabListLiveData, apart from the other tabs' lists.
     */
    fun loadBookClubTabCreamList(cbid: String, tabId: String, page: Int, sortType: Int) {
        viewModelScope.launch {
            UgcService.getBookClubTabList(cbid, tabId, page, sortType, object : BookClubTabListListener {
                override fun onSuccess(model: BookClubTabListModel?) {
                    creamTabListLiveData.postValue(model)
                }

                override fun onFailed(msg: String) {
                    creamTabListLiveData.postValue(null)
                }

            })
        }
    }

    /**
     * Fan tab results land in fanTabListLiveData; because this loader is private, only code inside
     * this class can start it.
     */
    private fun loadBookClubTabFanList(cbid: String, tabId: String, page: Int, sortType: Int) {
        viewModelScope.launch {
            UgcService.getBookClubTabList(cbid, tabId, page, sortType, object : BookClubTabListListener {
                override fun onSuccess(model: BookClubTabListModel?) {
                    fanTabListLiveData.postValue(model)
                }

                override fun onFailed(msg: String) {
                    fanTabListLiveData.postValue(null)
                }

            })
        }
    }
}

/*
 * Fetches the new-user book-shelf info when the free-status switch is on and shows its remaining
 * countdown through LiveData. doRequest calls the server in a coroutine, posts the countdown to
 * countDownLiveData and stores it in the countDown field. startCountDown queues a main-thread
 * message each minute, and handleMessage lowers the LiveData value until it reaches zero or below,
 * then stops and calls doRequest again.
 */
package com.xx.reader.newuser.viewmodel

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.appconfig.XXAllFreeConfig
import com.xx.reader.bookshelf.model.XXBookShelfResponse
import com.xx.reader.net.NetReq
import com.xx.reader.newuser.logger.XXNewUserLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class XXNewUserBookShelfViewModel : ViewModel(), Handler.Callback {

    companion object {

        private const val TAG = "XXNewUserBookShelfViewModel"

        private const val HANDLE_MSG_WHAT_COUNT_DOWN = 1

        /**
         * One minute in milliseconds, used both as the tick delay and as the amount taken off the
         * LiveData value on each tick.
         */
        private const val COUNT_DOWN_INTERVAL = 1000 * 60L
    }

    /**
     * 倒计时剩余时间
     */
    private var countDown = 0L

    /**
     * Only handleMessage counts this value down; the countDown field keeps the last value fetched
     * or set.
     */
    private val countDownLiveData = MutableLiveData<Long>()

    /**
     * Bound to the main looper, so handleMessage runs on the main thread, where assigning value
     * directly is allowed.
     */
    private val handler = Handler(Looper.getMainLooper(), this)

    fun doRequest() {
        // 总开关未开启
        if (!XXAllFreeConfig.isFreeStatusAvailable()) {
            XXNewUserLogger.debug(TAG, "doRequest return status: ${XXAllFreeConfig.getStatus()}")
            return
        }
        // The GlobalScope coroutine does not run on the main thread, which is why the LiveData
        // update below uses postValue.
        GlobalScope.launch {
            NetReq(XXBookShelfResponse::class.java).setUrl(ServerUrl.NewUser.bookShelfInfoUrl)
                .loadWithCoroutine().let {
                    it.data?.let { bookShelfResponseBean ->
                        XXNewUserLogger.debug(TAG, "doRequest bookShelfResponseBean: $bookShelfResponseBean")
                        // 更新liveData, 通知view层展示
                        val countDownValue = bookShelfResponseBean.data?.countDown
                        // A null countDown is posted as null, so later ticks do nothing, while the
                        // field falls back to 0.
                        countDownLiveData.postValue(countDownValue)
                        countDown = countDownValue ?: 0L
                    } ?: run {
                        XXNewUserLogger.error(TAG, "doRequest: ${it.exception?.message}")
                    }
                }
        }
    }

    fun getCountDown(): Long {
        return countDown
    }

    fun getCountDownLiveData(): MutableLiveData<Long> {
        return countDownLiveData
    }

    fun setCountDown(countDown: Long) {
        this.countDown = countDown
    }

    fun startCountDown() {
        // Skips the call while a tick is pending, so calling it twice does not start a second
        // timer.
        if (handler.hasMessages(HANDLE_MSG_WHAT_COUNT_DOWN)) return
        handler.sendEmptyMessageDelayed(HANDLE_MSG_WHAT_COUNT_DOWN, COUNT_DOWN_INTERVAL)
    }

    fun stopCountDown() {
        cancelTimer()
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == HANDLE_MSG_WHAT_COUNT_DOWN) {
            // If the value is null, this returns false and nothing is rescheduled. Example: 125000
            // ticks to 65000, then 5000, then -55000; the next tick sees a value of zero or below,
            // stops and requests again.
            countDownLiveData.value?.let {
                if (it <= 0) {
                    cancelTimer()
                    // 结束后需要调接口获取新数据
                    doRequest()
                } else {
                    countDownLiveData.value =  it - COUNT_DOWN_INTERVAL
                    handler.sendEmptyMessageDelayed(HANDLE_MSG_WHAT_COUNT_DOWN, COUNT_DOWN_INTERVAL)
                }
                return true
            }
        }
        return false
    }

    private fun cancelTimer() {
        if (handler.hasMessages(HANDLE_MSG_WHAT_COUNT_DOWN)) {
            handler.removeMessages(HANDLE_MSG_WHAT_COUNT_DOWN)
        }
    }

}

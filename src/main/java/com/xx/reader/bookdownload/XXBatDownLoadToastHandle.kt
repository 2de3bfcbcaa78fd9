/*
 * Turns batch-download LiveData from the activity-scoped XXBatDownloadDataViewModel into toasts,
 * and shows nothing until observeDownloadState has been called with an activity. It subscribes to
 * two streams: progress info and a status pair. Progress reaching 100 gives a completion toast,
 * while status codes 0 and 2 give start and failure toasts.
 */
package com.xx.reader.bookdownload

import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ReaderToast
import com.xx.reader.ReaderApplication
import com.xx.reader.bookdownload.batdownload.XXBatDownloadDataViewModel
import com.xx.reader.bookdownload.batdownload.XXChapterUpdateProcessInfo

class XXBatDownLoadToastHandle {
    /**
     * Set once by observeDownloadState. While it is non-null, later calls do nothing, even when
     * they pass another activity.
     */
    private var viewModel: XXBatDownloadDataViewModel? = null

    fun observeDownloadState(activity: ComponentActivity?) {
        if (activity != null && viewModel == null) {
            viewModel = ViewModelProvider(activity).get(XXBatDownloadDataViewModel::class.java)
            viewModel?.updateProcessLiveData?.observe(activity, object : Observer<XXChapterUpdateProcessInfo> {
                    override fun onChanged(t: XXChapterUpdateProcessInfo?) {
                        Logger.i("批量下载", "onChanged:process ${t?.percent}")
                        t?.let {
                            // Only the exact value 100 counts as done. isHasPay chooses the
                            // purchase-and-unlock wording over the plain download wording.
                            if(it.percent == 100){
                                //下载完成
                                if(it.isHasPay){
                                    showMessage( "购买成功，已为你解锁${it.downloadChapterNum}章")
                                }else{
                                    showMessage( "成功下载${it.downloadChapterNum}章")
                                }

                            }

                        }

                    }
                }
            )
            viewModel?.toastLiveData?.observe(activity) { onDownloadStatus(it) }
        }
    }

    /**
     * Only codes 0 and 2 act. Any other code, including the -1 written back below, is ignored.
     */
    private fun onDownloadStatus(status: Pair<Int, String>?) {
        if (status == null) {
            return
        }
        when (status.first) {
            0 -> {
                //开始下载
                Logger.i("批量下载", " 开始下载")
                showMessage("开始下载")
            }

            2 -> {
                //下载失败
                val msg: String = viewModel?.messageLiveData?.value as? String ?: ""
                Logger.i("批量下载", " 下载失败 msg $msg")
                // A null, non-String or empty value from messageLiveData falls back to the generic
                // retry text.
                if (TextUtils.isEmpty(msg))
                    showMessage("下载失败,请稍后重试")
                else
                    showMessage(msg)

                // Resets the status to -1, so a stored failure value that is replayed to a later
                // observer lands in the ignored branch instead of toasting again.
                viewModel?.toastLiveData?.postValue(
                    Pair(
                        -1,
                        ""
                    )
                )
            }
            else -> {}
        }
    }

    /**
     * Uses the application context, so the toast does not hold on to the observing activity.
     */
    private fun showMessage(message: String) {
        ReaderToast.makeTextWithMessage(
            ReaderApplication.getApplicationImp(),
            message,
            0
        ).show()
    }
}

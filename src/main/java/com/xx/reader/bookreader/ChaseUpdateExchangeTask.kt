/*
 * Handles the reply to a chase-update upload. It parses the NetResult envelope and logs its code.
 * If the reply carries a ChaseUpdate, it stores the current time under key in ContentKVConfig and
 * shows a toast with the running day count. Connection errors and empty bodies end the call
 * silently.
 */
package com.xx.reader.bookreader

import android.app.Activity
import android.text.TextUtils
import android.widget.Toast
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.ChaseUpdateData
import com.xx.reader.api.bean.NetResult
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class ChaseUpdateExchangeTask(
    private val key: String,
    private val activity: Activity?
) : ReaderJSONNetTaskListener {

    /**
     * Errors are ignored on purpose: no callback exists, and the stored timestamp stays as it was.
     */
    override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
    }

    private fun showChaseUpdateToast(activity: Activity, chaseUpdate: ChaseUpdateData.ChaseUpdate) {
        ReaderToast.makeTextWithMessage(
            activity,
            "你已累计追更${chaseUpdate.totalDay}天", Toast.LENGTH_SHORT
        ).show()
    }

    override fun onConnectionRecieveData(
        task: ReaderProtocolTask?,
        result: String?,
        size: Long
    ) {
        if (TextUtils.isEmpty(result)) {
            return
        }

        val type = ChaseUpdateNetResultTypeToken().type
        // A null result is already handled above, so this parse assumes a non-empty body.
        val netResult: NetResult<ChaseUpdateData> = Gson().fromJson(result, type)
        Logger.e("ContentServiceImpl", "[uploadChaseUpdate]. result.code = " + netResult.code, true)
        val chaseUpdate: ChaseUpdateData.ChaseUpdate? = netResult.data?.chaseUpdate
        // The check is on chaseUpdate, not on netResult.code, so a reply that carries the data
        // still counts as a success.
        if (chaseUpdate != null) {
            // The time is saved even when activity is null; in that case only the toast is
            // skipped.
            ContentKVConfig.setLastUploadChaseUpdateTime(key, System.currentTimeMillis())

            // runOnUiThread sends the toast to the main thread whichever thread delivers this
            // reply. For example, totalDay 12 shows "你已累计追更12天".
            activity?.runOnUiThread { showChaseUpdateToast(activity, chaseUpdate) }
        }
    }

}

/*
 * Wraps the two old-user migration requests; each call builds a new network task and returns the
 * LiveData from its execute.
 */
package com.xx.reader.main.usercenter.olduser

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.utils.XXNetworkTask
import com.xx.reader.utils.XXResponseBody

class MigrationViewModel(application: Application) : AndroidViewModel(application) {
    fun loadOldUserWelfare() : LiveData<XXResponseBody<OldUserWelfareResponse>> {
        return XXNetworkTask<Any, OldUserWelfareResponse>(ServerUrl.OldUserMigration.transferPageInfoUrl,
            OldUserWelfareResponse::class.java).
        execute()
    }

    fun receiveWelfare(welfareType: Int) : LiveData<XXResponseBody<ReceiveWelfareResponse>> {
        // welfareType is appended as a query value; for example 3 gives welfareUrl followed by
        // "?code=3".
        return XXNetworkTask<Any, ReceiveWelfareResponse>(ServerUrl.OldUserMigration.welfareUrl
                + "?code=${welfareType}", ReceiveWelfareResponse::class.java).
        execute()
    }


}

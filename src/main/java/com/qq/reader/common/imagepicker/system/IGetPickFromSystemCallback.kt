/*
 * Callback for a system image pick: onPickResult receives the activity-result data along with a
 * tag, and onFail reports a failure.
 */
package com.qq.reader.common.imagepicker.system

import android.content.Intent
import androidx.fragment.app.FragmentActivity

interface IGetPickFromSystemCallback {
    fun onPickResult(
        activity: FragmentActivity,
        tag: String,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    )

    fun onFail()

}

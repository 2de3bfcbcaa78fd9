/*
 * Contract for handling an activity result, where both the activity and the data may be null.
 */
package com.qq.reader.common.imagepicker.system

import android.content.Intent
import androidx.fragment.app.FragmentActivity

interface ITask {
    fun onTaskResult(activity: FragmentActivity?, requestCode: Int, resultCode: Int, data: Intent?)
}

/*
 * Declares two entry points that start phone-number binding, one with a caller-supplied Activity
 * and one without, both reporting through IPhoneBindCallback.
 */
package com.ixlefen.reader.login.server.api

import android.app.Activity
import android.os.Bundle

/**
 * @description 手机号绑定
 * @detail IPhoneBindCallback
 */
interface IPhoneBindController {

    fun startPhoneBind(bundle: Bundle, iPhoneBindCallback: IPhoneBindCallback)
    fun startPhoneBindWithActivity(context: Activity, bundle: Bundle, iPhoneBindCallback: IPhoneBindCallback)
}

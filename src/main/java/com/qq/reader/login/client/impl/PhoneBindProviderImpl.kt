/*
 * Opens the phone binding screen for the login module. The given info bundle goes in under
 * LOGIN_INFO, and the callback goes to XXPhoneBindActivity through a static field that is set
 * before the activity starts.
 */
package com.qq.reader.login.client.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixlefen.reader.login.server.api.IPhoneBindCallback
import com.ixlefen.reader.login.server.api.IPhoneBindRenderProvider

class PhoneBindProviderImpl : IPhoneBindRenderProvider {
    override fun startPhoneBind(activity: Activity, info: Bundle, callback: IPhoneBindCallback) {
        val intent = Intent()
        intent.setClass(activity, XXPhoneBindActivity::class.java)
        intent.putExtra(XXPhoneBindActivity.LOGIN_INFO, info)
        // Set before startActivity so that it is already in place when the activity runs; each
        // call replaces the previous callback.
        XXPhoneBindActivity.sCallback = callback
        activity.startActivity(intent)
    }
}

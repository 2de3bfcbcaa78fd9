/*
 * Callbacks that report whether a login attempt failed or succeeded.
 */
package com.xx.reader.ttsplay

interface XxTtsLoginStatusListener {

    fun onLoginFailed()

    fun onLoginSuccess()

}

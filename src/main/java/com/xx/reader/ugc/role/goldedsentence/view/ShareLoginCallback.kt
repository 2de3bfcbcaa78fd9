/*
 * Login callback that calls the fragment's doShare after a successful login. A failed login is
 * ignored.
 */
package com.xx.reader.ugc.role.goldedsentence.view

import com.xx.reader.api.service.IAccountService

class ShareLoginCallback(fragment: GoldenSentenceFragment) : IAccountService.LoginCallback {

    private val fragment: GoldenSentenceFragment

    init {
        this.fragment = fragment
    }

    override fun onSuccess() {
        fragment.doShare()
    }

    override fun onFailed() {
    }
}

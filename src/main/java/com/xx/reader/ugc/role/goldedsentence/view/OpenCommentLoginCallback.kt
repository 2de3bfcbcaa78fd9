/*
 * Login callback that opens the fragment's comment panel once login succeeds. A failed login does
 * nothing.
 */
package com.xx.reader.ugc.role.goldedsentence.view

import com.xx.reader.api.service.IAccountService

class OpenCommentLoginCallback(fragment: GoldenSentenceFragment) : IAccountService.LoginCallback {

    private val fragment: GoldenSentenceFragment

    init {
        this.fragment = fragment
    }

    override fun onSuccess() {
        fragment.openCommentPanel()
    }

    override fun onFailed() {
    }
}

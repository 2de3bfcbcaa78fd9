/*
 * Login callback that finishes a praise after login. On success it praises the held audio item
 * with the fragment's praise icon and container, and a failure is ignored.
 */
package com.xx.reader.ugc.role.goldedsentence.view

import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.api.service.IAccountService

class PraiseLoginCallback(fragment: GoldenSentenceFragment, audio: RoleDocumentBean.RoleAudio.Audio) :
        IAccountService.LoginCallback {

    private val audio: RoleDocumentBean.RoleAudio.Audio
    private val fragment: GoldenSentenceFragment

    init {
        this.fragment = fragment
        this.audio = audio
    }

    override fun onSuccess() {
        // The views are read when login succeeds, not at construction.
        val iv = fragment.praiseIv
        val rootView = fragment.rlPraise
        fragment.doPraise(iv, rootView, audio)
    }

    override fun onFailed() {
    }
}

package com.qq.reader.rewardvote.view

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

import kotlinx.android.extensions.LayoutContainer

interface IViewDelegate : LifecycleObserver, LayoutContainer {
    /**
     * Ties this delegate's lifecycle callbacks to the owner's state changes.
     */
    fun registerLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }
}

package com.qq.reader.rewardvote.view

import android.content.Context
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

import kotlinx.android.extensions.LayoutContainer

interface IViewDelegate : LifecycleObserver, LayoutContainer {
    val context: Context

    /**
     * The delegate's views are set up; its lifecycle callbacks follow the owner from here on.
     */
    fun onCreate(owner: LifecycleOwner) {
        registerLifecycle(owner)
    }

    /**
     * The barrages are set up; the delegate's lifecycle callbacks follow the owner from here on.
     */
    fun initBarrage(owner: LifecycleOwner) {
        registerLifecycle(owner)
    }

    /**
     * Ties this delegate's lifecycle callbacks to the owner's state changes.
     */
    fun registerLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }
}

package com.xx.reader.base.mvvm.view

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference
import java.util.Stack

/**
 * A screen that keeps the stack of open screens (the newest on top): each one is pushed when it is
 * created and leaves the stack when it is destroyed. The reward panel blurs the screen under it
 * from this stack.
 */
open class SwipeBackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityStack.push(WeakReference(this))
    }

    override fun onDestroy() {
        mActivityStack.removeAll { it.get() == null || it.get() === this }
        super.onDestroy()
    }

    companion object {
        @JvmField
        val mActivityStack = Stack<WeakReference<Activity>>()
    }
}

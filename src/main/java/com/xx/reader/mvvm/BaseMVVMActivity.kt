/*
 * Base activity that maps a LoadState onto two optional views that subclasses assign. Loading
 * shows the loading view and hides the failed view, Success hides both, and Fail hides the loading
 * view and shows the failed view. Any view left null is simply skipped.
 */
package com.xx.reader.mvvm

import android.view.View

import androidx.annotation.StringRes

import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.view.ProgressDialogHelper

/**
 * 用来简单管理状态的基类
 */
abstract class BaseMVVMActivity:ReaderBaseActivity(){
    /**
     * 用来正在加载指示
     */
    var loadingView:View? = null
    /**
     * 用来提供展示加载失败时视图
     */
    var loadFailedView:View? = null

    /**
     * 修改加载状态
     */
    fun changeLoadStatus(loadState: LoadState) {
        when (loadState) {
            is LoadState.Loading -> {
                hideFailedView()
                showLoading()
            }
            is LoadState.Success -> {
                hideLoading()
                hideFailedView()
            }
            is LoadState.Fail -> {
                hideLoading()
                showFailedView()
            }
        }
    }

    /**
     * 隐藏请求失败的视图
     */
    fun hideFailedView() {
        loadFailedView?.visibility = View.GONE
    }

    /**
     * 隐藏加载动画
     */
    fun hideLoading() {
        loadingView?.visibility = View.GONE
    }

    /**
     * Shows the failure view; nothing happens if loadFailedView was never set.
     */
    fun showFailedView() {
        loadFailedView?.visibility = View.VISIBLE
    }

    fun showLoading() {
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * 原有代码中涉及的dialog处理
     */
    override fun showProgress(@StringRes resId: Int) {
        // Shows a progress dialog with the given string resource through ProgressDialogHelper.
        ProgressDialogHelper.show(this,resId)
    }
}

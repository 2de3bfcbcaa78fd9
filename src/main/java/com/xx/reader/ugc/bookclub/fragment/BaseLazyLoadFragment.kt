/*
 * Defers a fragment's data loading until its view exists and the legacy user-visible hint is true,
 * and reports lifecycle and visibility events to EventTrackAgent. Whichever of onViewCreated or
 * setUserVisibleHint runs last with both conditions met calls lazyLoadData.
 */
package com.xx.reader.ugc.bookclub.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.qq.reader.statistics.EventTrackAgent
import com.tencent.rmonitor.common.logger.Logger

/**
 * 封装一个Fragment 基类来实现Fragment的懒加载，方便统一管理
 */
abstract class BaseLazyLoadFragment : Fragment() {
    protected var isViewCreated: Boolean = false
    protected var isLoadDataCompleted: Boolean = false
    protected var TAG = javaClass.simpleName

    /**
     * 加载数据方法，交由子类实现
     */
    protected open fun lazyLoadData() {
        // Overrides must set this flag or call super, or every later visible hint loads the data
        // again.
        isLoadDataCompleted = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true

        // Handles a hint set to true before the view existed, which setUserVisibleHint skipped
        // because isViewCreated was false.
        if (userVisibleHint) {
            lazyLoadData()
        }
        EventTrackAgent.trackFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isViewCreated && !isLoadDataCompleted) {
            Logger.i(TAG, "fragment 可见，加载数据")
            lazyLoadData()
        }
        EventTrackAgent.trackObjectVisible(this, isVisibleToUser)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventTrackAgent.trackFragmentDestroy(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventTrackAgent.trackObjectVisibility(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        EventTrackAgent.trackFragmentResume(this)
    }

    override fun onResume() {
        super.onResume()
        EventTrackAgent.trackFragmentPause(this)
    }
}

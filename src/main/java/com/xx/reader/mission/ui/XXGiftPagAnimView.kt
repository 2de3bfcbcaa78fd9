/*
 * Shows a gift animation as a full-screen popup. Construction inflates the layout, hides its
 * static image and places a centred PAGView. loadData fetches the animation file through
 * PagFileLoader, and showPag loads it into the view, shows the popup over the activity's decor
 * view and starts playback. PAGView events are forwarded to the IGiftAnimListener, and end or
 * cancel also dismisses the popup. pagView is null when the root layout is missing or adding the
 * view failed, and every public method then only logs and returns.
 */
package com.xx.reader.mission.ui

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.qq.reader.pagloader.IPagLoaderListener
import com.qq.reader.pagloader.PagFileLoader
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.xx.reader.R
import com.xx.reader.mission.common.XXMissionLogger
import com.ixlefen.baseutil.inflateLayout
import com.ixlefen.baseutil.toDimensionInt
import org.libpag.PAGFile
import org.libpag.PAGView

class XXGiftPagAnimView(private val activity: Activity, val listener: IGiftAnimListener) :
    HookPopupWindow() {

    companion object

    private var pagView: View? = null

    init {
        val rootView =
            R.layout.xx_gift_pag_layout.inflateLayout(activity)
        contentView = rootView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        val bgView = contentView.findViewById<ImageView>(R.id.pag_pic)
        val rootLayout = contentView.findViewById<ConstraintLayout>(R.id.gift_root)
        bgView?.visibility = View.GONE
        pagView = addPagView(activity, rootLayout)
    }

    private fun addPagView(context: Context, rootLayout: ConstraintLayout?): View? {
        if (rootLayout == null) {
            return null
        }
        // If the layout already holds a PAGView child, that child is reused instead of adding
        // another.
        val findPagCache = findPagView(rootLayout)
        if (findPagCache != null) {
            return findPagCache
        }
        try {
            val bgPagView = PAGView(context)
            val bgLayoutParams =
                ConstraintLayout.LayoutParams(216.toDimensionInt(), 216.toDimensionInt())
            // Constraining all four sides to the parent centres the fixed-size square in the
            // layout.
            bgLayoutParams.topToTop = ConstraintSet.PARENT_ID
            bgLayoutParams.startToStart = ConstraintSet.PARENT_ID
            bgLayoutParams.endToEnd = ConstraintSet.PARENT_ID
            bgLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            bgPagView.layoutParams = bgLayoutParams
            // Index 1 places the view after the first child in drawing order, so it draws above
            // that child. If the layout has no children, this throws and the catch returns null.
            rootLayout.addView(bgPagView, 1)
            XXMissionLogger.logDebug(
                "XXGiftPagAnimView",
                "addTabPagView this: ${this}"
            )
            return bgPagView
        } catch (e: Throwable) {
            XXMissionLogger.logError(
                "XXGiftPagAnimView",
                "addBgPagView add error e: ${e.message}"
            )
        }
        return null
    }

    private fun findPagView(viewGroup: ViewGroup?): PAGView? {
        viewGroup ?: return null
        try {
            val childCount = viewGroup.childCount
            // Only direct children are searched, and the first PAGView found is returned.
            for (index in 0 until childCount) {
                val child = viewGroup.getChildAt(index)
                if (child is PAGView) {
                    return child
                }
            }
        } catch (e: Throwable) {
            XXMissionLogger.logError(
                "XXGiftPagAnimView",
                "removePagView error e: ${e.message}"
            )
        }
        return null
    }

    fun loadData(pagUrl: String?) {
        if (pagView !is PAGView) {
            XXMissionLogger.logError("XXGiftPagAnimView", "setData mPagView !is PAGView")
            return
        }
        if (pagUrl.isNullOrEmpty()) {
            XXMissionLogger.logError("XXGiftPagAnimView", "setData pagUrl.isNullOrEmpty")
            return
        }

        val mPagView = pagView as PAGView
        PagFileLoader.load(pagUrl, mPagView, null, object : IPagLoaderListener {
            override fun onFail() {
                dismiss()
                XXMissionLogger.logError("XXGiftPagAnimView", "setData pag downLoad error")
            }

            override fun onSuccess(filePath: String?) {
                // The loader may report success off the main thread, so in that case the view work
                // is posted to the view.
                if (Thread.currentThread() === Looper.getMainLooper().thread) {
                    showPag(filePath)
                } else {
                    mPagView.post { showPag(filePath) }
                }
            }
        })
    }

    private fun showPag(pagUrl: String?) {
        val mPagView = pagView
        if (mPagView !is PAGView) {
            XXMissionLogger.logError("XXGiftPagAnimView", "setData mPagView !is PAGView")
            return
        }
        // A success callback with a null or empty path stops here, and the popup is never shown.
        if (pagUrl.isNullOrEmpty()) {
            XXMissionLogger.logError("XXGiftPagAnimView", "setData pagUrl.isNullOrEmpty")
            return
        }

        mPagView.composition = PAGFile.Load(pagUrl)
        // End and cancel notify the listener before calling dismiss, so the listener runs before
        // the popup is dismissed.
        mPagView.addListener(object : PAGView.PAGViewListener {
            override fun onAnimationCancel(view: PAGView?) {
                listener.onAnimationCancel(view)
                dismiss()
            }

            override fun onAnimationEnd(view: PAGView?) {
                listener.onAnimationEnd(view)
                dismiss()
            }

            override fun onAnimationRepeat(view: PAGView?) {
                listener.onAnimationRepeat(view)
            }

            override fun onAnimationStart(view: PAGView?) {
                listener.onAnimationStart(view)
            }
        })
        // Posting to the decor view defers showing until its queued work has run. The popup is
        // anchored to the decor view with match-parent width and height, and playback starts right
        // after it is shown.
        activity.window.decorView.post {
            showAsDropDown(activity.window.decorView)
            mPagView.play()
        }
    }

    fun release() {
        val mPagView = pagView
        if (mPagView !is PAGView) {
            XXMissionLogger.logError("XXGiftPagAnimView", "doRelease mPagView !is PAGView")
            return
        }
        // Only playback is stopped here. Dismissal happens in the load-failure path and in the
        // animation end and cancel paths.
        mPagView.stop()
    }
}

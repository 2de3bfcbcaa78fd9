/*
 * Shows the first page of a volume and handles touches on it while the volume's start chapter
 * exists and differs from curChapterId. A forward swipe, or a tap in the jump area, moves the
 * reader to that chapter. A backward swipe shows a rate-limited "first page" toast, and a central
 * tap toggles the reader menu. During a gesture, dispatchTouchEvent records the down point and
 * uses pageFlipEnabled to mark swipes, so the following up is not taken as a tap. onThemeChanged
 * recolours the shelf label, the shelf icon and the two arrow icons.
 */
package com.xx.reader.read.ui.line.headpage

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.ReaderToast
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.ui.ReaderActivity
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.setting.ILineLayerFactory
import com.ixlefen.reader.framework.theme.YWReaderTheme

class FirstPageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HookConstraintLayout(context, attrs), ILineLayerFactory.IOnThemeChangeListener {
    val TAG = "FirstPageLayout"
    lateinit var bookShelfView: TextView
    lateinit var iconshelfView: ImageView
    var svgAuthorIcon: ImageView? = null
    var svgReadModeIcon: ImageView? = null
    var listener: ILineLayerFactory.IOnThemeChangeListener? = null
    var bookReader: YWBookReader? = null
    /**
     * This is compared with the volume start chapter's ccid, and only a mismatch enables the
     * volume-start paths in jumpToCurrentChapter and the touch handlers.
     */
    var curChapterId: Long? = 0L
    private var downX: Int = 0
    private var downY: Int = 0
    /**
     * This is the minimum horizontal drag, in pixels, before a move counts as a swipe; the upward
     * check in slide mode ignores it.
     */
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Any recognised swipe clears this, and ACTION_UP sets it back to true, so one gesture never
     * acts as both a swipe and a tap.
     */
    private var pageFlipEnabled = true
    /**
     * The listener is called first, and colours are then read from ReaderConfig.readerTheme at
     * call time, not from the theme argument.
     */
    override fun onThemeChanged(theme: YWReaderTheme?) {
        listener?.onThemeChanged(theme)

        val textColor = ReadResUtils.resolveColor(
            context, ReaderConfig.readerTheme.styleRes,
            ReaderConfig.readerTheme.id, R.attr.colorHighlight
        )
        val authorIcon = VectorDrawableCompat.create(
            resources,
            R.drawable.ic_new_read_first_page_arrow,
            null
        )
        authorIcon?.setTint(resources.getColor(R.color.neutral_content))
        svgAuthorIcon?.setImageDrawable(authorIcon)

        val readIcon = VectorDrawableCompat.create(
            resources,
            R.drawable.ic_left_arrow_guide,
            null
        )
        readIcon?.setTint(resources.getColor(R.color.neutral_content))
        svgReadModeIcon?.setImageDrawable(readIcon)

        bookShelfView.setTextColor(textColor)
        // The image is replaced before tintImageView so that the highlight tint lands on the new
        // drawable.
        iconshelfView.setImageResource(R.drawable.ic_add_shelf_purple)

        ReadResUtils.tintImageView(
            context,
            ReaderConfig.readerTheme.styleRes,
            ReaderConfig.readerTheme.id,
            R.attr.colorHighlight,
            iconshelfView
        )
    }

    /**
     * If the volume start chapter exists and is not curChapterId, this goes to it by id; otherwise
     * the view controller jumps to its own current chapter.
     */
    fun jumpToCurrentChapter() {
        val qTextPosition = QTextPosition()
        val chapterManager = bookReader?.chapterManager as XXTxtChapterManager
        if (chapterManager.getVolumeStartChapter() != null && chapterManager.getVolumeStartChapter()?.ccid != curChapterId) {
            qTextPosition.setChapterId(chapterManager.getVolumeStartChapter()?.ccid!!)
            bookReader?.progressController?.goToPosition(qTextPosition)
        } else {
            bookReader?.viewController?.jumpToCurrentChapter()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        Log.d(TAG, "FirstPageLayout dispatchTouchEvent")
        var isEvent = false
        val currentX = event!!.x.toInt()
        val currentY = event.y.toInt()
        val chapterManager = bookReader?.chapterManager as XXTxtChapterManager
        // Outside this state the method falls through to default dispatch.
        if (chapterManager.getVolumeStartChapter() != null && chapterManager.getVolumeStartChapter()?.ccid != curChapterId) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.d(TAG, "ACTION_DOWN")
                    downX = currentX
                    downY = currentY
                }

                MotionEvent.ACTION_MOVE -> {
                    Log.d(TAG, "ACTION_MOVE")
                    // Offsets are measured from the last ACTION_DOWN: a negative scrollX is a
                    // leftward drag and a negative scrollY is an upward drag.
                    val scrollX = currentX - this.downX
                    val scrollY = currentY - this.downY
                    // In slide mode any upward movement jumps, with no slop check. In other modes
                    // the drag must pass touchSlop to the left. A rightward drag past touchSlop
                    // shows the toast in either mode.
                    if (ReaderConfig.flipMode == FlipMode.SLIDE_UPDOWN && scrollY < 0) {
                        jumpToCurrentChapter()
                        pageFlipEnabled = false
                        isEvent = true
                    } else if (ReaderConfig.flipMode != FlipMode.SLIDE_UPDOWN && scrollX < -touchSlop) {
                        jumpToCurrentChapter()
                        pageFlipEnabled = false
                        isEvent = true
                    } else if (scrollX > this.touchSlop) {
                        ToastClass.showToast(context)
                        pageFlipEnabled = false
                        isEvent = true

                    } else {
                        isEvent = false
                    }
                }

                MotionEvent.ACTION_UP -> {
                    val buttonLocation = IntArray(2) { 0 }
                    bookShelfView.getLocationOnScreen(buttonLocation)
                    // This is the bottom edge of the shelf label in screen coordinates.
                    val buttonBottomY = buttonLocation[1] + bookShelfView.height

                    val rect = IntArray(2) { 0 }
                    val left = rect[0]
                    val right = rect[1]
                    if (currentY in right..right && currentX in left..left) {
                        return super.dispatchTouchEvent(event)
                    }
                    //点击右侧三分之一，或书架按钮下方的中间区域时跳转到正文；点击屏幕中央时切换菜单
                    if (currentX <= YWDeviceUtil.getScreenWidth() * 2 / 3 && (currentY <= buttonBottomY || currentX >= YWDeviceUtil.getScreenWidth() * 2 / 3 || currentX <= YWDeviceUtil.getScreenWidth() / 3) || !pageFlipEnabled) {
                        // Example with a width of 1080: an x above 720 jumps, and an x strictly
                        // between 360 and 720 with y below buttonBottomY also jumps. Every other
                        // point reaches this branch, where only the central third of both axes
                        // toggles the menu, and only if no swipe came first.
                        if (currentX > YWDeviceUtil.getScreenWidth() / 3 &&
                            currentX < YWDeviceUtil.getScreenWidth() * 2 / 3 &&
                            currentY > YWDeviceUtil.getScreenHeight() / 3 &&
                            currentY < YWDeviceUtil.getScreenHeight() * 2 / 3 &&
                            pageFlipEnabled
                        ) {
                            (context as ReaderActivity).toggleMenu()
                        }
                    } else {
                        jumpToCurrentChapter()
                    }
                    pageFlipEnabled = true
                }

                else -> {}
            }
            // When a swipe was recognised, isEvent short-circuits, so child views do not receive
            // this move.
            if (isEvent || super.dispatchTouchEvent(event)) {
                return true
            }
            return false
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Returning false outside the volume-start state leaves the event unconsumed by this layout.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val chapterManager = bookReader?.chapterManager as XXTxtChapterManager
        if (chapterManager.getVolumeStartChapter() != null && chapterManager.getVolumeStartChapter()?.ccid != curChapterId) {
            return super.onTouchEvent(event)
        } else {
            return false
        }
    }

    //提示消失前不重复弹出“已是第一页”
    object ToastClass {
        private var toastDuration: Long = 2000
        /**
         * This flag is shared by every FirstPageLayout because ToastClass is a single object.
         */
        var isToastShowing: Boolean? = false

        @JvmStatic
        fun showToast(context: Context) {
            val uncloseToast =
                ReaderToast.makeTextWithMessage(context, "已是第一页", Toast.LENGTH_SHORT)
            if (!isToastShowing!!) {
                uncloseToast?.show()
                isToastShowing = true
                // The delayed message clears the flag after toastDuration milliseconds; calls made
                // inside that window show nothing.
                handler.sendEmptyMessageDelayed(messageWhat, toastDuration)
            }
        }

        /**
         * It is created without a Looper, so it binds to the looper of the thread that first
         * initialises ToastClass.
         */
        private var handler: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    messageWhat -> isToastShowing = false
                }
            }
        }

        var messageWhat = 0x01
    }
}

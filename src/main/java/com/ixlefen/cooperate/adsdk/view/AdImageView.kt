/*
 * An ImageView that records where the last press and release happened and turns a release close to
 * the press into a click. onTouchEvent consumes down and up events and stores their coordinates.
 * On up it compares the distance on each axis with 10 dp converted by AdDisplayUtils, and it calls
 * performClick only when both distances are smaller. The public onTouch properties read and
 * overwrite the same stored coordinates, which hold -999 until a touch arrives.
 */
package com.ixlefen.cooperate.adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import com.ixlefen.cooperate.adsdk.util.AdDisplayUtils

class AdImageView : ImageView {

    private var context: Context? = null

    var onTouchDownX: Float
        get() {
            return this.touchDownX
        }
        set(value) {
            this.touchDownX = value
        }

    var onTouchDownY: Float
        get() {
            return this.touchDownY
        }
        set(value) {
            this.touchDownY = value
        }

    var onTouchUpX: Float
        get() {
            return this.touchUpX
        }
        set(value) {
            this.touchUpX = value
        }

    var onTouchUpY: Float
        get() {
            return this.touchUpY
        }
        set(value) {
            this.touchUpY = value
        }

    private var touchDownX = -999f
    private var touchDownY = -999f
    private var touchUpX = -999f
    private var touchUpY = -999f

    constructor(context: Context) : super(context) {
        setContext(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setContext(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setContext(context)
    }

    /**
     * Each constructor stores the context here, and dip2px later uses it for the 10 dp threshold.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.x
            touchDownY = event.y
            // Returning true on down is what makes the view receive the matching up event.
            return true
        } else if (event.action == MotionEvent.ACTION_UP) {
            touchUpX = event.x
            touchUpY = event.y
            // If 10 dp converts to 30 px, a drag of 25 px across and 5 px down still clicks, while
            // 30 px on either axis does not.
            if (Math.abs(touchUpX - touchDownX) < AdDisplayUtils.dip2px(context, 10f) && Math.abs(touchUpY - touchDownY) < AdDisplayUtils.dip2px(context, 10f)) {
                this.performClick()
            }
            return true
        }
        // Null events and other actions, such as move and cancel, fall through to the default
        // ImageView handling.
        return super.onTouchEvent(event)
    }
}

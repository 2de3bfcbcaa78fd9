/*
 * Loading overlay that inflates its layout into itself and keeps the icon rotating exactly while
 * the view is set visible. Every setVisibility call with VISIBLE restarts the rotation, and any
 * other value clears it. Each constructor ends by setting the view VISIBLE, so the spin starts as
 * soon as the view is built.
 */
package com.qq.reader.module.bookshelf.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R

class BookShelfLoadingView : HookConstraintLayout {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookshelf_content_loading_layout,this, true)
        loadingIcon = findViewById(R.id.xx_bookshelf_content_loading_icon)
        // Goes through the overridden setVisibility, which is what starts the rotation.
        visibility = View.VISIBLE
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookshelf_content_loading_layout,this, true)
        loadingIcon = findViewById(R.id.xx_bookshelf_content_loading_icon)
        visibility = View.VISIBLE
    }

    constructor(context: Context, attrs: AttributeSet, style: Int) : super(context, attrs, style) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookshelf_content_loading_layout,this, true)
        loadingIcon = findViewById(R.id.xx_bookshelf_content_loading_icon)
        visibility = View.VISIBLE
    }

    private fun stopLoadingAnimation() {
        loadingIcon?.clearAnimation()
    }

    private fun startLoadingAnimation() {
        // Clearing first means a repeated VISIBLE call restarts the rotation instead of stacking a
        // second animation on it.
        loadingIcon?.clearAnimation()
        val animation = AnimationUtils.loadAnimation(context, R.anim.rotaterepeate)
        // A linear interpolator keeps the spin at an even speed, with no easing at the ends of
        // each turn.
        animation.interpolator = LinearInterpolator()
        loadingIcon?.startAnimation(animation)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            startLoadingAnimation()
        } else {
            stopLoadingAnimation()
        }
    }

    /**
     * Assigned in each constructor after inflation. The null-safe calls cover setVisibility being
     * reached before that assignment.
     */
    var loadingIcon: ImageView? = null
}

/*
 * Renders one image cell in one of two states. While loading, only the Lottie animation shows.
 * Otherwise it loads the url through YWImageLoader and hides the animation once the load succeeds
 * or fails, showing a fallback drawable on failure. When some position is selected, the chosen
 * cell shows the overlay at full opacity and the others fade to 0.7 over 500 ms.
 */
package com.xx.reader.virtualcharacter.ui.create.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.xx.reader.virtualcharacter.R
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.imageloader.strategy.OnImageListener

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.iv_image)
    private val selectedView: View = itemView.findViewById(R.id.view_selected)
    private val loadingView: LottieAnimationView = itemView.findViewById(R.id.lottie_loading_view)

    init {
        // The animation is set up once per holder, and bind only plays or cancels it.
        LottieUtil.applyLoadingAnimation(loadingView.context, loadingView)
    }

    fun bind(url: String?, position: Int, selectedPosition: Int, loading: Boolean) {
        if (loading) {
            loadingView.visibility = View.VISIBLE
            loadingView.playAnimation()
            selectedView.visibility = View.GONE
            imageView.visibility = View.GONE
        } else {
            // loadingView is not hidden here, so it keeps its state until one of the callbacks
            // below runs.
            imageView.visibility = View.VISIBLE
            YWImageLoader.displayImageSized(
                imageView, url, 0,
                R.drawable.vc_ai_image_fail, 0, 0,
                object : OnImageListener {
                    override fun onSuccess(drawable: Drawable) {
                        loadingView.cancelAnimation()
                        loadingView.visibility = View.GONE
                    }

                    override fun onFail(errorMsg: String) {
                        imageView.setImageResource(R.drawable.vc_ai_image_fail)
                        loadingView.cancelAnimation()
                        loadingView.visibility = View.GONE
                    }
                }
            )
            // For example, with selectedPosition 2, position 2 shows the overlay at alpha 1, while
            // position 0 hides it and fades to 0.7.
            if (selectedPosition >= 0) {
                if (position == selectedPosition) {
                    selectedView.visibility = View.VISIBLE
                    imageView.animate().alpha(1f).setDuration(500).start()
                } else {
                    selectedView.visibility = View.GONE
                    imageView.animate().alpha(0.7f).setDuration(500).start()
                }
            } else {
                selectedView.visibility = View.GONE
                // Set directly, without animation, to reset any dimming a recycled holder kept
                // from an earlier selection.
                imageView.alpha = 1f
            }
        }
    }
}

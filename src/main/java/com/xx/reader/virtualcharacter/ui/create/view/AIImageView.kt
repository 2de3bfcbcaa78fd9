/*
 * Shows one generated-image tile: a loading animation while its slot is generating, otherwise the
 * image from the item's url with a gradient selection frame and a selection circle. bindItem sets
 * the aspect ratio, visibility and dimming, and setOnClickEvent wires the clicks for the item it
 * is given. The two share imageView.tag as a load flag, which bindItem resets and the load
 * callbacks set.
 */
package com.xx.reader.virtualcharacter.ui.create.view

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.common.ui.GradientDrawable
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.databinding.VcItemAiImageBinding
import com.xx.reader.virtualcharacter.ui.create.model.bean.AIImageItem
import com.xx.reader.virtualcharacter.ui.create.model.bean.PicSpec
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.imageloader.strategy.OnImageListener
import com.ixlefen.component.imageloader.util.dpToPx

class AIImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HookFrameLayout(context, attrs) {
    private val tag = AIImageView::class.java.simpleName

    /**
     * Passing this view as the parent puts loadingView, imageView, selectedView and selectedCircle
     * directly inside this view.
     */
    private val binding = VcItemAiImageBinding.inflate(LayoutInflater.from(context), this)

    interface OnImageClickListener {
        fun onImageClick(item: AIImageItem)

        fun onImageSelected(item: AIImageItem)
    }

    init {
        LottieUtil.applyLoadingAnimation(context, binding.loadingView)

        setBackgroundResource(R.drawable.vc_ai_default)

        // The selection frame is a stroked gradient between two fixed colours, 4 dp wide with 6 dp
        // corners; bindItem only toggles its visibility.
        binding.selectedView.background = GradientDrawable().apply {
            setColors(intArrayOf(0xff00c8d4.toInt(), 0xffa281ff.toInt()))
            setStyle(Paint.Style.STROKE)
            setStrokeWidth(dpToPx(4, context))
            setCornerRadius(dpToPx(6, context))
            setVertical(false)
        }

    }


    /**
     * Each call replaces both listeners, which keep the item from this call, so a rebound tile
     * needs a fresh call or clicks act on the old item. Every path, early returns included,
     * reports the click to EventTrackAgent exactly once.
     */
    fun setOnClickEvent(item: AIImageItem?, listener: OnImageClickListener) {

        binding.selectedCircle.setOnClickListener {
            // An animating loadingView marks the tile as still generating, so the click is only
            // tracked.
            if (binding.loadingView.isAnimating) {
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            if (item == null || item.canSelect().not()) {
                Logger.w(tag, "click imageItem = $item")
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            listener.onImageClick(item)
            EventTrackAgent.onClick(it)
        }

        setOnClickListener {
            if (binding.loadingView.isAnimating) {
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            if (item == null || item.canSelect().not()) {
                Logger.w(tag, "click imageItem = $item")
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            // Unlike the circle's handler, this also needs a finished load: the tag is true only
            // after onSuccess, so a pending or failed load blocks onImageSelected.
            if (binding.imageView.tag != true) {
                Logger.w(tag, "load fail")
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            listener.onImageSelected(item)
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * A picSpecType equal to PicSpec.HD gives a 3:4 tile, and any other value, null included,
     * gives 1:1. Loading shows only when isGenerating and isPending are both true.
     */
    fun bindItem(
        item: AIImageItem?,
        isGenerating: Boolean,
        isPending: Boolean,
        isSelectMode: Boolean,
        picSpecType: Int?
    ) {
        layoutParams = (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            val hdValue = PicSpec.HD.value
            dimensionRatio = if (picSpecType == hdValue) {
                "3:4"
            } else {
                "1:1"
            }
        }
        if (isGenerating && isPending) {
            binding.loadingView.visibility = View.VISIBLE
            binding.loadingView.playAnimation()
            binding.imageView.visibility = View.GONE
            binding.selectedView.visibility = View.GONE
            binding.selectedCircle.visibility = View.GONE
        } else {

            // loadingView is not hidden here; it stays as it was until a load callback hides it.
            binding.imageView.visibility = View.VISIBLE
            binding.selectedCircle.visibility = View.VISIBLE
            // Reset before loading so a reused tile cannot be selected because of an earlier
            // item's load.
            binding.imageView.tag = false
            YWImageLoader.displayImageSized(
                binding.imageView,
                item?.url,
                errorResId = R.drawable.vc_ai_image_fail,
                listener = object : OnImageListener {
                    override fun onSuccess(drawable: Drawable) {
                        binding.loadingView.visibility = View.GONE
                        binding.imageView.tag = true
                    }

                    // Shows the failure drawable and keeps the tag false, so the tile stays
                    // unselectable until a later load succeeds.
                    override fun onFail(msg: String) {
                        binding.imageView.setImageResource(R.drawable.vc_ai_image_fail)
                        binding.loadingView.visibility = View.GONE
                        binding.imageView.tag = false
                    }
                }
            )

            // Outside select mode the tile is fully opaque with no frame. In select mode the
            // selected item gets the frame and full alpha, and the others fade to 0.7 over 500 ms.
            if (!isSelectMode) {
                binding.selectedView.visibility = View.GONE
                binding.selectedCircle.isSelected = false
                binding.imageView.animate().alpha(1f).setDuration(500).start()
            } else {
                if (item != null && item.isSelected) {
                    //被选中
                    binding.selectedView.visibility = View.VISIBLE
                    binding.selectedCircle.isSelected = true
                    binding.imageView.animate().alpha(1f).setDuration(500).start()
                } else {
                    //未被选中
                    binding.selectedView.visibility = View.GONE
                    binding.selectedCircle.isSelected = false
                    binding.imageView.animate().alpha(0.7f).setDuration(500).start()
                }

            }
        }
    }

}

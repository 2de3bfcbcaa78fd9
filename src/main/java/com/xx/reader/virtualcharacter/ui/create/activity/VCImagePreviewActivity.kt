/*
 * Shows one image URL full screen and closes on a tap. onCreate reads the URL from the intent and
 * finishes at once if it is absent. Otherwise it adds a PhotoView to the container. The container
 * and the photo view both finish the screen on click and report the click to EventTrackAgent.
 * start and finish both pass zero animations to overridePendingTransition, so the screen opens and
 * closes with no transition.
 */
package com.xx.reader.virtualcharacter.ui.create.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.PhotoView
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SensorMonitor
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.virtualcharacter.databinding.VcActivityAiImagePreviewBinding
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.imageloader.strategy.OnImageListener

class VCImagePreviewActivity : ReaderBaseActivity() {

    private lateinit var binding: VcActivityAiImagePreviewBinding

    /**
     * The PhotoView is built in code with its own click listener, so a tap on the image closes the
     * screen as well as a tap on the container around it.
     */
    private fun addPhotoView(imageUrl: String) {
        PhotoView(this).let {
            it.setOnClickListener(this::finishOnBackClick)
            displayImage(it, imageUrl)
            binding.imageContainer.addView(it)
        }
    }

    private fun finishOnBackClick(view: View) {
        finish()
        EventTrackAgent.onClick(view)
    }


    private fun finishOnTap(view: View) {
        finish()
        EventTrackAgent.onClick(view)
    }

    /**
     * disable is called before loading. SensorMonitor.orientEnable runs in both the success and
     * failure callbacks, so it runs however the load ends.
     */
    fun displayImage(photoView: PhotoView, url: String) {
        photoView.disable()
        photoView.scaleType = ImageView.ScaleType.FIT_CENTER
        YWImageLoader.loadImage(
            photoView,
            url,
            listener = object : OnImageListener {
                override fun onSuccess(drawable: Drawable) {
                    SensorMonitor.orientEnable(photoView)
                }

                override fun onFail(message: String) {
                    SensorMonitor.orientEnable(photoView)
                }
            }
        )
    }

    /**
     * Every finish here, including those from taps, closes with no transition animation.
     */
    override fun finish() {
        super.finish()
        // 关闭页面切换动画
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VcActivityAiImagePreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The container listener is attached before the URL check; a missing URL still finishes at
        // once.
        binding.imageContainer.setOnClickListener(this::finishOnTap)
        val imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL)
        // Only a null URL stops here; an empty string still goes to addPhotoView.
        if (imageUrl == null) {
            finish()
            return
        }
        addPhotoView(imageUrl)
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    companion object {

        const val EXTRA_IMAGE_URL = "extra_image_url"

        /**
         * 图片预览
         *
         * @param url 图片url
         */
        fun start(activity: Activity?, url: String?) {
            // A null activity does nothing. A null url is still put in the intent, and the opened
            // screen then finishes at once.
            activity?.apply {
                val intent = Intent(this, VCImagePreviewActivity::class.java)
                intent.putExtra(EXTRA_IMAGE_URL, url)
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        }
    }
}

/*
 * Shows a centered, fixed-width dialog with a granted prop's text and image, a rotating image and
 * an optional purchase badge. The setters only store values and onCreate applies them when the
 * dialog is first created, so they must be called before show(), as DreamShopFragment does. The
 * dialog closes through the close view, which also reports the click.
 */
package com.xx.reader.virtualcharacter.ui.prop.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookDialog
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader

class PropSuccessDialog(private val context: Context) : HookDialog(context) {

    private var text: CharSequence? = null
    private var imageUrl: String? = null
    private var purchaseVisible = false

    /**
     * Looked up lazily because these views only exist after setContentView runs in onCreate.
     */
    private val closeView: View by lazy { findViewById(R.id.vc_use_success_close) }
    private val infoView: TextView by lazy { findViewById(R.id.vc_use_success_info) }
    private val animView by lazy { findViewById<ImageView>(R.id.vc_use_success_image_anim) }
    private val grantedView: ImageView by lazy { findViewById(R.id.vc_use_success_image_granted) }
    private val purchaseView: ImageView by lazy { findViewById(R.id.vc_puchase_success) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.vc_dialog_prop_use_success)
        // Set after setContentView: 300dp wide (900px at density 3), with the height following the
        // content.
        window?.setLayout(YWCommonUtil.dpToPx(300f), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false)
        infoView.text = text
        closeView.setOnClickListener(::onCloseClick)
        // Posted so the rotation starts once the view has been laid out.
        animView?.post(::startRotateAnim)
        YWImageLoader.displayImageSized(grantedView, imageUrl)
        if (purchaseVisible){
            purchaseView.visibility = View.VISIBLE
        }
        else{
            purchaseView.visibility = View.GONE
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
        EventTrackAgent.onClick(view)
    }

    private fun startRotateAnim() {
        // rotation(360f) animates to an absolute angle over ten seconds, so the image turns once
        // and then stops.
        animView.animate().rotation(360f).setDuration(10000).start()
    }

    fun setImageUrl(url: String?) {
        imageUrl = url
    }

    /**
     * Stored text shown in the info view when onCreate runs.
     */
    fun setText3(txt: CharSequence?) {
        this.text = txt
    }

    fun setPurchaseVisible(visible: Boolean) {
        this.purchaseVisible = visible
    }
}

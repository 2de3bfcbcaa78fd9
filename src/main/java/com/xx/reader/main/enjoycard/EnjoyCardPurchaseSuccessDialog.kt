/*
 * A bottom sheet that confirms a finished purchase by showing the first gift from the result.
 * newInstance puts the result in the arguments. createView reads it back, sets the header title
 * and subtitle, and builds the body in code as a vertical column with a 100dp image and a
 * full-width button that closes the sheet. onViewCreated then hides the head icon and divider,
 * shows the subtitle and disables outside-touch and drag dismissal.
 */
package com.xx.reader.main.enjoycard

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.R
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.main.enjoycard.bean.EnjoyCardPurchaseResult
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class EnjoyCardPurchaseSuccessDialog : AbstractBottomSheet() {

    override fun createView(parentView: FrameLayout): View {
        val result = arguments?.get(BUNDLE_KEY_OF_PURCHASE_RESULT) as? EnjoyCardPurchaseResult
        // getOrNull(0) turns a null or empty gift list into null, leaving the header texts and
        // image URL null instead of throwing.
        val gifts = result?.giftList?.getOrNull(0)
        headTitle?.text = gifts?.title
        headBody?.text = gifts?.subTitle
        // The 16dp value serves both as the container padding on all sides and as the gap above
        // the button.
        val padding = YWCommonUtil.dpToPx(16f)
        return HookLinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            val imgView = HookImageView(context)
            val imgHeight = YWCommonUtil.dpToPx(100f)
            // -1 is MATCH_PARENT, so the image spans the padded width at a fixed 100dp height.
            addView(imgView, ViewGroup.LayoutParams(-1, imgHeight))
            YWImageLoader.displayImageSized(imgView, gifts?.imgUrl)
            val button = HookTextView(context).apply {
                text = "知道了"
                gravity = Gravity.CENTER
                setTypeface(null, Typeface.BOLD)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setTextColor(YWResUtil.getColor(context, R.color.primary_content_on_emphasis))
                setOnClickListener {
                    dismissAllowingStateLoss()
                    EventTrackAgent.onClick(it)
                }
                setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface_emphasis)
            }
            val btnHeight = YWCommonUtil.dpToPx(40f)
            // The top margin equal to the padding separates the button from the image.
            val btnLayoutParams = LinearLayout.LayoutParams(-1, btnHeight).apply {
                setMargins(0, padding, 0, 0)
            }
            addView(button, btnLayoutParams)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With outside touch and dragging off, the button is the in-sheet way to close it.
        dialog?.setCanceledOnTouchOutside(false)
        enableDraggable(false)
        headIconVisible(false)
        headBodyVisible(true)
        headGravity(Gravity.CENTER)
        headDividerVisible(false)
    }

    companion object {

        private val TAG = "EnjoyCardPurchaseSuccessDialog"
        private val BUNDLE_KEY_OF_PURCHASE_RESULT = "bundle_key_of_purchase_result"

        fun bundleKey() = BUNDLE_KEY_OF_PURCHASE_RESULT

        fun tag() = TAG

        /**
         * The result is stored under the same key that createView reads; a null result yields a
         * sheet with empty texts and no image URL.
         */
        fun newInstance(result: EnjoyCardPurchaseResult?): EnjoyCardPurchaseSuccessDialog {
            return EnjoyCardPurchaseSuccessDialog().apply {
                arguments = bundleOf(
                    bundleKey() to result
                )
            }
        }
    }
}

/*
 * Shows a bottom sheet listing operation buttons, each built from an OperationItem that supplies
 * an icon, a label, a click listener and a statistics source. Callers create the sheet, set pdid
 * and the item list, then show it. onViewCreated hides the standard head, wires the cancel button
 * and inflates one row per item. The list is read only when the view is created, so it must be set
 * before the view exists. collect adds pdid and x2 to the sheet's own statistics.
 */
package com.xx.reader.virtualcharacter.ui.common

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.YWCommonUtil

class DetailOperationSheet : AbstractBottomSheet() {

    private var viewOperationGroup:LinearLayout? = null

    private var btnCancel:View? = null

    var pdid:String? = null

    /**
     * A null or empty list leaves the operation group empty.
     */
    private var operationList: List<OperationItem>? = null

    fun setOperationList(operationList: List<OperationItem>) {
        this.operationList = operationList
    }

    class OperationItem(val iconResId: Int,
                        val labelText: String,
                        val buttonStat: IStatistical,
                        val onClickListener: View.OnClickListener) {
        /**
         * Equality compares all four fields; the listener and the statistics object use their own
         * equals, so two items with separately created listeners differ unless those types define
         * equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OperationItem) return false

            if (iconResId != other.iconResId) return false
            if (labelText != other.labelText) return false
            if (buttonStat != other.buttonStat) return false
            if (onClickListener != other.onClickListener) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines the same four fields with the multiply-by-31 scheme, so equal items get
            // equal hashes.
            var result = iconResId
            result = 31 * result + labelText.hashCode()
            result = 31 * result + buttonStat.hashCode()
            result = 31 * result + onClickListener.hashCode()
            return result
        }

        override fun toString(): String {
            return "OperationItem(iconResId=$iconResId, labelText=$labelText, buttonStat=$buttonStat, onClickListener=$onClickListener)"
        }


    }

    private fun inflateOperationItem(){
        // Clearing first keeps a re-created view from adding a second set of rows.
        viewOperationGroup?.removeAllViews()
        operationList?.forEach {
            val item = View.inflate(context, R.layout.vc_dialog_operation_item, null)
            val icon = item.findViewById<ImageView>(R.id.vc_dialog_operation_item_icon)
            val label = item.findViewById<TextView>(R.id.vc_dialog_operation_item_label)
            icon.setImageResource(it.iconResId)
            label.text = it.labelText
            item.setOnClickListener(it.onClickListener)
            // Each row wraps its content and gets 16dp start and end margins, converted to pixels
            // for the device.
            viewOperationGroup?.addView(item, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                val padding = YWCommonUtil.dpToPx(16f)
                marginStart = padding
                marginEnd = padding
            })
            // Each row is bound to its own item's statistics source, so its click reports that
            // item's data.
            StatisticsBinder.bindStatistical(item,it.buttonStat)

        }
    }

    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        // pdid is null here if the caller never set it.
        dataSet?.put("pdid", pdid)
        dataSet?.put("x2", "0")

    }

    override fun createView(parent: FrameLayout): View? {
        return View.inflate(context,R.layout.vc_dialog_story_operation,null)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        headGroupVisible(false)
        headDividerVisible(false)
        headIconVisible(false)
        btnCancel = v.findViewById(R.id.vc_dialog_story_operation_cancel)
        viewOperationGroup = v.findViewById(R.id.vc_dialog_story_operation_group)
        // Cancel only dismisses the sheet; it runs no item listener.
        btnCancel?.setOnClickListener {
            this@DetailOperationSheet.dismiss()
            EventTrackAgent.onClick(it)
        }
        inflateOperationItem()
    }
    
    companion object{
        const val TAG = "StoryOperationSheet"
        fun createInstance(): DetailOperationSheet {
            return DetailOperationSheet()
        }
    }

}

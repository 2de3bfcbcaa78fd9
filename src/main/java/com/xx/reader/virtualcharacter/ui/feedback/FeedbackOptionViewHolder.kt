/*
 * Binds one feedback option row and, on the last row, lets the user type a reason in a
 * CommonEditorDialog. Published text is written into the bean, the bean is marked selected, and
 * the row is refreshed through the owning adapter.
 */
package com.xx.reader.virtualcharacter.ui.feedback

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.virtualcharacter.databinding.VcItemFeedbackOptionBinding
import com.xx.reader.virtualcharacter.ui.data.OptionBean
import com.xx.reader.virtualcharacter.ui.story.create.CommonEditorDialog
import com.ixlefen.baseutil.ext.findFragmentActivity

class FeedbackOptionViewHolder(
    private val binding: VcItemFeedbackOptionBinding,
    val adapter: FeedbackOptionAdapter
) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(option: OptionBean, position: Int, isLast: Boolean) {
        binding.titleText.text = option.title
        binding.selectedIcon.isSelected = option.isSelected
        // Visibility is set on every bind because a recycled holder may last have shown the final
        // row.
        binding.otherReasonText.also { textView ->
            textView.visibility = if (isLast) View.VISIBLE else View.GONE
            textView.text = option.otherText
            // Opens the editor prefilled with the current text. The callback uses the position
            // captured at this bind.
            textView.setOnClickListener {
                openEditorDialog(textView) {
                    option.otherText = it
                    option.isSelected = true
                    adapter.notifyItemChanged(position)
                }
                EventTrackAgent.onClick(it)
            }
        }
    }

    /**
     * Needs a FragmentActivity reachable from the view's context. Without one it returns without
     * showing a dialog, so the callback never runs.
     */
    private fun openEditorDialog(view: TextView, function: (String) -> Unit) {
        val activity = view.context.findFragmentActivity()
        val fm = activity?.supportFragmentManager ?: return

        var dialog = CommonEditorDialog.newInstance(
            200,
            view.text?.toString(), 
            "请告诉我们具体问题...",
            "完成"
        )

        // Dismisses the dialog before passing the content on, so the dialog is closed before the
        // adapter rebinds the row.
        fun onPublishInputContent(content: String) {
            dialog.dismiss()
            function(content)
        }
        dialog.setPublishCallback {
            onPublishInputContent(it)
        }

        dialog.show(fm, "CommentEditorDialog")

    }
}

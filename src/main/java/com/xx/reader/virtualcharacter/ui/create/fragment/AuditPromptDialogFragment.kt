/*
 * Shows a simple prompt dialog whose title text is the string passed to newInstance, carried in
 * the fragment arguments under BUNDLE_DESC. onCreateView inflates the view binding and keeps it,
 * and onViewCreated then reads that binding to fill the title and wire the confirm text. Tapping
 * the confirm text dismisses the dialog and then reports the click to EventTrackAgent.
 */
package com.xx.reader.virtualcharacter.ui.create.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialogFragment
import com.xx.reader.virtualcharacter.databinding.VcDialogAuditPromptBinding

class AuditPromptDialogFragment : BaseDialogFragment() {
    companion object {
        const val BUNDLE_DESC = "bundle_desc"
        /**
         * The text is stored in the arguments Bundle rather than a field, so it is read back from
         * the arguments in onViewCreated.
         */
        fun newInstance(desc: String): AuditPromptDialogFragment {
            return AuditPromptDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_DESC, desc)
                }
            }
        }
    }

    /**
     * Assigned in onCreateView and read through safe calls in onViewCreated.
     */
    private var binding: VcDialogAuditPromptBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = VcDialogAuditPromptBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.confirmText?.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        // If the arguments or the key are missing, the title is set to an empty string.
        binding?.titleText?.text = arguments?.getString(BUNDLE_DESC) ?: ""
    }
}

/*
 * Shows a bottom-anchored dialog offering ways to share a role's voice clip. newInstance packs the
 * share data into the fragment arguments. onCreateView reads those arguments back into fields and
 * inflates the layout. onViewCreated then runs initView, which builds a horizontal list backed by
 * RoleShareRecycleAdapter and wires the cancel button. The adapter copies the field values when it
 * is created, so the arguments must already be read by that point.
 */
package com.xx.reader.ugc.role.share

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseUbtDialogFragment
import com.xx.reader.R

class RoleShareVoiceDialog : BaseUbtDialogFragment() {
    private var adapter: RoleShareRecycleAdapter? = null

    private var cancel: TextView? = null

    /**
     * Base-class settings applied at construction: the dialog sits at the bottom of the screen and
     * uses the menu animation style.
     */
    init {
        gravity = Gravity.BOTTOM
        windowAnimStyleRes = R.style.Animation_menuAnim
    }

    private var shareUrl: String? = null
    private var imgUrl: String? = null
    private var cvName: String? = null
    private var roleName: String? = null
    private var roleId: String? = null
    private var audioId: Long? = null

    companion object {
        private const val TAG = "ReaderShareDialog"
        /**
         * Stores the share data in the arguments bundle so it survives fragment re-creation;
         * onCreateView reads it back using the same keys.
         */
        fun newInstance(
            shareUrl: String?,
            imgUrl: String?, cvName: String?,
            roleName: String?, roleId: String?, audioId: Long?
        ): RoleShareVoiceDialog {
            val dialog = RoleShareVoiceDialog()
            val bundle = Bundle()
            bundle.putSerializable("shareUrl", shareUrl)
            bundle.putSerializable("imgUrl", imgUrl)
            bundle.putSerializable("cvName", cvName)
            bundle.putSerializable("roleName", roleName)
            bundle.putSerializable("roleId", roleId)
            bundle.putSerializable("audioId", audioId)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * The views are looked up through the dialog, so a null dialog leaves the list without a
     * layout manager or an adapter.
     */
    private fun initRecycleView() {
        val dialog = dialog
        val recycleView = dialog?.findViewById<RecyclerView>(R.id.xx_role_share_recycle_view)
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.HORIZONTAL
        recycleView?.layoutManager = manager
        adapter =
            RoleShareRecycleAdapter(
                requireActivity(),
                shareUrl, imgUrl, cvName, roleName, roleId, audioId
            )
        recycleView?.adapter = adapter
    }

    private fun initView() {
        // The list is set up before the cancel button is wired.
        initRecycleView()
        val dialog = dialog
        cancel = dialog?.findViewById<View>(R.id.xx_role_share_cancel_bg) as TextView
        // Cancel dismisses the dialog and then reports the click.
        cancel?.setOnClickListener {
            this@RoleShareVoiceDialog.dialog?.dismiss()
            EventTrackAgent.onClick(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A safe call before toString() keeps a missing value null for these four fields and
        // roleId.
        shareUrl = arguments?.get("shareUrl")?.toString()
        imgUrl = arguments?.get("imgUrl")?.toString()
        cvName = arguments?.get("cvName")?.toString()
        roleName = arguments?.get("roleName")?.toString()
        roleId = arguments?.get("roleId")?.toString()
        // newInstance stores audioId as a boxed Long, so it is cast back here; a missing key gives
        // null.
        audioId = arguments?.get("audioId") as Long?

        return inflater.inflate(
            R.layout.xx_layout_role_share_voice_dialog,
            container, false
        )
    }

    /**
     * Runs after onCreateView, so the argument fields are already set when initView builds the
     * adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}

/*
 * Shows a bottom sheet listing the rooms of a RoomInfo passed in through its arguments.
 * newInstance stores the RoomInfo in the bundle, and onViewCreated reads it back to fill the title
 * and description. initView then wires the list, the click handling and a height cap. Tapping a
 * room opens its URL in the host activity and closes the sheet, while tapping the head icon only
 * closes it.
 */
package com.xx.reader.virtualcharacter.ui.group

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco
import com.xx.reader.common.ui.widget.ChatThreeAvatarView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.databinding.VcDialogLoadGroupMemoryBinding
import com.xx.reader.virtualcharacter.ui.data.GroupRoom
import com.xx.reader.virtualcharacter.ui.data.RoomInfo
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.ext.findActivity
import com.ixlefen.baseutil.toDimensionInt

class LoadGroupMemorySheet : BaseUbtDialogFragment() {
    /**
     * Set in onCreateView; every access is null-safe, so calls made before inflation do nothing.
     */
    private var binding: VcDialogLoadGroupMemoryBinding? = null
    private val TAG = LoadGroupMemorySheet::class.java.simpleName
    private val mRoomAdapter = RoomAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = VcDialogLoadGroupMemoryBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.commonSheetHeadIcon?.setOnClickListener { v ->
            this.dismissAllowingStateLoss()
            EventTrackAgent.onClick(v)
        }
        // Without a RoomInfo in the arguments, the title, description and list are left unset.
        arguments?.getParcelable<RoomInfo>(BUNDLE_BEAN)?.let {
            binding?.commonSheetHeadTitle?.text = it.title
            binding?.descTv?.text = it.desc
            initView(it)
        }

    }

    /**
     * The sheet is hosted in a BottomSheetDialog with a transparent style rather than a plain
     * dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), R.style.VC_bottom_sheet_dialog_style_transparent)

    init {
        setGravity(Gravity.BOTTOM)
    }
    private fun initView(item: RoomInfo?) {
        binding?.roomRv?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mRoomAdapter
            // Adds spacing between rows from three dimension values converted from 12, 12 and 16.
            addItemDecoration(
                LinearSpaceItemDeco(
                    12.toDimensionInt(), 12.toDimensionInt(), 16.toDimensionInt()
                )
            )
        }
        // A null room list leaves the adapter unchanged, because setRoomList ignores it.
        mRoomAdapter.setRoomList(item?.roomList)
        mRoomAdapter.setOnItemClickListener {
            // The room's URL is run against the activity found from this view's context, then the
            // sheet dismisses itself; the state-loss variant avoids an exception if state was
            // already saved.
            URLCenter.excuteURL(view?.context?.findActivity(), it)
            dismissAllowingStateLoss()
        }
        // Limit the sheet height to the screen height minus the status bar and a 48dp margin
        view?.post {
            val rootHeight = binding?.root?.height ?: 0
            val maxHeight = YWDeviceUtil.getScreenHeight() - YWDeviceUtil.getStatusBarHeight() - YWCommonUtil.dpToPx(48f)
            if (maxHeight > 0) {
                val realHeight = minOf(maxHeight, rootHeight)

                view?.apply {
                    layoutParams = view?.layoutParams?.apply {
                        height = realHeight
                    }
                }
            }


        }
    }

    companion object {
        private const val BUNDLE_BEAN = "bundle_bean"
        fun newInstance(roomInfo: RoomInfo) = LoadGroupMemorySheet().apply {
            arguments = Bundle().apply { putParcelable(BUNDLE_BEAN, roomInfo) }
        }
    }


    /**
     * Binds GroupRoom entries to rows showing a member-avatar group and the room name, and
     * forwards the tapped room's URL to a single listener.
     */
    class RoomAdapter : RecyclerView.Adapter<CommonViewHolder>() {
        private val roomList: MutableList<GroupRoom> = mutableListOf()
        private var onItemClickListener: ((String?) -> Unit)? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CommonViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.vc_item_same_character_room, parent, false)
        )

        override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
            val chatAvatarView = holder.itemView.findViewById<ChatThreeAvatarView>(R.id.group_chat_avatar)
            val nameTv = holder.itemView.findViewById<TextView>(R.id.name_tv)
            roomList.getOrNull(position)?.let {
                // Members without an avatar are skipped, so the avatar view may receive fewer
                // entries than there are members.
                val avatarList = ArrayList<String>()
                it.userList?.forEach { member ->
                    member.avatar?.let { avatar ->
                        avatarList.add(avatar)
                    }
                }
                chatAvatarView.setAvatarList(avatarList)
                nameTv.text = it.roomName
                // The listener receives the room's qurl, which may be null, and the click is
                // reported for tracking.
                holder.itemView.setOnClickListener { v ->
                    onItemClickListener?.invoke(it.qurl)
                    EventTrackAgent.onClick(v)
                }

            }

        }


        fun setOnItemClickListener(listener: ((String?) -> Unit)?) {
            onItemClickListener = listener
        }

        override fun getItemCount() = roomList.size

        /**
         * A null list is ignored and keeps the current rows; otherwise the contents are replaced
         * wholesale and the whole list is redrawn.
         */
        fun setRoomList(list: List<GroupRoom>?) {
            list ?: return
            roomList.run {
                clear()
                addAll(list)
            }
            notifyDataSetChanged()
        }

    }
}

/*
 * Bottom sheet that loads the user's characters in a single request and lets the user pick one for
 * a prop of a given picture spec. newInstance stores the spec in the arguments, and onViewCreated
 * reads it back, wires the adapter and the confirm button, then starts loadCharacters. The network
 * callbacks hop to the UI thread through the activity and call showList, which ends the loading
 * state and shows either the list or the empty view. Confirm stays disabled until the adapter
 * reports a selection; onConfirm then opens the chosen character's edit page with the spec and
 * dismisses the sheet.
 */
package com.xx.reader.virtualcharacter.ui.prop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.virtualcharacter.databinding.VcDialogCharacterUserPropBinding
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.create.model.bean.MyCharacterListResult
import com.xx.reader.virtualcharacter.ui.prop.adapter.ChooseCharacterUsePropAdapter

/**
 * Sheet that lists the user's characters so one can be chosen to use an image prop of the given
 * picture spec on; confirming opens that character's edit page with the spec.
 */
class ChooseCharacterUsePropDialog : AbstractBottomSheet() {

    /**
     * Set in createView; every later access goes through safe calls because it is null until then.
     */
    private var binding: VcDialogCharacterUserPropBinding? = null
    private val adapter = ChooseCharacterUsePropAdapter()
    private var picSpec = 0

    override fun createView(contentSlot: FrameLayout): View? {
        binding = VcDialogCharacterUserPropBinding.inflate(LayoutInflater.from(contentSlot.context))
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to 0 (PicSpec.NONE's value) when the sheet was built without newInstance.
        picSpec = arguments?.getInt(ARG_PIC_SPEC) ?: 0
        headTitle?.text = "选择梦中人"
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.recyclerView?.adapter = adapter
        binding?.confirmTv?.isEnabled = false
        // The adapter passes null when nothing is selected, which disables the button again.
        adapter.setOnCharacterSelectedListener { binding?.confirmTv?.isEnabled = it != null }
        binding?.confirmTv?.setOnClickListener {
            onConfirm()
            EventTrackAgent.onClick(it)
        }
        loadCharacters()
    }

    private fun onConfirm() {
        // With no selection nothing happens and the sheet stays open.
        val character = adapter.getSelectedCharacter() ?: return
        URLCenter.excuteURL(activity,
            "unitexxreader://nativepage/virtualCharacter/characterEdit?characterId=${character.characterId}&picSpec=$picSpec")
        dismiss()
    }

    private fun showLoading(loading: Boolean) {
        binding?.propLoading?.visibility = if (loading) View.VISIBLE else View.GONE
        binding?.propGroup?.visibility = if (loading) View.GONE else View.VISIBLE
        // The animation is applied only on entering the loading state; leaving it just hides the
        // view.
        if (loading) {
            LottieUtil.applyLoadingAnimation(context, binding?.propLoading)
        }
    }

    private fun showList(list: MutableList<MyCharacterListResult.MyCharacter>?) {
        showLoading(false)
        // Null and an empty list both show the empty view, and the list is still handed to the
        // adapter so old rows are replaced.
        val empty = list.isNullOrEmpty()
        binding?.emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        binding?.recyclerView?.visibility = if (empty) View.GONE else View.VISIBLE
        adapter.setCharacters(list)
    }

    private fun loadCharacters() {
        showLoading(true)
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                // The callback may arrive after the sheet has lost its activity; then the safe
                // call drops it and nothing is shown.
                activity?.runOnUiThread {
                    showList(null)
                    ReaderToast.makeTextWithMessage(context, NetResult.DEFAULT_ERROR_MSG, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, json: String?, length: Long) {
                val result: NetResult<MyCharacterListResult>? = try {
                    // A parse failure gives null, which fails the code check below and shows the
                    // default message.
                    Gson().fromJson(json, object : TypeToken<NetResult<MyCharacterListResult>>() {}.type)
                } catch (e: Exception) {
                    null
                }
                activity?.runOnUiThread {
                    if (result?.code == 0) {
                        showList(result.data?.list)
                    } else {
                        showList(null)
                        // A non-zero code shows the server's msg when it has one.
                        ReaderToast.makeTextWithMessage(context, result?.msg ?: NetResult.DEFAULT_ERROR_MSG,
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        // A single page of up to 50 characters; no further pages are requested.
        task.setUrl(VCServerUrl.Discovery.myCharacterUrl + "?pageNum=1&pageSize=50")
        ReaderTaskHandler.getInstance().addTask(task)
    }

    companion object {
        private const val ARG_PIC_SPEC = "pic_spec"

        fun newInstance(picSpec: Int): ChooseCharacterUsePropDialog {
            return ChooseCharacterUsePropDialog().apply {
                arguments = Bundle().apply { putInt(ARG_PIC_SPEC, picSpec) }
            }
        }
    }
}

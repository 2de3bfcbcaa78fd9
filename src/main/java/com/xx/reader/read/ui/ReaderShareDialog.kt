/*
 * Builds a window pinned to the bottom of the screen. newInstance stores the book, the bookmark
 * state and the listener in plain fields, not in arguments. onCreateView wires a horizontal share
 * list and the bookmark and cancel buttons. onStart stretches the window to the full width. A
 * bookmark tap only asks the listener to add or remove the bookmark, and the label changes only
 * when the caller reports the new state through setBookMarkSelect.
 */
package com.xx.reader.read.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.R

/**
 * The reading page menu's "more" window: the share ways of the book (ShareDialogAdapter) and the
 * bookmark of the current page, added or removed through the OnBookMarkListener. The menu finds
 * it by [TAG] to show the bookmark's new state (setBookMarkSelect).
 */
class ReaderShareDialog : DialogFragment() {

    companion object {
        const val TAG = "ReaderShareDialog"

        fun newInstance(
            bookInfo: BookInfo?,
            hasBookMark: Boolean,
            listener: OnBookMarkListener?
        ): ReaderShareDialog {
            val dialog = ReaderShareDialog()
            dialog.bookInfo = bookInfo
            dialog.bookMarkSelected = hasBookMark
            dialog.onBookMarkListener = listener
            return dialog
        }
    }

    private var bookInfo: BookInfo? = null
    private var bookMarkSelected = false
    private var onBookMarkListener: OnBookMarkListener? = null
    private var bookMarkView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.xx_reader_share_dialog, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.xx_reader_share_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = ShareDialogAdapter(requireActivity(), bookInfo)
        bookMarkView = view.findViewById(R.id.xx_reader_share_bookmark)
        // The tap never flips bookMarkSelected itself, so if no setBookMarkSelect call follows,
        // the label keeps its old text.
        bookMarkView?.setOnClickListener {
            if (bookMarkSelected) {
                onBookMarkListener?.onBookMarkRemove()
            } else {
                onBookMarkListener?.onBookMarkAdd()
            }
        }
        view.findViewById<View>(R.id.xx_reader_share_cancel).setOnClickListener {
            // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
            // where dismiss would throw.
            dismissAllowingStateLoss()
        }
        // Labels the button from the state given to newInstance. A setBookMarkSelect call made
        // before this point only stores the state, because bookMarkView is still null then.
        updateBookMarkView()
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists only once the dialog has started, so gravity and width are
        // set here. With no dialog, nothing is changed.
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setBookMarkSelect(select: Boolean) {
        bookMarkSelected = select
        updateBookMarkView()
    }

    private fun updateBookMarkView() {
        bookMarkView?.text = if (bookMarkSelected) "删除书签" else "添加书签"
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }
}

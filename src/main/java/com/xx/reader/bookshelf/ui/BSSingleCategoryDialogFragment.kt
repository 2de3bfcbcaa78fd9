/*
 * Shows one bookshelf category as a bottom-sheet dialog that lists its marks, either as a list or
 * as a three-column grid, and lets the user select entries to group or delete them. The caller
 * creates it with newInstance, hands it the category through setBookCategory before the view is
 * built, and may set onActionListener. onViewCreated then fills an XXBookshelfListAdapter from the
 * category's markList. Selection state is split between the adapter (nodes, extraNodes, bookCount,
 * selectedCount) and isSelectedAll, and each handler that changes it calls
 * updateEditHeaderAndFooter to repaint the header and footer. goToEditMode and exitEditMode swap
 * the left action's click handler between each other.
 */
package com.xx.reader.bookshelf.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.api.OnEditClickListener
import com.xx.reader.bookshelf.impl.OnBookshelfNodeClickListenerImpl
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.Mark
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import org.json.JSONException
import org.json.JSONObject

class BSSingleCategoryDialogFragment : BaseUbtDialogFragment() {
    companion object {
        const val TAG = "BSSingleCategoryDialogFragment"

        /**
         * Argument key for the layout choice: onViewCreated reads a true value as a vertical list
         * and a false or missing value as a grid.
         */
        private const val DISPLAY_MODEL = "display_model"

        /**
         * Stores displayModel in the fragment arguments, so the choice is read back in
         * onViewCreated and survives the fragment being recreated. The category and listener are
         * not stored here and must be set on the instance separately.
         */
        @JvmStatic
        fun newInstance(displayModel: Boolean): BSSingleCategoryDialogFragment {
            val args = Bundle()
            args.putBoolean(DISPLAY_MODEL, displayModel)
            val fragment = BSSingleCategoryDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * True only when the "select all" toggle or the per-item handlers found every listed node
     * selected. The per-item handlers recompute it by comparing bookCount with the adapter's node
     * count.
     */
    var isSelectedAll = false
    /**
     * Overwritten in onViewCreated from the arguments, so this initial value never decides the
     * layout.
     */
    private var mVertical = true
    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null
    private var ivRightClose: ImageView? = null
    private var editSelectedAllIv: ImageView? = null
    private var llSelectAll: LinearLayout? = null
    private var tvSelectAll: TextView? = null
    private var tvLeftAction: TextView? = null
    private var tvDialogTitle: TextView? = null
    private var rvBooks: RecyclerView? = null
    private var bookshelfEditFooter: LinearLayout? = null
    private var bookshelfEditGroup: TextView? = null
    private var bookshelfEditDelete: TextView? = null
    private var rootView: View? = null
    /**
     * Must be set, normally through setBookCategory, before onViewCreated runs; a null category or
     * an empty markList makes the dialog dismiss itself at once.
     */
    var mBookShelfBookCategory: BookShelfBookCategory? = null
    /**
     * Optional receiver for clicks, group and delete requests; every call to it is skipped while
     * it is null.
     */
    var onActionListener: OnActionListener? = null

    /**
     * Anchors the dialog to the bottom of the screen, matching the BottomSheetDialog built in
     * onCreateDialog.
     */
    init {
        setGravity(Gravity.BOTTOM)
    }

    private val x5String: String
        get() {
            return ""
        }

    /**
     * Builds the select_all statistics payload with is_all set to 1 or 0 from isSelectedAll.
     * initViews calls it once, while binding, so the payload holds the flag's value at that
     * moment. On a fresh fragment isSelectedAll is still false, giving {"is_all":0}.
     */
    private fun buildX5JsonForSelectAll(): String {
        val jsonObject = JSONObject()
        try {
            if (this.isSelectedAll) {
                jsonObject.put("is_all", 1)
            } else {
                jsonObject.put("is_all", 0)
            }
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return jsonObject.toString()
    }

    /**
     * Looks up every header, list and footer view, attaches statistics tags, and wires the first
     * set of click handlers. With a null view nothing is bound, and every later use of these
     * fields goes through null checks or safe calls.
     */
    private fun initViews(view: View?) {
        if (view != null) {
            tvLeftAction = view.findViewById(R.id.tv_left_action)
            tvDialogTitle = view.findViewById(R.id.tv_dialog_title)
            StatisticsBinder.bindStatistical(tvDialogTitle as View?, AppStaticButtonStat("name"))
            ivRightClose = view.findViewById(R.id.iv_right_close)
            StatisticsBinder.bindStatistical(ivRightClose as View?, AppStaticButtonStat("close"))
            llSelectAll = view.findViewById(R.id.ll_select_all)
            StatisticsBinder.bindStatistical(
                llSelectAll as View?,
                AppStaticButtonStat("select_all", this.buildX5JsonForSelectAll())
            )
            tvSelectAll = view.findViewById(R.id.tv_select_all)
            editSelectedAllIv = view.findViewById(R.id.edit_selected_all_iv)
            rvBooks = view.findViewById(R.id.rv_books)
            bookshelfEditFooter = view.findViewById(R.id.bookshelf_edit_footer)
            bookshelfEditGroup = view.findViewById(R.id.bookshelf_edit_group)
            StatisticsBinder.bindStatistical(bookshelfEditGroup as View?, AppStaticButtonStat("group_to"))
            bookshelfEditDelete = view.findViewById(R.id.bookshelf_edit_delete)
            StatisticsBinder.bindStatistical(bookshelfEditDelete as View?, AppStaticButtonStat("delete"))
            val leftActionView = tvLeftAction
            if (leftActionView != null) {
                // Initial handler: the first tap enters edit mode. goToEditMode then replaces this
                // listener with one that leaves edit mode again.
                leftActionView.setOnClickListener(object : View.OnClickListener  {
                    override fun onClick(v: View?) {
                        goToEditMode()
                        EventTrackAgent.onClick(v)
                    }
                })
            }

            val closeView = ivRightClose
            if (closeView != null) {
                closeView.setOnClickListener(object : View.OnClickListener  {
                    override fun onClick(v: View?) {
                        dismiss()
                        EventTrackAgent.onClick(v)
                    }
                })
            }

            val groupView = bookshelfEditGroup
            if (groupView != null) {
                // Group button. Without a network connection it only shows the toast inside
                // networkNotConnected and records the click. Otherwise it forwards the adapter's
                // extraNodes, which are the selected entries, and stays silent when nothing is
                // selected or no listener is set.
                groupView.setOnClickListener(object : View.OnClickListener  {
                    override fun onClick(v: View?) {
                        if (networkNotConnected()) {
                            EventTrackAgent.onClick(v)
                        } else {
                            var selectedNodes = xxBookshelfListAdapter?.extraNodes
                            if (selectedNodes == null) {
                                selectedNodes = ArrayList()
                            }
                            if (!selectedNodes.isEmpty()) {
                                val listener = onActionListener
                                if (listener != null) {
                                    listener.onGroupSelected(selectedNodes)
                                }
                            }
                            EventTrackAgent.onClick(v)
                        }
                    }
                })
            }

            val deleteView = bookshelfEditDelete
            if (deleteView != null) {
                // Delete button, guarded the same way as the group button. It also passes the
                // category and its current markList, so the listener can remove the selected marks
                // from that category.
                deleteView.setOnClickListener(object : View.OnClickListener  {
                    override fun onClick(v: View?) {
                        if (networkNotConnected()) {
                            EventTrackAgent.onClick(v)
                        } else {
                            var selectedNodes = xxBookshelfListAdapter?.extraNodes
                            if (selectedNodes == null) {
                                selectedNodes = ArrayList()
                            }

                            if (selectedNodes.isNotEmpty()) {
                                val listener = onActionListener
                                if (listener != null) {
                                    val category = mBookShelfBookCategory
                                    listener.onDeleteSelected(category, selectedNodes, category?.markList)
                                }
                            }

                            EventTrackAgent.onClick(v)
                        }
                    }
                })
            }

            // On dismiss, every row is deselected and the counts and selection are zeroed, so no
            // selection carries over. A dialog closed before its adapter was made has no rows.
            this.setOnDialogDismissListener(object : BaseUbtDialogFragment.OnDismissListener  {
                override fun onDismiss() {
                    for (node in xxBookshelfListAdapter?.nodes.orEmpty()) {
                        node.isSelected = false
                    }
                    xxBookshelfListAdapter?.bookCount = 0
                    xxBookshelfListAdapter?.selectedCount = 0
                    xxBookshelfListAdapter?.extraNodes?.clear()
                    xxBookshelfListAdapter?.editMode = true
                }
            })
        }
    }

    /**
     * Returns true and shows the "no network" toast when YWNetUtil reports no available network,
     * otherwise returns false. Callers use true to skip the action but still record the click.
     */
    private fun networkNotConnected(): Boolean {
        if (!YWNetUtil.isNetworkAvailable(this.context)) {
            ReaderToast.makeTextWithMessage(
                this.context,
                YWResUtil.getString2(this.context, R.string.bs_no_network_action_prompt),
                0
            )
                .show()
            return true
        } else {
            return false
        }
    }

    /**
     * Leaves edit mode. It restores the edit label, sets the left action to re-enter edit mode,
     * shows the close button, and hides the select-all row and the footer. It also turns the
     * adapter's edit mode off and wipes every trace of selection. It expects the adapter to exist,
     * because it iterates the adapter's nodes with a non-null assertion.
     */
    private fun exitEditMode() {
        val leftActionView = tvLeftAction
        if (leftActionView != null) {
            leftActionView.text = "编辑"
        }

        // The statistics tag on the left action is rebound here and in goToEditMode, so the tag
        // always matches the handler that is currently installed.
        StatisticsBinder.bindStatistical(tvLeftAction as View?, AppStaticButtonStat("complete"))
        val leftActionClickView = tvLeftAction
        if (leftActionClickView != null) {
            leftActionClickView.setOnClickListener(object : View.OnClickListener  {
                override fun onClick(v: View?) {
                    goToEditMode()
                    EventTrackAgent.onClick(v)
                }
            })
        }

        val closeView = ivRightClose
        if (closeView != null) {
            closeView.visibility = View.VISIBLE
        }

        val selectAllView = llSelectAll
        if (selectAllView != null) {
            selectAllView.visibility = View.GONE
        }

        val editFooter = bookshelfEditFooter
        if (editFooter != null) {
            editFooter.visibility = View.GONE
        }

        val editModeAdapter = xxBookshelfListAdapter
        if (editModeAdapter != null) {
            editModeAdapter.editMode = false
        }
        // Selection is reset in all three places at once: the node flags, the adapter's counters
        // and extraNodes, and isSelectedAll. If any one of them were left stale, the footer count
        // or the select-all icon would disagree with the rows.
        isSelectedAll = false
        val adapterNodes = xxBookshelfListAdapter?.nodes
        for (node in adapterNodes!!) {
            node.isSelected = false
        }

        val bookCountAdapter = xxBookshelfListAdapter
        if (bookCountAdapter != null) {
            bookCountAdapter.bookCount = 0
        }
        val extraNodesAdapter = xxBookshelfListAdapter
        if (extraNodesAdapter != null) {
            extraNodesAdapter.extraNodes?.clear()
        }
        val selectedCountAdapter = xxBookshelfListAdapter
        if (selectedCountAdapter != null) {
            selectedCountAdapter.selectedCount = 0
        }
        // The adapter is refreshed before the footer is repainted. With selectedCount now 0, the
        // footer shows the plain delete label in the disabled colour.
        val notifyAdapter = xxBookshelfListAdapter
        notifyAdapter?.notifyDataSetChanged()
        updateEditHeaderAndFooter()
    }

    /**
     * Enters edit mode. It swaps in the done label and a handler that calls exitEditMode, hides
     * the close button, shows the select-all row and footer, and redraws the rows with edit mode
     * on.
     */
    private fun goToEditMode() {
        tvLeftAction?.text = "完成"
        StatisticsBinder.bindStatistical(tvLeftAction as View?, AppStaticButtonStat("edit"))
        tvLeftAction?.setOnClickListener { v ->
            exitEditMode()
            EventTrackAgent.onClick(v)
        }
        ivRightClose?.visibility = View.GONE
        llSelectAll?.visibility = View.VISIBLE
        // Toggles select-all across every listed node. Turning it on marks each node and appends
        // it to extraNodes, and sets both counters to the node count, for example 5 nodes gives a
        // selectedCount and bookCount of 5. Turning it off clears the flags, the counters and
        // extraNodes. With no nodes, only the flag flips.
        llSelectAll?.setOnClickListener { v ->
            if (isSelectedAll) {
                isSelectedAll = false
                if (xxBookshelfListAdapter?.nodes!!.isNotEmpty()) {
                    for (node in xxBookshelfListAdapter?.nodes!!) {
                        node.isSelected = false
                    }
                    xxBookshelfListAdapter?.bookCount = 0
                    xxBookshelfListAdapter?.selectedCount = 0
                    xxBookshelfListAdapter?.extraNodes?.clear()
                }
            } else {
                isSelectedAll = true
                if (xxBookshelfListAdapter?.nodes!!.isNotEmpty()) {
                    for (node in xxBookshelfListAdapter?.nodes!!) {
                        node.isSelected = true
                        xxBookshelfListAdapter?.extraNodes?.add(node)
                    }
                    xxBookshelfListAdapter?.selectedCount = xxBookshelfListAdapter?.nodes?.size!!
                    xxBookshelfListAdapter?.bookCount = xxBookshelfListAdapter?.nodes?.size!!
                }
            }
            updateEditHeaderAndFooter()
            xxBookshelfListAdapter?.notifyDataSetChanged()
            EventTrackAgent.onClick(v)
        }
        bookshelfEditFooter?.visibility = View.VISIBLE
        xxBookshelfListAdapter?.editMode = true
        xxBookshelfListAdapter?.notifyDataSetChanged()
    }

    /**
     * Repaints from the current state: the select-all icon follows isSelectedAll, and the footer
     * follows selectedCount. It requires the adapter to exist, because selectedCount is read with
     * a non-null assertion.
     */
    private fun updateEditHeaderAndFooter() {
        if (isSelectedAll) {
            editSelectedAllIv?.background = YWResUtil.getDrawable2(
                context, R.drawable.bs_edit_bookshelf_selected
            )
        } else {
            editSelectedAllIv?.background = YWResUtil.getDrawable2(
                context, R.drawable.bs_edit_bookshelf_unselected
            )
        }
        // A positive count enables the group and delete colours and appends the count to the
        // delete label, so selectedCount 3 shows the label followed by (3). Zero greys out both
        // buttons and shows the label alone.
        if (xxBookshelfListAdapter?.selectedCount!! > 0) {
            bookshelfEditGroup?.setTextColor(YWResUtil.getColor(context, R.color.neutral_content))
            bookshelfEditDelete?.setTextColor(YWResUtil.getColor(context, R.color.negative_content))
            bookshelfEditDelete?.setText("删除(${xxBookshelfListAdapter?.selectedCount})")
        } else {
            bookshelfEditGroup?.setTextColor(YWResUtil.getColor(context, R.color.disabled_content))
            bookshelfEditDelete?.setTextColor(YWResUtil.getColor(context, R.color.disabled_content))
            bookshelfEditDelete?.setText("删除")
        }
    }

    /**
     * Adds this dialog's page fields to the statistics data set after the base class has filled in
     * its own fields.
     */
    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        dataSet?.put("pdid", "group_books")
        dataSet?.put(
            "x2",
            "3"
        )
    }

    /**
     * Uses a material BottomSheetDialog, so onViewCreated can find the sheet container by
     * design_bottom_sheet and restyle its background.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.bottom_sheet_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are bound right after inflation, so every field in initViews is set before
        // onViewCreated reads tvDialogTitle and rvBooks.
        rootView = inflater.inflate(R.layout.bs_frag_single_category_dialog, container, false)
        initViews(rootView)
        // Any post on this bus channel closes the dialog without a state-loss check. Observing
        // with viewLifecycleOwner drops the observer when the view is destroyed.
        LiveDataBus.getInstance().with("message_bus_single_category_dialog_dismiss", Boolean::class.java)
            .observe(viewLifecycleOwner) { event -> dismissAllowingStateLoss() }
        return rootView
    }

    /**
     * Reads the layout choice and closes the dialog if there is nothing to show. Otherwise it
     * sizes and styles the sheet, sets the title, builds the adapter with its click and selection
     * handlers, fills it, and attaches it with the chosen layout manager.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = getArguments()
        mVertical = if (args != null) args.getBoolean(DISPLAY_MODEL) else false

        // A null markList does not match the isEmpty test, so the dialog stays open and the
        // adapter is filled from an empty list further down.
        if (mBookShelfBookCategory == null || mBookShelfBookCategory?.markList?.isEmpty() == true) {
            dismiss()
        } else {
            val layoutParams = rootView?.layoutParams
            // The cast requires the root's layout params to be FrameLayout.LayoutParams. The
            // height then leaves 48dp of screen above the sheet: on a 2000px screen at density 3
            // that is 2000 - 144 = 1856px.
            val frameLayoutParams = layoutParams as FrameLayout.LayoutParams
            frameLayoutParams.height = YWDeviceUtil.getScreenHeight() - YWCommonUtil.dpToPx(48.0f)
            rootView?.layoutParams = frameLayoutParams
            var bookshelfMenuView: View? = null
            if (getDialog() != null) {
                bookshelfMenuView = getDialog()!!.findViewById(R.id.design_bottom_sheet)
            }
            val drawable = YWResUtil.getDrawable2(
                context, R.drawable.bg_neutral_surface_top_round_16dp
            )
            bookshelfMenuView?.background = drawable
            if (tvDialogTitle != null) {
                tvDialogTitle!!.text = mBookShelfBookCategory?.name
            }
            if (context != null) {
                xxBookshelfListAdapter = XXBookshelfListAdapter(requireContext(), false)
                xxBookshelfListAdapter!!.nodeClickListener = (object :
                    OnBookshelfNodeClickListenerImpl() {
                    // Node taps are only forwarded and the dialog stays open. Mark taps, handled
                    // below, also close it.
                    override fun onNodeClick(bookshelfNode: BookShelfNode?) {
                        if (onActionListener != null) {
                            onActionListener!!.onNodeClick(bookshelfNode)
                        }
                    }

                    override fun onMarkClick(mark: Mark?) {
                        if (onActionListener != null) {
                            onActionListener!!.onMarkClick(mark)
                        }
                        dismissAllowingStateLoss()
                    }
                })

                xxBookshelfListAdapter!!.editClickListener = (object : OnEditClickListener {
                    // Flips one entry's selection from the grid row's checkbox. isStar chooses
                    // which of the two icons to repaint. bookCount always moves by one entry,
                    // while selectedCount moves by 1 when checkedLvType is 1 and by the category's
                    // size otherwise. Any other type value requires the node to be a
                    // BookShelfBookCategory, or the cast throws. For example, selecting a category
                    // of 7 books adds 1 to bookCount and 7 to selectedCount.
                    override fun onEditItemChecked(
                        bookshelfNode: BookShelfNode,
                        checkedLvType: Int,
                        isStar: Boolean,
                        groupEditSelectedAllIv: ImageView,
                        editSelectedAllIv: ImageView
                    ) {
                        if (bookshelfNode.isSelected) {
                            bookshelfNode.isSelected = false
                            if (isStar) {
                                groupEditSelectedAllIv.background = YWResUtil.getDrawable2(
                                    context,
                                    R.drawable.bs_edit_grid_bookshelf_unselected
                                )
                            } else {
                                editSelectedAllIv.background = YWResUtil.getDrawable2(
                                    context,
                                    R.drawable.bs_edit_grid_bookshelf_unselected
                                )
                            }
                            xxBookshelfListAdapter!!.bookCount =
                                xxBookshelfListAdapter!!.bookCount - 1
                            xxBookshelfListAdapter!!.extraNodes!!.remove(bookshelfNode)
                            if (1 == checkedLvType) {
                                xxBookshelfListAdapter!!.selectedCount =
                                    xxBookshelfListAdapter!!.selectedCount - 1
                            } else {
                                xxBookshelfListAdapter!!.selectedCount =
                                    xxBookshelfListAdapter!!.selectedCount - (bookshelfNode as BookShelfBookCategory).size
                            }
                        } else {
                            bookshelfNode.isSelected = true
                            if (isStar) {
                                groupEditSelectedAllIv.background = YWResUtil.getDrawable2(
                                    context,
                                    R.drawable.bs_edit_grid_bookshelf_selected
                                )
                            } else {
                                editSelectedAllIv.background =
                                    YWResUtil.getDrawable2(context, R.drawable.bs_edit_grid_bookshelf_selected)
                            }
                            xxBookshelfListAdapter!!.bookCount =
                                xxBookshelfListAdapter!!.bookCount + 1
                            xxBookshelfListAdapter!!.extraNodes!!.add(bookshelfNode)
                            if (1 == checkedLvType) {
                                xxBookshelfListAdapter!!.selectedCount =
                                    xxBookshelfListAdapter!!.selectedCount + 1
                            } else {
                                xxBookshelfListAdapter!!.selectedCount =
                                    xxBookshelfListAdapter!!.selectedCount + (bookshelfNode as BookShelfBookCategory).size
                            }
                        }

                        // isSelectedAll follows entries, not books: with 4 listed nodes, selecting
                        // the fourth makes bookCount 4 and turns it on, and deselecting any one
                        // turns it off.
                        if (xxBookshelfListAdapter?.bookCount == xxBookshelfListAdapter?.nodes?.size) {
                            isSelectedAll = true
                        } else {
                            isSelectedAll = false
                        }
                        updateEditHeaderAndFooter()
                    }

                    // Same toggling for the list row's icon, with a single icon to repaint. Here a
                    // checkedLvType of 0 counts one book, and any other value is read as a
                    // category's size.
                    override fun onEditIconClick(
                        bookshelfNode: BookShelfNode,
                        checkedLvType: Int,
                        editSelectedAllIv: ImageView
                    ) {
                        if (bookshelfNode.isSelected) {
                            bookshelfNode.isSelected = false
                            editSelectedAllIv.background = YWResUtil.getDrawable2(
                                context,
                                R.drawable.bs_edit_bookshelf_unselected
                            )
                            xxBookshelfListAdapter!!.bookCount =
                                xxBookshelfListAdapter!!.bookCount - 1
                            xxBookshelfListAdapter!!.extraNodes!!.remove(bookshelfNode)
                            if (checkedLvType == 0) {
                                xxBookshelfListAdapter!!.selectedCount =
                                    xxBookshelfListAdapter!!.selectedCount - 1
                            } else {
                                xxBookshelfListAdapter!!.selectedCount =
                                    xxBookshelfListAdapter!!.selectedCount - (bookshelfNode as BookShelfBookCategory).size
                            }
                        } else {
                            bookshelfNode.isSelected = true
                            editSelectedAllIv.background =
                                YWResUtil.getDrawable2(context, R.drawable.bs_edit_bookshelf_selected)
                            xxBookshelfListAdapter!!.bookCount =
                                xxBookshelfListAdapter!!.bookCount + 1
                            xxBookshelfListAdapter!!.extraNodes!!.add(bookshelfNode)
                            if (checkedLvType == 0) {
                                xxBookshelfListAdapter!!.selectedCount =
                                    xxBookshelfListAdapter!!.selectedCount + 1
                            } else {
                                xxBookshelfListAdapter!!.selectedCount =
                                    xxBookshelfListAdapter!!.selectedCount + (bookshelfNode as BookShelfBookCategory).size
                            }
                        }

                        if (xxBookshelfListAdapter?.bookCount == xxBookshelfListAdapter?.nodes?.size) {
                            isSelectedAll = true
                        } else {
                            isSelectedAll = false
                        }
                        updateEditHeaderAndFooter()
                    }
                })
                // A null markList falls back to an empty list. The nodes are added on top of
                // whatever the new adapter's node list already holds.
                val tempNodes: List<BookShelfNode> = mBookShelfBookCategory?.markList ?: ArrayList()
                xxBookshelfListAdapter?.nodes?.addAll(tempNodes)
                if (mVertical) {
                    xxBookshelfListAdapter?.displayMode = DisplayMode.LIST
                    rvBooks?.layoutManager = LinearLayoutManager(context)
                } else {
                    xxBookshelfListAdapter?.displayMode = DisplayMode.GRID
                    // Grid mode shows three columns. The adapter's displayMode is set to match, so
                    // rows and cells agree with the layout manager.
                    rvBooks?.layoutManager = GridLayoutManager(context, 3)
                }
                rvBooks?.adapter = xxBookshelfListAdapter
            }
        }
    }

    /**
     * Reloads the adapter from the category's markList. In edit mode it first deselects the
     * entries in extraNodes, removes them from that list, and zeroes the counters. It dismisses
     * when the list is empty before or after that removal. For example, with 2 marks and both
     * selected, removal leaves none and the second check closes the dialog.
     */
    fun refreshCategoryBookList() {
        var tempNodes: List<Mark>? = mBookShelfBookCategory?.markList
        if (tempNodes == null) {
            tempNodes = ArrayList()
        }
        if (tempNodes.isEmpty()) {
            dismissAllowingStateLoss()
        }
        // Outside edit mode the selection is left alone and the list is only reloaded.
        if (xxBookshelfListAdapter != null && xxBookshelfListAdapter!!.editMode) {
            var removeExtraNodes = xxBookshelfListAdapter?.extraNodes
            if (removeExtraNodes == null) {
                removeExtraNodes = ArrayList()
            }
            for (node in removeExtraNodes) {
                node.isSelected = false
            }
            // the removed books are taken out of the category's own list
            @Suppress("UNCHECKED_CAST")
            (tempNodes as MutableList<BookShelfNode>).removeAll(removeExtraNodes)
            removeExtraNodes.clear()
            xxBookshelfListAdapter?.selectedCount = 0
            xxBookshelfListAdapter?.bookCount = 0
        }

        // The adapter's list is cleared and refilled rather than replaced, so the adapter keeps
        // the same list object.
        xxBookshelfListAdapter?.nodes?.clear()

        xxBookshelfListAdapter?.nodes?.addAll(tempNodes)

        if (xxBookshelfListAdapter != null) {
            xxBookshelfListAdapter!!.notifyDataSetChanged()
        }

        if (tempNodes.isEmpty()) {
            dismissAllowingStateLoss()
        }
        updateEditHeaderAndFooter()
    }

    /**
     * Only stores the reference. It must be called before the view is created to take effect,
     * because refreshCategoryBookList is the only later reader that reloads rows.
     */
    fun setBookCategory(bookShelfBookCategory: BookShelfBookCategory?) {
        mBookShelfBookCategory = bookShelfBookCategory
    }

    /**
     * Callbacks out of the dialog. onMarkClick is followed by dismissal, and the group and delete
     * calls receive the current selection, which the dialog does not clear until
     * refreshCategoryBookList or exitEditMode runs.
     */
    interface OnActionListener {
        fun onNodeClick(bookshelfNode: BookShelfNode?)

        fun onMarkClick(mark: Mark?)

        fun onDeleteSelected(
            bookShelfBookCategory: BookShelfBookCategory?,
            removeExtraNodes: List<BookShelfNode>?,
            markList: List<Mark>?
        )

        fun onGroupSelected(groupExtraNodes: List<BookShelfNode>?)
    }
}

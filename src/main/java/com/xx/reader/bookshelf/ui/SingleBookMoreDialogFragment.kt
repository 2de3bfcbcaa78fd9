/*
 * Shows a card of actions for one bookshelf book. The card is filled first from the Mark passed in
 * its arguments and then from book detail fetched from the server. newInstance packs the Mark and
 * two flags into arguments. onCreateView inflates the layout, and findViews binds the views, their
 * statistics tags and the fixed click listeners. onViewCreated reads the arguments, starts the
 * detail request and calls initUI. Pinning and moving a book are handed to the host through
 * OnClickListener. Deleting removes the book locally through BookmarkHandle, tells the host, then
 * asks the cloud to delete it. Shelf-changing actions stop with a toast when there is no network.
 */
package com.xx.reader.bookshelf.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.service.IYoungerModeService
import com.xx.reader.bookshelf.EnumFilterType
import com.xx.reader.bookshelf.data.BookDetailResponse
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.impl.BookshelfModule
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.bookshelf.viewmodel.BookshelfCloudTasks
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements IStatistical so that collect can add page-level fields to the statistics events
 * raised from this dialog's views.
 */
class SingleBookMoreDialogFragment : BaseUbtDialogFragment(), IStatistical {
    private val logTag: String = "SingleBookMoreDialogFragment"

    private var ivBookCover: ImageView? = null
    private var tvBookFriendCircle: TextView? = null

    private var tvBookName: TextView? = null
    private var tvAuthorName: TextView? = null
    private var tvBookDetail: TextView? = null
    private var llTopBook: LinearLayout? = null
    private var tvTopBook: TextView? = null
    private var llMoveBookToGroup: LinearLayout? = null
    private var llDeleteBook: LinearLayout? = null

    private var rlBookDetail: RelativeLayout? = null
    private var rlBookFriendCircle: RelativeLayout? = null
    private var rlBookRole: RelativeLayout? = null
    private var ivRole1: ImageView? = null
    private var ivRole2: ImageView? = null
    private var tvBookRoleCount: TextView? = null
    private var rlSimilarGoodBook: RelativeLayout? = null
    private var viewSplitSimilarGoodBook: View? = null

    private var tvCancel: TextView? = null
    private var mMark: Mark? = null
    /**
     * Comes from the SHOW_FIX_TOP_ACTION argument; when false, initUI hides the pin row, so its
     * click listener can never fire.
     */
    private var showFixTop: Boolean = false

    //来自单个分类的列表界面
    private var fromType: Int = 0

    /**
     * Set by the host after newInstance; while it is null, pin and move taps do nothing beyond
     * dismissing or tracking, and delete still removes the book locally.
     */
    var onClickListener: OnClickListener? = null

    /**
     * Set by the caller; initUI shows the move-to-group row only when this equals ALL, so null
     * also hides it.
     */
    var enumFilterType: EnumFilterType? = null

    interface OnClickListener {
        /**
         * isTop is the requested new state, the inverse of the mark's current isFixedAtTop, and
         * marks is a one-element list holding the mark.
         */
        fun onTopToggled(
            context: Context?,
            isTop: Boolean,
            marks: List<BookShelfNode>?
        ): Unit

        fun onBookDeleted(mark: Mark)

        /**
         * fromType is passed through unchanged from the FROM_TYPE argument.
         */
        fun onCategoryRequested(mark: Mark, fromType: Int)
    }


    /**
     * Adds a fixed page id and x2 value; both keys are skipped when the set is null.
     */
    override fun collect(set: DataSet?) {
        set?.put("pdid", "book_minicard")
        set?.put("x2", "1")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes attachToRoot false because the dialog machinery adds the returned view itself.
        val view: View = inflater.inflate(R.layout.bs_dialog_single_book_more, container, false)
        // Must run before onViewCreated, because the detail observer and initUI write into the
        // fields that findViews sets.
        findViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument or a value that is not a Mark gives null here through the safe cast.
        mMark = arguments?.getSerializable(MARK) as? Mark
        showFixTop = arguments?.getBoolean(SHOW_FIX_TOP_ACTION) ?: false
        fromType = arguments?.getInt(FROM_TYPE) ?: 0
        // Without a mark there is nothing to show, so the dialog closes before any request,
        // listener state or initUI runs.
        if (mMark == null) {
            dismiss()
            return
        }
        // The observer is tied to this dialog's view lifecycle, so it is removed when the view is
        // destroyed. The activity check below stops view binding once the
        // fragment is detached or its activity is finishing.
        // The mark's own name shows at once; a local book (no book id) has no detail on the server.
        tvBookName?.text = mMark!!.bookName
        // The request is made only for a positive book id. initUI below runs in every case, right
        // away, while the detail arrives later through the observer.
        if (mMark!!.bookId > 0) BookshelfCloudTasks.requestBookDetail(mMark!!.bookId)
            .observe(viewLifecycleOwner) { bookDetail: BookDetailResponse? ->
                if (bookDetail == null) {
                    return@observe
                }

                // A response without data leaves only the local name shown, with no links on the
                // detail, author or similar rows.
                val data = bookDetail.data
                if (data == null) {
                    return@observe
                }
                val activity: FragmentActivity? = activity
                if (activity == null || activity.isFinishing) {
                    Logger.e(logTag, "bookDetailViewModel.requestBookDetail failed.", true)
                    return@observe
                }

                //封面
                YWImageLoader.loadImage(ivBookCover, UniteCover.getCoverUrl(mMark!!.bookId))
                //书名
                tvBookName?.text = data.title
                //作者信息
                val author = data.author
                val name: String? = author?.name
                // INVISIBLE rather than GONE keeps the author line's space in the layout when
                // there is no name.
                if (name.isNullOrEmpty()) {
                    tvAuthorName?.visibility = View.INVISIBLE
                } else {
                    tvAuthorName?.visibility = View.VISIBLE
                    tvAuthorName?.text = name
                }

                //作品详情
                rlBookDetail?.setOnClickListener {
                    // Uses the activity captured above, which was checked to be non-null and not
                    // finishing when the detail arrived.
                    executeQurl(activity, data.qurl)
                    EventTrackAgent.onClick(it)
                }
                //作者信息
                tvAuthorName?.setOnClickListener {
                    executeQurl(activity, author?.qurl)
                    EventTrackAgent.onClick(it)
                }
                //和书友在讨论页
                var fanCount: Long = data.fanCount!!
                // A fanCount of 0 shows the fixed invitation text; a positive count is formatted
                // by StringFormatUtil and the discussion suffix is appended.
                if (fanCount > 0) {
                    var discussTip: String
                    discussTip = StringFormatUtil.getTotalCount(fanCount)
                    discussTip += "书友在讨论"
                    tvBookFriendCircle?.text = discussTip
                } else {
                    tvBookFriendCircle?.text = "与书友一起讨论"
                }

                // In younger mode the friend-circle row is hidden, and its click listener and
                // statistics tag are not bound.
                if (isYoungerMode()) {
                    //未成年限制下不展示
                    rlBookFriendCircle?.visibility = View.GONE
                } else {
                    rlBookFriendCircle?.visibility = View.VISIBLE
                    //和书友在讨论页
                    rlBookFriendCircle?.setOnClickListener {
                        executeQurl(activity, data.fanQurl)
                        EventTrackAgent.onClick(it)
                    }
                    StatisticsBinder.bindStatistical(
                        rlBookFriendCircle,
                        AppStaticButtonStat("bookfans_community")
                    )
                }

                //相似好书
                rlSimilarGoodBook?.setOnClickListener {
                    executeQurl(activity, data.similarQurl)
                    EventTrackAgent.onClick(it)
                }

                //作品角色
                val roleList = data.roleList
                // The role row is shown only for a non-empty role list outside younger mode;
                // otherwise its visibility stays as the layout sets it.
                if (!roleList.isNullOrEmpty() && !isYoungerMode()) {
                    rlBookRole?.visibility = View.VISIBLE
                    StatisticsBinder.bindStatistical(rlBookRole, AppStaticButtonStat("role"))
                    var qurl = data.roleQurl
                    // With exactly one role, the row links straight to that role's qurl instead of
                    // the list-level roleQurl.
                    if (roleList.size == 1) {
                        qurl = roleList.get(0)?.qurl
                    }

                    rlBookRole?.setOnClickListener {
                        executeQurl(getActivity(), qurl)
                        EventTrackAgent.onClick(it)
                    }

                    val roleCount = roleList.size
                    // Avatars load circle-cropped, with the default user icon as placeholder while
                    // loading or when the avatar is null.
                    val options = RequestOptions()
                        .placeholder(R.drawable.skin_user_center_default_user_icon)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
                    // One role shows its name and a single avatar. More roles show the formatted
                    // count and the first two avatars; for 3 roles the text is built with 3 and
                    // only roleList[0] and roleList[1] appear.
                    if (roleCount == 1) {
                        tvBookRoleCount?.text = roleList[0]?.name
                        ivRole1?.visibility = View.VISIBLE
                        ivRole2?.visibility = View.GONE
                        val context: Context? = getContext()
                        if (context != null && ivRole1 != null) {
                            Glide.with(context).load(roleList[0]?.avatar).apply(options)
                                .into(ivRole1!!)
                        }
                    } else {
                        val context: Context? = getContext()
                        tvBookRoleCount?.text = context?.getString(
                            R.string.bs_book_role_count_format,
                            roleCount
                        )
                        ivRole1?.visibility = View.VISIBLE
                        ivRole2?.visibility = View.VISIBLE
                        if (context != null) {
                            if (ivRole1 != null) {
                                Glide.with(context).load(roleList[0]?.avatar).apply(options)
                                    .into(ivRole1!!)
                            }
                            if (ivRole2 != null) {
                                Glide.with(context).load(roleList[1]?.avatar).apply(options)
                                    .into(ivRole2!!)
                            }
                        }
                    }
                }
            }
        // Sets up the rows that depend only on the arguments: pin state and move-to-group
        // visibility.
        initUI(mMark)
    }

    /**
     * Statistics tags for rows that are always present are bound here; tags for rows whose
     * visibility depends on mode or detail are bound later.
     */
    private fun findViews(view: View) {
        rlBookDetail = view.findViewById(R.id.rl_book_detail)
        StatisticsBinder.bindStatistical(rlBookDetail, AppStaticButtonStat("book_detail"))
        ivBookCover = view.findViewById(R.id.iv_book_cover)
        tvBookFriendCircle = view.findViewById(R.id.tv_book_friend_circle_discuss)
        tvBookName = view.findViewById(R.id.tv_book_name)
        tvAuthorName = view.findViewById(R.id.tv_author_name)
        StatisticsBinder.bindStatistical(tvAuthorName, AppStaticButtonStat("writer"))
        tvBookDetail = view.findViewById(R.id.tv_book_detail)

        rlBookFriendCircle = view.findViewById(R.id.rl_book_friend_circle)

        rlBookRole = view.findViewById(R.id.rl_book_role)
        ivRole1 = view.findViewById(R.id.iv_role_1)
        ivRole2 = view.findViewById(R.id.iv_role_2)
        tvBookRoleCount = view.findViewById(R.id.tv_book_role_count)

        rlSimilarGoodBook = view.findViewById(R.id.rl_similar_good_book)
        StatisticsBinder.bindStatistical(rlSimilarGoodBook, AppStaticButtonStat("similar_book"))
        viewSplitSimilarGoodBook = view.findViewById(R.id.view_split_similar_good_book)


        llTopBook = view.findViewById(R.id.ll_top_book)
        tvTopBook = view.findViewById(R.id.tv_top_book)

        llMoveBookToGroup = view.findViewById(R.id.ll_move_book_to_group)
        llDeleteBook = view.findViewById(R.id.ll_delete_book)
        StatisticsBinder.bindStatistical(llDeleteBook, AppStaticButtonStat("delete"))

        tvCancel = view.findViewById(R.id.tv_cancel)
        StatisticsBinder.bindStatistical(tvCancel, AppStaticButtonStat("close"))
        // The listeners read mMark when tapped, not when set, so they see the mark that
        // onViewCreated assigns afterwards.
        setClickListeners()
    }

    /**
     * Opens the link first. When fromType is 1, it then posts true on the named bus channel, so
     * anything observing that channel can close the category dialog too.
     */
    private fun executeQurl(activity: FragmentActivity?, qurl: String?) {
        URLCenter.excuteURL(activity, qurl)
        if (fromType == 1) {
            LiveDataBus.getInstance()
                .with<Boolean?>("message_bus_single_category_dialog_dismiss", Boolean::class.java)
                .postValue(true)
        }
    }

    private fun initUI(mark: Mark?) {
        if (mark == null) {
            return
        }
        // Moving a book to a group is offered only from the ALL filter.
        if (EnumFilterType.ALL == enumFilterType) {
            llMoveBookToGroup?.visibility = View.VISIBLE
            StatisticsBinder.bindStatistical(llMoveBookToGroup, AppStaticButtonStat("group_to"))
        } else {
            llMoveBookToGroup?.visibility = View.GONE
        }

        if (showFixTop) {
            llTopBook?.visibility = View.VISIBLE
            // The label shows the action that is available: a pinned book offers cancel-pin, an
            // unpinned one offers pin.
            if (mark.isFixedAtTop) {
                tvTopBook?.text = YWResUtil.getString2(
                    getContext(),
                    R.string.bs_cancel_top_book
                )
            } else {
                tvTopBook?.text = YWResUtil.getString2(
                    getContext(),
                    R.string.bs_top_book
                )
            }
            // The statistics tag carries the current state in its JSON, built by
            // buildX5JsonForTop.
            StatisticsBinder.bindStatistical(
                llTopBook,
                AppStaticButtonStat("top", buildX5JsonForTop(mark.isFixedAtTop))
            )
        } else {
            llTopBook?.visibility = View.GONE
        }
    }

    /**
     * Returns false when no younger-mode service is registered, so role and friend-circle rows
     * stay available.
     */
    private fun isYoungerMode(): Boolean {
        val youngerModeService: IYoungerModeService? =
            BookshelfModule.youngerModeService
        if (youngerModeService != null) {
            return youngerModeService.isYoungerMode()
        }
        return false
    }

    private fun setClickListeners() {
        // Offline, the tap is still tracked, but no callback runs and the dialog stays open.
        llTopBook?.setOnClickListener { view: View? ->
            if (networkNotConnected()) {
                EventTrackAgent.onClick(view)
                return@setOnClickListener
            }
            val mark = this.mMark
            if (mark != null) {
                val marks: List<BookShelfNode> = listOf<BookShelfNode>(mark)
                // Requests the opposite of the current state: a pinned mark gives isTop false.
                if (mark.isFixedAtTop) {
                    onClickListener?.onTopToggled(getContext(), false, marks)
                } else {
                    onClickListener?.onTopToggled(getContext(), true, marks)
                }
                // dismissAllowingStateLoss avoids the exception a normal dismiss would throw if
                // the host's state was already saved.
                dismissAllowingStateLoss()
            }
            EventTrackAgent.onClick(view)
        }
        llMoveBookToGroup?.setOnClickListener { view: View? ->
            if (networkNotConnected()) {
                EventTrackAgent.onClick(view)
                return@setOnClickListener
            }
            showCategoryDialog()
            EventTrackAgent.onClick(view)
        }
        llDeleteBook?.setOnClickListener { view: View? ->
            if (networkNotConnected()) {
                EventTrackAgent.onClick(view)
                return@setOnClickListener
            }
            showDeleteDialog()
            EventTrackAgent.onClick(view)
        }
        // Cancel does not check the network; it only closes the dialog and tracks the tap.
        tvCancel?.setOnClickListener { view: View? ->
            dismiss()
            EventTrackAgent.onClick(view)
        }
    }

    /**
     * Maps pinned to {"text":1} and unpinned to {"text":2}; if put fails, the warning is logged
     * and "{}" is returned.
     */
    private fun buildX5JsonForTop(isTop: Boolean): String {
        val x5Json = JSONObject()
        try {
            if (isTop) {
                x5Json.put("text", 1)
            } else {
                x5Json.put("text", 2)
            }
        } catch (e: JSONException) {
            Logger.w(logTag, "buildX5Json failed.")
        }
        return x5Json.toString()
    }

    /**
     * The group picker is left to the host; nothing happens if there is no mark or no listener.
     */
    private fun showCategoryDialog() {
        val mark = this.mMark
        if (mark != null) {
            onClickListener?.onCategoryRequested(mark, fromType)
        }
    }

    /**
     * Needs an attached activity and a mark; otherwise it logs and shows no confirmation.
     */
    private fun showDeleteDialog() {
        if (activity == null || mMark == null) {
            Logger.e(
                logTag, "[showEditNameDialog] failed.", true
            )
            return
        }
        // Deletion happens only if the user confirms, through deleteCallback, which reads mMark
        // when the callback fires.
        val deleteDialog = DeleteBookDialog.newInstance("删除本书？", "删除后同账号与其他设备将同步移除。")
        deleteDialog.deleteCallback = {
            deleteBook(
                mMark!!
            )
        }
        // Shown on the activity's support fragment manager, not this fragment's child manager.
        deleteDialog.show(requireActivity().getSupportFragmentManager(), "DeleteBookDialog")
    }

    /**
     * Local deletion comes first. The host callback and the cloud request run only if
     * BookmarkHandle reports success.
     */
    private fun deleteBook(mark: Mark) {
        val marks = arrayListOf<BookShelfNode>(mark)
        val isSuccess = BookmarkHandle.getInstance().deleteBooks(arrayListOf<Mark>(mark))

        if (isSuccess) {
            ReaderToast.makeTextWithMessage(context, "删除成功", Toast.LENGTH_SHORT).show()

            // The host is told before the cloud result is known; a failed cloud delete is only
            // logged and does not restore the local book.
            onClickListener?.onBookDeleted(mark)
            BookshelfCloudTasks.deleteCloudBooks(marks)
                .observe(this) { isSuccess ->
                    if (isSuccess == true) {
                        Logger.i(
                            logTag, "[deleteBook] cloud book delete success", true
                        )
                    } else {
                        Logger.e(logTag, "[deleteBook] cloud book delete failed", true)
                    }
                }

            dismissAllowingStateLoss()
        } else {
            // On local failure the toast is shown and the dialog stays open, so the user can try
            // again.
            ReaderToast.makeTextWithMessage(context, "删除失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true and shows the no-network toast when offline; every shelf-changing listener
     * stops at that point.
     */
    private fun networkNotConnected(): Boolean {
        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(
                context, YWResUtil.getString2(
                    getContext(), R.string.bs_no_network_action_prompt
                ), Toast.LENGTH_SHORT
            ).show()
            return true
        }
        return false
    }

    companion object {
        private const val MARK = "mark"
        private const val TAG = "SingleBookMoreDialogFragment"
        private const val SHOW_FIX_TOP_ACTION =
            "show_fix_top_action"
        private const val FROM_TYPE =
            "from_type"

        /**
         * A null mark is allowed here, but onViewCreated then dismisses the dialog at once. A
         * fromType of 1 makes executeQurl post the dismiss message.
         */
        fun newInstance(mark: Mark?, showFixTopAction: Boolean, fromType: Int): SingleBookMoreDialogFragment {
            val bundle =
                Bundle()
            bundle.putSerializable(MARK, mark)
            bundle.putBoolean(SHOW_FIX_TOP_ACTION, showFixTopAction)
            bundle.putInt(FROM_TYPE, fromType)
            val dialogFragment = SingleBookMoreDialogFragment()
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
